package com.talvebex.voidengine.core_systems;

import java.util.ArrayList;

/**
 * A state simulates one single phase (behavior) of the game's behavior. The state behaves abstractly, meaning that a
 * state does not need to involve a specific entity in order for it to have an association with it.
 * <p>
 * It is best to think of it as the following example: A dungeon crawler, has many behaviors: solo run, in a pack,
 * recharging, explosion, death. Each of these are states. Each state transitions to any number of states depending
 * on the nature of that state: in a pack to recharging; solo run to death; recharging to solo run; solo run to
 * explosion.
 */
public abstract class State {

    /**
     * The name of the state.
     */
    protected String name;

    /**
     * The internal collection of state transitions this state can make use of.
     */
    protected ArrayList<StateTransition> transitions;

    /**
     * The parent state machine that controls this state.
     */
    protected StateMachine parentMachine;

    /**
     * Constructor
     */
    public State() {
        // Starts empty. Transitions are normally added in OnInit, which StateMachine.AddState
        // calls after the state is named and stored.
        transitions = new ArrayList<StateTransition>();
    }

    /**
     * Sets the parent state machine for this state. This should NEVER be called outside of a state machine.
     * <p>
     * This method is normally called by AddState in the StateMachine class.
     *
     * @param newParent The parent state machine of this state.
     */
    public void SetParentMachine(StateMachine newParent) {
        parentMachine = newParent;
    }

    /**
     * Called when the state is added to a state machine. Within this callback, transitions should be set up.
     * <p>
     * A transition has two main components: conditions of when to transition to it, as well as the target state to
     * transition to, once all conditions are met.
     */
    public void OnInit() {

    }

    /**
     * Adds a state transition to the set of transitions the state can make when it is time to make a transition.
     *
     * @param targetStateName    The name of the target state to transition to, if given a transitions proper conditions.
     * @param transitionCallback The condition deciding when to transition.
     */
    public void AddTransition(String targetStateName, StateTransitionCallback transitionCallback) {
        // Transitions are checked in the order they are added. The first one whose condition holds
        // wins.
        StateTransition transition = new StateTransition(this, targetStateName, transitionCallback);
        transitions.add(transition);
    }

    /**
     * Gets the unique name of the state.
     *
     * @return The name of the state.
     */
    public String GetName() {
        return name;
    }

    /**
     * @return the collection of transitions associated with this state.
     */
    public ArrayList<StateTransition> GetTransitions() {
        return transitions;
    }

    /**
     * @return The parent state machine of this state.
     */
    public StateMachine GetParentStateMachine() {
        return parentMachine;
    }

    /**
     * Set the name of the state. This should be done inside the subclass's constructor.
     *
     * @param newName The name of the state.
     */
    public void SetName(String newName) {
        name = newName;
    }

    /**
     * Replaces this state's collection of transitions with the given one. The list itself is shared, not copied.
     *
     * @param transitionsToSet The transitions to use.
     */
    protected void SetTransitions(ArrayList<StateTransition> transitionsToSet) {
        // The list is shared with the caller, so later changes to either side affect this state.
        transitions = transitionsToSet;
    }

    /**
     * All logic and processing of state iteration should happen in here. This method is called each update if the
     * states has been activated by the state machine.
     */
    public abstract void Iterate();

    /**
     * Method ran when the state enters activition. This will happen between the last active state exiting, and before
     * the iteration call in the selected state. So the order of calls are: last state Exit call, selected state Enter
     * call, selected state Iterate.
     */
    public abstract void Enter();

    /**
     * Executes when the state is left. After the state exits, the selected state is given Enter call then Iterate call.
     */
    public abstract void Exit();
}
