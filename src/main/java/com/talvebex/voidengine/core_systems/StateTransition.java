package com.talvebex.voidengine.core_systems;

import com.talvebex.voidengine.VoidEngineCore;

/**
 * The state transition represents the rule required and target to choose a next state once the condition
 * is met.
 * <p>
 * The transitions have their target set as the target state name, which is looked up in the source state's
 * state machine when needed.
 * <p>
 * Once the condition has been satisfied, the state machine calls the current state's Exit method, then the
 * target state's Enter method. Once these methods are completed, then the behavior of the new state is iterated.
 */
public class StateTransition {

    /**
     * The name of the target state to select if conditions are met.
     */
    private String targetName;

    /**
     * Used to provide the code to perform in order to determine the answer to this query.
     */
    private StateTransitionCallback transitionCallback;

    /**
     * The source state of this transition.
     */
    private State source;

    /**
     * Constructor
     */
    public StateTransition(State source, String targetStateName, StateTransitionCallback transitionCallback){
        this.source = source;
        this.targetName = targetStateName;
        this.transitionCallback = transitionCallback;
    }

    /**
     * Determines if this transition should be chosen for transitioning on conditions
     * being met.
     *
     * @return If all conditions has been met.
     */
    public boolean ShouldTransition( ){
        return transitionCallback.Function();
    }

    /**
     * Used to provide the source state (usually the state that contains this transition).
     *
     * @return The state that usually contains this transition.
     */
    public State GetSource(){
        return source;
    }

    /**
     * Updates the source of this transition.
     *
     * @param sourceState The new source state.
     */
    public void SetSource( State sourceState ){
        this.source = sourceState;
    }

    /**
     * Looks up the target state by name in the source state's machine.
     *
     * @return The target state, or null (an error is logged) if no such state exists.
     */
    public State GetTarget( ){
        // The target is looked up by name each time it is needed. The source state must already
        // belong to a machine, or this throws.
        State target = source.GetParentStateMachine().GetStateByName(targetName);

        if( target == null ) {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "Attempting to transition from '" + source.GetName() + "' to target state '" + targetName + "' that does not exist in the state machine");
        }

        return target;
    }

    /**
     * Used for providing the name of the target state, this transition
     * intends to select, if given conditions evaluate true.
     *
     * @param targetName The name of the target state to intentionally transition to.
     */
    public void SetTargetName( String targetName ){
        this.targetName = targetName;
    }
}
