/*
 * Produces verticalTranslation + amplitude * Sin(angularFrequency * t + phase), with t the seconds
 * summed from the engine's global timer. Start resets t and sets the play mode, StepAnimation
 * advances t and recomputes the value once per call, and GetValue returns the last result, which
 * is 0 before any step.
 */
package com.talvebex.voidengine.math;

import com.talvebex.voidengine.VoidEngineCore;

public class SinusoidAnimator
{
	private float amplitude;
	private float angularFrequency;
	private float phase;
	private float verticalTranslation;
	private float t;

	private float currentValue;
	private boolean started;
	/**
	 * Only PLAYMODE_ONCE is tested, so any other value keeps playing like PLAYMODE_LOOP.
	 */
	private int playMode;

	public static final int PLAYMODE_ONCE = 0;
	public static final int PLAYMODE_LOOP = 1;

	public PerioidCallback periodCallback;

	public SinusoidAnimator(float amplitude, float angularFrequency, float phase, float verticalTranslation)
	{
		this.amplitude = amplitude;
		this.angularFrequency = angularFrequency;
		this.phase = phase;
		this.verticalTranslation = verticalTranslation;

		periodCallback = null;
	}

	public void SetAmplitude(float amplitude)
	{
		this.amplitude = amplitude;
	}

	public void SetAngularFrequency(float angularFrequency)
	{
		this.angularFrequency = angularFrequency;
	}

	public void SetPhase(float phase)
	{
		this.phase = phase;
	}

	public void SetVerticalTranslation(float verticalTranslation)
	{
		this.verticalTranslation = verticalTranslation;
	}

	public void SetPeriodCallback(PerioidCallback periodCallback)
	{
		this.periodCallback = periodCallback;
	}

	public void Start(int playMode)
	{
		started = true;
		this.playMode = playMode;
		// Only time is reset; currentValue keeps its previous result until the next StepAnimation.
		t = 0;
	}

	public void Stop()
	{
		started = false;
	}

	public void StepAnimation()
	{
		if(IsPlaying())
		{
			t += VoidEngineCore.GetVoidCore().GetGlobalTimer().GetElapsedTimeInSeconds();
			// Once mode stops when accumulated time comes within 0.01 of 1.0 or passes it.
			if(t >= 1.0f || MathHelper.Tolerance(t, 1.0f, 0.01f))
			{
				// Loop mode never resets t, so the wave runs on past 1 second; the value below is
				// still computed on the step that stops once mode.
				if(playMode == PLAYMODE_ONCE)
				{
					started = false;
				}
			}

			// Example: with phase 0 and a zero timer step right after Start, Sin(0) is 0, so the
			// value is just verticalTranslation.
			currentValue = verticalTranslation + (amplitude * MathHelper.Sin(angularFrequency * t + phase));
		}
	}

	public float GetValue()
	{
		return currentValue;
	}

	public boolean IsPlaying()
	{
		return started;
	}

	public interface PerioidCallback
	{
		public void Func();
	}
}
