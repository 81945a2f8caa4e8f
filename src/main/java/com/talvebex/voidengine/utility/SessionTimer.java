package com.talvebex.voidengine.utility;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.math.MathHelper;

/**
 * This class is useful when it is necessary to track a session of some
 * duration, primarily for the implementation of time-based events and
 * abilities.
 * 
 */
public class SessionTimer {

	/**
	 * Listener notified when the session duration has been met.
	 * 
	 */
	public interface SessionFinishedListener {
		public void SessionFinished();
	}

	/**
	 * A simple Class Constructor. No listener is set when this constructor is
	 * used.
	 * 
	 */
	public SessionTimer() {
		elapsedTime = 0.0f;
		stopped = true;
		duration = 0.0f;
		sessionFinishedListener = null;
	}

	/**
	 * A variant of the class constructor that allows for the session timer to
	 * be set to a specific duration immediately.
	 * 
	 * @param duration
	 */
	public SessionTimer(float duration) {
		this();
		// The duration is clamped to be non-negative here, but SetDuration stores whatever it is
		// given.
		this.duration = MathHelper
				.Clamp(0.0f, Float.MAX_VALUE, duration);
		sessionFinishedListener = null;
	}

	/**
	 * This function sets the listener that is notified when the session
	 * finishes.
	 * 
	 * @param sessionFinishedListener
	 */
	public void SetSessionFinishedListener(
			SessionFinishedListener sessionFinishedListener) {
		this.sessionFinishedListener = sessionFinishedListener;
	}

	/**
	 * This function sets the duration to wait for and then fire the session
	 * finished event if valid listener is found.
	 * 
	 * @param duration
	 */
	public void SetDuration(float duration) {
		// Changing the duration restarts the elapsed time but does not start or stop the timer.
		this.elapsedTime = 0.0f;
		this.duration = duration;
	}

	/**
	 * This function reads the duration of the SessionTimer.
	 * 
	 */
	public float GetDuration() {
		return this.duration;
	}

	/**
	 * This function stops the SessionTimer and prevents it from doing anything
	 * either timing or firing events.
	 * 
	 */
	public void Stop() {
		stopped = true;
	}

	/**
	 * This function starts the SessionTimer with a previously set duration.
	 * 
	 */
	public void Go() {
		stopped = false;
	}

	/**
	 * Resets the session timer.
	 * 
	 */
	public void Reset() {
		this.elapsedTime = 0.0f;
	}

	/**
	 * Updates the SessionTimer state using the global timer's elapsed time.
	 * 
	 */
	public void Tick() {
		if (!stopped) {
			if (!stopped)
				elapsedTime += VoidEngineCore.GetVoidCore()
						.GetGlobalTimer().GetElapsedTimeInSeconds();

			// The listener fires at most once per run because the timer stops itself right after.
			if (IsDurationMet()) {
				if (sessionFinishedListener != null)
					sessionFinishedListener.SessionFinished();

				stopped = true;
			}
		}
	}

	/**
	 * Determines if the duration requested by the previous SetDuration call has
	 * been met.
	 * 
	 * @return The function returns true if the duration for the session has
	 *         been met, false otherwise
	 */
	public boolean IsDurationMet() {
		// The comparison is strict, so a zero duration finishes on the first tick with positive
		// elapsed time.
		return this.elapsedTime > duration;
	}

	/**
	 * Determines if the SessionTimer is currently active.
	 * 
	 * @return The function returns true if the SessionTimer is currently
	 *         running, false otherwise
	 */
	public boolean IsGoing() {
		return !stopped;
	}

	/**
	 * Obtains the amount of time elapsed so far on the current SessionTimer.
	 * The elapsed session time is reset for every duration request set through
	 * SetDuration call.
	 * 
	 * @return the amount of time elapsed on the SessionTimer in seconds.
	 */
	public float GetElapsedSessionTimeInSeconds() {
		return elapsedTime;
	}

	/**
	 * Obtains the amount of time remaining in seconds before the duration of
	 * the session is met.
	 * 
	 * @return the amount time left before the duration specified for the
	 *         SessionTimer is met
	 */
	public float GetRemainingTimeInSeconds() {
		// Goes negative once the duration has been passed, since elapsed time can overshoot by a
		// frame.
		return duration - elapsedTime;
	}

	/**
	 * Obtains the amount of time elapsed so far on the current SessionTimer.
	 * The elapsed session time is reset for every duration request set through
	 * SetDuration call.
	 * 
	 * @return the amount of time elapsed on the SessionTimer in milliseconds.
	 */
	public float GetElapsedSessionTimeInMilliseconds() {
		return this.elapsedTime * 1000.0F;
	}

	/**
	 * Obtains the amount of time remaining in milliseconds before the duration
	 * of the session is met.
	 * 
	 * @return the amount time left before the duration specified for the
	 *         SessionTimer is met
	 */
	public float GetRemainingTimeInMilliseconds() {
		return (duration * 1000.0F) - (elapsedTime * 1000.0F);
	}

	/** data members */

	/** Specifies whether the timer is stopped or not */
	private boolean stopped;

	/** The maximum amount of time that the timer will keep track for */
	private float duration;

	/** The amount of time elapsed on the timer */
	private float elapsedTime;

	/**
	 * This object is notified once when the SessionTimer has completed the
	 * session duration
	 */
	private SessionFinishedListener sessionFinishedListener;

}
