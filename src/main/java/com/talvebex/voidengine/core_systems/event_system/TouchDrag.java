/*
 * Wraps one touch-drag input as an event: the metadata set through the constructor or the public
 * field is passed by Notify to a TouchDragListener's TouchDrag handler.
 */
package com.talvebex.voidengine.core_systems.event_system;

import com.talvebex.voidengine.core_modules.android_inputmodule.TouchEventMetadata;

public class TouchDrag implements GameEvent<TouchDrag.TouchDragListener>
{
    //-==============================================================
    //-=
    //-=  Event Handler
    //-=
    //-==============================================================

    //-==============================================================
    //-=  Public Members
    //-==============================================================

    public TouchEventMetadata TouchEventMetadata;

    //-******************************************************************
    //-=  GameEvent
    //-******************************************************************

    @Override
    public void Notify(TouchDragListener listener)
    {
        // Hands over the field's current value; with the no-argument constructor and no later
        // assignment the handler receives null.
        listener.TouchDrag(TouchEventMetadata);
    }

    //-==============================================================
    //-=
    //-=  Listener
    //-=
    //-==============================================================

    public interface TouchDragListener
    {
        //-******************************************************************
        //-=  Handlers
        //-******************************************************************

        void TouchDrag(TouchEventMetadata eventData);
    }

    //-******************************************************************
    //-=  Createors
    //-******************************************************************

    public TouchDrag(){}

    public TouchDrag(TouchEventMetadata touchEventMetadata)
    {
        // Keeps the caller's metadata object itself rather than a copy, so later changes to that
        // object show up in what listeners read.
        TouchEventMetadata = touchEventMetadata;
    }
}
