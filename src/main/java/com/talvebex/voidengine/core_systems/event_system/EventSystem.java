/*
 * Keeps an ordered list of listeners for each event class, each wrapped in a pooled EventListener,
 * and dispatches events to them. Listen and Mute find or lazily create the list through
 * ListenersOf, lock it, and add or remove a wrapper, then sort again by Order. Notify looks up the
 * list by the event's exact runtime class and calls the event's own Notify with each listener, so
 * the event type decides which listener method runs.
 */
package com.talvebex.voidengine.core_systems.event_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ChunkArray;
import com.talvebex.voidengine.collections.Pool;
import com.talvebex.voidengine.core_systems.LogSystem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Let clients publish, listen, and notify events based on their EventListener notify arguments.
 */
public final class EventSystem
{
    /**
     * Pairs a listener with its Order. compareTo sorts in ascending order, so order 1 is called
     * before order 5, and equal orders compare as 0.
     */
    public static class EventListener<L> implements Comparable<EventListener<L>>
    {
        public L Listener;
        public int Order;

        @Override
        public int compareTo(EventListener<L> o)
        {
            return (Order < o.Order)
                    ? -1
                    : (Order > o.Order) ? 1 : 0;
        }
    }

    /**
     * Maps an event Class to its listener list; every access goes through ListenersOf, which locks
     * the map.
     */
    private final HashMap<Class, ChunkArray> map = new HashMap<>(10);

    /**
     * Listen takes wrappers from this pool and Mute gives them back, so a wrapper freed by Mute
     * may later hold a different listener.
     */
    private Pool<EventListener> eventListenerPool = new Pool<>(new Pool.PoolObjectFactory<EventListener>()
    {
        @Override
        public EventListener CreateObject(Object[] args)
        {
            return new EventListener();
        }
    }, 2);

    public EventSystem()
    {
        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Event system initialized");
    }

    public <L> void Listen(Class<? extends GameEvent<L>> evtClass, L listener)
    {
        ChunkArray<EventListener<L>> listeners = ListenersOf(evtClass);

        synchronized (listeners)
        {
            // Duplicates are checked by reference, so registering the same listener object twice
            // for one event class keeps the first entry and its order.
            if (!ContainsListener(listeners, listener))
            {
                EventListener<L> eventListener = eventListenerPool.NewObject();
                eventListener.Listener = listener;
                eventListener.Order = 0;
                listeners.Append(eventListener);

                listeners.Sort();
            }
        }
    }

    public <L> void Listen(int order, Class<? extends GameEvent<L>> evtClass, L listener)
    {
        ChunkArray<EventListener<L>> listeners = ListenersOf(evtClass);
        synchronized (listeners)
        {
            if (!ContainsListener(listeners, listener))
            {
                EventListener<L> eventListener = eventListenerPool.NewObject();
                eventListener.Listener = listener;
                eventListener.Order = order;
                listeners.Append(eventListener);

                listeners.Sort();
            }
        }
    }

    public <L> void Mute(Class<? extends GameEvent<L>> evtClass, L listener)
    {
        ChunkArray<EventListener<L>> listeners = ListenersOf(evtClass);
        synchronized (listeners)
        {
            for (int i = 0; i < listeners.Size(); i++)
            {
                if (listener == listeners.Get(i).Listener)
                {
                    // The wrapper goes back to the pool before it leaves the list. Since Listen
                    // rejects duplicates, at most one entry matches.
                    eventListenerPool.Free(listeners.Get(i));
                    listeners.Remove(i);
                    listeners.Sort();
                }
            }
        }
    }

    public <L> boolean IsListening(Class<? extends GameEvent<L>> evtClass, L listener)
    {
        ChunkArray<EventListener<L>> listeners = ListenersOf(evtClass);
        for (int i = 0; i < listeners.Size(); i++)
        {
            if (listener == listeners.Get(i).Listener)
                return true;
        }

        return false;
    }


    private <L> ChunkArray<EventListener<L>> ListenersOf(Class<? extends GameEvent<L>> evtClass)
    {
        synchronized (map)
        {
            ChunkArray<EventListener<L>> existing = (ChunkArray<EventListener<L>>) map.get(evtClass);

            if (existing == null)
            {
                ChunkArray<EventListener<L>> emptyList = new ChunkArray<>(5);
                map.put(evtClass, emptyList);
                existing = emptyList;
            }

            return existing;
        }
    }

    private <L> boolean ContainsListener(ChunkArray<EventListener<L>> listeners, L listener)
    {
        int numListeners = listeners.Size();
        for (int i = 0; i < numListeners; i++)
        {
            if (listener == listeners.Get(i).Listener)
                return true;
        }

        return false;
    }

    public <L> void Notify(GameEvent<L> evt)
    {
        Class<GameEvent<L>> evtClass = (Class<GameEvent<L>>) evt.getClass();
        ChunkArray<EventListener<L>> listeners = ListenersOf(evtClass);

        if (LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Debug, "EventSystem", "Dispatching event '" + evt.getClass().getName() + "' to " + listeners.Size() + " listeners.");

        // Listeners are copied first so that callbacks may Listen or Mute while dispatch runs.
        // Each one is checked again before it is called, so a listener muted mid-dispatch is
        // skipped, and one added mid-dispatch waits for the next event.
        ArrayList<L> snapshot = new ArrayList<>(listeners.Size());
        for (int i = 0; i < listeners.Size(); i++)
            snapshot.add(listeners.Get(i).Listener);

        for (L listener : snapshot)
        {
            if (ContainsListener(listeners, listener))
                evt.Notify(listener);
        }
    }
}
