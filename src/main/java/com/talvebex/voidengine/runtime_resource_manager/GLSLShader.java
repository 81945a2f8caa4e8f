package com.talvebex.voidengine.runtime_resource_manager;

import android.opengl.GLES20;
import android.util.Log;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.LogSystem;

import java.nio.IntBuffer;

/**
 * Wraps a single GL shader object and the source it was given at construction.
 */
public class GLSLShader
{
	private int shaderHandle = 0;
	private int shaderType = 0;
	/**
	 * This stays null when the type-only constructor is used.
	 */
	private String source;


	// Create an empty GLSLShader of the given type
	public GLSLShader(int glType)
	{
		// create a new opengl shader
		shaderHandle = GLES20.glCreateShader(glType);
		
		// set the shader type
		shaderType = glType;
	}
	
	// Create a GLSLShader using the given source code of the given shader type
	// shaderType hold the way the shader source will be used
	public GLSLShader(GLSLData data, int shaderType_)
	{
		// create a new opengl shader
		shaderHandle = GLES20.glCreateShader(shaderType_);

		// depending on the shader type, use the correct source
		if(shaderType_ == GLES20.GL_VERTEX_SHADER)
		{
			// The GL shader object is created before the type check, so for an invalid type it is
			// created and then left undeleted when the exception is thrown.
			source = data.GetVertexShaderSource();
		}
		else if(shaderType_ == GLES20.GL_FRAGMENT_SHADER)
		{
			source = data.GetFragmentShaderSource();
		}
		else
		{
			throw new IllegalArgumentException("parameter shaderType must be GL_VERTEX_SHADER or GL_FRAGMENT_SHADER");
		}

		// tell opengl about the source
		GLES20.glShaderSource(shaderHandle, source);
		
		// set the shader type
		shaderType = shaderType_;
	}


	// Delete this shader from opengl
	public void Delete()
	{
		// GL keeps a shader that is still attached to a program until it is detached, even after
		// this delete call.
		GLES20.glDeleteShader(shaderHandle);
	}

	// Compile this shader
	public void Compile()
	{
		GLES20.glCompileShader(shaderHandle);
	}

	// Check if this shader has been compiled
	public boolean IsCompiled()
	{
		// Returns true only when GL_COMPILE_STATUS is non-zero; the outcome is also logged, and
		// failures include the info log.
		boolean compiled = false;
		
		int[] isCompiled = new int[1];
		GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, isCompiled, 0);
		if(isCompiled[0] == 0)
		{
			String shaderInfoLog = GLES20.glGetShaderInfoLog(shaderHandle);

			if(shaderType == GLES20.GL_VERTEX_SHADER)
				VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "The vertex shader of has failed to compile: " + shaderInfoLog);
			else
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "The fragment shader of has failed to compile: " + shaderInfoLog);
		}
		else
		{
			if(shaderType == GLES20.GL_VERTEX_SHADER)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Vertex shader compiled successfully.");
			else
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Fragment shader compiled successfully.");

            compiled = true;
		}
		
		return compiled;
	}
	
	// Print the shaders log message
	public void PrintShaderLog()
	{
		Log.e("GLSLShader", GLES20.glGetShaderInfoLog(shaderHandle));
	}
	
	// Get the source code this shader was created with
	public String GetShaderSource(String shaderSource)
	{
		return source;
	}
	
	// Set this shaders source stored in opengl
	public void SetShaderSource(String shaderSource)
	{
		GLES20.glShaderSource(shaderHandle, shaderSource);
	}
	
	// Get the shaderhandle of this shader
	public int GetHandle()
	{
		return shaderHandle;
	}
	
	public void GetParameter(int whichParam, IntBuffer params)
	{
		GLES20.glGetShaderiv(shaderHandle, whichParam, params);
	}
	
	public int GetShaderType()
	{
		return shaderType;
	}

}
