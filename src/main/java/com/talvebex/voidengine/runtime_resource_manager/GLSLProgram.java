package com.talvebex.voidengine.runtime_resource_manager;

import android.opengl.GLES20;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.LogSystem;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wraps one GL program object with one vertex and one fragment shader, built from the GLSLData
 * kept in creationData so Restore can rebuild it.
 */
public class GLSLProgram extends RRMResource
{
	private int programHandle;
	private GLSLShader vertexShader = null;
	private GLSLShader fragmentShader = null;
	/**
	 * Maps uniform name to its location, including -1 for names GL did not find, so missing
	 * uniforms are not looked up again each call.
	 */
	private HashMap<String, Integer> locationCache;

    private GLSLData creationData;

	
	/**
	 * The constructor compiles and links right away, so it must run on a thread with a current GL
	 * context.
	 */
	public GLSLProgram(GLSLData data, String rrmHandle)
	{
		super(data.GetProgramName(), rrmHandle);
        locationCache = new HashMap<String, Integer>();
        creationData = data;

		// locationCache must exist before this call, because Link clears it.
		CreateGLSLProgram(data);
    }

    /**
     * The results of IsCompiled and IsLinked are ignored here, so a failed compile or link is only
     * logged and the program handle is kept.
     */
    public void CreateGLSLProgram(GLSLData data)
    {
		// Get a new shader-program handle from opengl
		programHandle = GLES20.glCreateProgram();
        VoidEngineCore.GetVoidCore().GetLogSystem().CheckGLError("glCreateProgram");

        // Create The required GLSLShaders
		vertexShader = new GLSLShader(data, GLES20.GL_VERTEX_SHADER);
		fragmentShader = new GLSLShader(data, GLES20.GL_FRAGMENT_SHADER);

        // Compile the shaders
		vertexShader.Compile();
		// This only logs the compile outcome; the returned status is not checked.
		vertexShader.IsCompiled();

		fragmentShader.Compile();
		fragmentShader.IsCompiled();

		// Attach the now compiled shaders
		Attach(vertexShader);
		// Both shaders must be attached before Link, since the link uses whatever is attached at
		// that moment.
		Attach(fragmentShader);

		// Link the program
		Link();

		// Check if the program linked correctly
		IsLinked();
	}
	
	/**
	 * After this call locationCache is null, so any later GetUniformLocation throws a
	 * NullPointerException until the program is rebuilt.
	 */
	public void DeleteProgram()
	{
		GLES20.glDeleteProgram(programHandle);
		vertexShader.Delete();
		fragmentShader.Delete();
		
		// the cached uniform locations are not valid once the program is deleted
		locationCache = null;
	}
	
	public void Attach(GLSLShader shader)
	{
		GLES20.glAttachShader(programHandle, shader.GetHandle());
	}
	
	/**
	 * Any shaderType other than GL_VERTEX_SHADER clears the fragment shader field, and the later
	 * calls that read these fields will throw on a null one.
	 */
	public void Detach(GLSLShader shader, int shaderType)
	{
		GLES20.glDetachShader(programHandle, shader.GetHandle());

		// remember which shader is detached
		if(shaderType == GLES20.GL_VERTEX_SHADER)  vertexShader = null;
		else   fragmentShader = null;
	}
	
	public void Link()
	{
		// clear out the uniform location cache, forcing the location of each uniform to be found via glUniformLocation
		// this is necessary because the link call may move uniform locations around in this program from the previous
		// link.
		if (locationCache == null) locationCache = new HashMap<String, Integer>();
		else locationCache.clear();
		GLES20.glLinkProgram(programHandle);
	}
	
	/**
	 * Returns true only when GL_LINK_STATUS is non-zero; on failure the program info log goes to
	 * the error channel.
	 */
	public boolean IsLinked()
	{
		boolean status = false;
		
		int[] isLinked = new int[1];
		
		GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, isLinked, 0);
		
		if (isLinked[0] == 0)
		{
			String shaderProgramInfoLog = GLES20.glGetProgramInfoLog(programHandle);

            VoidEngineCore.GetVoidCore().GetLogSystem().Log(
                    LogSystem.Channel.Error, "Linking attached shaders failed: " + shaderProgramInfoLog);
		}
		else
		{
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(
                    LogSystem.Channel.Info, String.format("Shader program '%s' linking successful", super.GetResourceName()));
			status = true;
		}
		
		return status;
	}
	
	public void Use()
	{
		GLES20.glUseProgram(programHandle);
	}
	
	/**
	 * Every name-based overload silently skips names whose location is -1, for example a uniform
	 * the linker dropped as unused.
	 */
	public void SendUniform(String uniformName, float x)
	{
		int loc = GetUniformLocation(uniformName);
		
		if(loc != -1)
		{
			GLES20.glUniform1f(loc, x);
		}
	}
	
	public void SendUniform(String uniformName, float x, float y)
	{
		int loc = GetUniformLocation(uniformName);

		if(loc != -1)
		{
			GLES20.glUniform2f(loc, x, y);
		}
	}
	
	public void SendUniform(String uniformName, float x, float y, float z)
	{
		int loc = GetUniformLocation(uniformName);

		if(loc != -1)
		{
			GLES20.glUniform3f(loc, x, y, z);
		}
	}
	
	public void SendUniform(String uniformName, float x, float y, float z, float w)
	{
		int loc = GetUniformLocation(uniformName);

		if(loc != -1)
		{
			GLES20.glUniform4f(loc, x, y, z, w);

		}
	}
	
	public void SendUniform(String uniformName, int x)
	{
		int loc = GetUniformLocation(uniformName);

		if(loc != -1)
		{
			GLES20.glUniform1i(loc, x);
		}
	}
	
	public void SendUniform(String uniformName, int x, int y)
	{
		int loc = GetUniformLocation(uniformName);

		if(loc != -1)
		{
			GLES20.glUniform2i(loc, x, y);
		}
	}
	
	public void SendUniform(String uniformName, int x, int y, int z)
	{
		int loc = GetUniformLocation(uniformName);

		if(loc != -1)
		{
			GLES20.glUniform3i(loc, x, y, z);
		}
	}
	
	public void SendUniform(String uniformName, int x, int y, int z, int w)
	{
		int loc = GetUniformLocation(uniformName);

		if(loc != -1)
		{
			GLES20.glUniform4i(loc, x, y, z, w);
		}
	}

	/**
	 * mSize picks the matrix order (2, 3 or 4); any other value sends nothing, and dataCount is
	 * the number of matrices read from m starting at offset 0.
	 */
	public void SendUniform(String uniformName, float[] m, boolean transpose, int mSize, int dataCount)
	{
		int loc = GetUniformLocation(uniformName);

		if(loc != -1)
		{
			// 2x2 matrix
			if(mSize == 2)
			{
				GLES20.glUniformMatrix2fv(loc, dataCount, transpose, m, 0);
			}

			// 3x3 matrix
			if(mSize == 3)
			{
				GLES20.glUniformMatrix3fv(loc, dataCount, transpose, m, 0);
			}

			// 4x4 matrix
			if(mSize == 4)
			{
				GLES20.glUniformMatrix4fv(loc, dataCount, transpose, m, 0);

			}
		}
	}
	

	public void SendUniform(int uniformLocation, float x)
	{
		if(uniformLocation != -1)
		{
			GLES20.glUniform1f(uniformLocation, x);
		}
	}
	
	public void SendUniform(int uniformLocation, float x, float y)
	{
		if(uniformLocation != -1)
		{
			GLES20.glUniform2f(uniformLocation, x, y);
		}
	}
	
	public void SendUniform(int uniformLocation, float x, float y, float z)
	{
		if(uniformLocation != -1)
		{
			GLES20.glUniform3f(uniformLocation, x, y, z);
		}
	}
	
	public void SendUniform(int uniformLocation, float x, float y, float z, float w)
	{
		if(uniformLocation != -1)
		{
			GLES20.glUniform4f(uniformLocation, x, y, z, w);
		}
	}
	
	public void SendUniform(int uniformLocation, int x)
	{
		if(uniformLocation != -1)
		{
			GLES20.glUniform1i(uniformLocation, x);
		}
	}
	
	public void SendUniform(int uniformLocation, int x, int y)
	{
		if(uniformLocation != -1)
		{
			GLES20.glUniform2i(uniformLocation, x, y);
		}
	}
	
	public void SendUniform(int uniformLocation, int x, int y, int z)
	{
		if(uniformLocation != -1)
		{
			GLES20.glUniform3i(uniformLocation, x, y, z);
		}
	}
	
	public void SendUniform(int uniformLocation, int x, int y, int z, int w)
	{
		if(uniformLocation != -1)
		{
			GLES20.glUniform4i(uniformLocation, x, y, z, w);
		}
	}

	/**
	 * Same as the name-based matrix overload, but the caller supplies a location that must belong
	 * to this program as it was last linked.
	 */
	public void SendUniform(int uniformLocation, float[] m, boolean transpose, int mSize, int dataCount)
	{
		if(uniformLocation != -1)
		{
			// 2x2 matrix
			if(mSize == 2)
			{
				GLES20.glUniformMatrix2fv(uniformLocation, dataCount, transpose, m, 0);
			}

			// 3x3 matrix
			if(mSize == 3)
			{
				GLES20.glUniformMatrix3fv(uniformLocation, dataCount, transpose, m, 0);
			}

			// 4x4 matrix
			if(mSize == 4)
			{
				GLES20.glUniformMatrix4fv(uniformLocation, dataCount, transpose, m, 0);
			}
		}

	}
	
	/**
	 * The first lookup of a name asks GL and caches the answer, even -1, so later calls skip GL
	 * until the next Link clears the cache.
	 */
	public int GetUniformLocation(String uniformName)
	{
        int loc;

        /*
	     * if location for uniform has been retrieved before read it from
	     * hashmap. Otherwise retrieve it from GL and store it
	     */

	    if(locationCache.containsKey(uniformName))
	    {
	    	loc = locationCache.get(uniformName);
	    }
	    else
	    {
	    	loc = GLES20.glGetUniformLocation(programHandle, uniformName);
	    	locationCache.put(uniformName, loc);
	    }
	    
	    return loc;
	}
	
	/**
	 * Attribute bindings only take effect on the next Link, so this must be called before Link to
	 * matter.
	 */
	public void SetAttributeLocation(String attributeName, int attributeLocation)
	{
		GLES20.glBindAttribLocation(programHandle, attributeLocation, attributeName);
	}
	
	public int GetAttributeLocation(String attributeName)
	{
        int loc = GLES20.glGetAttribLocation(programHandle, attributeName);

        VoidEngineCore.GetVoidCore().GetLogSystem().CheckGLError("glGetAttribLocation");

        return loc;
	}
	
	public void PrintProgramLog()
	{
        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "GLSLProgram Log");
        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, GLES20.glGetProgramInfoLog(programHandle));

        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "GLSLVertexShader Log");
        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, GLES20.glGetShaderInfoLog(vertexShader.GetHandle()));

        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "GLSLFragmentShader Log");
        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, GLES20.glGetShaderInfoLog(fragmentShader.GetHandle()));
	}
	
	public int GetHandle()
	{
		return programHandle;
	}
	
	public void GetParameter(int whichParam, IntBuffer params)
	{
		GLES20.glGetProgramiv(programHandle, whichParam, params);
	}
	
	public void Validate()
	{
		GLES20.glValidateProgram(programHandle);
	}

	public boolean IsValidProgram()
	{
		int[] params = new int[1];
		
		GLES20.glGetProgramiv(programHandle, GLES20.GL_VALIDATE_STATUS, params, 0);
		
		return params[0] != 0;
	}
	
	/**
	 * Java passes arguments by value, so the name, type and size are written into the first slot
	 * of the caller's arrays. GLES20 sizes the name by the program's longest attribute name.
	 */
	public void GetAttributeInfo(int attributeIndex, String[] attributeName, int[] type, int[] attributeSize)
	{
		attributeName[0] = GLES20.glGetActiveAttrib(programHandle, attributeIndex, attributeSize, 0, type, 0);
	}
	
	/**
	 * As in GetAttributeInfo, the outputs go into the first slot of the caller's arrays.
	 */
	public void GetUniformInfo(int uniformIndex, String[] uniformName, int[] type, int[] uniformSize)
	{
		uniformName[0] = GLES20.glGetActiveUniform(programHandle, uniformIndex, uniformSize, 0, type, 0);
	}

	public ArrayList<Integer> GetAttachedShaderHandles()
	{
		ArrayList<Integer> handleList = new ArrayList<Integer>();
		handleList.add(vertexShader.GetHandle());
		handleList.add(fragmentShader.GetHandle());

		return handleList;
	}

	public ArrayList<GLSLShader> GetAttachedShaders()
	{
		ArrayList<GLSLShader> shaders = new ArrayList<GLSLShader>();
		shaders.add(vertexShader);
		shaders.add(fragmentShader);

		return shaders;
	}

    /**
     * This creates a fresh program handle and new shaders from the stored data; Link clears the
     * old locationCache, or makes a new one after DeleteProgram.
     */
    public void Restore()
    {
        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info,
                "Restoring GLSL Shader Program '" + super.GetResourceName() + "'");
        
        CreateGLSLProgram(creationData);
    }

    public GLSLData GetCreationData()
    {
        return creationData;
    }
}
