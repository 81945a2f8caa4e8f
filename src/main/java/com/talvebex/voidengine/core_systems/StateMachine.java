package com.talvebex.voidengine.core_systems;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ArrayMap;

/**
 * A state machine defines a group of states with a single state that is acting at any given
 * time.
 * <p>
 * Only one state can perform its Iterate method in this machine. Only one state can be active or selected (same thing)
 * at any given time.
 * <p>
 * Various decisions are needed to control what state to execute. This is defined by a transition class. Each
 * state within the state machine can have their own transition rules (conditions of when to next transition). If no
 * transitions exist in a given state, expect the state machine to not allow for next state selection.
 * <p>
 * A state machine has to have an initial state. This will always be executed first. On each iteration the
 * transitions of the current state are checked first; if one is satisfied, the current state's Exit method is called
 * and the target state's Enter method executed. Then the current state's Iterate method is called.
 */
public class StateMachine {

    /**
     * The unique name assigned to this state machine.
     */
    private String name;

    /**
     * The first state of the state machine. This state is the first to begin once this
     * state machine is iterated for the first time.
     */
    private State initialState;

    /**
     * The current selected state in the machine. Any active behavior is only in this state.
     */
    private State currentState;

    /**
     * The previous state selected.
     */
    private State previousState;

    /**
     * The state collection contain all states in this state machine.
     */
    public ArrayMap<String, State> States;

    /**
     * True until the first iteration of the state machine, and again after Reset.
     */
    private boolean firstIterationOfMachine;

    /**
     * Tells if the machine has been stopped. If stopped, no scanning for the current state will
     * happen.
     */
    private boolean stopped;

    /**
     * Constructor - The parameter is the unique name of the state machine.
     */
    public StateMachine(String name) {
        this.name = name;
        States = new ArrayMap<>();

        firstIterationOfMachine = true;
        stopped = false;
    }

    /**
     * The get current state returns a pointer to the state that is currently active. Only this state can be executed
     * and checked for current kind of behavior that it resembles.
     *
     * @return A pointer to the current state of the state machine, regardless of either null or not.
     */
    public State GetCurrentState() {
        return currentState;
    }

    /**
     * @return The state selected previous to the current state.
     */
    public State GetPreviousState() {
        return previousState;
    }

    /**
     * This must be called in order to activate the state machine.
     * <p>
     * The state machine checks the transitions of its current state. If one is satisfied, it calls the Exit
     * method, then selects the target state and executes its Enter method. Then the current state is iterated.
     */
    public void Iterate( )
    {
        // state machine must have a current state set and not be stopped to perform this method.
        if( !stopped && currentState != null )
        {
            // If this is the first iteration coming into the state machine,
            // perform an initial check to set the appropriate current state to evaluate.
            if( firstIterationOfMachine )
            {
                // The first iteration, and the first after Reset, jumps to initialState. This is
                // the state set by AddState or SetInitialState, not the current one.
                currentState = initialState;

                if(LogSystem.Enabled) {
                    VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "StateMachine " + name, "Entering state: " + currentState.GetName());
                }

                currentState.Enter( );
                firstIterationOfMachine = false;
            }

            // has the right transition been satisfied and selected?
            // if so, go to the next state.
            int numTransitions = currentState.transitions.size();
            for( int transitionIndex = 0; transitionIndex < numTransitions; ++transitionIndex )
            {
                StateTransition transition = currentState.transitions.get(transitionIndex);
                if( transition.ShouldTransition() )
                {
                    if(LogSystem.Enabled) {
                        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "StateMachine " + name, "Transitioning from state '" + currentState.GetName() + "' to '" + transition.GetTarget().GetName());
                        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "StateMachine " + name, "Exiting state: '" + currentState.GetName());
                    }

                    // Transition order: the old state exits, previous is recorded, and the target
                    // is entered, all before the target iterates in this same call.
                    currentState.Exit( );
                    previousState = currentState;
                    // If the target name is unknown, GetTarget returns null. The next Enter call
                    // on it would then throw.
                    currentState = transition.GetTarget();

                    if(LogSystem.Enabled) {
                        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "StateMachine " + name, "Entering state: '" + currentState.GetName());
                    }
                    currentState.Enter( );

                    // only one transition is taken per iteration
                    break;
                }
            }

            // Execute the current state
            currentState.Iterate( );
        }
    }

    /**
     * Resets the state machine such that its next Iterate call will perform the initial state setting once more.
     */
    public void Reset( ){
        // Exit is only called on a state that was entered and has not already exited through Stop.
        if( !stopped && !firstIterationOfMachine ){
            currentState.Exit( );
        }
        stopped = false;
        firstIterationOfMachine = true;
    }

    /**
     * Sets the state the machine begins with.
     *
     * @param stateName The name of the next state to set as the initial state.
     */
    public void SetInitialState( String stateName ){
        initialState = States.GetFromMap(stateName);
    }

    /**
     * Adds a state to the state machine.
     *
     * If no states exist in the machine, then this state is set as the initial state.
     * @param stateToAdd The state to add to the list of states in the state machine.
     */
    public void AddState( State stateToAdd ){
        stateToAdd.SetParentMachine( this );

        // The first state added becomes both the initial state and the current state, which is
        // what lets Iterate run.
        if( States.Size() == 0 ){
            initialState = stateToAdd;
            currentState = initialState;
        }

        // A state is keyed by its name, so its name must be set before it is added. OnInit then
        // runs with the parent machine already set.
        States.Put(stateToAdd.GetName(), stateToAdd);

        stateToAdd.OnInit( );

        if(LogSystem.Enabled) {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "StateMachine " + name, "State '" + stateToAdd.GetName() + "', added.");
        }
    }

    /**
     * Resumes a stopped state machine, calling the current state's Enter method.
     */
    public void Start( ){

        if( stopped ){
            // Resuming re-enters the current state without going back to the initial state.
            firstIterationOfMachine = false;
            currentState.Enter( );
            stopped = false;
        }
    }

    /**
     * Stops the state machine from further processing, calling the current state's Exit method. This only happens
     * once the machine has iterated. A call to start will allow for re-entering the current state.
     */
    public void Stop( ){

        // Stop does nothing before the first iteration, so it can never Exit a state that was
        // never entered.
        if( !stopped && !firstIterationOfMachine ){
            currentState.Exit( );
            stopped = true;
        }
    }

    /**
     * Gets a state by its name from the list of states contained in the state machine.
     *
     * @param name The name of the state to fetch.
     * @return A pointer to the state in the machine or null if no such state exists.
     */
    public State GetStateByName(String name ){
        return ( States.ContainsKey(name) ? States.GetFromMap(name) : null );
    }

    /**
     * Gets a state by index position from the list of states contained in the state machine.
     *
     * @param index The position of the state in the list.
     * @return A pointer to the state in the machine.
     */
    public State GetStateByIndex( int index ){
        return States.GetFromList(index);
    }

    /**
     * @return The number of states contained in the state machine.
     */
    public int GetNumStates( ){
        return States.Size();
    }

    /**
     * @return True if the machine has been iterated at least once; false otherwise.
     */
    public boolean HasIterated(){
        return !firstIterationOfMachine;
    }
}
