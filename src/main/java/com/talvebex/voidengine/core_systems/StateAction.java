package com.talvebex.voidengine.core_systems;

/**
 * Used for notifying states of data, from outside a state.
 */
public class StateAction {

    /**
     * The method to call when the action is executed.
     */
    private StateActionCallback actionCallback;

    /**
     * The constructor takes the method to call when the action is executed.
     */
    public StateAction(StateActionCallback actionCallback) {
        // The callback is not checked. A null callback fails only when ExecuteAction runs.
        this.actionCallback = actionCallback;
    }

    /**
     * Executes the action method set in ctor.
     */
    public void ExecuteAction() {
        actionCallback.Function();
    }
}
