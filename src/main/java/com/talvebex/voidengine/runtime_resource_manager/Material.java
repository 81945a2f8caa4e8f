package com.talvebex.voidengine.runtime_resource_manager;

import android.opengl.GLES10;
import android.opengl.GLES20;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.utility.LightingMaterial;

import java.util.UUID;

/**
 * Groups the shader, textures, per-texture blend modes and animators, and the fixed-pipeline
 * lighting used to draw with one material.
 */
public class Material extends RRMResource
{	
	private LightingMaterial lightingMaterial;
	private GLSLProgram shader;	
	/**
	 * textures, blendFunctions and textureAnimators are indexed together, so each must be at least
	 * as long as textures.
	 */
	private Texture[] textures;
	private int[] blendFunctions;
	private TextureAnimator[] textureAnimators;

    private final UUID id;

	
	public Material(String materialName, String rrmHandle, Texture[] materialTextures, int[] materialBlendFunctions, 
			TextureAnimator[] materialTextureAnimators, LightingMaterial materialLightingMaterial, GLSLProgram materialShader)
	{
		super(materialName, rrmHandle);

        lightingMaterial = materialLightingMaterial;
		shader = materialShader;
        blendFunctions = materialBlendFunctions;
		textureAnimators = materialTextureAnimators;
		textures = materialTextures;

        // A random id, so two materials with the same name still get different ids.
        id = UUID.randomUUID();
	}
	
	/**
	 * Binds for whichever pipeline the render module reports; texture i goes to unit GL_TEXTURE0 +
	 * i, for example 3 textures use units 0 to 2.
	 */
	public void Bind()
	{
		// check whether the programmable pipeline is in use
		boolean usingShaders = VoidEngineCore.GetVoidCore().GetRenderModule().UsingShaders();

		if(usingShaders)
		{
			// use the correct shader program
			shader.Use();

			// activate each texture unit and bind its texture
			if(textures != null)
			{
				for(int i = 0; i < textures.length; i++)
				{
					GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i].GetGLHandle());

					// send the texture to the correct texture unit in the shader
					shader.SendUniform("u_tex[" + i + "]", i);

					// send the blend method to the correct index in the shader
					shader.SendUniform("u_blend[" + i + "]", blendFunctions[i]);
				}
			}

			// send the number of textures
			shader.SendUniform("u_texCount", GetTextureCount());
		}
		else
		{
			// check if the actor uses any textures
			if(textures != null)
			{
				for(int i = 0; i < textures.length; i++)
				{
					GLES10.glActiveTexture(GLES20.GL_TEXTURE0 + i);
					GLES10.glEnable(GLES20.GL_TEXTURE_2D);
					GLES10.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i].GetGLHandle());

					// set the blend mode
					switch (blendFunctions[i]) {
						case 0:
							GLES10.glTexEnvf(GLES10.GL_TEXTURE_ENV, GLES10.GL_TEXTURE_ENV_MODE, GLES10.GL_REPLACE);
							break;
						case 1:
							GLES10.glTexEnvf(GLES10.GL_TEXTURE_ENV, GLES10.GL_TEXTURE_ENV_MODE, GLES10.GL_BLEND);
							break;
						case 2:
							GLES10.glTexEnvf(GLES10.GL_TEXTURE_ENV, GLES10.GL_TEXTURE_ENV_MODE, GLES10.GL_MODULATE);
							break;
						case 3:
							GLES10.glTexEnvf(GLES10.GL_TEXTURE_ENV, GLES10.GL_TEXTURE_ENV_MODE, GLES10.GL_ADD);
							break;
						default:
							GLES10.glTexEnvf(GLES10.GL_TEXTURE_ENV, GLES10.GL_TEXTURE_ENV_MODE, GLES10.GL_REPLACE);
							break;
					}
				}
			}

			// bind the lighting material to light unit
			// fixed pipeline only
            VoidEngineCore.GetVoidCore().GetRenderModule().SetLightMaterial(lightingMaterial);
        }
		
		// animate this materials textures
		StepAnimation();
	}
	
	
	/**
	 * Clears every unit that Bind used; the texture matrix reset applies only to the fixed
	 * pipeline.
	 */
	public void Unbind()
	{
		// check if the actor uses any textures
		if(textures != null)
		{
			// unbind the textures
			for(int i = 0; i < textures.length; i++)
			{
				GLES10.glActiveTexture(GLES20.GL_TEXTURE0 + i);
				GLES10.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				GLES10.glDisable(GLES20.GL_TEXTURE_2D);
			}
		}

		boolean usingShaders = VoidEngineCore.GetVoidCore().GetRenderModule().UsingShaders();

		if(!usingShaders)
		{
			// reset the texture unit's texture matrix to identity
			// fixed pipeline only
			GLES10.glMatrixMode(GLES10.GL_TEXTURE);
			GLES10.glLoadIdentity();
		}

	}
	
	/**
	 * The loop runs over the length of textureAnimators, which is non-null whenever textures is
	 * non-null.
	 */
	private void StepAnimation()
	{
		if(textures != null)
		{
			// the arrays textures and textureAnimators are assumed to be of equal length
			// individual animators may be null

			int numTextures = textureAnimators.length;

			for(int i = 0; i < numTextures; i++)
			{
				TextureAnimator animator = textureAnimators[i];

				if(animator != null)
					animator.StepAnimation();
			}
		}
		
	}
	
	public LightingMaterial GetLightingMaterial()
	{
		return lightingMaterial;
	}
	
	public GLSLProgram GetShader()
	{
		return shader;
	}
	
	public Texture[] GetTextures()
	{
		return textures;
	}
	
	/**
	 * Returns 0 when textures is null, so a material without textures still sends u_texCount as 0.
	 */
	public int GetTextureCount()
	{
		int texureCount = 0;

		if(textures != null)
			texureCount = textures.length;

		return texureCount;
	}

	public int[] getBlendFunctions() {
		return blendFunctions;
	}

	public void SetMaterial(LightingMaterial m)
	{
		lightingMaterial = m;
	}

	public void SetShader(GLSLProgram s)
	{
		shader = s;
	}

	public TextureAnimator GetTextureAnimator(int index)
	{
		return textureAnimators[index];
	}

    public final UUID GetMaterialID()
    {
        return id;
    }
}
