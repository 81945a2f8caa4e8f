package com.talvebex.voidengine.core_systems;

/**
 * This interface provides a method for notifying states of events that occur within the application regardless of
 * the active state.
 * <p>
 * There are two ways to communicate with states outside of a system: events and actions.
 * <p>
 * Events require an event system that always listens for events notifies to it.
 * Actions allow for indirect method calls. An action should be fired, and it handles the needs of all subscribers.
 */
public interface StateActionCallback {
    /**
     * Takes no arguments and returns nothing. Any data must come through captured state.
     */
    void Function();
};
