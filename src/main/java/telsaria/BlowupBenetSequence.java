package telsaria;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.cinema_system.ScriptedSequence;
import com.talvebex.voidengine.gameplay.Scene;
import com.talvebex.voidengine.sprite.Sprite;
import com.talvebex.voidengine.utility.SessionTimer;

import gardaria.Benet;

/**
 * 
 * @description This class represents a scripted sequence module,
 * at which a particular event in the cinematic sequence will be run
 * sequentially.
 * 
 * This sequencer's job is to play Benet's explosion
 * animation sequence
 *
 */
public class BlowupBenetSequence implements ScriptedSequence {
    private SessionTimer sessionTimer;

    public BlowupBenetSequence() {}

    @Override
    public void Init() {
		// Init only builds the timer; Reset starts it, so Reset has to run before Process ticks
		// it.
		sessionTimer = new SessionTimer(2.0f);  //The duration is 2 seconds
	}

	@Override
	public void Process() {
		final Scene sceneSystem = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();

		// Assumes at least one entity tagged Player exists; get(0) fails on an empty list.
		final Benet benet = (Benet)sceneSystem.GetEntitiesByTag("Player").get(0);
		Sprite benetSprite = (Sprite)benet.GetRenderComponent();
		
		// The animation is requested every frame; the sequence relies on PlayAnimation tolerating
		// repeat calls.
		benetSprite.PlayAnimation("Blowup");
		
		sessionTimer.Tick();
	}

	@Override
	public boolean IsFinished() {
		return sessionTimer.IsDurationMet();
	}

	@Override
	public void Reset() {
		sessionTimer.Reset();
		sessionTimer.Go();
		
		// The blowup sound plays once per Reset, not per Process, so it is not repeated each
		// frame.
		VoidEngineCore.GetVoidCore().GetAudioModule().PlaySound("Audio/Sound/BenetBlowup.ogg");
	}
}
