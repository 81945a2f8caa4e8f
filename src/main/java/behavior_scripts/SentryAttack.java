package behavior_scripts;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.StateTransitionCallback;
import com.talvebex.voidengine.core_systems.ai_system.BehaviorState;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.SessionTimer;

import gardaria.Sentry;

//=================================================================================================
/**
 * An aggroed sentry: it fires a pulse to the side Benet is on at once and then at every
 * interval, and idles again once he is out of reach.
 */
public class SentryAttack extends BehaviorState
{
	/**
	 * Seconds between two pulses.
	 */
	public static final float FIRE_INTERVAL = 1.5f;

	/**
	 * Restarted by every Fire, so each interval counts from the last pulse, whether it was fired
	 * on entry or by the timer.
	 */
	private SessionTimer fireTimer;
	private Vector3 toBenet;

	//-----------------------------------------------------------------------------------------
	@Override
	public void OnInit()
	{
		fireTimer = new SessionTimer(FIRE_INTERVAL);
		toBenet = new Vector3();

		AddTransition("SentryIdle", new StateTransitionCallback()
		{
			@Override
			public boolean Function()
			{
				// This is the exact negation of SentryIdle's test, so at any distance exactly one
				// of the two states' transitions holds. With no Benet the distance is
				// Float.MAX_VALUE, which also sends the sentry back to idle.
				return SentryIdle.BenetDistance(ownerEntity) >= SentryIdle.AGGRO_RANGE;
			}
		});
	}

	@Override
	public void Enter()
	{
		VoidEngineCore.GetVoidCore().GetAudioModule().PlaySound("Audio/Sound/SentryAggro.ogg");
		// Firing on entry means the first pulse does not wait a full FIRE_INTERVAL.
		Fire();
	}

	@Override
	public void Iterate()
	{
		fireTimer.Tick();
		if(fireTimer.IsDurationMet())
			Fire();
	}

	//-----------------------------------------------------------------------------------------
	private void Fire()
	{
		Sentry sentry = (Sentry)ownerEntity;
		// Takes the first entity tagged Player.
		Entity benet = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem().GetEntitiesByTag("Player").get(0);

		// The sentry faces down its local Y axis, so its right hand lies along local -X.
		Vector3.Sub(toBenet, benet.WorldTransform.Translate, sentry.WorldTransform.Translate);
		// A dot of exactly 0, with Benet straight ahead or behind, shoots left.
		if(toBenet.Dot(sentry.GetLocalXVec()) < 0.0f)
			sentry.ShootRight();
		else
			sentry.ShootLeft();

		// Reset and Go restart the countdown, so Iterate fires again only after another 1.5
		// seconds.
		fireTimer.Reset();
		fireTimer.Go();
	}
}
//=================================================================================================
