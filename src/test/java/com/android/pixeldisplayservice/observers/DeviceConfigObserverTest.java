/*
 * Checks that DeviceConfigObserver still reaches every listener when listeners register new ones
 * during delivery.
 */
package com.android.pixeldisplayservice.observers;

import static org.junit.Assert.assertEquals;

import android.provider.DeviceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigObserverTest {
    @Test
    public void listenersMayAddPropertiesWhileAChangeIsDelivered() {
        DeviceConfigObserver observer =
                new DeviceConfigObserver(RuntimeEnvironment.getApplication(), null);
        List<String> told = new ArrayList<>();
        for (String key : new String[] {"a", "b", "c"}) {
            observer.addBooleanPropertyListener(key, true, enabled -> {
                told.add(key);
                // Registering during delivery changes the observer's listener set while it is
                // being walked.
                observer.addBooleanPropertyListener(key + "_added", true, v -> { });
            });
            // Each key is set to false against a default of true, so its listener has a change to
            // report.
            DeviceConfig.setProperty(DeviceConfig.NAMESPACE_DISPLAY_MANAGER, key, "false", false);
        }
        // A null batch still makes the observer check every listener.
        observer.onPropertiesChanged(null);
        // All three original listeners ran; the listeners added during delivery record nothing, so
        // they cannot affect the count.
        assertEquals(3, told.size());
    }
}
