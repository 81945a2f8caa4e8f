/*
 * Blends a joint's pose from the state that is current when a crossfade starts to a named
 * destination state, over a duration in global-clock seconds. InitializeCrossfade records the
 * clock and both states. StepCrossfade, called once per joint, evaluates both states' blend trees
 * and interpolates them by the elapsed fraction. The crossfading flag is cleared once the elapsed
 * time passes the duration.
 */
package com.talvebex.voidengine.core_systems.animation_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.utility.SQT;

class Crossfader
{
    private Skeleton parentSkeleton;
    private ASMState asmSourceState;
    private ASMState asmDestinationState;
    /**
     * One shared buffer is returned by every StepCrossfade call, so each joint's result is
     * overwritten by the next call.
     */
    private SQT blendResultTransform;
    private float globalTimeStamp;
    private float duration = 0;
    private boolean isCrossfading ;

    public Crossfader(Skeleton skeleton)
    {
        parentSkeleton = null;
        parentSkeleton = skeleton;

        blendResultTransform = new SQT();
    }

    /**
     * The source is whatever state the machine holds at call time; the destination comes from the
     * name, and an unknown name is not checked here: AnimationSystem.Crossfade refuses it.
     */
    public void InitializeCrossfade(float duration,String toActionName)
    {
        globalTimeStamp = VoidEngineCore.GetVoidCore().GetAnimationSystem().GetGlobalClock();
        asmSourceState = (ASMState) parentSkeleton.GetASM().GetCurrentState();
        asmDestinationState = (ASMState) parentSkeleton.GetASM().GetStateByName(toActionName);
        this.duration = duration;
        isCrossfading = true;
    }

    public SQT StepCrossfade(Joint joint)
    {
        float globalClock = VoidEngineCore.GetVoidCore().GetAnimationSystem().GetGlobalClock();

        SQT previousBlendTreeTransform;
        SQT currentBlendTreeTransform;

        // A joint that the source state does not reference blends from a default SQT. The
        // destination is evaluated without that check.
        if(asmSourceState.GetJointReferanceList().contains(joint))
        {
            previousBlendTreeTransform = asmSourceState.GetBinaryBlendTree().UpdateLocalJointBlendedPose(joint);
        }
        else
        {
            previousBlendTreeTransform = new SQT();
        }

        currentBlendTreeTransform = asmDestinationState.GetBinaryBlendTree().UpdateLocalJointBlendedPose(joint);

        // Example: started at 2.0, clock at 2.5, duration 1.0, so the weight is 0.5.
        SQT.Interpolate(blendResultTransform,  previousBlendTreeTransform , currentBlendTreeTransform ,(globalClock - globalTimeStamp) / duration);

        // The test is strict. At exactly the duration the flag stays set, and the step that clears
        // it can use a weight above 1; for example, clock 3.1 in the case above gives 1.1.
        if(globalClock - globalTimeStamp > duration)
        {
            isCrossfading = false;
        }

        return blendResultTransform;
    }

    public boolean IsCrossfading()
    {
        return isCrossfading;
    }
}
