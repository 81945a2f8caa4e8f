/*
 * Keeps a registry of skeletons under random UUIDs and a global clock in seconds that each Update
 * advances from the engine's global timer. Callers register definition data to get an ID, then
 * pass that ID to every query (final matrices, joint lookups, clips) and to the playback calls
 * PlayAction and Crossfade. Update only steps the state machine of skeletons whose current action
 * is non-null. PlayAction stamps clip start times from the global clock, and the crossfader reads
 * the same clock, so the clock is the shared time base for all skeletons.
 */
package com.talvebex.voidengine.core_systems.animation_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ArrayMap;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.utility.Timer;

import java.util.Objects;
import java.util.UUID;

public class AnimationSystem
{
    /**
     * Keyed by the IDs RegisterSprite hands out; Update also walks it by position through
     * GetFromList.
     */
    private ArrayMap<UUID , Skeleton> skeletons;
    /**
     * Accumulated seconds; read by Crossfader through GetGlobalClock and written into clips as
     * their start time by PlayAction.
     */
    private float globalClock;

    public AnimationSystem()
    {
        skeletons = new ArrayMap<>();

        if(LogSystem.Enabled)
        {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Animation system initialized");
        }
    }

    /**
     * Each call makes a new random ID, so registering the same data twice gives two independent
     * skeletons. If the Skeleton constructor throws, the exception propagates before Put and
     * nothing is stored.
     */
    public UUID RegisterSprite(AnimationDefinitionData animationDefinitionData) throws Exception
    {
        UUID skeletonID = UUID.randomUUID();

        Skeleton skeleton = new Skeleton(animationDefinitionData, skeletonID);

        skeletons.Put(skeletonID, skeleton);

        return skeletonID;
    }

    public void UnregisterSprite(UUID skeletonID)
    {
        skeletons.Remove(skeletonID);
    }

    public float[] GetSkeletonFinalMatrices(UUID skeletonID)
    {
        Skeleton skeleton = skeletons.GetFromMap(skeletonID);

        return skeleton.GetFinalMatrices();
    }

    /**
     * Linear scan of the flat pre-order joint list that returns the first index whose name
     * matches. That index is also the joint's slot in the final matrix array, because Skeleton
     * fills its matrices in the same list order. Example: list [root, spine, head] and "head"
     * breaks at 2; "tail" runs the loop to 3, which is not below the size, so the result is -1.
     */
    public short GetJointIndexToMatrixArray(String jointName , UUID skeletonID)
    {
        Skeleton skeleton = skeletons.GetFromMap(skeletonID);

        short jointArrayIndex;

        for(jointArrayIndex = 0; jointArrayIndex < skeleton.GetFlatJointsList().size(); jointArrayIndex++)
        {
            if(jointName.compareTo(skeleton.GetFlatJointsList().get(jointArrayIndex).GetName()) == 0)
            {
                break;
            }
        }

        if(jointArrayIndex >= skeleton.GetFlatJointsList().size())
        {
            jointArrayIndex = -1;
        }

        return jointArrayIndex;
    }

    /**
     * Depth-first search from the root. It returns null when no joint matches.
     */
    public Joint GetJointByName(String jointName , UUID skeletonID)
    {
        Skeleton skeleton = skeletons.GetFromMap(skeletonID);

        return GetJointByNameRecurse(null , jointName , skeleton);
    }

    /**
     * A null currentJoint means start at the root. Children are searched in array order, so the
     * first match in pre-order wins. Objects.equals lets a null name match a joint whose name is
     * null.
     */
    private Joint GetJointByNameRecurse(Joint currentJoint , String jointNameToFind , Skeleton skeleton)
    {
        if(currentJoint == null)
        {
            currentJoint = skeleton.GetRootJoint();
        }

        if(Objects.equals(jointNameToFind, currentJoint.GetName()))
        {
            return currentJoint;
        }

        for(Joint childJoint : currentJoint.GetChildJoints())
        {
            Joint matchingJoint = GetJointByNameRecurse(childJoint , jointNameToFind , skeleton);

            if(matchingJoint != null)
            {
                currentJoint = matchingJoint;

                return currentJoint;
            }
        }

        currentJoint = null;

        return currentJoint;
    }

    public AnimationClip GetAnimationClipByName(String animationClipName , UUID skeletonID)
    {
        Skeleton skeleton = skeletons.GetFromMap(skeletonID);

        // HashMap lookup by clip name; an unknown name gives null.
        return skeleton.GetSpriteAnimationClips().get(animationClipName);
    }

    /**
     * A known, non-empty name sets the current action and restarts every clip of every state at
     * the current clock, not just the clips of the named state. A null or empty name clears the
     * action, which makes Update skip this skeleton. An unknown name only logs a warning and
     * leaves the current action unchanged.
     */
    public void PlayAction(String action , UUID skeletonID)
    {
        Skeleton skeleton = skeletons.GetFromMap(skeletonID);

        if(action != null && !action.isEmpty())
        {
            // The lookup only validates the name; this method does not make the state current in
            // the machine.
            ASMState nextState = (ASMState) skeleton.GetASM().GetStateByName(action);

            if(nextState == null)
            {
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning , "PlayAction was passed an action, but " + action + " doesent exist.");

                return;
            }

            skeleton.SetCurrentAction(action);

            int numActionStates = skeleton.GetASM().GetNumStates();

            for(int i = 0; i < numActionStates; i++)
            {
                ASMState asmState = (ASMState) skeleton.GetASM().GetStateByIndex(i);

                int numAnimationClips = asmState.GetAnimationClipNames().length;

                for(int j = 0; j < numAnimationClips; j++)
                {
                    String animationClipName = asmState.GetAnimationClipNames()[j];

                    AnimationClip animationClip = skeleton.GetSpriteAnimationClips().get(animationClipName);

                    // All clips get the same start value, so they stay in step with each other.
                    animationClip.SetGlobalStartTime(globalClock);
                }
            }
        }
        else
        {
            skeleton.SetCurrentAction(null);
        }
    }

    /**
     * The current action is set before the crossfade reads the state machine's current state, so
     * the source state comes from the machine rather than from this field. An action that the
     * state machine does not hold starts no crossfade and leaves the current action.
     */
    public void Crossfade(float duration , String toActionName , UUID skeletonID)
    {
        Skeleton skeleton = skeletons.GetFromMap(skeletonID);

        if(skeleton.GetASM().GetStateByName(toActionName) == null)
        {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "AnimationSystem", "Attempted to crossfade to action '" + toActionName + "' but it does not exist.");
            return;
        }

        skeleton.SetCurrentAction(toActionName);

        skeleton.GetCrossfader().InitializeCrossfade(duration , toActionName);
    }

    public void Update()
    {
        // With no skeletons the method returns before touching the clock, so the clock does not
        // advance while the registry is empty.
        if(skeletons.Size() == 0)
        {
            return;
        }

        Timer time = VoidEngineCore.GetVoidCore().GetGlobalTimer();

        globalClock += time.GetElapsedTimeInSeconds();

        int numSkeletons = skeletons.Size();

        for(int i = 0; i < numSkeletons; i++)
        {
            Skeleton skeleton = skeletons.GetFromList(i);

            // Skeletons with no current action are left unstepped this frame.
            if(skeleton.GetCurrentAction() != null)
            {
                skeleton.GetASM().Iterate();
            }
        }
    }

    public float GetGlobalClock()
    {
        return globalClock;
    }

    /**
     * The long is widened to float. Changing it shifts the reference point for clip start times
     * and crossfade progress.
     */
    public void SetGlobalClock(long time)
    {
        globalClock = time;
    }
}
