package com.talvebex.voidengine.utility;

import com.talvebex.voidengine.VoidEngineConfiguration;
import com.talvebex.voidengine.VoidEngineCore;

/**
 * This class is responsible for providing the engine with timing
 * functionality.
 * 
 */
public class Timer {

	/* static member configurations */

	/**
	 * The time of one frame in seconds at the target frame rate
	 */
	public static final double TARGET_FRAME_RATE;

	/**
	 * Check if framelock is enabled
	 */
	public static final boolean FRAMELOCK;

	/**
	 * The interval for the framelock
	 */
	public static final double FRAMELOCK_INTERVAL;

	/**
	 * Whether the frame rate should be capped
	 */
	public static final boolean CAP_FRAME_RATE;

	/* static initializations */
	static {
		// Reads the configuration when the class loads, so the core and its configuration must
		// already exist before Timer is first used.
		VoidEngineConfiguration vcfg = VoidEngineCore.GetVoidCore()
				.GetConfiguration();
		float targetFPS = Float.parseFloat(vcfg.GetConfigOption("TargetFPS"));
		// Despite its name this holds seconds per frame; a TargetFPS of 60 gives about 0.0167.
		TARGET_FRAME_RATE = 1.0f / targetFPS;
		FRAMELOCK = Boolean
				.parseBoolean(vcfg.GetConfigOption("FrameLock"));
		FRAMELOCK_INTERVAL = Float.parseFloat(vcfg
				.GetConfigOption("FrameLockInterval"));
		CAP_FRAME_RATE = Boolean.parseBoolean(vcfg
				.GetConfigOption("CapFrameRate"));
	}

	/**
	 * Class Constructor.
	 * 
	 */
	public Timer() {
		// nanoTime is divided by 1e9 to get seconds; only differences between readings are
		// meaningful.
		currentTime = (double) System.nanoTime() / (double) 1e9;

		framelocked = false;
		timeScale = 1.0;
	}

	/**
	 * Timer maintenance. Ticks the timer updating it's state in the process.
	 * 
	 */
	public void Tick() {

		framelocked = false;

		previousTime = currentTime;

		currentTime = (double) System.nanoTime() / (double) 1e9;

		// A frame longer than the interval is replaced by one target-frame step, which stops huge
		// jumps after a stall.
		if (FRAMELOCK)
			if (GetElapsedTimeInSeconds() > FRAMELOCK_INTERVAL)
				framelocked = true;

		if (framelocked == true) {
			// Locked frames add the fixed step; other frames add the scaled elapsed time.
			totalTime += TARGET_FRAME_RATE;
		} else
			totalTime += GetElapsedTimeInSeconds();
	}

	/**
	 * Sets the timer scale, the timer scale allows for slow motion or speed
	 * motion.
	 * 
	 * @param timescale
	 *            a number from 0 to infinity greater values mean the timer will
	 *            go faster values inbetween 0 and 1 will make the timer go
	 *            slower
	 * 
	 */
	public void TimeScale(float timescale) {
		timeScale = timescale;
	}

	/**
	 * Returns the total time elapsed (in seconds) since the clock started
	 * (since the Timer object was created)
	 * 
	 * @return total time elapsed
	 * 
	 */
	public float GetTotalTimeInSeconds() {
		return (float) totalTime;
	}

	/**
	 * Returns the total time elapsed (in milliseconds) since the clock started
	 * (since the Timer object was created)
	 * 
	 * @return total time elapsed
	 * 
	 */
	public float GetTotalTimeInMilliSeconds() {
		return (float) (this.totalTime * 1000.0);
	}

	/**
	 * Returns the time elapsed (in milliseconds) since the last frame was
	 * rendered
	 * 
	 * @return elapsed time
	 * 
	 */
	public float GetElapsedTimeInMilliSeconds() {

		// Locked frames ignore timeScale and always report the fixed target step.
		return framelocked ? (float) (TARGET_FRAME_RATE * 1000.0) : (float) ((currentTime - previousTime) * 1000.0 * timeScale);

	}

	/**
	 * Returns the time elapsed (in seconds) since the last frame was rendered
	 * 
	 * @return elapsed time
	 * 
	 */
	public float GetElapsedTimeInSeconds() {

		return framelocked ? (float) TARGET_FRAME_RATE : (float) ((currentTime - previousTime) * timeScale);
	}

	/**
	 * Returns the time elapsed (in seconds) since the last frame was rendered.
	 * A higher-precision value.
	 * 
	 * @return the elapsed time since the last update
	 */
	public double GetPreciseElapsedTimeInSeconds() {
		return framelocked ? TARGET_FRAME_RATE : (currentTime - previousTime) * timeScale;
	}

	private double currentTime = 0.0;
	private double previousTime = 0.0;
	private double totalTime = 0.0;
	private boolean framelocked;
	private double timeScale;

}
