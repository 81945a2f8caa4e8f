/*
 * Carries a shell command invocation to listeners: the constructor fixes a command index and a map
 * of argument names to values, and Notify passes both to a VoidShellCmdInvokedListener. Both
 * fields are final, so an instance always delivers the same two references.
 */
package com.talvebex.voidengine.core_systems.event_system;

import java.util.HashMap;

public final class VoidShellCmdInvoked implements GameEvent<VoidShellCmdInvoked.VoidShellCmdInvokedListener>
{
    //-==============================================================
    //-=
    //-=  Events
    //-=
    //-==============================================================

    //-==============================================================
    //-=  Private Members
    //-==============================================================

    private final HashMap<String, String> argsList;
    private final int commandIndex;

    //-******************************************************************
    //-=  GameEvent
    //-******************************************************************

    @Override
    public void Notify(VoidShellCmdInvokedListener listener)
    {
        // The map goes out as the same object the constructor received, so a listener that edits
        // it changes what later listeners of this event see.
        listener.VoidShellCmdInvoked(commandIndex, argsList);
    }

    //-==============================================================
    //-=
    //-=  Listener
    //-=
    //-==============================================================

    public interface VoidShellCmdInvokedListener
    {

        //-******************************************************************
        //-=  Handlers
        //-******************************************************************

        void VoidShellCmdInvoked(int commandIndex, HashMap<String, String> argsList);
    }

    //-******************************************************************
    //-=  Createors
    //-******************************************************************

    public VoidShellCmdInvoked(int commandId, HashMap<String, String> argsList)
    {
        commandIndex =commandId;
        // Keeps the caller's map reference rather than a copy; a null map is accepted and passed
        // on as null.
        this.argsList = argsList;
    }
}
