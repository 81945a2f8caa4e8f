/*
 * Sets up a turret-like enemy. OnInit loads two sounds, the sprite and an AI component with
 * SentryIdle and SentryAttack behavior states, and tilts the sentry -45 degrees about Z.
 * ShootRight and ShootLeft each spawn a SentryPulse at a muzzle offset and play the fire sound;
 * they differ only in the sign of the offset's X. The offset is given in the sentry's local frame,
 * turned by its world rotation and then moved to its world position, and the pulse takes on the
 * sentry's rotation.
 */
package gardaria;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.ai_system.AIComponent;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.gameplay.Scene;
import com.talvebex.voidengine.sprite.Sprite;
import com.talvebex.voidengine.utility.SQT;

//=================================================================================================
public class Sentry extends Entity
{
	/**
	 * Reused by both shoot methods; each shot rewrites its translation and rotation before
	 * spawning.
	 */
	private SQT sqtProjectile;
	//-----------------------------------------------------------------------------------------
	@Override
	public void OnInit()
	{
		super.OnInit();

		super.SetName("Sentry");
		
		VoidEngineCore.GetVoidCore().GetAudioModule().LoadSound("Audio/Sound/SentryAggro.ogg");
		VoidEngineCore.GetVoidCore().GetAudioModule().LoadSound("Audio/Sound/SentryFire.ogg");

		UseSprite("SentrySprite","Sentry:Sprites/GameSprites.lua");
		AIComponent aiComponent = UseAI();
			aiComponent.AddBehaviorState("behavior_scripts.SentryIdle");
			aiComponent.AddBehaviorState("behavior_scripts.SentryAttack");

		//rotate
		WorldTransform.Rotate.FromEulerAngles(0.0f,0.0f,-45.0f);
		sqtProjectile = new SQT();
	}

	
	@Override
	public void OnStart()
	{
		super.OnStart();
		
		((Sprite)GetRenderComponent()).PlayAnimation("Idle");
	}
	

	@Override
	public void OnUpdate()
	{
		super.OnUpdate();
	}
	//-----------------------------------------------------------------------------------------

	public void ShootRight()
	{
		Scene scene = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
		
		// Local muzzle offset; ShootLeft uses the same values with X at +0.53.
		sqtProjectile.Translate.Set(-0.53f, -0.56f, -0.1f);
		// Rotating before adding the position matters; adding first would also swing the sentry's
		// position around the origin.
		sqtProjectile.Translate = WorldTransform.Rotate.Rotate(sqtProjectile.Translate);
		sqtProjectile.Translate = sqtProjectile.Translate.Add(WorldTransform.Translate);
		// The pulse starts facing the way the sentry faces, which sets its initial flight
		// direction.
		sqtProjectile.Rotate.Set(WorldTransform.Rotate);
		
		scene.CreateSceneEntity("gardaria.SentryPulse",sqtProjectile);

		// Plays the sound loaded in OnInit.
		VoidEngineCore.GetVoidCore().GetAudioModule().PlaySound("Audio/Sound/SentryFire.ogg");
	}
	
	public void ShootLeft()
	{
		Scene scene = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();

		sqtProjectile.Translate.Set(0.53f, -0.56f, -0.1f);
		sqtProjectile.Translate = WorldTransform.Rotate.Rotate(sqtProjectile.Translate);
		sqtProjectile.Translate = sqtProjectile.Translate.Add(WorldTransform.Translate);
		sqtProjectile.Rotate.Set(WorldTransform.Rotate);
		
		scene.CreateSceneEntity("gardaria.SentryPulse",sqtProjectile);

		VoidEngineCore.GetVoidCore().GetAudioModule().PlaySound("Audio/Sound/SentryFire.ogg");
	}

}
//=================================================================================================
