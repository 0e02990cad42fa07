/*
 * Runs the display service's lifecycle on a private handler thread and rebuilds its per-display
 * objects whenever they must be enabled again. onStart creates a DeviceConfigObserver and
 * registers its listeners, then posts setEnable(true) if the enable flag is not false. Enabling
 * reads three resource arrays: ambient sensor names, display unique ids and HAL instance names,
 * each with a one-entry fallback. It then builds the shared observers and one SinglePixelDisplay
 * per display id, plus a ComfortViewManager when supported, and starts them in that order.
 * Disabling stops them in reverse. User switches and reset post a disable followed by an enable,
 * so the rebuilt objects get the current user id.
 */
package com.android.pixeldisplayservice;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.HardwareBuffer;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.util.Log;
import android.view.Display;

import com.android.pixeldisplayservice.features.comfortview.manager.ComfortViewManager;
import com.android.pixeldisplayservice.features.comfortview.manager.ComfortViewManagerProvider;
import com.android.pixeldisplayservice.managers.SinglePixelDisplay;
import com.android.pixeldisplayservice.observers.DeviceConfigObserver;
import com.android.pixeldisplayservice.observers.GlobalDisplayObserver;
import com.android.pixeldisplayservice.observers.SettingsObserver;
import com.android.pixeldisplayservice.observers.SkinThermObserver;
import com.google.android.pixel.display.settingslib.comfortview.ComfortViewExtensionsKt;
import com.google.hardware.pixel.display.IDisplay;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * This class representing the main flow of Pixel Display manager.
 */
public class PixelDisplayManager {
    private static final String TAG = "PixelDisplayManager";

    /**
     * getHalService joins this interface name with "/" and an instance name to form the declared
     * service name, e.g. instance "default" gives
     * "com.google.hardware.pixel.display.IDisplay/default".
     */
    private static final String SERVICE_INTERFACE = "com.google.hardware.pixel.display.IDisplay";

    /**
     * Device config flag read by getEnabled; its listener calls setEnable with each new value.
     */
    private static final String PROPERTY_ENABLED = "pixel_display_manager_enabled";
    private static final String PROPERTY_ZONALATTENUATION_COMPENSATION_INTERVAL =
            "za_compensation_interval_increase";
    private static final String PROPERTY_ZONALATTENUATION_COMPENSATION_DESCEND_INTERVAL =
            "za_compensation_interval_descend";
    /**
     * Defaults for the two interval properties; the listeners registered in onStart only log new
     * values.
     */
    private static final int ZONALATTENUATION_COMPENSATION_DEFAULT_INTERVAL = 800;
    private static final int ZONALATTENUATION_COMPENSATION_DEFAULT_DESCEND_INTERVAL = 400;

    /**
     * True only on userdebug and eng builds; gates debug logging and all dump output.
     */
    public static final boolean DEBUG;

    /**
     * Holds one entry per configured display id in config order; _disable drains it from the tail,
     * so displays stop in reverse start order.
     */
    final ArrayDeque<SinglePixelDisplay> mSinglePixelDisplays = new ArrayDeque<>();

    final Context mContext;
    private final HandlerThread mThread;
    /**
     * Work posted by onStart, onSwitchUser and reset runs on mThread's looper; observers and
     * displays receive the same handler.
     */
    final Handler mHandler;

    private ComfortViewManager mComfortViewManager = null;

    /**
     * Set by onStart and never cleared, so repeated onStart calls return early.
     */
    boolean mStarted = false;

    /**
     * Handed to SettingsObserver and ComfortViewManager at enable time, so a new value takes
     * effect only after a disable/enable cycle.
     */
    int mCurrentUserId = UserHandle.USER_CURRENT;

    private DeviceConfigObserver mDeviceConfigObserver;
    private SettingsObserver mSettingsObserver;
    private GlobalDisplayObserver mGlobalDisplayObserver;
    private SkinThermObserver mSkinThermObserver;

    /**
     * Static and filled from resources in onStart, so it is unset until the first start.
     */
    public static float mLbeLuxSwitchThresholdDefault;

    public static native int readCompensationImage(HardwareBuffer buffer, String imgName);

    static {
        DEBUG = "userdebug".equals(Build.TYPE) || "eng".equals(Build.TYPE);

        System.loadLibrary("pixeldisplaymanager_jni");
        System.loadLibrary("pixeldisplaymanager_jni");

    }

    /**
     * The handler thread starts here, so mHandler can accept posts before onStart.
     */
    public PixelDisplayManager(Context context) {
        mContext = context;

        mThread = new HandlerThread("PixelDisplayManager");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    /**
     * An empty result, such as an unset property, counts as enabled.
     */
    boolean getEnabled() {
        return DeviceConfigObserver
                .getBoolean(mDeviceConfigObserver, PROPERTY_ENABLED)
                .orElse(true);
    }

    public void onStart(boolean isBootCompleted, int userId) {
        if (mStarted) return;

        if (DEBUG) {
            Log.d(TAG, "onStart, from boot: " + isBootCompleted + " user: " + userId);
        }

        mStarted = true;
        mCurrentUserId = userId;

        Resources res = mContext.getResources();
        // Loaded before any display is enabled, so the enable path can read the configured
        // default.
        mLbeLuxSwitchThresholdDefault = res.getFloat(
                R.dimen.config_lbe_lux_switch_threshold);

        mDeviceConfigObserver = new DeviceConfigObserver(mContext, mHandler);

        mDeviceConfigObserver.addBooleanPropertyListener(
                PROPERTY_ENABLED,
                true,
                this::setEnable);

        mDeviceConfigObserver.addIntPropertyListener(
                PROPERTY_ZONALATTENUATION_COMPENSATION_INTERVAL,
                ZONALATTENUATION_COMPENSATION_DEFAULT_INTERVAL,
                (value) -> Log.i(TAG, "Set ZonalAttenuationCompensationManager"
                        + " interval time to " + value));
        mDeviceConfigObserver.addIntPropertyListener(
                PROPERTY_ZONALATTENUATION_COMPENSATION_DESCEND_INTERVAL,
                ZONALATTENUATION_COMPENSATION_DEFAULT_DESCEND_INTERVAL,
                (value) -> Log.i(TAG, "Set ZonalAttenuationCompensationManager"
                        + " descend interval time to " + value));

        // Posted rather than called so enabling runs on the handler thread; it can block waiting
        // for HAL services and retrying display lookups.
        if (getEnabled()) {
            mHandler.post(() -> setEnable(/* enable */ true));
        }

        // Observation starts only after the listeners are registered and the initial state is
        // read.
        mDeviceConfigObserver.startObserve();
    }

    /**
     * The restart happens only when the manager has started and is enabled; otherwise only the
     * stored user id changes.
     */
    public void onSwitchUser(int userId) {
        mHandler.post(() -> {
            if (DEBUG) {
                Log.d(TAG, "on switch to user " + userId);
            }

            mCurrentUserId = userId;
            if (getEnabled() && mStarted) {
                setEnable(/* enable */ false);
                setEnable(/* enable */ true);
            }
        });
    }

    /**
     * Prints nothing on non-debug builds; the null checks are needed because observers exist only
     * while enabled.
     */
    public void dump(FileDescriptor fd, final PrintWriter pw, String[] args) {
        if (DEBUG) {
            pw.println("PixelDisplayManager:");
            pw.println("  mCurrentUserId: " + mCurrentUserId);
            pw.println("  Enabled: " + getEnabled());

            if (mDeviceConfigObserver != null) {
                mDeviceConfigObserver.dump(pw);
            }
            if (mSettingsObserver != null) {
                mSettingsObserver.dump(pw);
            }
            if (mGlobalDisplayObserver != null) {
                mGlobalDisplayObserver.dump(pw);
            }
            if (mSkinThermObserver != null) {
                mSkinThermObserver.dump(pw);
            }
            for (SinglePixelDisplay s : mSinglePixelDisplays) {
                s.dump(pw);
            }

            if (mComfortViewManager != null) mComfortViewManager.dump(pw);
        }
    }

    /**
     * A non-empty resource array wins; otherwise the result is one entry holding the default light
     * sensor's name, or null if the device has none.
     */
    private static final String[] getLightSensorStringArray(Context context, Resources res) {
        String array[] = res.getStringArray(
                R.array.config_AmbientSensorArray);
        if (array.length > 0) {
            return array;
        }

        Sensor defaultLightSensor = context
                .getSystemService(SensorManager.class)
                .getDefaultSensor(Sensor.TYPE_LIGHT);
        return new String[] {
                defaultLightSensor == null ? null : defaultLightSensor.getName(),
        };
    }

    /**
     * Falls back to the default display's unique id when no ids are configured.
     */
    private static final String[] getDisplayIdStringArray(Context context, Resources res) {
        String array[] = res.getStringArray(R.array.config_DisplayIdArray);
        if (array.length > 0) return array;

        return new String[] {
            context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY)
                .getUniqueId(),
        };
    }

    /**
     * Falls back to a single "default" HAL instance.
     */
    private static final String[] getHalServiceStringArray(Resources res) {
        String array[] = res.getStringArray(R.array.config_HalServiceArray);
        if (array.length > 0) return array;

        return new String[] {
            "default",
        };
    }

    /**
     * Returns the first light sensor whose name equals sensorName exactly, logging each one
     * checked. On no match it logs every sensor and returns the default light sensor, which may be
     * null. A null name from the fallback array matches nothing, so it also ends at the default.
     */
    private static final Sensor getLightSensor(Context context, String sensorName) {
        // Find the desired light sensor configured for this display or zone (if available)
        List<Sensor> sensorArray = context.getSystemService(SensorManager.class)
                .getSensorList(Sensor.TYPE_LIGHT);
        Iterator<Sensor> iter = sensorArray.iterator();
        while (iter.hasNext()) {
          Sensor s = iter.next();
          Log.i(TAG, "getLightSensor(): getStringType(): "
                        + s.getStringType() + ", getName(): " + s.getName());
            if (Objects.equals(sensorName, s.getName())) {
                return s;
            }
        }

        /* dump all sensors */
        context.getSystemService(SensorManager.class)
            .getSensorList(Sensor.TYPE_ALL).stream().forEach(
                    s -> Log.i(TAG, "getSensorList()[*]: type: "
                        + s.getStringType() + ", " + s));

        // if not found, the default light sensor is used
        Sensor defaultLightSensor = context
                .getSystemService(SensorManager.class)
                .getDefaultSensor(Sensor.TYPE_LIGHT);
        Log.i(TAG, "getLightSensor(): default: " + defaultLightSensor);
        return defaultLightSensor;
    }

    /**
     * Resolves each name with getLightSensor, keeping order; empty input gives an empty array.
     */
    private static final Sensor[] getLightSensorArray(
            Context context, String[] sensorArray) {
        if (sensorArray.length == 0) return new Sensor[0];

        Sensor sensorArrayDeque[] = new Sensor[sensorArray.length];
        for (int i = 0; i < sensorArray.length; ++i) {
            sensorArrayDeque[i] = getLightSensor(context, sensorArray[i]);
        }
        return sensorArrayDeque;
    }

    /**
     * Searches all displays, including disabled ones, for a matching unique id and returns null if
     * no attempt finds it.
     */
    private static final Display getDisplay(Context context, String displayID) {
        Log.i(TAG, "getDisplay(): uniqueId(%d)=%s".formatted(
                    displayID.length(), displayID));

        // Three attempts (i = 0, 1, 2) with a 1-second sleep before the second and third, so a
        // miss blocks the calling thread for about 2 seconds.
        for (int i = 0; i <= 2; ++i) {
            if (i > 0) SystemClock.sleep(1000);

            Display displays[] = context.getSystemService(DisplayManager.class)
                .getDisplays("android.hardware.display.category.ALL_INCLUDING_DISABLED");
            Log.i(TAG, "getDisplay(): attempt %d: displays(%d)=%s".formatted(
                        i, displays.length,
                        String.join(", ", Arrays.stream(displays).map(
                                d -> "DisplayInfo{\"%s\", displayId %d, uniqueId %s}"
                                .formatted(
                                    d.getName(), d.getDisplayId(), d.getUniqueId()
                                )).toList())));
            for (Display d : displays) {
                if (displayID.equals(d.getUniqueId())) return d;
            }
        }

        return null;
    }

    /**
     * waitForDeclaredService blocks until the declared service is available, and a null binder
     * makes this return null. The death recipient only logs; no reconnection happens here.
     */
    private static final IDisplay getHalService(final String serviceID) {
        final String identifier = SERVICE_INTERFACE + "/" + serviceID;

        // wait for the service
        final IBinder binder = ServiceManager.waitForDeclaredService(identifier);
        if (binder == null) {
            return null;
        }

        // register death recipient
        final IDisplay display = IDisplay.Stub.asInterface(binder);
        try {
            binder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    Log.d(TAG, "binderDied calling~!");
                }
            }, 0);
        } catch (RemoteException e) {
            Log.e(TAG, "Unable to register DeathRecipient for pixel display");
        }

        return display;
    }

    /**
     * Does one blocking lookup per instance name, so the result lines up index for index with the
     * names.
     */
    private static final IDisplay[] getHalServiceInterfaceArray(
            String[] halServiceStringArray) {
        final IDisplay[] halServiceInterfaceArray =
            new IDisplay[halServiceStringArray.length];

        for (int i = 0; i < halServiceStringArray.length; ++i) {
            halServiceInterfaceArray[i] = getHalService(halServiceStringArray[i]);
        }

        return halServiceInterfaceArray;
    }

    void setEnable(boolean enabled) {
        if (enabled) {
            _enable();
        } else {
            _disable();
        }
    }

    /**
     * The shared observers are created before the displays because each SinglePixelDisplay
     * receives them. Observers start before displays, and ComfortViewManager starts after both.
     */
    private void _enable() {
        if (DEBUG) Log.d(TAG, "Enable Pixel Display Manager");

        final Resources res = mContext.getResources();
        final String[] sensorArray = getLightSensorStringArray(mContext, res);
        final String[] displayArray = getDisplayIdStringArray(mContext, res);
        final String[] halServiceStringArray = getHalServiceStringArray(res);

        Log.i(TAG, "AmbientSensorArray: [\"" + String.join("\", \"", sensorArray) + "\"]");
        Log.i(TAG, "DisplayIdArray: [\"" + String.join("\", \"", displayArray) + "\"]");
        Log.i(TAG, "HalServiceArray: [\"" + String.join("\", \"", halServiceStringArray) + "\"]");

        mGlobalDisplayObserver = new GlobalDisplayObserver(mContext, mHandler);
        mSettingsObserver = new SettingsObserver(mContext, mHandler, mCurrentUserId);
        mSkinThermObserver = new SkinThermObserver(mContext, mHandler);

        // Index i is also used for sensorArray and halServiceStringArray, so each needs at least
        // as many entries as displayArray. With no resource config, all three fallbacks have one
        // entry, giving one display.
        for (int i = 0; i < displayArray.length; ++i) {
            mSinglePixelDisplays.addLast(new SinglePixelDisplay(
                        mContext,
                        mHandler,
                        halServiceStringArray[i],
                        getHalService(halServiceStringArray[i]),
                        getDisplay(mContext, displayArray[i]),
                        getLightSensor(mContext, sensorArray[i]),
                        mDeviceConfigObserver,
                        mSkinThermObserver,
                        mGlobalDisplayObserver,
                        mSettingsObserver
            ));
        }

        // ComfortViewManager gets its own HAL interfaces and sensors from separate lookups, built
        // from the same name arrays.
        if (isComfortViewModeSupported(mContext)) {
            final var halServiceInterfaceArray = getHalServiceInterfaceArray(halServiceStringArray);
            final var lightSensors = getLightSensorArray(mContext, sensorArray);
            final var comfortViewManagerProvider = ComfortViewManagerProvider.getInstance();
            mComfortViewManager = comfortViewManagerProvider.createComfortViewManager(mContext,
                                                                                      displayArray,
                                                                                      halServiceInterfaceArray,
                                                                                      lightSensors,
                                                                                      mCurrentUserId);
        }


        mGlobalDisplayObserver.startObserve();
        mSettingsObserver.startObserve();
        mSkinThermObserver.startObserve();

        for (SinglePixelDisplay s : mSinglePixelDisplays) s.start();

        // ComfortViewManager is started last
        if (mComfortViewManager != null) mComfortViewManager.start();
    }

    /**
     * Displays stop first, then ComfortViewManager, then the observers they used. The observer
     * fields are then nulled so dump skips them.
     */
    void _disable() {
        if (DEBUG) Log.d(TAG, "disable Pixel Display Manager");

        while (!mSinglePixelDisplays.isEmpty()) {
            mSinglePixelDisplays.pollLast().stop();
        }

        if (mComfortViewManager != null) mComfortViewManager.stop();

        mSettingsObserver.stopObserve();
        mGlobalDisplayObserver.stopObserve();
        mSkinThermObserver.stopObserve();

        mSettingsObserver = null;
        mGlobalDisplayObserver = null;
        mSkinThermObserver = null;
    }

    /**
     * Both the availability check and the feature flag must pass.
     */
    private static boolean isComfortViewModeSupported(Context context) {
         return ComfortViewExtensionsKt.isComfortViewAvailable(context)
                 && ComfortViewExtensionsKt.isComfortViewFlagEnabled(context);
    }

    /**
     * Restarts like onSwitchUser but keeps the current user id; the log line is printed on every
     * build.
     */
    public void reset() {
        Log.d(TAG, "reset PixelDisplayManager");

        mHandler.post(() -> {
            if (getEnabled() && mStarted) {
                setEnable(/* enable */ false);
                setEnable(/* enable */ true);
            }
        });
    }
}
