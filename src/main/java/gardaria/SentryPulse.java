/*
 * Moves a projectile that flies along a heading taken from its local Y vector and, for up to two
 * seconds, turns toward the entity tagged Player. OnStart enables homing only if a Player exists
 * and restarts the 4-second lifetime timer. Each OnUpdate ticks that timer and ends homing after
 * two seconds or once the Player is gone. It starts deconstruction when four seconds have passed
 * and turns about Z toward the target by at most rotationSpeed degrees per second. It then
 * advances along the heading by speed times frame time.
 */
package gardaria;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.event_system.DataPathwayCommunicationSystem;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.entities.InputDataPathwayPort;
import com.talvebex.voidengine.gameplay.Scene;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.math.Quaternion;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.SessionTimer;

//=================================================================================================
public class SentryPulse extends Entity
{
	
	//------------------------------------------------------------
	private float rotationSpeed = 100.0f;
	/**
	 * Units per second, since it is scaled by frame time before moving the pulse.
	 */
	private float speed = 1.5f;
	private SessionTimer lifetime;
	/**
	 * Once OnUpdate clears it, it stays false; only OnStart can set it again.
	 */
	private boolean heatSeeking;
	private Quaternion qAngularDisplacement;
	private Vector3 toBenetDir;
	//------------------------------------------------------------
	
	//-----------------------------------------------------------------------------------------
	@Override
	public void OnInit()
	{
		super.OnInit();

		super.SetName("SentryPulse");
		super.UseSprite("SentryPulseSprite","SentryPulse:Sprites/GameSprites.lua");
		super.SetTag("Projectile");
		
		// The 4.0 duration is what IsDurationMet checks before deconstruction starts.
		lifetime = new SessionTimer(4.0f);
		
		qAngularDisplacement = new Quaternion();
		toBenetDir = new Vector3();
		
		super.UseCollidable(0);

		String[] soConnectableEntityNames = {"Benet"};
		SubmitInputPort("BenetHit",0,"Collide",soConnectableEntityNames,
		new InputDataPathwayPort.InputPortActionCallback<Boolean>() 
		{
			@Override
			public void InputPortActionFunction(Boolean dataSignal)
			{
				if(dataSignal)
				{
					Entity outputtingEntity = DataPathwayCommunicationSystem.CurrentOutputtingEntity;
					IsCollidingWith(outputtingEntity);
				}
			}
		});

		lifetime.Go();
	}

	@Override
	public void OnStart()
	{
		super.OnStart();
		
		Scene scene = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
		heatSeeking = scene.EntitiesExists("Player");
		// Reset then Go restarts the timer from zero on each start, even though OnInit already
		// started it.
		lifetime.Reset();
		lifetime.Go();
	}
	
	@Override
	public void OnUpdate()
	{
		super.OnUpdate();
		
		Scene scene = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
		
		float dt = VoidEngineCore.GetVoidCore().GetGlobalTimer().GetElapsedTimeInSeconds();

		// Ticked before the checks so this frame's elapsed time counts toward the 2-second and
		// 4-second limits.
		lifetime.Tick();
		//stop seeking the player after 2 secs or once the player is gone...
		if(lifetime.GetElapsedSessionTimeInSeconds() > 2.0f || !scene.EntitiesExists("Player"))
		{
			heatSeeking = false;
		}

		// The IsDeconstructing guard keeps Deconstruct from being started again on later frames
		// while the duration stays met.
		if(lifetime.IsDurationMet() && !IsDeconstructing())
		{
			super.Deconstruct(0.5f);
		}

		if(heatSeeking)
		{
			// Uses the first entity returned for the Player tag.
			Entity benet = (Entity)scene.GetEntitiesByTag("Player").get(0);
			Vector3 benetPos = benet.WorldTransform.Translate;
			Vector3 pulsePos = WorldTransform.Translate;
			Vector3.Sub(toBenetDir,benetPos,pulsePos);
			toBenetDir = toBenetDir.Normalize();

			// Current heading, the same vector used for the movement at the end of the update.
			Vector3 dirPulse = super.GetLocalYVec().Conjugate();
			float toLookAngle = MathHelper.AngleTo(dirPulse,toBenetDir);
			// A zero angle means the pulse already points at the target, so no turn is applied.
			if(toLookAngle != 0.0f)
			{
				toLookAngle = MathHelper.RadiansToDegrees(toLookAngle);
				float angularMax = MathHelper.AbsoluteValue(toLookAngle); 
				// The sign of the angle picks clockwise or counterclockwise; the size comes from
				// rotationSpeed.
				float angularVelocity = rotationSpeed * (toLookAngle >= 0.0f ? 1.0f : -1.0f);
				float angularDisplacement = angularVelocity * dt;
				// Example: rotationSpeed 100 and dt 0.016 give a 1.6 degree step; if only 1 degree
				// remains, the clamp to [-1, 1] cuts it to 1 so the pulse does not overshoot.
				angularDisplacement = MathHelper.Clamp(-angularMax,angularMax,angularDisplacement);
				//results in a clockwise or counter clockwise rotation about the z-axis...
				qAngularDisplacement.FromAngleAxis(angularDisplacement,0.0f,0.0f, 1.0f);
				WorldTransform.Rotate.Multiply(qAngularDisplacement);
			}			
		}


		Vector3 dirPulse = super.GetLocalYVec().Conjugate();
		// Example: speed 1.5 and dt 0.02 give a step of 0.03 along the heading, which already
		// includes this frame's turn.
		Vector3 pulseVelocity = dirPulse.Multiply(speed);
		Vector3 pulseDisplacement = pulseVelocity.Multiply(dt);
		WorldTransform.Translate.Add(pulseDisplacement);
	}
	
}
//=================================================================================================
