/*
 * Wraps one touch-release input as an event: metadata stored by the constructor or written to the
 * public field is delivered by Notify to a TouchReleaseListener's TouchRelease handler.
 */
package com.talvebex.voidengine.core_systems.event_system;

import com.talvebex.voidengine.core_modules.android_inputmodule.TouchEventMetadata;

public class TouchRelease implements GameEvent<TouchRelease.TouchReleaseListener>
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
    public void Notify(TouchReleaseListener listener)
    {
        // Sends the stored metadata reference; nothing sets the field in the no-argument
        // constructor, so in that case listeners get null unless a sender fills it first.
        listener.TouchRelease(TouchEventMetadata);
    }

    //-==============================================================
    //-=
    //-=  Listener
    //-=
    //-==============================================================

    public interface TouchReleaseListener
    {
        //-******************************************************************
        //-=  Handlers
        //-******************************************************************

        void TouchRelease(TouchEventMetadata eventData);
    }

    //-******************************************************************
    //-=  Createors
    //-******************************************************************

    public TouchRelease(){}

    public TouchRelease(TouchEventMetadata touchEventMetadata)
    {
        // Stores the reference without copying or validating it, so a null argument produces an
        // event that delivers null.
        TouchEventMetadata = touchEventMetadata;
    }

}
