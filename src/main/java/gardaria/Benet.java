/*
 * Controls the player character: each frame a touch on pointer 0 pulls its velocity toward the
 * touched world point, and the velocity is capped, kept inside the world bounds, applied to the
 * position and turned into a capped rotation. Stamina is shared by jumping and sprinting: it
 * refills at rest, drains while either is active, and ends them when it runs low. Collision
 * signals arrive through three input ports and set the escape flag, start a timed "life hack"
 * state or play the blowup cinematic. The cinematic callbacks lock input for the length of any
 * cinematic and mark the character as blown up when the blowup one ends. OnInit registers ports,
 * listeners and the cinematic once, OnStart resets per-run state, and TeleportResurrect revives
 * the character with a timed invincibility.
 */
package gardaria;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.SparseArray;
import com.talvebex.voidengine.core_modules.AudioModule;
import com.talvebex.voidengine.core_modules.android_inputmodule.AndroidInputModule;
import com.talvebex.voidengine.core_modules.android_inputmodule.TouchEventMetadata;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.core_systems.CameraSystem;
import com.talvebex.voidengine.core_systems.cinema_system.CinemaSystem;
import com.talvebex.voidengine.core_systems.cinema_system.CinematicCameraAnimator;
import com.talvebex.voidengine.core_systems.collision_system.Collidable;
import com.talvebex.voidengine.core_systems.collision_system.CollisionSystem;
import com.talvebex.voidengine.core_systems.event_system.CinematicFinished;
import com.talvebex.voidengine.core_systems.event_system.CinematicStarted;
import com.talvebex.voidengine.core_systems.event_system.DataPathwayCommunicationSystem;
import com.talvebex.voidengine.core_systems.event_system.EventSystem;
import com.talvebex.voidengine.core_systems.event_system.TouchRelease;
import com.talvebex.voidengine.core_systems.user_interface_system.ProgressBarElement;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.entities.InputDataPathwayPort;
import com.talvebex.voidengine.gameplay.Scene;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.math.Quaternion;
import com.talvebex.voidengine.math.Ray;
import com.talvebex.voidengine.math.SinusoidAnimator;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.sprite.Sprite;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.SessionTimer;
import com.talvebex.voidengine.utility.Timer;

import evrovik.GameTimer;

import dranera.GameState;

import java.util.UUID;

public class Benet extends Entity implements 	CinematicStarted.CinematicStartedListener,
												CinematicFinished.CinematicFinishedListener,
												TouchRelease.TouchReleaseListener
{
	/**
	 * Speed limits are read into currMaxRunSpeed by OnInit and by each Sprint call, so a change
	 * takes effect only on the next Sprint toggle.
	 */
	public static float MAXRUNSPEED;
	public static float MAXSPRINTSPEED;
	/**
	 * Acceleration magnitudes in units per second squared; accelerationScalar holds whichever of
	 * the two the sprint state selects.
	 */
	public final float RunAcceleration = 22.0f, SprintAcceleration = 30.0f;
	
	/**
	 * Seconds spent life-hacked, summed across every update while the life-hack timer runs;
	 * static, so shared by all instances.
	 */
	public static float TOTAL_LIFEHACK_TIME = 0.0f;
	
	private Vector3 velocityVec;
	private float accelerationScalar;
	private boolean lockInput;
	private boolean jumping;
	private boolean sprinting;
	/**
	 * Set on the first frame with a touch down, so the shared GameTimer is started only once per
	 * run.
	 */
	private boolean hasMoved;
	/**
	 * True only after an EndPlatform collision signal arrives while not jumping; any other signal
	 * clears it again.
	 */
	private boolean escapedSector;
	
	private SessionTimer invincibleSessionTimer;
	private SinusoidAnimator invincibleAnimator;
	
	private DynaGuide dynaGuide;
	
	private SessionTimer lifeHackedSessionTimer;
	/**
	 * Drives the red tint pulse during the last second of a life hack.
	 */
	private SinusoidAnimator lifeHackClosure;
	
	private float rotationSpeed;
	private float stamina;
	private float sprintingStaminaDrainRate;
	private float staminaGainRate;
	private float jumpingStaminaDrainRate;
	
	/**
	 * Set when the blowup cinematic finishes and cleared by OnStart and TeleportResurrect; it also
	 * blocks a second blowup in the BlownUp port.
	 */
	private boolean blownUp;
	
	private AudioModule audioModule;
	private Timer gblTimer;
	private AndroidInputModule inputModule;
	private Camera playercamera;
	private UUID blowUpBenetCinematicID;
	/**
	 * The current speed cap, swapped between the run and sprint limits by Sprint.
	 */
	private float currMaxRunSpeed;
	private Quaternion qAngularDisplacement;
	/**
	 * Scratch objects shared by all instances and overwritten on each use rather than allocated
	 * per frame.
	 */
	private static Vector3 velocityDir= new Vector3();
	private static Vector3 displacement = new Vector3();
	private static Ray initialRotateQueryRay = new Ray();
	
	@Override
	public void OnInit()
	{
		super.OnInit();
		
		SetName("Benet");
		UseSprite("Benet", "Benet:Sprites/GameSprites.lua");
		SetTag("Player");
		
		//LOAD AUDIO
		AudioModule audioModule = VoidEngineCore.GetVoidCore().GetAudioModule();
		audioModule.LoadSound("Audio/Sound/BenetFall.ogg");
		
		audioModule.LoadSound("Audio/Sound/Jump.ogg");
		audioModule.LoadSound("Audio/Sound/JumpLand.ogg");
		audioModule.LoadSound("Audio/Sound/BenetSprintBegin.ogg");
		audioModule.LoadSound("Audio/Sound/BenetBlowup.ogg");
		
		UseBounds(0, 0.8f, 0.8f, 10.0f);
		UseCollidable(0);
		
		//INITIALIZE RUN
		velocityVec = new Vector3();
		
		// When the life-hack session ends on its own, the listener clears the tint and stops the
		// fade animation.
		lifeHackedSessionTimer = new SessionTimer();
		lifeHackedSessionTimer.SetSessionFinishedListener( new SessionTimer.SessionFinishedListener()
		{
			@Override
			public void SessionFinished() 
			{
				
				LifeHack(false);
			}
		});
		lifeHackClosure = new SinusoidAnimator(0.5f, MathHelper.PI * 8.0f, MathHelper.PI / 2.0f, 0.5f);
		escapedSector = false;
		
		//INITIALIZE SPRINTING
		Sprint(false);
		
		//INITIALIZE ROTATION
		rotationSpeed = 600.0f;
		qAngularDisplacement = new Quaternion();
		
		//INITALIZE STAMINA
		stamina = 1.0f;
		sprintingStaminaDrainRate = 0.2f;
		staminaGainRate = 0.4f;
		jumpingStaminaDrainRate = 0.2f;
		accelerationScalar = RunAcceleration;
		
		//INITALIZE BLOWUP
		jumping = sprinting = blownUp = false;
		
		// Invincibility timer built with 5.0f; its finish listener sets full opacity so the alpha
		// pulse does not leave the sprite part-transparent.
		invincibleSessionTimer = new SessionTimer(5.0f);
		invincibleAnimator = new SinusoidAnimator(0.4f, MathHelper.PI * 8.0f, MathHelper.PI / 2.0f, 0.5f);
		invincibleSessionTimer.SetSessionFinishedListener(new SessionTimer.SessionFinishedListener()
		{
			@Override
			public void SessionFinished() 
			{
				SetOpacity(1.0f);
				
			}
		});
		
		//INITIALIZE INPUT 
		lockInput = false;
		// Must follow Sprint(false), which has already assigned the same value.
		currMaxRunSpeed = MAXRUNSPEED;
		
		//INITIALIZE INPUT PORT LISTENERS
		String[] eipConnectableEntityNames
		= { "EndPlatform" };
		// Only EndPlatform may drive this port; the flag is set only when the signal is true, the
		// sender overlaps this entity and no jump is in progress, so jumping over the platform
		// does not count as escaping.
		SubmitInputPort("Escaped", 0, "Collide", eipConnectableEntityNames, new InputDataPathwayPort.InputPortActionCallback<Boolean>()
		{
			@Override
			public void InputPortActionFunction(Boolean dataSignal) 
			{
				if(dataSignal)
				{
					Entity outputtingEntity = DataPathwayCommunicationSystem.CurrentOutputtingEntity;
					
					if(IsCollidingWith(outputtingEntity))
					{
						if(!jumping)
						{
							escapedSector = true;
						}
						else
						{
							escapedSector = false;
						}
					}
					else
					{
						escapedSector = false;
					}
				}
			}
		});
		
		String[] lhipConnectableEntityNames
		= { "LifeHack" };
		// A LifeHack collision while on the ground restarts the 7-second life-hack session; while
		// jumping the signal is ignored.
		SubmitInputPort("LifeHacked", 0, "Collide", lhipConnectableEntityNames, new InputDataPathwayPort.InputPortActionCallback<Boolean>()
		{
			@Override
			public void InputPortActionFunction(Boolean dataSignal) 
			{
				if(dataSignal)
				{
					Entity outputtingEntity = DataPathwayCommunicationSystem.CurrentOutputtingEntity;
					
					if(IsCollidingWith(outputtingEntity))
					{
						if(!jumping)
						{
							LifeHack(true);
						}
					}
				}
			}
		});
		
		String[] buipConnectableEntityNames
		= { "SentryPulse" };
		// A SentryPulse collision blows the character up only if it is not already blown up, no
		// cinematic is locking input, it is not jumping and invincibility is not running.
		SubmitInputPort("BlownUp", 0, "Collide", buipConnectableEntityNames, new InputDataPathwayPort.InputPortActionCallback<Boolean>()
		{
			@Override
			public void InputPortActionFunction(Boolean dataSignal) 
			{
				if(dataSignal)
				{
					Entity outputtingEntity = DataPathwayCommunicationSystem.CurrentOutputtingEntity;
					
					if(IsCollidingWith(outputtingEntity))
					{
						CinemaSystem cinemaSystem = VoidEngineCore.GetVoidCore().GetCinemaSystem();
						
						if(!blownUp && !lockInput && !jumping && !invincibleSessionTimer.IsGoing())
						{
							// The life hack is ended first so the red tint and fade do not carry
							// into the cinematic.
							LifeHack(false);
							cinemaSystem.PlayCinematic(blowUpBenetCinematicID, "PlayerCamera");
						}
					}
				}
			}
		});
		
		//ADD LISTENERS
		EventSystem eventSystem = VoidEngineCore.GetVoidCore().GetEventSystem();
		eventSystem.Listen(CinematicStarted.class, Benet.this);
		eventSystem.Listen(CinematicFinished.class, Benet.this);
		eventSystem.Listen(TouchRelease.class, Benet.this);
		
		//REGISTER CINEMATICS
		CinemaSystem cinemaSystem = VoidEngineCore.GetVoidCore().GetCinemaSystem();
		// The blowup cinematic uses its own camera, whose post-process step pins it over the
		// character at Z 4.0 on each animation step.
		CinematicCameraAnimator cca = new CinematicCameraAnimator("BenetBlowupCinematicCamera", 0.1f, 30.0f);
		cca.SetPostProcessAnimator(new CinematicCameraAnimator.PostProcessAnimatorCallback()
		{
			@Override
			public void PostProcessAnimate(Camera camera)
			{
				camera.SetPosition(WorldTransform.Translate.X, WorldTransform.Translate.Y, 4.0f);
			}
		});
		// The returned ID is kept for IsBlowingUp and for matching the finished cinematic in
		// CinematicFinished.
		blowUpBenetCinematicID = cinemaSystem.RegisterInGameCinematic("BlowupBenetIGC", cca, false, "telsaria.BlowupBenetSequence"); 
		
		CameraSystem cameraSystem = VoidEngineCore.GetVoidCore().GetCameraSystem();
		// Gives the cinematic camera the player camera's HUD, so the HUD still shows during the
		// blowup.
		UserInterfaceSystem gameHUD = cameraSystem.GetGUI("PlayerCamera");
		cameraSystem.SetGUI("BenetBlowupCinematicCamera", gameHUD);
		
		//OBTAIN REFERENCES TO ENGINE SYSTEMS
		playercamera = VoidEngineCore.GetVoidCore().GetCameraSystem().GetCamera("PlayerCamera");
		gblTimer = VoidEngineCore.GetVoidCore().GetGlobalTimer();
		inputModule = VoidEngineCore.GetVoidCore().GetInputModule();
		this.audioModule = VoidEngineCore.GetVoidCore().GetAudioModule();
	}
	
	@Override
	public void OnStart()
	{
		super.OnStart();
		
		//INITIALIZE DIRECTIONAL ROTATION
		CalculateInitialRotation();
		
		//INITIALIZE COLORING
		SetTintColor(Color.WHITE);
		
		//INITIALIZE LIFEHACKING EFFECTS
		lifeHackClosure.Stop();
		lifeHackedSessionTimer.Stop();
		lifeHackedSessionTimer.Reset();
		
		//INITIALIZE INVINCIBLE TIMES
		invincibleAnimator.Stop();
		invincibleSessionTimer.Stop();
		invincibleSessionTimer.Reset();
		
		//INITIALIZE ESCAPE STATE
		escapedSector = false;
		
		//INITIALIZE BLOWUP
		blownUp = false;
		hasMoved = false;
		
		Scene sceneSystem = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
		// A fresh guide entity is created at this entity's transform on every start.
		dynaGuide = (DynaGuide) sceneSystem.CreateSceneEntity("gardaria.DynaGuide", WorldTransform);
		
		// Rest refills stamina and clears jump and sprint; Stop then zeroes velocity, and both
		// leave the Idle animation playing.
		Rest();
		Stop();
	}
	
	/**
	 * Revives after a blowup: state is reset as in OnStart, but velocity is kept, and the 5-second
	 * invincibility and alpha pulse are restarted before the guide is triggered.
	 */
	public void TeleportResurrect()
	{
		blownUp = false;
		Rest();
		LifeHack(false);
		invincibleAnimator.Start(1);
		invincibleSessionTimer.Reset();
		invincibleSessionTimer.Go();
		dynaGuide.Guide();
	}
	
	@Override
	public void OnUpdate()
	{
		super.OnUpdate();
	
		// While paused nothing moves, animates, drains stamina or ticks timers.
		if(!GameState.Paused)
		{
			// While a cinematic runs, movement is skipped, but stamina, the timers and camera
			// following below still update.
			if(!lockInput)
			{
				
				float dt = gblTimer.GetElapsedTimeInSeconds();
			
				// With no touch down velocityVec is left unchanged, so the character keeps moving
				// at its last velocity until Stop is called.
				if(inputModule.IsTouchDown(0))
				{
					if(!hasMoved)
					{
						GameTimer gameTimer = (GameTimer) VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("GameTimer");
						gameTimer.Timer.Go();
						hasMoved = true;
					}
					
					//GET TOUCH RAY
					Ray touchRay = playercamera.GetWorldPickingRay(inputModule.GetTouchX(0), inputModule.GetTouchY(0));
					
					//JUMP
					if(stamina > 0.2f && !jumping && inputModule.IsDoubleTap())
					{
						// Reached on a double tap with stamina above 0.2 while not jumping; if the
						// character has already fallen, the rest of the update is skipped for this
						// frame, including stamina and camera following.
						if(!HasFallen())
						{
							Jump(true);
						}
						else
						{
							return;
						}
					}
				
					//VELOCITY
					Vector3 touchOriginW = touchRay.GetOriginVec();
					Vector3 playerPositionW = WorldTransform.Translate;
					// The offset from the character to the touch ray's origin gives the steering
					// direction.
					Vector3 touchDifVec = touchOriginW.Sub(playerPositionW);
		
					// While life-hacked the offset goes through Conjugate before use, so steering
					// no longer follows the plain touch offset.
					if(IsLifeHacked())
					{
						touchDifVec.Conjugate();
					}
					
					// Movement stays in the XY plane; Z is dropped before normalizing so depth
					// cannot shorten the planar pull.
					touchDifVec.Z = 0.0f;
					
					// Only the direction of the touch matters, not its distance: at 22 units/s²
					// and dt 0.016 each frame adds 0.352 units/s toward the touch.
					Vector3 accelerationVec = touchDifVec.Normalize().Multiply(accelerationScalar);
					Vector3 deltaVelocity = accelerationVec.Multiply(dt);
					velocityVec = velocityVec.Add(deltaVelocity);
				}
			
				//TERMINAL VELOCITY
				float newSpeed = velocityVec.MagnitudeSQ();
				// Compares squared magnitudes, so no square root is needed for the test.
				if(newSpeed > currMaxRunSpeed * currMaxRunSpeed)
				{
					float percent =  currMaxRunSpeed * currMaxRunSpeed / newSpeed;
					velocityVec = velocityVec.Multiply(percent);
				}
				
				//DISPLACEMENT
				Vector3.Multiply(displacement, velocityVec, dt);
				
				//BOUNDARY CHECKS
				if(WorldTransform.Translate.X + displacement.X < Scene.WORLD_BOUNDS_MIN.X ||
					WorldTransform.Translate.X + displacement.X > Scene.WORLD_BOUNDS_MAX.X)
				{
					// Each axis is checked on its own, so a move blocked in X can still slide
					// along Y.
					displacement.X = 0.0f;
				}
				
				if(WorldTransform.Translate.Y + displacement.Y < Scene.WORLD_BOUNDS_MIN.Y ||
					WorldTransform.Translate.Y + displacement.Y > Scene.WORLD_BOUNDS_MAX.Y)
				{
					displacement.Y = 0.0f;
				}
				
				//MOVE 
				WorldTransform.Translate.Add(displacement);
				// Turns the character toward its velocity; Rotate does nothing on a zero velocity.
				Rotate(velocityVec);      
			}
			
			//PLAY RUNNING ANIMATION
			if(!velocityVec.IsZero() && !jumping && !sprinting)
			{
				( (Sprite) GetRenderComponent()).PlayAnimation("Run");
			}
			
			//PROCESSING
			ProcessStamina();
			
			//LIFEHACKING
			if(lifeHackedSessionTimer.IsGoing())
			{
				// Summed before Tick, so the frame in which the session ends is still counted.
				TOTAL_LIFEHACK_TIME += gblTimer.GetElapsedTimeInSeconds();
			}
			
			lifeHackedSessionTimer.Tick();
			// In the final second of the session the closure animator is started once, with its
			// fade sound, and then drives the red channel each frame.
			if(lifeHackedSessionTimer.IsGoing() && lifeHackedSessionTimer.GetRemainingTimeInSeconds() < 1.0f)
			{
				if(!lifeHackClosure.IsPlaying())
				{
					lifeHackClosure.Start(1);
					VoidEngineCore.GetVoidCore().GetAudioModule().PlaySound("Audio/Sound/LifeHackFade.ogg");
				}
				lifeHackClosure.StepAnimation();
				GetTintColor().R = lifeHackClosure.GetValue();
			}
			
			//INVINCIBILITY
			invincibleSessionTimer.Tick();
			if(invincibleSessionTimer.IsGoing())
			{
				invincibleAnimator.StepAnimation();
				// While invincible the tint alpha follows the sinusoid, making the sprite flicker.
				GetTintColor().A= invincibleAnimator.GetValue();
			}
			
			// The camera follows in X and Y and keeps its own Z.
			playercamera.SetPosition(WorldTransform.Translate.X, WorldTransform.Translate.Y, playercamera.GetPosition().Z);
		}
	}
	
	/**
	 * Switches speed cap, acceleration and animation together; the sprint sound plays only when
	 * enabling.
	 */
	public void Sprint(boolean enable)
	{

		if(enable)
		{
			sprinting = true;
			currMaxRunSpeed = MAXSPRINTSPEED;
			accelerationScalar = SprintAcceleration;
			Sprite benetSprite = (Sprite) GetRenderComponent();
			benetSprite.PlayAnimation("Sprint");
			audioModule.PlaySound("Audio/Sound/BenetSprintBegin.ogg");
		}
		else
		{
			sprinting = false;
			accelerationScalar = RunAcceleration;
			currMaxRunSpeed = MAXRUNSPEED;
			( (Sprite) GetRenderComponent()).PlayAnimation("Run");
		}
	}
	
	/**
	 * Jumping is shown by scaling the sprite to 1.3 and lasts until stamina runs out or pointer 0
	 * is released.
	 */
	public void Jump(boolean enable)
	{
		if(enable)
		{
			jumping = true;
			// Z scale stays 1, so only the on-screen size changes.
			WorldTransform.Scale.Set(1.3f, 1.3f, 1);
			Sprite benetSprite = (Sprite) GetRenderComponent();
			
			if(!sprinting)
			{
				benetSprite.PlayAnimation("Jump");
			}
			
			audioModule.PlaySound("Audio/Sound/Jump.ogg");
		}
		else
		{
			jumping = false;
			WorldTransform.Scale.Set(1.0f, 1.0f, 1);
			
			if(!sprinting)
			{
				( (Sprite) GetRenderComponent()).PlayAnimation("Run");
			}
			// HasFallen is true only when not jumping, so it is checked after jumping is cleared;
			// the landing sound then plays only over a platform.
			if(!HasFallen())
			{
				audioModule.PlaySound("Audio/Sound/JumpLand.ogg");
			}
		}
	}
	
	/**
	 * True restarts the session at 7 seconds and tints red; false restores white and stops both
	 * the fade and the timer.
	 */
	private void LifeHack(boolean affect)
	{
		if(affect)
		{
			lifeHackedSessionTimer.Reset();
			lifeHackedSessionTimer.SetDuration(7.0f);
			lifeHackedSessionTimer.Go();
			SetTintColor(Color.RED);
		}
		else
		{
			SetTintColor(Color.WHITE);
			lifeHackClosure.Stop();
			lifeHackedSessionTimer.Stop();
		}
	}
	
	
	/**
	 * Jumping takes priority over sprinting for drain: from empty, resting refills stamina in 2.5
	 * s at 0.4/s, and a full jump drains it in 5 s at 0.2/s.
	 */
	private void ProcessStamina()
	{
		float dt = VoidEngineCore.GetVoidCore().GetGlobalTimer().GetElapsedTimeInSeconds();
		
		if(!jumping && !sprinting)
		{
			stamina = MathHelper.Clamp(0.0f, 1.0f, stamina + staminaGainRate * dt);
		}
		else if(jumping)
		{
			stamina = MathHelper.Clamp(0.0f, 1.0f, stamina - jumpingStaminaDrainRate * dt);
		}
		else
		{
			stamina = MathHelper.Clamp(0.0f, 1.0f, stamina - sprintingStaminaDrainRate * dt);
		}
		
		//UPDATE HUD
		ProgressBarElement pbe
		= VoidEngineCore.GetVoidCore().GetCameraSystem().GetGUI("PlayerCamera").GetShowingMenu().GetElementGroup("GeneralGroup").GetProgressBarElement(0);
		pbe.Progress(stamina);
		
		// An exact zero is reachable because Clamp pins the drained value to 0.0.
		if(stamina == 0.0f && jumping)
		{
			Jump(false);
		}
		
		// Sprint ends at 0.2, the same level a jump must exceed to start.
		if(stamina <= 0.2f && sprinting)
		{
			Sprint(false);
		}
	}
	
	/**
	 * Zeroes velocity in place and shows Idle; stamina and flags are left as they are.
	 */
	public void Stop()
	{
		velocityVec.Zero();
		( (Sprite) GetRenderComponent()).PlayAnimation("Idle");
	}
	
	/**
	 * Scale is reset here too because jumping is cleared without calling Jump(false), and the
	 * stamina bar is refreshed to full.
	 */
	public void Rest()
	{
		stamina = 1.0f;
		
		jumping = false;
		WorldTransform.Scale.Set(1.0f, 1.0f, 1.0f);
		Sprint(false);
		( (Sprite) GetRenderComponent()).PlayAnimation("Idle");
		//UPDATE HUD
		ProgressBarElement pbe
		= VoidEngineCore.GetVoidCore().GetCameraSystem().GetGUI("PlayerCamera").GetShowingMenu().GetElementGroup("GeneralGroup").GetProgressBarElement(0);
		pbe.Progress(stamina);
	}
	
	/**
	 * Fallen means touching neither EndPlatform nor any Platforms collidable while on the ground;
	 * a jump never counts as fallen.
	 */
	public boolean HasFallen()
	{
		CollisionSystem collisionSystem = VoidEngineCore.GetVoidCore().GetCollisionSystem();
		return !collisionSystem.IsCollidingWith("Player", "EndPlatform") && 
				!collisionSystem.IsCollidingWith("Player", "Platforms") && 
				!jumping;
	}
	
	public boolean HasBlownUp()
	{
		return blownUp;
	}
	
	/**
	 * True only while the registered blowup cinematic is playing, unlike HasBlownUp, which becomes
	 * true once it has finished.
	 */
	public boolean IsBlowingUp()
	{
		CinemaSystem cinemaSystem = VoidEngineCore.GetVoidCore().GetCinemaSystem();
		return cinemaSystem.IsPlaying(blowUpBenetCinematicID);
	}
	
	public boolean IsJumping()
	{
		return jumping;
	}
	
	public boolean HasEscapedSector()
	{
		return escapedSector;
	}
	
	public float GetRotationSpeed()
	{ return rotationSpeed; }
	
	public boolean IsLifeHacked()
	{
		return lifeHackedSessionTimer.IsGoing();
	}
	
	/**
	 * Turns about Z toward the velocity at up to rotationSpeed degrees per second without passing
	 * the target direction.
	 */
	public void Rotate(Vector3 velocity)
	{
		if(!velocity.IsZero())
		{
			float dt = VoidEngineCore.GetVoidCore().GetGlobalTimer().GetElapsedTimeInSeconds();
			
			velocityDir.Set(velocity);
			// The heading is taken from the local Y axis after Conjugate, normalized so AngleTo
			// compares directions only.
			Vector3 localHeadingVec = GetLocalYVec().Conjugate().Normalize();
			Vector3 toLookDirection = velocityDir.Normalize();
			float toLookAngle = MathHelper.AngleTo(localHeadingVec, toLookDirection);
			if(toLookAngle != 0.0f)
			{
				toLookAngle = MathHelper.RadiansToDegrees(toLookAngle);
				float angularMax = MathHelper.AbsoluteValue(toLookAngle);
				// The step keeps the sign of the remaining angle: at 600°/s and dt 0.016 it is
				// 9.6°, so a 30° gap takes several frames.
				float angularVelocity = rotationSpeed * (toLookAngle >= 0.0f ? 1.0f : -1.0f);
				float angularDisplacement = angularVelocity * dt;
				
				// Clamping to the remaining angle stops overshoot: with dt 0.1 the 60° step is cut
				// to a 30° gap.
				angularDisplacement = MathHelper.Clamp(-angularMax, angularMax, angularDisplacement);
				
				// The step is built as a rotation about the Z axis and applied to the current
				// orientation.
				qAngularDisplacement.FromAngleAxis(angularDisplacement, 0.0f, 0.0f, 1.0f);
				WorldTransform.Rotate.Multiply(qAngularDisplacement);
			}
		}
	}

	/**
	 * Any cinematic locks input, not only the blowup one.
	 */
	@Override
	public void CinematicStarted(CinemaSystem cinemaSystem, UUID startedCinematicID) 
	{ 
		lockInput = true;
	}
	
	@Override
	public void CinematicFinished(CinemaSystem cinemaSystem, UUID finishedCinematicID) 
	{ 
		lockInput = false;
		
		// Only the blowup cinematic's finish marks the character as blown up; any finished
		// cinematic unlocks input.
		if(blowUpBenetCinematicID == finishedCinematicID)
		{
			blownUp = true;
		}
	}
	
	/**
	 * Probes for a platform beside the spawn point, in the order left, right, above, and faces the
	 * first one found with -90, 90 or 180 degrees; if none is found the rotation is left
	 * unchanged.
	 */
	private void CalculateInitialRotation()
	{
		CollisionSystem collisionSystem = VoidEngineCore.GetVoidCore().GetCollisionSystem();
		Vector3 position = WorldTransform.Translate;
		// Each probe starts 1 unit to the side and 0.2 below the character's Z and points along
		// -Z, so it detects whatever lies under that neighbouring spot.
		Ray leftRay = initialRotateQueryRay.Set(position.X - 1.0f, position.Y, position.Z - 0.2f, 0.0f, 0.0f, -5.0f);
		
		SparseArray<Collidable> adjacentCollidablesLeft = collisionSystem.RayTest(leftRay);
		
		int numAdjacentCollidablesLeft = adjacentCollidablesLeft.Size();
		
		for(int i = 0; i < numAdjacentCollidablesLeft; ++i)
		{
			Collidable adjacentCollidable = adjacentCollidablesLeft.ValueAt(i);
			
			if(		adjacentCollidable.Entity.GetName().equals("Platform_Type1")
					|| adjacentCollidable.Entity.GetName().equals("Platform_Type2")
					|| adjacentCollidable.Entity.GetName().equals("Platform_Type3"))
			{
				// Returning at the first match means a platform on the left wins over one on the
				// right or above.
				WorldTransform.Rotate.FromEulerAngles(0, 0, -90.0f);
				return;
			}
		}
		
		// The same shared Ray is reset for each probe, so a ray must be tested before the next
		// Set.
		Ray rightRay = initialRotateQueryRay.Set(position.X + 1.0f, position.Y, position.Z - 0.2f, 0.0f, 0.0f, -5.0f);
		
		SparseArray<Collidable> adjacentCollidablesRight = collisionSystem.RayTest(rightRay);
		
		int numAdjacentCollidablesRight = adjacentCollidablesRight.Size();
		
		for(int i = 0; i < numAdjacentCollidablesRight; ++i)
		{
			Collidable adjacentCollidable = adjacentCollidablesRight.ValueAt(i);
			
			if(		adjacentCollidable.Entity.GetName().equals("Platform_Type1")
					|| adjacentCollidable.Entity.GetName().equals("Platform_Type2")
					|| adjacentCollidable.Entity.GetName().equals("Platform_Type3"))
				{
					WorldTransform.Rotate.FromEulerAngles(0, 0, 90.0f);
					return;
				}
		}
		
		Ray topRay = initialRotateQueryRay.Set(position.X, position.Y + 1.0f, position.Z - 0.2f, 0.0f, 0.0f, -5.0f);
		
		SparseArray<Collidable> adjacentCollidablesTop = collisionSystem.RayTest(topRay);
		
		int numAdjacentCollidablesTop = adjacentCollidablesTop.Size();
		
		for(int i = 0; i < numAdjacentCollidablesTop; ++i)
		{
			Collidable adjacentCollidable = adjacentCollidablesTop.ValueAt(i);
			
			if(		adjacentCollidable.Entity.GetName().equals("Platform_Type1")
					|| adjacentCollidable.Entity.GetName().equals("Platform_Type2")
					|| adjacentCollidable.Entity.GetName().equals("Platform_Type3"))
			{
				WorldTransform.Rotate.FromEulerAngles(0, 0, 180.0f);
				return;
			}
		}
	}
	
	/**
	 * Mutes the three listeners registered in OnInit so no events reach the released entity.
	 */
	@Override
	public void OnRelease() 
	{
		super.OnRelease();
		
		EventSystem eventSystem = VoidEngineCore.GetVoidCore().GetEventSystem();
		eventSystem.Mute(CinematicStarted.class, Benet.this);
		eventSystem.Mute(CinematicFinished.class, Benet.this);
		eventSystem.Mute(TouchRelease.class, Benet.this);
	}

	/**
	 * Releasing the steering finger, pointer 0, ends a jump, so a jump lasts only while that
	 * finger stays down.
	 */
	@Override
	public void TouchRelease(TouchEventMetadata touchEventMetadata) 
	{
		if(touchEventMetadata.Pointer == 0)
		{
			if(jumping)
			{
				Jump(false);
			}
		}
	}
}
