/*
 * Event sent when a cinematic ends, carrying that cinematic's UUID; FinishedCinematicID must be
 * set before the event is dispatched.
 */
package com.talvebex.voidengine.core_systems.event_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.cinema_system.CinemaSystem;

import java.util.UUID;

public final class CinematicFinished implements GameEvent<CinematicFinished.CinematicFinishedListener>
{
    public UUID FinishedCinematicID;

    @Override
    public void Notify(CinematicFinishedListener listener)
    {
        // The cinema system is fetched from the engine core when the event notifies, not stored on
        // the event.
        listener.CinematicFinished(VoidEngineCore.GetVoidCore().GetCinemaSystem(), FinishedCinematicID);
    }

    public interface CinematicFinishedListener
    {
        void CinematicFinished(CinemaSystem cinemaSystem, UUID cinematicID);
    }
}
