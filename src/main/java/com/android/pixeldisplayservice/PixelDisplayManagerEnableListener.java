/*
 * Forwards a Boolean event value to the owner's setEnable, which turns the owner on or off.
 */
package com.android.pixeldisplayservice;

import com.android.pixeldisplayservice.utils.Event;

public final class PixelDisplayManagerEnableListener implements Event.Listener {
    public PixelDisplayManager owner;

    @Override
    public final void run(Object value) {
        // Unboxing throws on a null value or on a value that is not a Boolean.
        boolean booleanValue = ((Boolean) value).booleanValue();
        this.owner.setEnable(booleanValue);
    }
}
