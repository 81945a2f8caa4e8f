package com.talvebex.voidengine;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.talvebex.voidengine.core_modules.AudioModule;
import com.talvebex.voidengine.core_modules.DBModule;
import com.talvebex.voidengine.core_modules.LuaScriptModule;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_modules.SerializationModule;
import com.talvebex.voidengine.core_modules.android_inputmodule.AndroidInputModule;
import com.talvebex.voidengine.core_systems.CameraSystem;
import com.talvebex.voidengine.core_systems.DebugSystem;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.core_systems.animation_system.AnimationSystem;
import com.talvebex.voidengine.core_systems.cinema_system.CinemaSystem;
import com.talvebex.voidengine.core_systems.collision_system.CollisionSystem;
import com.talvebex.voidengine.core_systems.effects.PostProcessSystem;
import com.talvebex.voidengine.core_systems.event_system.EventSystem;
import com.talvebex.voidengine.runtime_resource_manager.RuntimeResourceManager;
import com.talvebex.voidengine.utility.Timer;

public final class VoidEngineCore
{	
	public static final int TARGETPLATFORM_ANDROID = 0;
	
	private static VoidEngineCore theObject;
	// flag that indicates what platform that this void engine is running on
	private int targetPlatform;
	
	// activity (only use by android builds)
	private Activity activity;
	
	// config
	private VoidEngineConfiguration voidEngineConfiguration;
	// wakelock (for android only)
	private PowerManager.WakeLock wakeLock;
	// input module
	private AndroidInputModule inputModule;
	// audio module
	private AudioModule audioModule;
	// render
	private RenderModule renderModule;
	// lua script module
	private LuaScriptModule luaScriptModule;
	// database module
	private DBModule databaseModule;
	// serialization module
	private SerializationModule serializationModule;
	
	// event system
	private EventSystem eventSystem;
	//collision system
	private CollisionSystem collisionSystem;
	// log system
	private LogSystem logSystem;
	// global engine timer
	private Timer timer;
	// timer for frame capping
	private Timer frameCapTimer;
	// frame cap
	private double frameCap;
	// camera system
	private CameraSystem cameraSystem;
	// animation system
	private AnimationSystem animationSystem;
	// cinema System
	private CinemaSystem cinemaSystem;
	
	//void shell terminal
	private VoidShell voidShell;
	// debug system, used for profiling and debugging the current game
	private DebugSystem debugSystem;
	
	//post process system
	private PostProcessSystem postProcessSystem;
	
	// gameplay system, for holding all the stuff we need per game
	private GameplaySystem gameplaySystem;
	
	// runtime resource manager
	private RuntimeResourceManager runtimeResourceManager;
	
	/**
	 * Void Engine is a singleton class, Call GetVoidCore() to access main Void Engine object
	 */
	private VoidEngineCore()
	{

	}
	
	/**
	 * Use this to get the Single Void Engine object
	 * @return
	 */
	public static VoidEngineCore GetVoidCore()
	{
		// Lazy and not synchronized; it is meant to be called from a single thread.
		if (theObject == null)
			theObject = new VoidEngineCore();
		return theObject;
	}
	
	public void OnPause()
	{
		audioModule.Pause();
		inputModule.OnPause();
		// The release here pairs with the acquire in OnResume, so the wake lock is held only while
		// the activity is in the foreground.
		if (targetPlatform == TARGETPLATFORM_ANDROID)
			wakeLock.release();
		renderModule.OnPause();
	}
	
	public void OnResume()
	{
		audioModule.Resume();
		inputModule.OnResume();
		if (targetPlatform == TARGETPLATFORM_ANDROID)
			wakeLock.acquire();
		renderModule.OnResume();
	}
	
	/**
	 * Initialization done here since we need to call this within the on create method of the main activity class(Only for Android, accepting null will cause undefined behavior)
	 */
	public boolean Init(Activity activity)
	{
		// targetPlatform still holds its default 0 here, which equals TARGETPLATFORM_ANDROID, so
		// this branch always runs before the config is read.
		if (targetPlatform == TARGETPLATFORM_ANDROID)
		{
			// set up sleep blocker
			this.activity = activity;
			PowerManager pm =  (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "voidengine_wakelock");
		}
		
		// initialize serialization module
		serializationModule = new SerializationModule();
		
				
		
		// load configuration file
		voidEngineConfiguration = new VoidEngineConfiguration();
		
		
		// initialize log system
		logSystem = new LogSystem();
		// The logger is created after the configuration, so these messages report earlier steps
		// after the fact.
		logSystem.Log(LogSystem.Channel.Info, "Serialization module initialized");
		logSystem.Log(LogSystem.Channel.Info, "VoidCore", "VoidEngineConfiguration Parsed");
		logSystem.Log(LogSystem.Channel.Info, "VoidCore", "VoidEngine initializing...");
		logSystem.Init();
		
		//initialize event system for VoidEngine
		eventSystem = new EventSystem();
		
		// This is the local string, which shadows the field. A missing TargetPlatform option makes
		// it null and throws here.
		String targetPlatform = voidEngineConfiguration.GetConfigOption("TargetPlatform");
		if(targetPlatform.equalsIgnoreCase("Android"))
			this.targetPlatform = TARGETPLATFORM_ANDROID;

		// constructing core modules
		databaseModule = new DBModule();
		logSystem.Log(LogSystem.Channel.Info, "VoidCore", "Creating core modules");
		renderModule = new RenderModule(activity);
		if(targetPlatform.equalsIgnoreCase("Android"))
		{
			inputModule = new AndroidInputModule(activity, renderModule);
		}
		luaScriptModule = new LuaScriptModule();
		audioModule = new AudioModule(activity);
		cameraSystem = new CameraSystem();
		// Modules are constructed first and only then is the render module initialized.
		renderModule.Initialize();
		
		logSystem.Log(LogSystem.Channel.Info, "VoidCore", "Creating runtime resource manager");
		// constructing runtime resource manager
		runtimeResourceManager = new RuntimeResourceManager();
		
		logSystem.Log(LogSystem.Channel.Info, "Creating core systems");
		// constructing core systems
		animationSystem = new AnimationSystem(); 
		// create global(engine wide) timer
		timer = new Timer();
		
		// create global frame capping timer;
		frameCapTimer = new Timer();
				
		cinemaSystem = new CinemaSystem();
		
		// The gameplay system runs GameplayConfig.lua in its constructor, so it must come after
		// the Lua script module and the log system.
		gameplaySystem = new GameplaySystem();
		
		collisionSystem = new CollisionSystem();
		
		voidShell = new VoidShell();
		
		
		// construct debug system
		debugSystem = new DebugSystem();
		
		
		//create the initial post processor effects
		postProcessSystem = new PostProcessSystem();
		
		
		logSystem.Log(LogSystem.Channel.Info, "VoidCore", "VoidEngine initialized.");
		return true;
	}
	
	/**
	 * Calling Init first is a must before you use this method. This is the main game loop
	 */
	public void StepGameLoop()
	{
		// Frame-time accumulation starts at the beginning of the step, so the cap covers the whole
		// frame's work.
		if(Timer.CAP_FRAME_RATE)
		{
			frameCap = 0.0;
			frameCapTimer.Tick();
		}
		// update this engines timer
		timer.Tick();
		
		// create gsm if not created
		if(!gameplaySystem.IsGameStateMachineCreated())
			gameplaySystem.CreateGameStateMachine();
		
		// create effects if necessary
		if(!postProcessSystem.IsEffectsCreated())
			postProcessSystem.CreateEffects();
		
		
		// dispatch HID(human input device events)
		inputModule.DispatchHIDEvents();
				
		//update all animation
		animationSystem.Update();
		// step and draw the game
		gameplaySystem.StepGame();
		postProcessSystem.Update();
		postProcessSystem.Draw();

		cameraSystem.DrawAttachedUserInterface();
				
		debugSystem.Update(gameplaySystem);
		debugSystem.Draw();
				
		
				
		// wait till one frame time has elapsed
		if(Timer.CAP_FRAME_RATE)
		{
			frameCapTimer.Tick();
			double elapedTime = frameCapTimer.GetPreciseElapsedTimeInSeconds();
			frameCap += elapedTime;
			// This busy-waits, re-ticking the timer and summing elapsed seconds until the frame
			// has lasted TARGET_FRAME_RATE seconds. The value is compared as a duration, not as
			// frames per second.
			while(frameCap < Timer.TARGET_FRAME_RATE)
			{
				frameCapTimer.Tick();
				elapedTime = frameCapTimer.GetPreciseElapsedTimeInSeconds();
				frameCap += elapedTime;
			}
		}
	}
	
	
	public RenderModule GetRenderModule()
	{
		return renderModule;
	}
		
	public AndroidInputModule GetInputModule()
	{
		return inputModule;
	}
	
	public LuaScriptModule GetLuaScriptModule()
	{
		return luaScriptModule;
	}
	
	public AudioModule GetAudioModule()
	{
		return audioModule;
	}
	
	public SerializationModule GetSerializationModule()
	{
		return serializationModule;
	}
	
	public DBModule GetDatabaseModule()
	{
		return databaseModule;
	}
	
	public CameraSystem GetCameraSystem()
	{
		return cameraSystem;
	}
	
	public LogSystem GetLogSystem()
	{
		return logSystem;
	}
	
	public Timer GetGlobalTimer()
	{
		return timer;
	}
	
	public AnimationSystem GetAnimationSystem()
	{
		return animationSystem;
	}
	
	public DebugSystem GetDebugSystem()
	{
		return debugSystem;
	}
	
	public EventSystem GetEventSystem()
	{
		return eventSystem;
	}
	
	public CinemaSystem GetCinemaSystem()
	{
		return cinemaSystem;
	}
	
	public CollisionSystem GetCollisionSystem()
	{
		return collisionSystem;
	}
	
	public VoidShell GetVoidShellTerminal()
	{
		return voidShell;
	}
	
	public VoidEngineConfiguration GetConfiguration()
	{
		return voidEngineConfiguration;
	}
	
	/**
	 * Return the target platform(VoidEngineCore.TARGETPLATFORM_ANDROID)
	 * @return
	 */
	public int GetTargetPlatform()
	{
		return targetPlatform;
	}
	
	public PostProcessSystem GetPostProcessSystem()
	{
		return postProcessSystem;
	}
	
	public GameplaySystem GetGameplaySystem()
	{
		return gameplaySystem;
	}
	
	public RuntimeResourceManager GetRuntimeResourceManager()
	{
		return runtimeResourceManager;
	}
	
	public Activity GetActivity()
	{
		return activity;
	}
	
	public void Kill()
	{
		// Only Android has an activity to finish; on other platforms this does nothing.
		if (GetVoidCore().GetTargetPlatform() == TARGETPLATFORM_ANDROID)
			activity.finish();
	}
}
