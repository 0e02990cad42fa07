/*
 * Tracks typed properties in the display-manager namespace of DeviceConfig and tells per-property
 * listeners when their parsed values change. Registering a boolean, float or int listener with a
 * default creates a PropertyEventInfo for the id in that type's map. It also wraps the listener so
 * it gets the default in place of an absent value, and only distinct values. After startObserve,
 * each namespace change runs onPropertiesChanged on the handler, which rereads every registered id
 * and fires each entry whose parsed Optional differs from its last one.
 */
package com.android.pixeldisplayservice.observers;

import android.content.Context;
import android.os.Handler;
import android.provider.DeviceConfig;
import android.util.Log;

import com.android.pixeldisplayservice.utils.Event;
import com.android.pixeldisplayservice.utils.ListenerId;

import java.io.PrintWriter;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Observes device config changes.
 */
public final class DeviceConfigObserver implements
        DeviceConfig.OnPropertiesChangedListener, Executor {

    private static final String TAG = "PixelDisplayManager";

    private final Handler mHandler;
    private final Context mContext;
    // Concurrent maps, so a listener may add a property while a change is being delivered.
    private final Map<String, PropertyEventInfo> mBooleanPropertyChanged =
            new ConcurrentHashMap<String, PropertyEventInfo>();
    private final Map<String, PropertyEventInfo> mFloatPropertyChanged =
            new ConcurrentHashMap<String, PropertyEventInfo>();
    private final Map<String, PropertyEventInfo> mIntPropertyChanged =
            new ConcurrentHashMap<String, PropertyEventInfo>();

    public DeviceConfigObserver(Context context, Handler handler) {
        mHandler = handler;
        mContext = context;
    }

    public void startObserve() {
        // Passing this object as both executor and listener makes DeviceConfig hand each change
        // callback to execute, which posts it on mHandler, so the callback runs on the handler's
        // thread.
        DeviceConfig.addOnPropertiesChangedListener(DeviceConfig.NAMESPACE_DISPLAY_MANAGER, this,
                this);
    }

    /**
     * A null observer yields an empty Optional, so a caller with no observer falls back to its own
     * default; otherwise the property is read right now.
     */
    public static Optional<Boolean> getBoolean(DeviceConfigObserver deviceConfig, String id) {
        if (deviceConfig == null) {
            return Optional.ofNullable(null);
        }
        return deviceConfig.getBoolean(id);
    }

    public static Optional<Float> getFloat(DeviceConfigObserver deviceConfig, String id) {
        if (deviceConfig == null) {
            return Optional.ofNullable(null);
        }
        return deviceConfig.getFloat(id);
    }

    public static Optional<Integer> getInt(DeviceConfigObserver deviceConfig, String id) {
        if (deviceConfig == null) {
            return Optional.ofNullable(null);
        }
        return deviceConfig.getInt(id);
    }

    private String getProperty(String id) {
        return DeviceConfig.getProperty(DeviceConfig.NAMESPACE_DISPLAY_MANAGER, id);
    }

    private Optional<Boolean> getBoolean(String id) {
        String value = getProperty(id);
        // Boolean.parseBoolean never throws: only a case-insensitive "true" gives true, any other
        // set value gives false, and an unset property gives empty.
        return Optional.ofNullable(value == null ? null : Boolean.parseBoolean(value));
    }

    private Optional<Float> getFloat(String id) {
        String value = getProperty(id);
        // A set value that is not a valid float (or, below, int) throws NumberFormatException to
        // the caller.
        return Optional.ofNullable(value == null ? null : Float.parseFloat(value));
    }

    private Optional<Integer> getInt(String id) {
        String value = getProperty(id);
        return Optional.ofNullable(value == null ? null : Integer.parseInt(value));
    }

    public void dump(PrintWriter pw) {
        pw.println("  DeviceConfigObserver:");
    }

    static class PropertyEventInfo {
        public final Event mEvent = new Event();
        private Optional mValue;
        private boolean mHasValue = false;

        boolean update(Optional newValue) {
            // The first call always fires, even with an empty Optional, because mHasValue is still
            // false. Later calls fire only when the Optional's contents differ, so two change
            // callbacks carrying the same value notify once.
            if (!mHasValue || !Objects.equals(newValue, mValue)) {
                mValue = newValue;
                mHasValue = true;
                mEvent.trigger(mValue);
                return true;
            }
            return false;
        }
    }

    /**
     * The wrapped listener gets the plain value, with empty replaced by defVal, and only when it
     * differs from the last delivered value, which starts at defVal. Example with defVal false: a
     * first update that is empty gives false, equal to the start, so there is no call. Then "true"
     * calls with true. Then removing the property turns empty into false, and the listener is
     * called with false.
     */
    private static Event.Listener makeDefaultValueListener(Event.Listener listener,
            final Object defVal) {
        return new Event.Listener<Optional>() {
            Object mValue = defVal;

            public void run(Optional value) {
                if (!Objects.equals(mValue, value.orElse(defVal))) {
                    mValue = value.orElse(defVal);
                    listener.run(mValue);
                }
            }
        };
    }

    private ListenerId addPropertyListener(String id, Object defVal, Map map,
            Event.Listener listener) {
        // putIfAbsent followed by get makes callers on different threads share one entry per id.
        // The new listener gets nothing until the next onPropertiesChanged.
        map.putIfAbsent(id, new PropertyEventInfo());
        PropertyEventInfo info = (PropertyEventInfo) map.get(id);
        return info.mEvent.addListener(makeDefaultValueListener(listener, defVal));
    }

    public ListenerId addBooleanPropertyListener(String id, boolean defVal,
            Event.Listener<Boolean> listener) {
        return addPropertyListener(id, defVal, mBooleanPropertyChanged, listener);
    }

    public ListenerId addFloatPropertyListener(String id, float defVal, Event.Listener listener) {
        return addPropertyListener(id, defVal, mFloatPropertyChanged, listener);
    }

    public ListenerId addIntPropertyListener(String id, int defVal, Event.Listener listener) {
        return addPropertyListener(id, defVal, mIntPropertyChanged, listener);
    }

    private void removePropertyListener(String id, Map map, ListenerId listId) {
        // An unknown id gets an empty entry here, so removal never hits null; that entry is then
        // polled on later changes.
        map.putIfAbsent(id, new PropertyEventInfo());
        PropertyEventInfo info = (PropertyEventInfo) map.get(id);
        info.mEvent.removeListener(listId);
    }

    public void removeBooleanPropertyListener(String id, ListenerId listId) {
        removePropertyListener(id, mBooleanPropertyChanged, listId);
    }

    public void removeFloatPropertyListener(String id, ListenerId listId) {
        removePropertyListener(id, mFloatPropertyChanged, listId);
    }

    @Override
    public void onPropertiesChanged(DeviceConfig.Properties properties) {
        // The properties argument is not read: every registered id of each type is reread, so a
        // change to any property in the namespace rechecks them all. The log line reads the
        // property a second time.
        for (Map.Entry<String, PropertyEventInfo> entry : mBooleanPropertyChanged.entrySet()) {
            if (entry.getValue().update(getBoolean(entry.getKey()))) {
                Log.d(TAG, "DeviceConfigObserver: Boolean " + entry.getKey() + " changed to "
                        + getBoolean(entry.getKey()));
            }
        }
        for (Map.Entry<String, PropertyEventInfo> entry : mFloatPropertyChanged.entrySet()) {
            if (entry.getValue().update(getFloat(entry.getKey()))) {
                Log.d(TAG, "DeviceConfigObserver: Float " + entry.getKey() + " changed to "
                        + getFloat(entry.getKey()));
            }
        }
        for (Map.Entry<String, PropertyEventInfo> entry : mIntPropertyChanged.entrySet()) {
            if (entry.getValue().update(getInt(entry.getKey()))) {
                Log.d(TAG, "DeviceConfigObserver: Int " + entry.getKey() + " changed to "
                        + getInt(entry.getKey()));
            }
        }
    }

    @Override
    public void execute(Runnable command) {
        // With a null handler the command is dropped, so no change callbacks run.
        if (mHandler != null) {
            mHandler.post(command);
        }
    }
}
