/*
 * Keeps the last Optional seen for one property and fires mEvent only when it differs.
 */
package com.android.pixeldisplayservice.observers;

import com.android.pixeldisplayservice.utils.Event;

import java.util.Objects;
import java.util.Optional;

public final class DeviceConfigObserver$PropertyEventInfo {
    public Event mEvent;
    public Optional mValue;
    public boolean mHasValue;

    public final boolean update(Optional optional) {
        // mHasValue makes the first update always fire, even with an empty Optional; the result
        // tells whether it fired.
        if (this.mHasValue && Objects.equals(optional, this.mValue)) {
            return false;
        }
        this.mValue = optional;
        this.mHasValue = true;
        this.mEvent.trigger(this.mValue);
        return true;
    }
}
