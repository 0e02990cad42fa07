/*
 * Wraps a listener so that it runs only when the argument differs, by Objects.equals, from the
 * last value seen, starting from the given value; for example, a start of false followed by false,
 * true, true runs it once, with true.
 */
package com.android.pixeldisplayservice.utils;

import java.util.Objects;

/**
 * 只在值发生变化时才回调的监听
 *
 */
class ChangedOnlyListener implements Event.Listener {
    final Event event;
    final Object initialValue;
    final Event.Listener listener;
    Object mValue;

    ChangedOnlyListener(Event event, Object value, Event.Listener listener) {
        this.event = event;
        this.mValue = this.initialValue = value;
        this.listener = listener;
    }

    @Override
    public void run(Object arg) {
        if (Objects.equals(mValue, arg)) {
            return;
        }
        mValue = arg;
        listener.run(arg);
    }
}
