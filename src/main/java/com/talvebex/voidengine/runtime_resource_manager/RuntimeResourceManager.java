package com.talvebex.voidengine.runtime_resource_manager;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.mesh.VoidMesh;

import java.util.UUID;

/**
 * The RRM is a singular entity (RuntimeResourceManager) that has direct control over all
 * objects in the engine that makes use of limited graphics resources, primarily Meshes and
 * GLSL Programs. Allowing only the use of a singular RRM
 * establishes a consistent access point for each limited resource, and limits access so that only
 * 1 object per object type has access to each entity. The prevents an imbalance of "ownership" of such
 * entities which will result in headaches later during debugging.
 */
public final class RuntimeResourceManager {
    /**
     * Each manager is created once in the constructor and never reassigned, so every resource type
     * has exactly one owning registry for the life of this object.
     */
    private MeshManager meshManager;
    private TextureManager textureManager;
    private MaterialManager materialManager;
    private ShaderManager shaderManager;
    private FontManager fontManager;

    /**
     * Base constructor initializes all managers.
     */
    public RuntimeResourceManager() {
        if (LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Runtime resource manager initializing...");

        // The managers log through the engine core while they are built, so the core and its log
        // system must exist before this constructor runs.
        shaderManager = new ShaderManager();
        textureManager = new TextureManager();
        meshManager = new MeshManager();
        materialManager = new MaterialManager();
        fontManager = new FontManager();

        if (LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Runtime resource manager initialized. Assets may now be loaded");
    }

    /** Loads a mesh from a file and returns a reference to it. */
    public VoidMesh RegisterMesh(String meshfilepath) {
        return meshManager.AddMesh(meshfilepath);
    }

    /**
     * Loads a Void material describer and returns the UUID associated.
     * @param materialMacro the name of a material macro
     * @return the UUID of the loaded material
     */
    public UUID RegisterMaterial(String materialMacro) {
        return materialManager.AddMaterial(materialMacro);
    }

    /** Loads a glsl program specified by shader pathname */
    public GLSLProgram RegisterShaderProgram(String shaderfilepath) {
        return shaderManager.AddShaderProgram(shaderfilepath);
    }

    /** Loads a texture from a file pathname. */
    public Texture RegisterTexture(String texturePathname) {
        return textureManager.AddTexture(texturePathname);
    }

    /** Loads a texture from byte[] of color information and its height/width. */
    public Texture RegisterTexture(String name, int width, int height, byte[] colorArray) {
        return textureManager.AddTexture(name, width, height, colorArray);
    }

    /** Loads a bitmap font specified by file pathname */
    public BitmapFont RegisterBitmapFont(String bitmapFontPathname) {
        return fontManager.AddBitmapFont(bitmapFontPathname);
    }

    /** Reloads all registered textures and shaders, e.g. after the OpenGL context has been lost. */
    public void RestoreResourceState() {
        // Only textures and shaders hold handles tied to the GL context, so meshes, materials and
        // fonts are not counted when deciding whether there is anything to restore.
        if (textureManager.GetTextureCount() == 0 && shaderManager.GetGLSLProgramCount() == 0) {
            if (LogSystem.Enabled)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "RRM has no resources to restore; resource restore routine aborted.");
            return;
        } else {

            if (LogSystem.Enabled)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Restoring RRM resources...");

            // Each restore step is guarded by its own count, so an empty registry is skipped even
            // when the other one has entries.
            if (textureManager.GetTextureCount() > 0) {
                textureManager.RestoreTextures();
            }

            if (shaderManager.GetGLSLProgramCount() > 0) {
                shaderManager.RestoreGLSLPrograms();
            }

            if (LogSystem.Enabled)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "RRM resources restored.");
        }
    }

    /**
     * Called during engine shutdown. releases all resources held by the RRM.
     */
    public void Shutdown() {
        //invalid target
        if (VoidEngineCore.GetVoidCore().GetTargetPlatform() == 0) return;

        // Unlike the other log calls here, these two do not check LogSystem.Enabled, so shutdown
        // always reaches the log system.
        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Shutting down RRM and releasing all resource references...");

        // Only texture and shader managers are shut down; meshes, materials and fonts are left to
        // their own release calls.
        if (textureManager.GetTextureCount() > 0)
            textureManager.Shutdown();
        if (shaderManager.GetGLSLProgramCount() > 0)
            shaderManager.Shutdown();

        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "RRM shutdown complete.");
    }

    /** Unbinds the current material and binds the material with the given id. */
    public void BindMaterial(UUID materialID) {
        // Unbinding first means the new material is bound from a clean state, so nothing from the
        // previous material carries over when the new one is bound.
        materialManager.UnbindMaterial();
        materialManager.BindMaterialByID(materialID);
        // The material's program is recorded as the active one, which the renderers then use.
        GLSLProgram shader = materialManager.GetMaterialByID(materialID).GetShader();
        if (shader != null)
            shaderManager.ActivateShaderProgram(shader);
    }

    /** Instancing interface. Returns a material from the RRM registry by id. */
    public Material GetMaterialByID(UUID materialID) {
        return materialManager.GetMaterialByID(materialID);
    }

    /** Returns the active shader program. */
    public GLSLProgram GetActiveShaderProgram() {
        return shaderManager.GetActiveProgram();
    }

    public void ReleaseMesh(VoidMesh voidMesh) {
        meshManager.Release(voidMesh);
    }
    /**
     * Passes the font straight to the font manager, which decides what to free.
     */
    public void ReleaseBitmapFont(BitmapFont bitmapFont) {fontManager.ReleaseBitmapFont(bitmapFont);}
    /** Instructs the RRM to unload the provided shader program from the GPU. The shader will only be unloaded from the GPU when no references to it exist. */
    public void ReleaseShader(GLSLProgram shader) {
        shaderManager.Release(shader);
    }

    /** Releases a loaded material by it's UUID id. */
    public void ReleaseMaterial(UUID materialID) {
        // The shader flag is read before any release, so it decides whether the material's shader
        // reference is dropped as well.
        boolean usingShader = VoidEngineCore.GetVoidCore().GetRenderModule().UsingShaders();
        Material material = materialManager.GetMaterialByID(materialID);
        // Each texture the material holds took one reference when the material was loaded, so each
        // one is released once here before the material itself.
        int numTextures = material.GetTextureCount();

        for (int i = 0; i < numTextures; i++)
            ReleaseTexture(material.GetTextures()[i]);

        // A material only carries a shader reference when the render module uses shaders, so on
        // the fixed-function path no shader release is made.
        if (usingShader)
            ReleaseShader(material.GetShader());

        // The material is dropped from its manager last, after the textures and shader it points
        // to have been released.
        materialManager.Release(material);
    }

    /** releases a loaded texture interface */
    public void ReleaseTexture(Texture texture) {
        textureManager.Release(texture);
    }
}
