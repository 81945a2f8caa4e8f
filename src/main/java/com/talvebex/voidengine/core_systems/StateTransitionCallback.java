package com.talvebex.voidengine.core_systems;

/**
 * Provides the condition by which a state transition works.
 * <p>
 * State transitions are usually assigned within the OnInit call of each state.
 */
public interface StateTransitionCallback {

    /**
     * Called by a state transition to determine if the state should transition from the source, on to it.
     *
     * @return true if the transition is desired; false otherwise.
     */
    boolean Function();
}
