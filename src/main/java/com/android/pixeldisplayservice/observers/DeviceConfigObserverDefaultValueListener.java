/*
 * Wraps a listener so it hears only real changes of a property value, with an empty Optional
 * standing for defaultValue.
 */
package com.android.pixeldisplayservice.observers;

import com.android.pixeldisplayservice.utils.Event;

import java.util.Objects;
import java.util.Optional;

public final class DeviceConfigObserverDefaultValueListener implements Event.Listener {
    public Event.Listener listener;
    public Object mValue;
    public Object defaultValue;

    @Override
    public final void run(Object object) {
        Optional optional = (Optional) object;
        // With defaultValue 100 and mValue 100, an empty Optional compares equal and is dropped.
        if (Objects.equals(this.mValue, optional.orElse(this.defaultValue))) {
            return;
        }
        this.mValue = optional.orElse(this.defaultValue);
        this.listener.run(this.mValue);
    }
}
