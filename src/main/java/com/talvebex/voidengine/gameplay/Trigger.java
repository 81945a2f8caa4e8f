/*
 * Pairs a cause predicate with an effect action: CheckAndFire asks the cause and runs the effect
 * only when it returns true, and with no cause set nothing fires.
 */
package com.talvebex.voidengine.gameplay;

public class Trigger
{
    private TriggerCauseCallback callbackCause;
    private TriggerEffectCallback callbackEffect;

    public Trigger()
    {

    }

    public void SetCause(TriggerCauseCallback causeCallback)
    {
        this.callbackCause = causeCallback;
    }

    public void SetEffect(TriggerEffectCallback effectCallback)
    {
        this.callbackEffect = effectCallback;
    }

    public void CheckAndFire()
    {
        boolean cause = false;

        if(callbackCause != null)
            cause = callbackCause.Cause();

        // If the cause condition has been met, fire the effect
        if(cause)
        {
            // The effect is called without a null check, so a cause that returns true before
            // SetEffect is called makes this throw NullPointerException.
            callbackEffect.Fire();
        }
    }

    public interface TriggerCauseCallback
    {
        public boolean Cause();
    }

    public interface TriggerEffectCallback
    {
        public void Fire();
    }
}
