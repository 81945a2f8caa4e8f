/*
 * Event sent when a cinematic begins, carrying that cinematic's UUID; StartedCinematicID must be
 * set before the event is dispatched.
 */
package com.talvebex.voidengine.core_systems.event_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.cinema_system.CinemaSystem;

import java.util.UUID;

public final class CinematicStarted implements GameEvent<CinematicStarted.CinematicStartedListener>
{
    public UUID StartedCinematicID;

    @Override
    public void Notify(CinematicStartedListener listener)
    {
        // The cinema system is looked up from the engine core at notify time and passed with the
        // ID to the listener.
        listener.CinematicStarted(VoidEngineCore.GetVoidCore().GetCinemaSystem(), StartedCinematicID);
    }

    public interface CinematicStartedListener
    {
        void CinematicStarted(CinemaSystem cinemaSystem, UUID cinematicID);
    }
}
