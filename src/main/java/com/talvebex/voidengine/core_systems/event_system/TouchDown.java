/*
 * Wraps one touch-down input as an event: the TouchEventMetadata, given to the constructor or
 * assigned through the public field, is handed by Notify to a TouchDownListener's TouchDown
 * handler.
 */
package com.talvebex.voidengine.core_systems.event_system;

import com.talvebex.voidengine.core_modules.android_inputmodule.TouchEventMetadata;

public class TouchDown implements GameEvent<TouchDown.TouchDownListener>
{
    //-==============================================================
    //-=
    //-=  Event Handler
    //-=
    //-==============================================================

    //-==============================================================
    //-=  Public Members
    //-==============================================================

    public TouchEventMetadata TouchEventMetadata = null;

    //-==============================================================
    //-=  GameEvent
    //-==============================================================

    @Override
    public void Notify(TouchDownListener listener)
    {
        // Passes the stored metadata; an event built with the no-argument constructor delivers
        // null unless the field is assigned first.
        listener.TouchDown(TouchEventMetadata);
    }

    //-==============================================================
    //-=
    //-=  Listener
    //-=
    //-==============================================================

    public interface TouchDownListener
    {

        //-******************************************************************
        //-=  Handlers
        //-******************************************************************

        void TouchDown(TouchEventMetadata eventData);
    }

    //-******************************************************************
    //-=  Createors
    //-******************************************************************

    public TouchDown(){}

    /**
     * Stores the given metadata reference as is, with no copy or null check, so the caller's
     * object is exactly what listeners receive.
     */
    public TouchDown(TouchEventMetadata touchEventMetadata)
    {
        TouchEventMetadata = touchEventMetadata;
    }
}
