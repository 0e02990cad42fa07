/*
 * Logs each sensor it receives at info level under the PixelDisplayManager tag, giving its type
 * string and its toString.
 */
package com.android.pixeldisplayservice;

import android.hardware.Sensor;
import android.util.Log;

import java.util.function.Consumer;

public final class PixelDisplayManagerSensorLogger implements Consumer<Sensor> {
    @Override
    public final void accept(Sensor sensor) {
        Log.i("PixelDisplayManager", "getSensorList()[*]: type: " + sensor.getStringType() + ", " + sensor);
    }
}
