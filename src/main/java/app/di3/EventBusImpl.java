/*
 * Keeps listeners paired with the executor that should run them, and fans each dispatched event
 * out to all of them. Registration and lookup share one map keyed by the DefaultEvent class, whose
 * value is a ConcurrentHashMap from listener to executor. Dispatch either queues the event on
 * pendingEvents, when that queue exists, or submits one TaskRunnable per listener to that
 * listener's executor.
 */
package app.di3;

import app.handlers.DefaultEventHandler;
import app.tasks.TaskRunnable;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class EventBusImpl implements app.events.Publisher, app.events.EventBus {

    public final HashMap listeners = new HashMap();

    public ArrayDeque pendingEvents;

    public final app.core.AppExecutors.ExecutorConfig defaultExecutor;

    public EventBusImpl(app.core.AppExecutors.ExecutorConfig executorConfig)
    {
        defaultExecutor = executorConfig;
    }

    // Register a handler with the <defaultExecutor>
    @Override
    public void post(DefaultEventHandler handler)
    {
        Executor executor = defaultExecutor;
        register(executor, handler);
    }

    // Register a listener with the given executor
    @Override
    public synchronized void register(Executor executor, app.events.Listener listener)
    {
        // Calling getClass() here only checks for null: a null executor throws
        // NullPointerException before anything is stored.
        executor.getClass();
        if (!listeners.containsKey(app.core.DefaultEvent.class)) {
            listeners.put(app.core.DefaultEvent.class, new ConcurrentHashMap<>());
        }
        Map eventListeners = (Map) listeners.get(app.core.DefaultEvent.class);
        // Registering the same listener again keeps a single entry and replaces its executor.
        eventListeners.put(listener, executor);
    }

    // Listener/executor entries stored under the DefaultEvent class key
    public synchronized Set<Map.Entry<app.events.Listener<Object>, Executor>> listenersFor(app.events.Event<?> event)
    {
        event.getClass();
        Map listenerMap = (Map) listeners.get(app.core.DefaultEvent.class);
        // Returns the live entry set, not a copy, so the caller iterates it while other threads
        // may still register.
        return (listenerMap == null) ? Collections.emptySet() : listenerMap.entrySet();
    }

    public void dispatch(app.events.Event<?> event) {
        event.getClass();
        synchronized (this) {
            ArrayDeque queue = pendingEvents;
            if (queue != null) {
                queue.add(event);
                return;
            }
        }

        // This loop runs outside the lock; the concurrent map's iterator tolerates registrations
        // made in the meantime.
        for (Map.Entry<app.events.Listener<Object>, Executor> entry : listenersFor(event)) {
            Executor value = entry.getValue();

            TaskRunnable runnable = new TaskRunnable(1, entry, event);
            value.execute(runnable);
        }
    }
}
