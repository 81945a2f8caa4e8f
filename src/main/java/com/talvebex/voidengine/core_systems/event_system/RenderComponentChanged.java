/*
 * Tells listeners that an entity's render component changed: the sender stores the entity in the
 * public Entity field and Notify forwards it to a listener's RenderComponentChanged handler.
 */
package com.talvebex.voidengine.core_systems.event_system;

import com.talvebex.voidengine.entities.Entity;

public class RenderComponentChanged implements GameEvent<RenderComponentChanged.RenderComponentChangedListener>
{
    //-==============================================================
    //-=
    //-=  Events
    //-=
    //-==============================================================

    //-==============================================================
    //-=  Public Members
    //-==============================================================

    public Entity Entity;

    //-******************************************************************
    //-=  GameEvent
    //-******************************************************************

    @Override
    public void Notify(RenderComponentChangedListener listener)
    {
        // One event object can be passed to several listeners in turn; each receives the Entity
        // field as it is at that call, so changing it between calls changes what later listeners
        // see.
        listener.RenderComponentChanged(Entity);
    }

    //-==============================================================
    //-=
    //-=  Listener
    //-=
    //-==============================================================

    public interface RenderComponentChangedListener
    {

        //-******************************************************************
        //-=  Handlers
        //-******************************************************************

        void RenderComponentChanged (Entity Entity);
    }
}
