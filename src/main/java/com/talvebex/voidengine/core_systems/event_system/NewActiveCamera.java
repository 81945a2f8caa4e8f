/*
 * Carries a newly active Camera to listeners: a sender sets the public NewActiveCamera field, then
 * Notify passes that reference to one listener's NewActiveCamera handler per call.
 */
package com.talvebex.voidengine.core_systems.event_system;

import com.talvebex.voidengine.core_systems.Camera;

public class NewActiveCamera implements GameEvent<NewActiveCamera.NewActiveCameraListener>
{
    //-==============================================================
    //-=
    //-=  Events
    //-=
    //-==============================================================

    //-==============================================================
    //-=  Public Members
    //-==============================================================

    public Camera NewActiveCamera;

    //-******************************************************************
    //-=  GameEvent
    //-******************************************************************

    @Override
    public void Notify(NewActiveCameraListener listener)
    {
        // Reads the field at call time, so whatever the sender last stored, including null, is
        // what the listener receives; nothing here checks or copies the camera.
        listener.NewActiveCamera(NewActiveCamera);
    }

    //-==============================================================
    //-=
    //-=  Listener
    //-=
    //-==============================================================

    public interface NewActiveCameraListener
    {

        //-******************************************************************
        //-=  Handlers
        //-******************************************************************

        void NewActiveCamera(Camera newActiveCamera);
    }
}
