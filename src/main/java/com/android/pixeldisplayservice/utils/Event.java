/*
 * Delivers a value to listeners kept in a concurrent map keyed by ListenerId. addListener returns
 * the id that removeListener later needs, and trigger calls every listener present at that moment
 * on the caller's thread, in no defined order.
 */
package com.android.pixeldisplayservice.utils;

import java.lang.invoke.VarHandle;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class Event {

    public final Map<ListenerId, Listener> listeners = new ConcurrentHashMap<>();

    /**
     * Listens only if changes.
     */
    public final <T> ListenerId addListener(Listener<T> listener, Object value) {
        // Wraps the listener so it fires only when the data differs from the last value seen,
        // starting from value; seeded with 1, triggers of 1, 1, 2 call it once, with 2.
        return addListener(new Listener() {
            Object mValue = value;

            public final void run(Object data) {
                if (!Objects.equals(mValue, data)) {
                    mValue = data;
                    listener.run((T) data);
                }
            }
        });
    }

    public final <T> ListenerId addListener(Listener<T> listener) {
        ListenerId id = new ListenerId();
        id.mId = ListenerId.mIdSerial++;
        VarHandle.storeStoreFence();
        listeners.put(id, listener);
        return id;
    }

    public final void removeListener(ListenerId id) {
        listeners.remove(id);
    }

    public final void trigger(Object object) {
        for (Listener listener: listeners.values()) {
            listener.run(object);
        }
    }

    /** Receives each value that the event is triggered with. */
    public interface Listener<T> {
        void run(T value);
    }
}
