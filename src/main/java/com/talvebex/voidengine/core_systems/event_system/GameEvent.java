/*
 * Contract for events: the event calls the matching method on its typed listener L.
 */
package com.talvebex.voidengine.core_systems.event_system;

public interface GameEvent<L>
{
    void Notify(L listener);
}
