package telsaria;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.core_systems.cinema_system.ScriptedSequence;
import com.talvebex.voidengine.gameplay.Scene;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.sprite.Sprite;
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
 * This sequencer's job is to flash a warp flash and, at its peak,
 * move Benet to the teleporter position and show him again.
 * 
 *
 */
public class TeleportBenetSequence implements ScriptedSequence {
	private int warpFlashID;
    private float currFlashOpacity;
    private boolean benetTeleported;
    private SQT teleporterFlashTransform;

    public TeleportBenetSequence() {}

    @Override
    public void Init() {
    	// Only the transform object is made here; Reset fills in its position and creates the
    	// flash.
    	teleporterFlashTransform = new SQT();
    }
    
	@Override
	public void Process() {
		//Get all the relevant scene entities
		final Scene sceneSystem = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
		
		//Get the warpflash instance
		final WarpFlash warpFlash = (WarpFlash)sceneSystem.GetEntityByHandle(warpFlashID);

		// Flash is started only when not already flashing, so calling it each frame does not
		// restart it.
		if (!warpFlash.IsFlashing()) {
			warpFlash.Flash();
		}
		
		//Grab the opacity value
		currFlashOpacity = warpFlash.GetRenderComponent().Tint.A;
		
		// The teleport happens once, when flash alpha is within 0.2 of fully opaque, so the move
		// is hidden by the flash.
		if (!benetTeleported && MathHelper.Tolerance(currFlashOpacity, 1.0f, 0.2f)) {
			//grab the benet entity
			final Benet benet = (Benet)sceneSystem.GetEntitiesByTag("Player").get(0);
			
			//Set the new benet position
			benet.WorldTransform.Translate.X = teleporterFlashTransform.Translate.X;
    		benet.WorldTransform.Translate.Y = teleporterFlashTransform.Translate.Y;
    		
    		//Show Benet
			benet.SetOpacity(1.0f);
			
			// Scale is restored after the resurrect because a preceding shrinking sequence may
			// have left it small.
			benet.TeleportResurrect();
			
			//Reset the scale of Benet
			benet.WorldTransform.Scale.Set(1.0f, 1.0f, 1.0f);
			
			benetTeleported = true;
		}
	}

	@Override
	public void Reset() {
		benetTeleported = false;
		// Clearing the opacity keeps IsFinished from treating a stale value as the flash having
		// faded.
		currFlashOpacity = 0.0f;
		
		//Grab the camera and end platform
		final Scene sceneSystem = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
		final Camera igcCamera = VoidEngineCore.GetVoidCore().GetCameraSystem().GetCamera("TeleportingBenetCinematicCamera");
		final EndPlatform endPlatform = (EndPlatform)sceneSystem.GetEntitiesByTag("EndPlatform").get(0);
		
		//Position the teleporter flash
		teleporterFlashTransform.Translate.Set(igcCamera.GetPosition());
    	// The flash sits 2 units above the end platform in Z so it draws in front of it.
    	teleporterFlashTransform.Translate.Z = endPlatform.WorldTransform.Translate.Z + 2.0f;
    	
    	//Create and show the warp flash
		final WarpFlash teleporterFlash = (WarpFlash)sceneSystem.CreateSceneEntity("gardaria.WarpFlash", teleporterFlashTransform);
		// Alpha starts at 0 so the flash is invisible until Flash raises it.
		teleporterFlash.SetTintColor(0.2f, 0.2f, 1.0f, 0.0f);
		
		//Store the teleporterflash ID
		warpFlashID = teleporterFlash.ID;
		
		//Hide Benet
		final Benet benet = (Benet)sceneSystem.GetEntitiesByTag("Player").get(0);
		// Benet is hidden until the flash peaks in Process.
		benet.SetOpacity(0.0f);
		
		//Change the animation
		((Sprite)benet.GetRenderComponent()).PlayAnimation("Idle");
	}

	@Override
	public boolean IsFinished() {
		boolean finished = true;
		
		// Finished only after the teleport and once the flash alpha is back within 0.2 of zero;
		// the flash entity is released at that point.
		if (benetTeleported && MathHelper.Tolerance(currFlashOpacity, 0.0f, 0.2f)) {
			//Delete the warp flash
			final Scene sceneSystem = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
			// IsFinished releases the flash as a side effect, so it should be called only once it
			// returns true.
			sceneSystem.ReleaseEntity(warpFlashID, true);
			
		} else {
			finished = false;
		}
		
		return finished;
	}
	
}
