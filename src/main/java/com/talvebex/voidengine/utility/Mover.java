package com.talvebex.voidengine.utility;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.LogSystem;

/**
 * Moves a transform from a source SQT to a destination SQT over a duration,
 * playing once, in a loop or in a ping pong loop.
 */

public class Mover {

	/**
	 * A default Mover has zero duration and PLAYBACK_ONCE, so duration must be set before stepping
	 * or t divides by zero.
	 */
	public Mover() {
		eieoMarkA = 0.0f;
		eieoMarkB = 0.0f;
		duration = 0.0f;
		playbackMode = PLAYBACK_ONCE;
		pingPongState = PINGPONGING_TO_DEST;
		sqtSource = new SQT();
		sqtDestination = new SQT();
	}

	/**
	 * Creates a Mover object with the specified source and destination
	 * transforms, duration and playback mode.
	 * 
	 * @param source
	 *            the transform to start from
	 * @param destination
	 *            the transform to end in
	 * @param duration
	 *            the duration of the transition in seconds
	 * @param playbackMode
	 *            the playback mode of the transition.
	 * 
	 */
	public Mover(SQT source, SQT destination, float duration, int playbackMode) {

		// Source and destination are copied into owned SQTs, so the caller's transforms are not
		// aliased.
		sqtSource = new SQT();
		sqtDestination = new SQT();

		sqtSource.Set(source);
		sqtDestination.Set(destination);

		this.eieoMarkA = 0;
		this.eieoMarkB = 0;

		this.duration = duration;
		this.playbackMode = playbackMode;
		this.pingPongState = PINGPONGING_TO_DEST;
	}

	/**
	 * Initiates or reinitiates the transition of the Mover object.
	 * 
	 */
	public void StartTransformation() {

		// make sure that the EIEOmarkA and EIEOMarkB values are valid
		if ((eieoMarkA + eieoMarkB) > 1.0f)
			VoidEngineCore
					.GetVoidCore()
					.GetLogSystem()
					.Log(LogSystem.Channel.Error,
							"The sum of EIEOMarkA and EIEOMarkB must not be larger than 1.0.");

		// resets the animation clock
		animationClock = 0.0f;

		// Restarting clears the completion flag so a finished Mover can run again.
		this.transformComplete = false;

		transforming = true;
	}

	/**
	 * Marks the transition as complete if it is currently transforming.
	 * 
	 */
	public void StopTransformation() {
		// Stopping sets the complete flag and clears transforming, so StepTransform no longer
		// moves the transform afterwards.
		if (transforming) {
			transformComplete = true;
			transforming = false;
		}
	}

	/**
	 * Steps through the Mover's transition. This function will update the
	 * transform parameter passed in with the proper transform for the frame.
	 * 
	 * @param transform
	 *            the transform to update
	 * 
	 */
	public void StepTransform(SQT transform) {
		Timer timer = VoidEngineCore.GetVoidCore().GetGlobalTimer();

		/* Step the animation if transforming is currently true */
		if (IsTransforming()) {
			/* If this is a PlayOnce animation */
			if (this.playbackMode == PLAYBACK_ONCE) {
				// The clock is checked before advancing, so the final frame snaps to the
				// destination one step after the clock passes duration.
				if (animationClock >= duration) {
					transforming = false;
					transformComplete = true;
					transform.Set(sqtDestination);
					return;
				} else
					animationClock += timer.GetElapsedTimeInSeconds();
			}

			/* If this is a PlayLoop animation */
			else if (this.playbackMode == PLAYBACK_LOOP) {
				// Looping resets to zero rather than carrying the overshoot, so each cycle loses
				// the leftover fraction of a frame.
				if (animationClock >= duration)
					animationClock = 0.0f;
				else
					animationClock += timer.GetElapsedTimeInSeconds();
			}

			/* If this is a PlayPingPong animation */
			else {

				// Direction flips at the ends, but the clock may overshoot below 0 or above
				// duration by one frame, giving t slightly outside 0 to 1.
				if (animationClock <= 0.0)
					this.pingPongState = PINGPONGING_TO_DEST;
				if (animationClock >= duration)
					this.pingPongState = PINGPONGING_TO_SRC;

				if (pingPongState == PINGPONGING_TO_DEST)
					animationClock += timer.GetElapsedTimeInSeconds();

				if (pingPongState == PINGPONGING_TO_SRC)
					animationClock -= timer.GetElapsedTimeInSeconds();
			}

			// step transform
			float t = animationClock / duration;

			/* INTERPOLATE AND SET THE RESULTING TRANSFORM */
			SQT.Interpolate(transform, sqtSource, sqtDestination, t);
		}
	}

	/**
	 * Returns true if the Mover has completed the transition, false otherwise
	 * 
	 */
	public boolean IsTransformComplete() {
		return transformComplete;
	}

	/**
	 * Returns true if the mover is currently transitioning, false otherwise
	 * 
	 */
	public boolean IsTransforming() {
		return transforming;
	}

	/**
	 * Returns the Easy-In-Easy-Out Point A
	 * 
	 */
	public float GetEIEOMarkA() {
		return eieoMarkA;
	}

	/**
	 * Returns the Easy-In-Easy-Out Point B
	 * 
	 */
	public float GetEIEOMarkB() {
		return eieoMarkB;
	}

	/**
	 * Gets the source Transform
	 * 
	 */
	public SQT GetSource() {
		return sqtSource;
	}

	/**
	 * Gets the destination Transform
	 * 
	 */
	public SQT GetDestination() {
		return sqtDestination;
	}

	/**
	 * Gets the duration of the Mover in seconds
	 * 
	 */
	public float GetDuration() {
		return duration;
	}

	/**
	 * Sets the Easy-In-Easy-Out mark A
	 * 
	 * @param timeInSeconds
	 *            the point to start the EIEO for the Mover
	 * 
	 */
	public void SetEIEOMarkA(float timeInSeconds) {
		this.eieoMarkA = timeInSeconds;
	}

	/**
	 * Sets the Easy-In-Easy-Out mark B
	 * 
	 * @param timeInSeconds
	 *            the point to end the EIEO for the Mover
	 */
	public void SetEIEOMarkB(float timeInSeconds) {
		this.eieoMarkB = timeInSeconds;
	}

	/**
	 * Sets the source Transform
	 * 
	 * @param sqtSource
	 *            the source Transform to transform from
	 */
	public void SetSource(SQT sqtSource) {
		this.sqtSource.Set(sqtSource);
	}

	/**
	 * Sets the destination Transform
	 * 
	 * @param sqtDestination
	 *            the destination Transform to transform to
	 */
	public void SetDestination(SQT sqtDestination) {
		this.sqtDestination.Set(sqtDestination);
	}

	/**
	 * Sets the duration of the Mover in seconds
	 * 
	 * @param durationInSeconds
	 *            the duration of the Mover in seconds
	 */
	public void SetDuration(float durationInSeconds) {
		this.duration = durationInSeconds;
	}

	/**
	 * Sets the playback mode of the transition. The playback mode can be either
	 * 
	 * <li>PLAYBACK_ONCE</li> <li>PLAYBACK_LOOP</li> <li>PLAYBACK_PINGPONG</li>
	 * 
	 * @param playbackMode
	 *            the playback mode of the transition
	 * 
	 */
	public void SetPlaybackMode(int playbackMode) {
		this.playbackMode = playbackMode;
	}

	/** non-static fields */

	private boolean transformComplete;

	private int playbackMode;
	private boolean transforming;
	private int pingPongState;

	private float animationClock;
	private float duration;
	private float eieoMarkA;
	private float eieoMarkB;

	private SQT sqtSource;
	private SQT sqtDestination;

	/** static fields */

	/** specifies that the Mover will only play once and stop */
	public static final int PLAYBACK_ONCE = 0;
	/**
	 * specifies that the Mover will play continuously in a loop after each
	 * completion
	 */
	public static final int PLAYBACK_LOOP = 1;

	/**
	 * specifies that the Mover will play continuously in a ping pong loop after
	 * each completion
	 */
	public static final int PLAYBACK_PINGPONG = 2;

	/** used to represent the state of the ping pong operation */
	private static final int PINGPONGING_TO_DEST = 0;
	private static final int PINGPONGING_TO_SRC = 1;
}
