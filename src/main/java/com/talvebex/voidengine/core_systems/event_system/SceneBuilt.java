/*
 * Announces a built Scene: the sender assigns BuiltScene and Notify hands it to a
 * SceneBuiltListener's SceneBuilt handler.
 */
package com.talvebex.voidengine.core_systems.event_system;

import com.talvebex.voidengine.gameplay.Scene;

public class SceneBuilt implements GameEvent<SceneBuilt.SceneBuiltListener>
{
    //-==============================================================
    //-=
    //-=  Events
    //-=
    //-==============================================================

    //-==============================================================
    //-=  Public Members
    //-==============================================================

    public Scene BuiltScene;

    //-******************************************************************
    //-=  GameEvent
    //-******************************************************************

    @Override
    public void Notify(SceneBuiltListener listener)
    {
        // Forwards the stored reference unchanged; the field starts as null and nothing here sets
        // it, so an unassigned event delivers null. The handler runs before Notify returns.
        listener.SceneBuilt(BuiltScene);
    }

    //-==============================================================
    //-=
    //-=  Listener
    //-=
    //-==============================================================

    public interface SceneBuiltListener
    {

        //-******************************************************************
        //-=  Handlers
        //-******************************************************************

        void SceneBuilt(Scene builtScene);
    }
}
