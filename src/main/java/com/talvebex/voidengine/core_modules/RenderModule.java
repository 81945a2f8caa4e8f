package com.talvebex.voidengine.core_modules;

import android.app.Activity;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.talvebex.voidengine.VoidEngineConfiguration;
import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.android_inputmodule.AndroidInputModule;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.core_systems.LogSystem.Channel;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.runtime_resource_manager.RuntimeResourceManager;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.Light;
import com.talvebex.voidengine.utility.LightingMaterial;
import com.talvebex.voidengine.utility.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The RenderModule is responsible for Determining the mode of rendering. OpenGLES 1.x or 2.x. The render module also implements the <code>RenderBatcher</code>
 * class to manage render queues. When the resolution changes the Render module will also update the display resolution for scaling.
 *
 */
public class RenderModule extends GLSurfaceView implements GLSurfaceView.Renderer 
{
	/**
	 * The color and alpha will be 1.0 if a texture is enabled, otherwise colors will be ignored. Used in conjunction with static method SetTextureOperation to set the texture blend state.
	 */
	public static final int BLEND_REPLACE = 0;
	/**
	 * Per-pixel alpha blend. Used in conjunction with static method SetTextureOperation to set the texture blend state.
	 */
	public static final int BLEND_SOURCEALPHA = 1;
	/**
	 * Color and Alpha values are multiplied. Used in conjunction with static method SetTextureOperation to set the texture blend state.
	 */
	public static final int BLEND_MODULATE = 2;
	/**
	 * Color and alpha values are added.
	 */
	public static final int BLEND_ADD = 3;
	/**
	 * Represents the scale method where the engine will stretch the engine render display to fit the given resolution. 
	 * Getting rid of any black screen Vertical of horizontal bars.
	 */
	public static final int SCALE_METHOD_STRETCH = 0;
	/**
	 * Represents the scale method where the engine will scale up the render display by contraining ratio by width.
	 */
	public static final int SCALE_METHOD_BYWIDTH = 1;
	/**
	 * Represents the scale method where the engine will scale up the render display by contraining ratio by height.
	 */
	public static final int SCALE_METHOD_BYHEIGHT = 2;
	/**
	 * How the engine will scale to keep a consistent aspect ratio accross all devices. See ScaleMethod constants.
	 *@see #SCALE_METHOD_BYHEIGHT
	 *@see #SCALE_METHOD_BYWIDTH
	 *@see #SCALE_METHOD_STRETCH
	 */
	public static final int SCALE_METHOD;
	/**
	 * The design width. The aspect ratio to maintain across all devices.
	 */
	public static final int TARGET_DISPLAY_WIDTH;
	/**
	 * The design height. The aspect ratio to maintain accross all devices.
	 */
	public static final int TARGET_DISPLAY_HEIGHT;
	private static final Color backbufferColor;
	
	private boolean lighting;
	private boolean usingShaders;
	
	private RenderBatcher batchRenderer;
	private RunRenderer runRenderer;
	
	private int maxTextureUnits;
	
	private int screenWidth;
	private int screenHeight;
	
	boolean[] enabled;	
	
	/**
	 * Runs once, on first use of the class, so the core and its configuration must already exist
	 * before RenderModule is loaded; a missing or non-numeric TargetDisplayWidth or
	 * TargetDisplayHeight makes Integer.parseInt throw here.
	 */
	static
	{
		VoidEngineConfiguration veconf = VoidEngineCore.GetVoidCore().GetConfiguration();
		
		String strScaleMethod = veconf.GetConfigOption("ScaleMethod");
		
		// Any ScaleMethod value other than "Stretch" or "ByWidth", including a misspelling or a
		// different case, falls through to SCALE_METHOD_BYHEIGHT.
		SCALE_METHOD = strScaleMethod.equals("Stretch") ? SCALE_METHOD_STRETCH : strScaleMethod.equals("ByWidth") ? SCALE_METHOD_BYWIDTH : SCALE_METHOD_BYHEIGHT;
		
		TARGET_DISPLAY_WIDTH = Integer.parseInt(veconf.GetConfigOption("TargetDisplayWidth"));
		TARGET_DISPLAY_HEIGHT = Integer.parseInt(veconf.GetConfigOption("TargetDisplayHeight"));
		backbufferColor = veconf.GetConfigOptionAsColor("BackbufferColor");
	}
	
	/**
	 * Create an OpenGL render surface in the <code>Activity<code>'s content view. Also sets the OpenGL version to the highest possible.
	 * 
	 * @param 	activity	The main <code>Activity<code> for this game.
	 */
	public RenderModule(Activity activity)
	{
		super(activity);
		
		VoidEngineConfiguration veconf = VoidEngineCore.GetVoidCore().GetConfiguration();
		
		//Setup the surface
		this.setDebugFlags(DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS);
		
		// Dim the system ui on supported devices.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		
		LogSystem logSystem = VoidEngineCore.GetVoidCore().GetLogSystem();
		
		// Determine what version of GLES to use by seeing if the device supports OpenGLES 2.0 and if it is being forced off.
		// Log if OpenGLES 2.0 is enabled or not.
		String forceStateFunctionPipeline = veconf.GetConfigOption("ForceFixedFunctionPipeline");
		// The programmable pipeline is chosen only when the API level is at least FROYO and
		// ForceFixedFunctionPipeline is exactly "false" ignoring case; any other value keeps the
		// fixed function pipeline.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO && forceStateFunctionPipeline.equalsIgnoreCase("false"))
		{
			usingShaders = true;
			// Must be called before the GL thread starts, i.e. before the surface is created, or
			// it has no effect on the context.
			this.setEGLContextClientVersion(2);
			if (LogSystem.Enabled) logSystem.Log(LogSystem.Channel.Info, "Render Module", "OpenGLES 2.0 selected. The programmable pipeline is in effect.");
		}
		else 
		{
			usingShaders = false;
			if (LogSystem.Enabled) logSystem.Log(LogSystem.Channel.Info, "Render Module", "OpenGLES 1.x selected. The fixed function pipeline is in effect.");
		}
		
		// One-slot buffer reused by LightingEnabled so glGetBooleanv has somewhere to write
		// without allocating each call.
		enabled = new boolean[1];

		// The view is its own renderer, so onSurfaceCreated, onSurfaceChanged and onDrawFrame run
		// on the GL thread, not the UI thread. It starts after the client version is chosen.
		this.setRenderer(this);
		activity.setContentView(this);
		
		if(LogSystem.Enabled) VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Info, "Render module initialized");
	}
	
	/**
	 * Initialize the Renderer, this also inializes the RenderBatcher.
	 * @see RenderBatcher
	 */
	public void Initialize()
	{
		batchRenderer = new RenderBatcher();
		runRenderer = new RunRenderer();
		
		if (LogSystem.Enabled) VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Info, "RenderModule", "Batch Renderers initialized.");
	}
	
	/**
	 * Called on the GL thread each time the surface is created, including after a pause, because
	 * the GL context and all its state may be lost; the resource manager restores resources at the
	 * end for the same reason.
	 */
	private void InitializeViewSurface()
	{
		if (this.usingShaders)
		{
			GLES20.glDisable(GL10.GL_DITHER);
			GLES20.glClearColor(backbufferColor.R, backbufferColor.G, backbufferColor.B, backbufferColor.A);
			GLES20.glClearDepthf(1.0f);
			GLES20.glEnable(GL10.GL_DEPTH_TEST);
			GLES20.glDepthFunc(GL10.GL_LEQUAL);
			GLES20.glFrontFace(GL10.GL_CCW);
			GLES20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glEnable(GL10.GL_BLEND);
		}
		else
		{
			GLES10.glDisable(GL10.GL_DITHER);
			GLES10.glShadeModel(GL10.GL_SMOOTH);
			GLES10.glClearColor(backbufferColor.R, backbufferColor.G, backbufferColor.B, backbufferColor.A);
			GLES10.glClearDepthf(1.0f);
			GLES10.glEnable(GL10.GL_DEPTH_TEST);
			GLES10.glDepthFunc(GL10.GL_LEQUAL);
			GLES10.glFrontFace(GL10.GL_CCW);
			GLES10.glEnable(GL10.GL_BLEND);
			GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		//Get max texture units.
		if(!usingShaders)
		{
			int[] units = new int[1];
			GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_UNITS, units, 0);
			maxTextureUnits = units[0];
		}
		else
		{
			int[] units = new int[1];
			GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, units, 0);
			maxTextureUnits = units[0];
		}
		// Restore resources.
		VoidEngineCore.GetVoidCore().GetRuntimeResourceManager().RestoreResourceState();
	}
	
	/**
	 * You MUST call this method in the OnResume method of the game's <code>Activity<code>. Otherwise the <code>GLSurfaceView<code> will throw exceptions. By default if OnPause or OnResume aren't called the engine will have unpredictable results.
	 * 
	 */
	public void OnResume()
	{
		this.onResume();
	
		Activity activity = VoidEngineCore.GetVoidCore().GetActivity();
		//Dim the SystemUI if API >= 14.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}
	
	/**
	 * You MUST call this method in the OnPause method of the game's <code>Activity<code>. Otherwise the <code>GLSurfaceView<code> will throw exceptions. By default if OnPause or OnResume aren't called the engine will have unpredictable results.
	 */
	public void OnPause()
	{
		this.onPause();
	
		Activity activity = VoidEngineCore.GetVoidCore().GetActivity();
		
		// Resources are shut down only when the activity is really finishing, not on an ordinary
		// pause where the surface will be recreated.
		if(activity.isFinishing())
		{
			RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
			rrm.Shutdown();
		}
	}
	
	/**
	 * Enables and disables the Z-Buffer 
	 * @param 	enable	flag to enable or disable the Z-Buffer
	 */
	public void EnableZBuffer(boolean enable)
	{
		if(enable)
		{
			GLES10.glDepthMask(true);
			GLES10.glEnable(GL10.GL_DEPTH_TEST);
		}
		else
		{
			GLES10.glDepthMask(false);
			GLES10.glDisable(GL10.GL_DEPTH_TEST);
		}
		
	}
	
	/**
	 * Enable or disable scissor test.
	 * @param 	enable	flag to enable or disable the Scissor test.
	 */
	public void ScissorTest(boolean enable)
	{
		if(enable)
		{
			GLES10.glEnable(GL10.GL_SCISSOR_TEST);
		}
		else
		{
			GLES10.glDisable(GL10.GL_SCISSOR_TEST);
		}
	}
	
	/**
	 * Set the scissor test rectangle.
	 * @param scissorRect 	The scissor test rectangle
	 */
	public void ScissorTest(Rect scissorRect)
	{
		// Scale factors between the real surface and the design resolution; a 1280 wide screen
		// with a 640 design width gives 2.0.
		float widthScaleFactor = (float)screenWidth / (float)TARGET_DISPLAY_WIDTH;
		float heightScaleFactor = (float)screenHeight / (float)TARGET_DISPLAY_HEIGHT;
		
		GLES10.glScissor((int)((float)scissorRect.Left * widthScaleFactor), (int)MathHelper.Ceiling(scissorRect.Bottom * heightScaleFactor), 
						 (int)((float)scissorRect.GetWidth() * widthScaleFactor), (int)((float)scissorRect.GetHeight() * heightScaleFactor));
	}
	
	/**
	 * Enable dynamic lighting globaly. By default dynamic lighting is disabled and lighting is handled by baked textures (lightmapping) and in shader.
	 * @param enable 	flag to enable or disable dyanmic lighting.
	 */
	public void EnableLighting(boolean enable)
	{
		if(enable)
		{
			GLES10.glEnable(GL10.GL_LIGHTING);
			GLES10.glEnable(GL10.GL_COLOR_MATERIAL);
		}
		else
		{
			GLES10.glDisable(GL10.GL_LIGHTING);
			GLES10.glDisable(GL10.GL_COLOR_MATERIAL);
		}
	}
	
	/**
	 * States whether dyanmic lighting is on or off. By default dynamic lighting is <i>OFF</i>. You will have to enable dynamic lighting using <code>EnableLighting</code>.
	 * @return 		true if enabled.
	 * @see 		#EnableLighting(boolean)
	 */
	public boolean LightingEnabled()
	{
		// Reads the flag back from GL rather than the lighting field, so it reflects the current
		// context state and must run on the GL thread.
		GLES11.glGetBooleanv(GL10.GL_LIGHTING, enabled, 0);
		
		return enabled[0];
	}
	
	/**
	 * Handle onPreKeyIme events in the current GL Surface. Since the InputHandler does not handle onKeyPreIme events we need to handle it for the <code>GLSurfaceView</code>.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) 
	{
		
	    // A true return consumes the event; back is handled on the first key down and again on a
	    // tracked, uncancelled key up, so BackButton can be called twice for one press.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
	    {
	        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) 
	        {
	            getKeyDispatcherState().startTracking(event, this);

	            AndroidInputModule inputModule = VoidEngineCore.GetVoidCore().GetInputModule();
	            inputModule.BackButton(this, keyCode, event);
	            
	            return true;

	        } else if (event.getAction() == KeyEvent.ACTION_UP) 
	        {
	            getKeyDispatcherState().handleUpEvent(event);
				
	            if (event.isTracking() && !event.isCanceled()) 
	            {
	                // Hook in our code to be performed when the event occurs.
	                AndroidInputModule inputModule = VoidEngineCore.GetVoidCore().GetInputModule();
	                inputModule.BackButton(this, keyCode, event);
	                
	                return true;
	            }

	        }
	    }
	    return false;
	}
	
	/**
	 * Not yet implemented
	 * @param lightIndex
	 * @param light
	 */
	public void SetLightState(int lightIndex, Light light)
	{
		//TODO: Set lighting state.
	}
	
	/**
	 * Implmented GLSurfaceView.Render method called for every new frame.
	 * @param	GL10	the GL10 object passed in for every new frame.
	 */
	@Override
	public void onDrawFrame(GL10 gl)
	{
		// Colour and depth are both cleared before the game loop steps, so every frame starts from
		// the backbuffer colour with depth reset to 1.0.
		if (this.UsingShaders())
			GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		else
			GLES10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		VoidEngineCore.GetVoidCore().StepGameLoop();
	}
	
	/**
	 *Implemented GLSurfaceView.Render method called when the GLSurface is first created or when ever it changes. Also keeps track of the screen width and height.
	 * @param GL10 	the GL10 object passed in every time the surface is initialized or changed.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// Height is clamped to 1 so later divisions by screenHeight, as in ScissorTest, never
		// divide by zero.
		if (height == 0)
			height = 1;
		
		screenWidth = width;
		screenHeight = height;
		
		VoidEngineCore.GetVoidCore().GetInputModule().UpdateTargetResTouchFactors();
	}
	
	/**
	 * Implemented GLSurfaceView.Render method called when the GLSurface is created or re-created on a game resume.
	 * @param 	GL10 	the GL10 object passed in when the surface is created or re-created.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Goes through the core's render module instead of this, so it relies on the core holding
		// this same instance.
		VoidEngineCore.GetVoidCore().GetRenderModule().InitializeViewSurface();
		
	}
	
	/**
	 * Sets the global ambience of the engine for unlit models.
	 * @param ambientColor the color of the ambience.
	 */
	public void SetGlobalAmbience(Color ambientColor)
	{
		// Has effect only while GL lighting is on; called with lighting off, the ambient colour is
		// silently dropped.
		if(LightingEnabled())
		{
			float[] lightModelAmbient = ambientColor.ToArray();
			GLES10.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, lightModelAmbient, 0);
		}
	}
	
	/**
	 * Sets the light material. This defined how an unlit model will react to lighting. Different values could be used for metal maplic and wood shaders.
	 * @param lightMaterial	the light material to set.
	 * @see LightingMaterial
	 */
	public void SetLightMaterial(LightingMaterial lightMaterial)
	{
		// Like SetGlobalAmbience, the material is applied only while GL lighting is enabled.
		if(LightingEnabled())
		{
			GLES10.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, lightMaterial.Specular.ToArray(), 0);
			GLES10.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, lightMaterial.Emissive.ToArray(), 0);
			GLES10.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, lightMaterial.Shininess);
		}
	}
	
	/**
	 * Enables Fog globaly.
	 * @param enable On or off.
	 */
	public void EnableFog(boolean enable)
	{
		if(enable)
		{
			GLES10.glEnable(GL10.GL_FOG);
		}
		else
		{
			GLES10.glDisable(GL10.GL_FOG);
		}
	}
	
	/**
	 * Set the fog state using attributes.
	 * 
	 * @param 	fogMode 	the fog mode
	 * @param 	fogColor 	the fog color
	 * @param 	fogDensity 	the fog density
	 * @param 	fogHint 	the fog hint
	 * @param 	fogStart 	the linear fog start
	 * @param 	fogEnd 		the linear fog end
	 */
	public void SetFogState(int fogMode, Color fogColor, float fogDensity, int fogHint, float fogStart, float fogEnd)
	{
		// Direct buffer of four floats, 16 bytes, in native byte order, as GL needs for the RGBA
		// fog colour; position is reset to 0 so GL reads from the start.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(4 * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		FloatBuffer mColorBuffer = byteBuf.asFloatBuffer();
		mColorBuffer.put(fogColor.ToArray());
		mColorBuffer.position(0);
		
		GLES10.glFogf(GL10.GL_FOG_MODE, fogMode);
		GLES10.glFogfv(GL10.GL_FOG_COLOR, mColorBuffer);
		GLES10.glFogf(GL10.GL_FOG_DENSITY, fogDensity);
		GLES10.glHint(GL10.GL_FOG_HINT, fogHint);
		GLES10.glFogf(GL10.GL_FOG_START, fogStart);
		GLES10.glFogf(GL10.GL_FOG_END, fogEnd);
	}	
	
	/**
	 * Will return the max number of textures a material can have on this device.
	 * @return		max textures available.
	 */
	public int GetMaxTextureUnits()
	{
		return maxTextureUnits;
	}
	
	/**
	 * Will return whether the engine is currently using shaders or not.
	 * @return		true if the programmable pipeline is in use.
	 */
	public boolean UsingShaders()
	{
		return usingShaders;
	}
	
	/**
	 * Begins a render batch. This is used to save to write state. Everything drawn in a batch must have the same material.
	 * */
	public void BeginBatch()
	{
		batchRenderer.BeginBatch();
	}
	
	/**
	 * Ends a render batch. This is used to save to write state. Everything drawn in a batch must have the same material.
	 */
	public void EndBatch()
	{
		batchRenderer.EndBatch();
	}
	
	/**
	 * Render the given entity in a batch.
	 * @param entity	The entity to render in the batch.
	 */
	public void DrawBatch(Entity entity)
	{
		batchRenderer.Draw(entity);
	}
	
	/**
	 * Render the given entity in a run.
	 * @param entity	The entity to render in the run.
	 */
	public void DrawRun(Entity entity)
	{
		runRenderer.Draw(entity);
	}
	
	/**
	 * Flush the current run.
	 */
	public void FlushRun()
	{
		runRenderer.Flush();
	}
	
	/**
	 * Render the Cameras view to the surface.
	 * @param camera	The camera to render
	 */
	public void RenderToSurface(Camera camera)
	{
		
	}
	
	public int GetScreenWidth()
	{
		return screenWidth;
	}
	
	public int GetScreenHeight()
	{
		return screenHeight;
	}
}
