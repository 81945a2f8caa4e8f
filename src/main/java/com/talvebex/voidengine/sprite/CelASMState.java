/*
 * Drives one sprite animation as a state-machine state by stepping through an array of cels at a
 * fixed seconds-per-cel rate and firing action keyframes to the owner sprite's listener as time
 * passes. Enter rewinds the cel, clock and keyframes, and Iterate is then called each tick to
 * advance a local clock by the global timer's elapsed time. A transition to another state becomes
 * true when the owner sprite is playing the animation of that target's name.
 */
package com.talvebex.voidengine.sprite;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.State;
import com.talvebex.voidengine.core_systems.StateTransitionCallback;

public final class CelASMState extends State {

    /**
     * A timed event in the animation. Once the local clock passes TimelineStamp seconds, ActionID
     * goes to the owner sprite's keyframe listener, and Fired stops it repeating within one pass.
     */
    public static class ActionKeyframe {
        public int ActionID;
        public float TimelineStamp;
        public boolean Fired = false;
    }

    private SpriteCel[] cels;
    private ActionKeyframe[] actionKeyframes;
    private SpriteCel currentCel;
    private boolean loop;
    /**
     * Seconds each cel is shown, so cel n ends once the clock passes rate times (n + 1).
     */
    private float rate;
    private float localClock;
    private int currentCelIndex;
    private Sprite ownerSprite;

    public CelASMState(final Sprite ownerSprite, String animationName, SpriteCel[] cels, ActionKeyframe[] actionKeyframes, boolean loop, float rate, String[] transitionsToStateNames) {
        this.name = animationName;
        this.cels = cels;
        this.actionKeyframes = actionKeyframes;
        this.loop = loop;
        this.rate = rate;
        this.ownerSprite = ownerSprite;
        if ( transitionsToStateNames != null) {
            int numTransitionStateNames = transitionsToStateNames.length;
            for (int i = 0; i < numTransitionStateNames; i++) {
                final String transitionsToStateName = transitionsToStateNames[i];
                // Each target name gets its own callback that captures that name, so the
                // transition holds only while the owner's playing animation is the one registered
                // under that name.
                this.AddTransition(transitionsToStateName, new StateTransitionCallback() {
                    public boolean Function() {
                        return ownerSprite.GetAnimation(transitionsToStateName) == ownerSprite.GetPlayingAnimation();
                    }
                });
            }
        }
        // Requires at least one cel, because an empty array throws here.
        this.currentCel = this.cels[0];
    }

    public SpriteCel[] GetCels() {
        return this.cels;
    }

    public SpriteCel GetCurrentCel() {
        return this.currentCel;
    }

    public float GetRate() {
        return this.rate;
    }

    public void SetRate(float rate) {
        this.rate = rate;
    }

    public void Enter() {
        this.currentCel = this.cels[0];
        this.localClock = 0.0f;
        this.currentCelIndex = 0;
        //resets actionkeyframes
        if (this.actionKeyframes != null) {
            int numActionKeyframes = this.actionKeyframes.length;
            for (int i = 0; i < numActionKeyframes; i++) {
                this.actionKeyframes[i].Fired = false;
            }
        }
    }

    public void Iterate() {
        // A single-cel animation never advances its clock, so its keyframes never fire.
        if (this.cels.length == 1) {
            this.currentCel = this.cels[0];
        } else {
            //update internal clocks
            float dt = VoidEngineCore.GetVoidCore().GetGlobalTimer().GetElapsedTimeInSeconds();
            this.localClock += dt;
            //deal with actionkeyframe implementation
            if (this.actionKeyframes != null) {
                int numActionKeys = this.actionKeyframes.length;
                for (int i = 0; i < numActionKeys; i++) {
                    ActionKeyframe actionKeyFrame = this.actionKeyframes[i];
                    // Checked after this tick's time is added, so a keyframe in the last step
                    // before a loop restarts still fires. Strictly less than the clock, and each
                    // keyframe fires once per pass until Fired is cleared.
                    if (!actionKeyFrame.Fired && actionKeyFrame.TimelineStamp < this.localClock) {
                        actionKeyFrame.Fired = true;
                        if (this.ownerSprite.onCelActionKeyframeListener != null) {
                            this.ownerSprite.onCelActionKeyframeListener.OnCelActionKeyframe(actionKeyFrame.ActionID);
                        }
                    }
                }
            }
            // Advances at most one cel per tick. For example, with rate 0.1, index 0 and clock
            // 0.15, 0.15 > 0.1, so the index becomes 1. A long tick that passes several boundaries
            // still moves only one cel.
            if (this.localClock > this.rate * (this.currentCelIndex + 1)) {
                this.currentCelIndex++;
            }
            //check to see if we can iterate
            if (this.currentCelIndex < this.cels.length) {
                this.currentCel = this.cels[this.currentCelIndex];
            } else if (this.loop) {
                this.currentCelIndex = 0;
                this.localClock = 0.0f;
                //reset actionkeyframes so we replay them
                if (this.actionKeyframes != null) {
                    int numActionKeys = this.actionKeyframes.length;
                    for (int i = 0; i < numActionKeys; i++) {
                        this.actionKeyframes[i].Fired = false;
                    }
                }
            } else {
                // A non-looping animation holds its last cel. The index stays at or past the array
                // length, so this branch repeats on every later tick.
                this.currentCel = this.cels[this.cels.length - 1];
            }
        }
    }

    /**
     * Nothing to release here, because Enter resets all playback state on the next entry.
     */
    public void Exit() {
    }

}
