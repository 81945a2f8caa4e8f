/*
 * Animates a float from a source value to a destination value over a duration measured by its own
 * SessionTimer. Start resets and starts the clock, and each Step ticks it and returns the
 * interpolated value. Reaching the duration stops the clock and ends the animation.
 */
package com.talvebex.voidengine.utility;

import com.talvebex.voidengine.math.MathHelper;

public class FloatLerp {
    private float srcValue, dstValue, currentValue;
    private SessionTimer localClock;
    private boolean animating;

    public FloatLerp() {
        srcValue = dstValue = currentValue = 0.0f;
        animating = false;
        localClock = new SessionTimer();
    }

    public void SetSource(float src) {
        srcValue = src;
    }
    public void SetDestination(float dst) {
        dstValue = dst;
    }
    public void SetDuration(float duration) {
        localClock.SetDuration(duration);
    }
    public void SetSessionFinishedListener(SessionTimer.SessionFinishedListener sessionFinishedListener) {
        localClock.SetSessionFinishedListener(sessionFinishedListener);
    }
    public boolean IsAnimating() {
        return animating;
    }

    /**
     * t is elapsed time over duration, clamped to 0..1; e.g. source 0, destination 10 and duration
     * 2 with 0.5 s elapsed give t = 0.25 and 2.5. Source and destination are read on every call,
     * so changes made mid-animation take effect on the next Step.
     */
    public float Step() {
        if(!animating)
            return currentValue;

        localClock.Tick();
        float t = localClock.GetElapsedSessionTimeInSeconds()/localClock.GetDuration();
        t = MathHelper.Clamp(0.0f, 1.0f, t);
        currentValue = MathHelper.LERP(srcValue, dstValue, t);
        if(t >= 1.0f) {
            localClock.Stop();
            animating = false;
        }

        return currentValue;
    }
    /**
     * Freezes currentValue without stopping the clock; Step then returns that value unchanged
     * until Start is called.
     */
    public void Stop(){
        animating = false;
    }
    /**
     * The clock is reset before it runs, so each Start begins at t = 0.
     */
    public void Start() {
        localClock.Reset();
        localClock.Go();
        animating = true;
    }
}
