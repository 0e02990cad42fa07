package com.android.pixeldisplayservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.android.pixeldisplayservice.managers.DisplayFixture;
import com.google.hardware.pixel.display.IDisplay;
import com.google.hardware.pixel.display.StandInDisplay;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The host's part of running the service under Robolectric: the display HAL stand-in registered
 * with the service manager, a light sensor, a userdebug build, and the service that the boot
 * broadcast asks for created and started.
 */
final class ServiceHost {
    static final String HAL_NAME = "com.google.hardware.pixel.display.IDisplay/default";

    final Application app = RuntimeEnvironment.getApplication();
    final StandInDisplay hal = new StandInDisplay();
    final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    DisplayService service;

    ServiceHost() {
        // Read once when the service's classes load, so it is set before they are used.
        ShadowBuild.setType("userdebug");
        ShadowServiceManager.addBinderService(HAL_NAME, IDisplay.class, hal);
        ShadowServiceManager.setServiceDeclaredOrNot(HAL_NAME, true);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(light);
        shadowOf(app).grantPermissions("android.permission.DEVICE_POWER");
        DisplayFixture.brightness(0.5f);
    }

    /** Sends LOCKED_BOOT_COMPLETED and starts the service that the boot receiver asks for. */
    DisplayService boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(DisplayService.class, started)
                .create().startCommand(0, 1).get();
        idle();
        return service;
    }

    /** Runs what the main thread and the manager's thread have queued. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(service.mPixelDisplayManager.mHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    String dump() {
        StringWriter out = new StringWriter();
        service.dump(null, new PrintWriter(out), new String[0]);
        return out.toString();
    }
}
