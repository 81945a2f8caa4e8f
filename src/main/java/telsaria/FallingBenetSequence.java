package telsaria;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.cinema_system.ScriptedSequence;
import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.gameplay.Scene;

import gardaria.Benet;

/**
 * 
 * @description This class represents a scripted sequence module,
 * at which a particular event in the cinematic sequence will be run
 * sequentially.
 * 
 * This sequencer's job is to Scale out benet until he is nearly gone
 * 
 *
 */
public class FallingBenetSequence implements ScriptedSequence {
    private float scaleVelocity;
    private boolean benetYelled;

    public FallingBenetSequence() {}

    @Override
    public void Init() {
		//Set the scalar velocity
		scaleVelocity = -1.0f;
		// The fall sound is deferred to the first Process call so it fires once per run.
		benetYelled = false;
	}

	@Override
	public void Process() {
		final float dt = VoidEngineCore.GetVoidCore().GetGlobalTimer().GetElapsedTimeInSeconds();
		
		//grab the benet entity
		final Scene sceneSystem = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();

		final Benet benet = (Benet)sceneSystem.GetEntitiesByTag("Player").get(0);
		
		if (!benetYelled) {
			VoidEngineCore.GetVoidCore().GetAudioModule().PlaySound("Audio/Sound/BenetFall.ogg");
			benetYelled = true;
		}

		//Figure out the new scale
		float scalarDisplacement = scaleVelocity * dt;
		
		//Actually move the scale
		benet.WorldTransform.Scale.X += scalarDisplacement;
		// Scale shrinks by 1 per second in both axes; from 1.0 it nears zero after about one
		// second.
		benet.WorldTransform.Scale.Y += scalarDisplacement;
	}

	@Override
	public boolean IsFinished() {
		//grab the benet entity
		final Scene sceneSystem = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();

		final Benet benet = (Benet)sceneSystem.GetEntitiesByTag("Player").get(0);
		
		//Check if Benet's bounds have shrunk small enough
		final float scale = ((AABB)benet.GetBounds()).GetWidth();
		
		// Width of the bounds is checked rather than the scale itself; if a frame drives scale
		// below zero, the result depends on how the bounds handle it.
		return (scale < 0.1f);
	}

	@Override
	public void Reset() {
		benetYelled = false;
	}
	
}
