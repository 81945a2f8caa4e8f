/*
 * Reports that a scripted sequence has ended, identified by the UUID in the public
 * ScriptedSequenceID field, which Notify passes to a listener's ScriptedSequenceFinished handler.
 */
package com.talvebex.voidengine.core_systems.event_system;

import java.util.UUID;

public class ScriptedSequenceFinished implements GameEvent<ScriptedSequenceFinished.ScriptedSequenceFinishedListener>
{
    //-==============================================================
    //-=
    //-=  Events
    //-=
    //-==============================================================

    //-==============================================================
    //-=  Public Members
    //-==============================================================

    public UUID ScriptedSequenceID;

    //-******************************************************************
    //-=  GameEvent
    //-******************************************************************

    @Override
    public void Notify(ScriptedSequenceFinishedListener listener)
    {
        // Passes the id straight through, so an unset field reaches the handler as null; the
        // handler runs to completion inside this call, before the sender's dispatch moves on.
        listener.ScriptedSequenceFinished(ScriptedSequenceID);
    }

    //-==============================================================
    //-=
    //-=  Listener
    //-=
    //-==============================================================

    public interface ScriptedSequenceFinishedListener
    {

        //-******************************************************************
        //-=  Handlers
        //-******************************************************************

        void ScriptedSequenceFinished(UUID scriptedSequenceID);
    }
}
