package telsaria;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.cinema_system.ScriptedSequence;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.gameplay.Scene;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.SQT;

import gardaria.Benet;
import gardaria.EndPlatform;
import gardaria.WarpFlash;

/**
 * 
 * @description This class represents a scripted sequence module,
 * at which a particular event in the cinematic sequence will be run
 * sequentially.
 * 
 * This sequencer's job is to move Benet to the center of the end
 * platform, then flash a warp flash and remove him at its peak.
 * 
 *
 */
public class WarpingBenetSequence implements ScriptedSequence {
	private int warpFlashID;
    private float currFlashOpacity;
    private boolean benetWarped;
    private boolean atEndPlatformCenter;
    private float hurrySpeed;
    private Vector3 benetVelocity;
    private SQT sqtWarpflash;

    public WarpingBenetSequence() {}

    @Override
    public void Init() {
    	atEndPlatformCenter = false;
    	benetVelocity = new Vector3();
    	// Speed is proportional to remaining distance, so Benet slows as he nears the centre
    	// instead of overshooting.
    	hurrySpeed = 3.5f;
    	sqtWarpflash = new SQT();
    }
    
	@Override
	public void Process() {
		//If Benet is not at the end platform center yet
		if (!atEndPlatformCenter) {
			//Hurry Benet to the center of the end platform
			HurryToCenter();
			
		} else {
			final Scene sceneSystem = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
			
			//Get the warpflash instance
			final WarpFlash warpFlash = (WarpFlash)sceneSystem.GetEntityByHandle(warpFlashID);

			//If the warp flash has not yet played
			if (!warpFlash.IsFlashing()) {
				warpFlash.Flash();
			}
			
			//Grab the opacity value
			currFlashOpacity = warpFlash.GetRenderComponent().Tint.A;
			
			// The tighter 0.09 tolerance waits for a nearly opaque flash before removing every
			// Player entity.
			if (!benetWarped && MathHelper.Tolerance(currFlashOpacity, 1.0f, 0.09f)) {
				// After this release the Player tag is empty, so HurryToCenter and other lookups
				// of Player must not run again.
				sceneSystem.ReleaseAllEntities("Player", true);
				benetWarped = true;
			}
		}
	}

	@Override
	public boolean IsFinished() {
		boolean finished = true;
		
		// As with teleporting, the flash is released only after Benet is gone and the flash has
		// faded near zero.
		if (benetWarped && MathHelper.Tolerance(currFlashOpacity, 0.0f, 0.2f)) {
			//Delete the warp flash
			final Scene sceneSystem = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
			sceneSystem.ReleaseEntity(warpFlashID, true);
			
		} else {
			finished = false;
		}
		
		return finished;
	}
	
	private void HurryToCenter() {
		final float dt = VoidEngineCore.GetVoidCore().GetGlobalTimer().GetElapsedTimeInSeconds();
		
		//Calculate the vector to the center of the end platform
		final Benet benet = (Benet)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem().GetEntitiesByTag("Player").get(0);
		final EndPlatform endPlatform = (EndPlatform)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem().GetEntitiesByTag("EndPlatform").get(0);
		final Vector3 benetPos = benet.WorldTransform.Translate;
		final Vector3 endPlatformPos = endPlatform.WorldTransform.Translate;
		
		//Get the in-between vector, multiply it by the displacement value, and multiply it by the elapsed time
		Vector3.Sub(benetVelocity, endPlatformPos, benetPos);
		// Displacement is the full offset times 3.5 times dt; at 60 fps that covers about 6
		// percent of the remaining gap each frame.
		Vector3 displacement = benetVelocity.Multiply(hurrySpeed * dt);
		// Z is zeroed so Benet stays on his own depth layer while moving toward the platform.
		displacement.Z = 0.0f;
		
		//Apply the displacement vector to the Benet world transform
		benet.WorldTransform.Translate.Add(displacement);
		
		//Rotate benet's heading
		Benet benetEntity = (Benet)benet;
		benetEntity.Rotate(benetVelocity);
		
		//If we are close enough to the center of the end platform (within 0.1 tolerance)
		if (MathHelper.Tolerance(benetPos.X, endPlatformPos.X, 0.1f) && MathHelper.Tolerance(benetPos.Y, endPlatformPos.Y, 0.1f)) {
			//Stop everything
			atEndPlatformCenter = true;
		}
	}
	
	@Override
	public void Reset() {
		//Create and show the warp flash
		final EndPlatform endPlatform = (EndPlatform)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem().GetEntitiesByTag("EndPlatform").get(0);
		// The flash is placed over the platform centre, 2 units forward in Z, matching where Benet
		// is steered.
		sqtWarpflash.Translate.Set(endPlatform.WorldTransform.Translate.X, endPlatform.WorldTransform.Translate.Y, endPlatform.WorldTransform.Translate.Z + 2.0f);
		
		final Scene scene = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
		Entity warpFlash = scene.CreateSceneEntity("gardaria.WarpFlash", sqtWarpflash);
		// White with zero alpha, so it stays hidden until Process calls Flash.
		warpFlash.SetTintColor(1.0f, 1.0f, 1.0f, 0.0f);
		
		//Store the warpflash ID
		warpFlashID = warpFlash.ID;
		
		benetWarped = false;
		atEndPlatformCenter = false;
	}
}
