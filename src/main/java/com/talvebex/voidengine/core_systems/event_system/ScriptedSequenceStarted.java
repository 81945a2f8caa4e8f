/*
 * Reports that a scripted sequence has begun: the sender fills ScriptedSequenceID with the
 * sequence's UUID and Notify gives it to a listener's ScriptedSequenceStarted handler.
 */
package com.talvebex.voidengine.core_systems.event_system;

import java.util.UUID;

public class ScriptedSequenceStarted implements GameEvent<ScriptedSequenceStarted.ScriptedSequenceStartedListener>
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
    public void Notify(ScriptedSequenceStartedListener listener)
    {
        // Delivers the same UUID object that was stored, without any check; if the field was never
        // set the handler receives null, and it returns before Notify does.
        listener.ScriptedSequenceStarted(ScriptedSequenceID);
    }

    //-==============================================================
    //-=
    //-=  Listener
    //-=
    //-==============================================================

    public interface ScriptedSequenceStartedListener
    {

        //-******************************************************************
        //-=  Handlers
        //-******************************************************************

        void ScriptedSequenceStarted(UUID scriptedSequenceID);
    }
}
