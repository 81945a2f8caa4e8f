package com.talvebex.voidengine.runtime_resource_manager;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ArrayMap;
import com.talvebex.voidengine.core_systems.LogSystem;

/**
 * Keeps one GLSLProgram per pathname and counts references, so repeated loads of the same path
 * share one compiled program.
 */
public class ShaderManager {
    private GLSLProgram activeProgram;
    private ArrayMap<String, GLSLProgram> shaderProgramRegistry;

    public ShaderManager() {
        shaderProgramRegistry = new ArrayMap<>();

        if (LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Shader manager initialized");
    }

    /**
     * Loads a new shader program in the RRM based on a user supplied file describing the
     * used shaders and structure.
     * @param pathname the file pathname to the shader script
     */
    public GLSLProgram AddShaderProgram(String pathname) {
        //if it already exists, return a reference to the existing shader program and increment the reference count
        GLSLProgram newGLSLProgram;
        // The pathname is the registry key, so a second request for the same path returns the
        // existing program with its count raised by one instead of compiling it again.
        if (shaderProgramRegistry.ContainsKey(pathname)) {
            shaderProgramRegistry.GetFromMap(pathname).IncrementRefCount();

            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Shader program '" + pathname + "' instanced. RefCount: " + shaderProgramRegistry.GetFromMap(pathname).GetRefCount());
            return shaderProgramRegistry.GetFromMap(pathname);
        } else {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, String.format("Loading Shader '%s'", pathname));
            //create program data based on the shader script
            GLSLData data = new GLSLData(pathname);

            //create shader program
            newGLSLProgram = new GLSLProgram(data, pathname);

            //add to registry
            shaderProgramRegistry.Put(pathname, newGLSLProgram);

            //increment ref count
            newGLSLProgram.IncrementRefCount();

            // A fresh program leaves here with a reference count of 1, which is the caller's
            // reference.
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Shader program '" + pathname + "' loaded. RefCount: " + newGLSLProgram.GetRefCount());
        }

        // On the cached branch the method returns early, so newGLSLProgram is only used when a new
        // program was created.
        return newGLSLProgram;
    }

    /* In android, if the user backgrounds, then resumes the app the context is often lost.
        In these cases the cached shader program data can be used to recompile them.
     */
    public void RestoreGLSLPrograms() {
        GLSLProgram shaderProgram;

        int numShaderPrograms = shaderProgramRegistry.Size();
        for (int i = 0; i < numShaderPrograms; i++) {
            shaderProgram = shaderProgramRegistry.GetFromList(i);

            // After a context loss each program is rebuilt from the GLSLData it cached at
            // creation; its reference count is kept, as the objects holding it still do.

            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Restoring GLSLProgram '" + shaderProgram.GetResourceName() + "'");

            GLSLData data = shaderProgram.GetCreationData();

            shaderProgram.CreateGLSLProgram(data);
        }
    }

    /** Activates the given shader program and records it as the active one. */
    public void ActivateShaderProgram(GLSLProgram shaderProgram) {
        //activate the shader program
        shaderProgram.Use();
        // Records the program last used so that GetActiveProgram can return it later; no other
        // method here sets it.
        activeProgram = shaderProgram;
    }

    public GLSLProgram GetActiveProgram() {
        return activeProgram;
    }

    /**
     * Returns a GLSLProgram loaded in memory if it exists.
     * @param name the pathname of the shader to get
     * @return the reference of that shader if it exists, else null
     */
    public GLSLProgram GetGLSLProgram(String name) {
        // Returns null when no program is registered under the name, instead of failing.
        return (shaderProgramRegistry.ContainsKey(name)) ? shaderProgramRegistry.GetFromMap(name) : null;
    }

    /** Releases a shader programs reference within the engine. */
    public void Release(GLSLProgram shaderProgram) {
        //decrement ref count
        shaderProgram.DecrementRefCount();
        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Shader program resource refcount decremented. Refcount:  " + shaderProgram.GetRefCount());

        //if all references have been removed, delete the program from memory and clean up the registry
        if (shaderProgram.GetRefCount() == 0) {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Refcount 0. Disposing shader program resource: " + shaderProgram.GetResourceName());

            shaderProgram.DeleteProgram();
            // The registry entry is removed by the resource's RRM handle, which for shaders is the
            // pathname it was registered under, so a later load of that path compiles again.
            shaderProgramRegistry.Remove(shaderProgram.GetRRMHandle());
        }
    }

    /** Called on shutdown */
    public void Shutdown() {
        // Always takes index 0 because each removal shrinks the list; the loop ends when the
        // registry is empty, whatever the reference counts are.
        while (shaderProgramRegistry.Size() > 0) {
            GLSLProgram deletingGLSLProgram = shaderProgramRegistry.GetFromList(0);
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Deleting GLSLProgram resource: " + deletingGLSLProgram.GetResourceName());
            deletingGLSLProgram.DeleteProgram();
            shaderProgramRegistry.Remove(deletingGLSLProgram.GetRRMHandle());
        }
    }

    public int GetGLSLProgramCount() {
        return shaderProgramRegistry.Size();
    }
}
