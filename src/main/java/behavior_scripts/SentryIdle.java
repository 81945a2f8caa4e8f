package behavior_scripts;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.StateTransitionCallback;
import com.talvebex.voidengine.core_systems.ai_system.BehaviorState;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.gameplay.Scene;
import com.talvebex.voidengine.sprite.Sprite;

//=================================================================================================
/**
 * A sentry at rest: it turns to attack once Benet comes within reach.
 */
public class SentryIdle extends BehaviorState
{
	/**
	 * How near Benet must come, in world units, for a sentry to aggro.
	 */
	public static final float AGGRO_RANGE = 3.5f;

	//-----------------------------------------------------------------------------------------
	@Override
	public void OnInit()
	{
		AddTransition("SentryAttack", new StateTransitionCallback()
		{
			@Override
			public boolean Function()
			{
				// Strict below, so a sentry at exactly AGGRO_RANGE stays idle, matching
				// SentryAttack's >= test.
				return BenetDistance(ownerEntity) < AGGRO_RANGE;
			}
		});
	}

	@Override
	public void Enter()
	{
		((Sprite)ownerEntity.GetRenderComponent()).PlayAnimation("Idle");
	}

	//-----------------------------------------------------------------------------------------
	/**
	 * How far Benet stands from the sentry; infinite while there is no Benet in the scene.
	 */
	static float BenetDistance(Entity sentry)
	{
		Scene scene = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
		// While the scene is building or holds no Player, Float.MAX_VALUE is never below
		// AGGRO_RANGE, so no sentry aggroes and an attacking one drops back to idle.
		if(scene.IsBuilding() || !scene.EntitiesExists("Player"))
			return Float.MAX_VALUE;

		Entity benet = scene.GetEntitiesByTag("Player").get(0);
		// Distance in the XY plane only; Z is ignored. For example, dx 3 and dy 4 give 5, which is
		// out of the 3.5 reach.
		float dx = benet.WorldTransform.Translate.X - sentry.WorldTransform.Translate.X;
		float dy = benet.WorldTransform.Translate.Y - sentry.WorldTransform.Translate.Y;
		return (float)Math.sqrt(dx * dx + dy * dy);
	}
}
//=================================================================================================
