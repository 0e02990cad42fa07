/*
 * Draws a full-screen, non-interactive overlay that compensates the panel's image for skin
 * temperature and brightness, and can also show or merge calibrated "demura" images. The
 * constructor loads and checks the resource tables, and if any check fails it leaves the fields
 * null so that isSupported() turns every later call into a no-op. start() registers listeners that
 * call update(). update() attaches or removes the overlay and starts mUpdateRunner. mUpdateRunner
 * then samples brightness and temperature every 60 seconds, maps them to image indices and calls
 * showImage() at most once per debounce window. All of this state is read and written from
 * mHandler's callbacks and from listener callbacks.
 */
package com.android.pixeldisplayservice.managers;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.PixelFormat;
import android.hardware.HardwareBuffer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.android.pixeldisplayservice.CompensationLayout;
import com.android.pixeldisplayservice.PixelDisplayManager;
import com.android.pixeldisplayservice.R;
import com.android.pixeldisplayservice.observers.DeviceConfigObserver;
import com.android.pixeldisplayservice.observers.SingleDisplayObserver;
import com.android.pixeldisplayservice.observers.SkinThermObserver;
import com.android.pixeldisplayservice.utils.ListenerId;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;

/** Picks compensation image based on display brightness and skin temperature. */
public final class ThermalCompensationManager {
    private static final String TAG = "PixelDisplayManager";
    private static final String THERMAL_COMPENSATION_ENABLED = "thermal_compensation_enabled";
    private static final String THERMAL_COMPENSATION_MERGE_TYPE = "thermal_compensation_merge_type";

    private final Context mContext;
    final Handler mHandler;
    private final DeviceConfigObserver mDeviceConfigObserver;
    final SkinThermObserver mSkinThermObserver;
    final SingleDisplayObserver mDisplayObserver;

    /**
     * Listener handles from start(); null means not registered, which lets start() and stop() each
     * be called more than once.
     */
    private ListenerId mEnabledChangedListenerId = null;
    private ListenerId mBrightnessListenerId = null;
    private ListenerId mScreenOnListenerId = null;

    /**
     * True only while mLayout is attached to the window manager; enable() and disable() flip it
     * and use it to avoid a double add or remove.
     */
    private boolean mEnabled = false;
    /**
     * Whether current conditions call for compensation: enabled, screen on and brightness at or
     * below the largest threshold. update() acts only when this changes.
     */
    private boolean mRequestThermalComp = false;

    /**
     * One row per brightness threshold, each row holding ascending temperature thresholds. Images
     * are numbered across the rows in order, so with row sizes 2 and 3 the second row maps to
     * images 2..4.
     */
    private final ArrayList mCompensationTempConditions;
    private final float[] mCompensationBrightConditions;
    final int mAmbientBrightnessChangedDebounceMS;
    private final int mMergeTypeDefault;
    private final int[] mCompensationImages;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mLayoutParams;

    private final CompensationLayout mLayout;

    /**
     * Last sampled values, kept only for dump().
     */
    float mLastBrightness = 0;
    float mLastTemperature = 0;

    /**
     * Indices last passed to showImage(); -1 means no image. showImage() skips a repeat pair, and
     * enable() uses the thermal index to decide visibility.
     */
    private int mLastImageIndex = -1;
    private int mLastDemuraIndex = -1;

    /**
     * Periodic sampler: reads brightness and skin temperature, computes both image indices and
     * shows them, debounced against mLastShowImageTimeStamp.
     */
    final Runnable mUpdateRunner =
            new Runnable() {
                @Override
                public void run() {
                    try {
                        long now = SystemClock.elapsedRealtime();

                        float bright = mDisplayObserver.getAdjustBrightness();
                        mLastBrightness = bright;
                        float skinTemp = mSkinThermObserver.getCurrentTemperature();
                        mLastTemperature = skinTemp;
                        int thermalCompensationImageIndex =
                                getThermalCompensationImageIndex(bright, skinTemp);
                        int demuraCompensationImageIndex =
                                getDemuraCompensationImageIndex(bright);

                        // A newer sample supersedes any show still waiting from the previous run,
                        // so only the latest indices are drawn.
                        if (mShowImageRunner != null) {
                            // Remove the pending image displaying first
                            mHandler.removeCallbacks(mShowImageRunner);
                        }

                        // With a 3000 ms debounce, a last show at t=10000 and now=11000, the show
                        // is posted 2000 ms later instead of running now.
                        if (now >= mLastShowImageTimeStamp + mAmbientBrightnessChangedDebounceMS) {
                            showImage(thermalCompensationImageIndex,
                                    demuraCompensationImageIndex, false /* force */);
                        } else {
                            mShowImageRunner =
                                    () -> showImage(thermalCompensationImageIndex,
                                                    demuraCompensationImageIndex,
                                                    false /* force */);
                            // Only update the compensation image so often
                            mHandler.postDelayed(mShowImageRunner,
                                    mLastShowImageTimeStamp + mAmbientBrightnessChangedDebounceMS
                                    - now);
                        }
                    } finally { // to make sure we can always postDelay
                        // Reposting in finally keeps the 60 s polling alive even if a lookup
                        // throws. Only removeCallbacks in update() or disable() stops it.
                        mHandler.postDelayed(mUpdateRunner, 60000);
                    }
                }
            };

    /**
     * Pending debounced show, if any. It is replaced on each sample so that only one is
     * outstanding.
     */
    Runnable mShowImageRunner;
    long mLastShowImageTimeStamp = 0;
    /**
     * Demura brightness thresholds and their preloaded bitmaps, matched by index. Both are null
     * when demura data is missing or inconsistent.
     */
    final float[] mDemuraBrightConditions;
    final Bitmap[] mDemuraImageBuffers;

    public ThermalCompensationManager(
            Context context,
            Handler handler,
            DeviceConfigObserver deviceConfigObserver,
            SkinThermObserver skinThermObserver,
            SingleDisplayObserver displayObserver) {
        mContext = context;
        mHandler = handler;
        mDeviceConfigObserver = deviceConfigObserver;
        mSkinThermObserver = skinThermObserver;
        mDisplayObserver = displayObserver;
        Resources res = context.getResources();

        mAmbientBrightnessChangedDebounceMS =
                res.getInteger(R.integer.config_ambient_brightness_changed_debounce_ms);
        mMergeTypeDefault =
                res.getInteger(R.integer.config_compensation_merge_type_default);

        String supportedIds =
                res.getString(R.string.config_thermal_compensation_supported_uniqueid);

        // All inputs are loaded into locals first so they can be validated together before any
        // final field is assigned.
        ArrayList<ArrayList<Float>> compensationTempConditions = initTempConditions(res);
        float[] compensationBrightConditions = obtainFloatArray(
                res, R.array.config_compensation_brightness_conditions);
        int[] compensationImageIds = initCompensationImages(res);
        WindowManager windowManager = context.getSystemService(WindowManager.class);
        WindowManager.LayoutParams layoutParams = initLayoutParams();
        CompensationLayout layout = initLayout(context);

        Log.d(TAG, "compensationTempConditions: " + compensationTempConditions);
        // Thermal data is valid only if the rows' total size equals the image count, there is one
        // row per brightness threshold, and this display's unique id equals the configured one.
        // For example, rows of sizes 2 and 3 need 5 images and 2 brightness thresholds.
        boolean isDataValid = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int tempCondCnt = compensationTempConditions.stream()
                                          .map(ArrayList::size).reduce(Integer::sum).orElse(0);
                if (!(tempCondCnt == compensationImageIds.length
                    && compensationTempConditions.size() == compensationBrightConditions.length)) {
                    Log.e(TAG, String.format(
                                       "The configurations of ThermalCompensation is wrong.\n"
                                               + "  tempCondCnt: %d\n"
                                               + "  compensationTempConditions.size: %d\n"
                                               + "  compensationImageIds.length: %d\n"
                                               + "  compensationBrightConditions.length: %d",
                                       tempCondCnt, compensationTempConditions.size(),
                                       compensationImageIds.length,
                                       compensationBrightConditions.length));
                    return false;
                }

                if (!Objects.equals(supportedIds,
                        mDisplayObserver.getDisplayUniqueId())) {
                    Log.w(TAG, "ThermalCompensationManager DOES NOT support the display uniqueId: "
                               + mDisplayObserver.getDisplayUniqueId() + " vs " + supportedIds);
                    return false;
                }

                if (windowManager == null || layout == null) {
                    Log.e(TAG, String.format("Shouldn't be null:\n"
                                    + "  windowManager: %s\n"
                                    + "  layout: %s",
                            windowManager == null, layout == null));
                    return false;
                }

                // The earlier count checks pass when all three tables are empty, so emptiness is
                // rejected separately here.
                return !compensationTempConditions.isEmpty()
                        && compensationBrightConditions.length > 0
                        && compensationImageIds.length > 0;
            }
        }.call();

        // All six fields are set together or nulled together, which is exactly what isSupported()
        // tests.
        if (isDataValid) {
            mCompensationTempConditions = compensationTempConditions;
            mCompensationBrightConditions = compensationBrightConditions;
            mCompensationImages = compensationImageIds;
            mWindowManager = windowManager;
            mLayoutParams = layoutParams;
            mLayout = layout;
        } else {
            mCompensationTempConditions = null;
            mCompensationBrightConditions = null;
            mCompensationImages = null;
            mWindowManager = null;
            mLayoutParams = null;
            mLayout = null;
        }

        float[] demuraBrightConditions = obtainFloatArray(res,
                R.array.config_demura_compensation_thresholds);
        // Demura images are read with the local window manager, so they are loaded and validated
        // on their own, whatever the thermal result.
        Bitmap[] demuraImageBuffers = readDemuraImages(res, windowManager);
        isDataValid = new Callable<Boolean>() {
            @Override public Boolean call() {
                if (demuraImageBuffers == null) {
                    Log.w(TAG, "demuraImageBuffers is null.");
                    return false;
                }
                if (demuraBrightConditions.length != demuraImageBuffers.length) {
                    Log.e(TAG, String.format(
                            "The configurations of demura is wrong.\n"
                            + "  demuraBrightConditions.length: %d\n"
                            + "  demuraImageBuffers.length: %d",
                            demuraBrightConditions.length, demuraImageBuffers.length));
                    return false;
                }
                return true;
            }
        }.call();

        if (isDataValid) {
            mDemuraBrightConditions = demuraBrightConditions;
            mDemuraImageBuffers = demuraImageBuffers;
        } else {
            // Rejected bitmaps are recycled here because nothing else will hold them.
            if (demuraImageBuffers != null) {
                for (Bitmap buff : demuraImageBuffers) {
                    buff.recycle();
                }
            }
            mDemuraBrightConditions = null;
            mDemuraImageBuffers = null;
        }

        Log.i(TAG, "Thermal Comp support on " + mDisplayObserver.getDisplayUniqueId() + ": "
                + this.isSupported());
    }

    /** @return if this manager is supported at all on this device. */
    public boolean isSupported() {
        // True only when the constructor's thermal validation passed. Every public path checks
        // this before touching the nullable fields.
        return mCompensationTempConditions != null
                && mCompensationBrightConditions != null
                && mCompensationImages != null
                && mWindowManager != null
                && mLayoutParams != null
                && mLayout != null;
    }

    /** @return if demura compensation is supported at all on this device. */
    private boolean isDemuraSupported() {
        return mDemuraBrightConditions != null && mDemuraImageBuffers != null;
    }

    /**
     * Builds mCompensationTempConditions from an array of array resources. Outer entries that are
     * not resource references (id 0) are skipped, so the row count can be lower than the outer
     * array length.
     */
    private ArrayList<ArrayList<Float>> initTempConditions(final Resources res) {
        // Load the array of thermal compensation temperature conditions
        // as an array of typed arrays of temperatures.
        try (TypedArray outerTa = res.obtainTypedArray(
                     R.array.config_compensation_temperature_conditions_list)) {
            ArrayList<ArrayList<Float>> temperatures = new ArrayList<>();

            for (int i = 0; i < outerTa.length(); i++) {
                final int thermalCompensationThresholdsResId = outerTa.getResourceId(i, 0);
                if (thermalCompensationThresholdsResId != 0) {
                    ArrayList<Float> row = new ArrayList<>();
                    try (TypedArray ta = res.obtainTypedArray(
                                 thermalCompensationThresholdsResId)) {
                        for (int j = 0; j < ta.length(); j++) {
                            // A missing value becomes NaN, and since temperature > NaN is always
                            // false, such a threshold never selects an image.
                            row.add(Float.valueOf(ta.getFloat(j, Float.NaN)));
                        }
                    }
                    temperatures.add(row);
                }
            }
            Log.d(TAG, "compensationTempConditions: " + temperatures.toString());
            return temperatures;
        }
    }

    /**
     * A non-reference entry yields resource id 0.
     */
    private int[] initCompensationImages(final Resources res) {
        try (TypedArray ta = res.obtainTypedArray(
                     R.array.config_thermal_compensation_images)) {
            int[] compensationImages = new int[ta.length()];
            // Collect the resource IDs of the compensation images.
            for (int j = 0; j < ta.length(); j++) {
                compensationImages[j] = ta.getResourceId(j, 0);
            }
            return compensationImages;
        }
    }

    // Load an array of float thresholds from the given resource.
    private float[] obtainFloatArray(final Resources res,
            final int thresholdResId) {
        // Non-float entries become NaN, and brightness <= NaN is false, so such a threshold is
        // never matched in the lookups.
        try (TypedArray ta = res.obtainTypedArray(thresholdResId)) {
            float[] thresholds = new float[ta.length()];
            for (int i = 0; i < ta.length(); i++) {
                thresholds[i] = ta.getFloat(i, Float.NaN);
            }
            return thresholds;
        }
    }

    /**
     * Returns null when no LayoutInflater is available, which makes the manager unsupported. The
     * view starts GONE and lays out as full screen behind the system bars.
     */
    private CompensationLayout initLayout(Context context) {
        return Optional.ofNullable(context.getSystemService(LayoutInflater.class))
                .map(layoutInflater -> {
                    CompensationLayout layout = (CompensationLayout)layoutInflater.inflate(
                            R.layout.compensation_layout, null);
                    layout.setVisibility(View.GONE);
                    layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    return layout;
                }).orElse(null);
    }

    private WindowManager.LayoutParams initLayoutParams() {
        // A translucent application overlay that takes neither focus nor touches, so input passes
        // through to the windows beneath it.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        layoutParams.privateFlags |= 0x20100050;
        // ALWAYS lets the overlay extend into cutout areas so the whole panel is covered.
        layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        layoutParams.setTitle("ScreenCompensationOverlay");
        return layoutParams;
    }

    /**
     * Reads every calibrated image file into a software bitmap sized to the current window bounds.
     * Returns null if there is no window manager, if the size is not positive, or if any read
     * fails.
     */
    private static Bitmap[] readDemuraImages(Resources res, WindowManager windowManager) {
        if (windowManager == null) {
            return null;
        }

        // Load the list of calibrated demura compensation image files.
        TypedArray calibratedImages =
                res.obtainTypedArray(R.array.config_demura_compensation_images);
        try (calibratedImages) {
            final WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            final int mWidthPixels = windowMetrics.getBounds().width();
            final int mHeightPixels = windowMetrics.getBounds().height();
            Log.d(TAG, String.format(
                    "readDemuraImages(): mWidthPixels=%d, mHeightPixels=%d, " +
                    "calibratedCompensationImages.length()=%d",
                    mWidthPixels, mHeightPixels, calibratedImages.length()));
            if (mWidthPixels <= 0 || mHeightPixels <= 0) {
                return null;
            }

            Bitmap[] demuraImageBuffers = new Bitmap[calibratedImages.length()];
            for (int i = 0; i < calibratedImages.length(); ++i) {
                final String imageFileName = calibratedImages.getString(i);
                Log.d(TAG, String.format("readDemuraImages(): calibratedImages[%d]=%s",
                                         i, imageFileName));
                // A GPU-sampleable, CPU-writable buffer for the native reader to fill.
                // try-with-resources closes it after each image.
                try (HardwareBuffer hardwareBuffer = HardwareBuffer.create(
                        mWidthPixels,
                        mHeightPixels,
                        HardwareBuffer.RGBA_8888,
                        /*layers=*/1,
                        HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE
                                | HardwareBuffer.USAGE_CPU_WRITE_RARELY
                                | HardwareBuffer.USAGE_CPU_READ_OFTEN)) {
                    // Reads the calibrated image into hardwareBuffer.
                    final int errHandle = PixelDisplayManager.readCompensationImage(
                            hardwareBuffer, imageFileName);
                    if (errHandle != 0) {
                        Log.d(TAG, "readDemuraImages(): errHandle=" + errHandle);
                        // Release the objects if any conversion fails.
                        for (int j = i; --j >= 0;) {
                            demuraImageBuffers[j].recycle();
                        }
                        return null;
                    }
                    // Copy from hardwareBuffer to bitmap.
                    demuraImageBuffers[i] = Bitmap.wrapHardwareBuffer(
                            hardwareBuffer, ColorSpace.get(ColorSpace.Named.SRGB))
                                                    .copy(Bitmap.Config.ARGB_8888, false);
                }
            }
            return demuraImageBuffers;
        }
    }

    /**
     * Every listener funnels into update(), which re-evaluates the enabled flag, brightness and
     * screen state together.
     */
    public void start() {
        // Observe brightness and screen on change and
        // start to compensate according to conditions
        if (mEnabledChangedListenerId == null) {
            mEnabledChangedListenerId =
                    mDeviceConfigObserver.addBooleanPropertyListener(
                            THERMAL_COMPENSATION_ENABLED, true, value -> update());
        }
        if (mBrightnessListenerId == null) {
            mBrightnessListenerId =
                    mDisplayObserver.addBrightnessListener(0f, value -> update());
        }
        if (mScreenOnListenerId == null) {
            mScreenOnListenerId =
                    mDisplayObserver.addScreenOnListener(false, value -> update());
        }
    }

    public void stop() {
        // Cleanup our listeners, and stop any pending work.
        if (mEnabledChangedListenerId != null) {
            mDeviceConfigObserver.removeBooleanPropertyListener(
                    THERMAL_COMPENSATION_ENABLED, mEnabledChangedListenerId);
            mEnabledChangedListenerId = null;
        }

        if (mBrightnessListenerId != null) {
            mDisplayObserver.removeBrightnessListener(mBrightnessListenerId);
            mBrightnessListenerId = null;
        }

        if (mScreenOnListenerId != null) {
            mDisplayObserver.removeScreenOnListener(mScreenOnListenerId);
            mScreenOnListenerId = null;
        }

        // After the listeners are removed, disable() takes down the overlay and cancels the
        // pending sampler and show; the request is cleared so a later start() enables again.
        mRequestThermalComp = false;
        disable();
    }

    private boolean getEnabled() {
        // Compensation counts as on unless the device config explicitly sets it to false.
        return DeviceConfigObserver.getBoolean(mDeviceConfigObserver,
                THERMAL_COMPENSATION_ENABLED).orElse(true);
    }

    /**
     * Takes the last threshold as the largest, which agrees with the lookup's first-match scan
     * only when thresholds are ascending. Returns 0 when unsupported.
     */
    private float getMaxBrightnessCondition() {
        if (!isSupported()) {
            return 0f;
        }
        return mCompensationBrightConditions[mCompensationBrightConditions.length - 1];
    }

    /**
     * Reconciles the overlay with the current config, brightness and screen state, then restarts
     * the sampler immediately while compensation is requested.
     */
    void update() {
        if (!isSupported()) {
            return;
        }

        // A config disable always tears down, even if mRequestThermalComp was already false.
        if (!getEnabled()) {
            mRequestThermalComp = false;
            disable();
            return;
        }

        final float maxBrightness = getMaxBrightnessCondition();
        float brightness = mDisplayObserver.getAdjustBrightness();
        boolean screenOn = mDisplayObserver.isScreenOn();

        // Enable and disable fire only on a change of mRequestThermalComp, so repeated brightness
        // callbacks do not re-add the view.
        if (brightness <= maxBrightness && screenOn && !mRequestThermalComp) {
            mRequestThermalComp = true;
            enable();
        } else if (((brightness > maxBrightness) || !screenOn) && mRequestThermalComp) {
            mRequestThermalComp = false;
            disable();
        }

        // Each qualifying callback reschedules the sampler to run now instead of waiting out the
        // 60 s period.
        if (mRequestThermalComp) {
            if (mUpdateRunner != null) {
                // Remove the pending updates first
                mHandler.removeCallbacks(mUpdateRunner);
            }
            mHandler.postDelayed(mUpdateRunner, 0);
        }
    }

    private int getMergeType() {
        // The device config merge type wins, and the resource default is used when it is unset.
        return DeviceConfigObserver.getInt(mDeviceConfigObserver,
                THERMAL_COMPENSATION_MERGE_TYPE).orElse(mMergeTypeDefault);
    }

    /**
     * With the merged mode (merge type 3):
     * thermalCompensationImageIndex == -1 && demuraCompensationImageIndex == -1
     *     -> clear thermal + demura compensation
     * thermalCompensationImageIndex != -1 && demuraCompensationImageIndex == -1
     *     -> show the thermal compensation only
     * thermalCompensationImageIndex == -1 && demuraCompensationImageIndex != -1
     *     -> show demura compensation only
     * thermalCompensationImageIndex != -1 && demuraCompensationImageIndex != -1
     *     -> show the merged bitmap
     */
    final void showImage(int thermalCompensationImageIndex,
            int demuraCompensationImageIndex, boolean forceShow) {
        // Unsupported managers draw nothing, even when demura data is present.
        if (!isSupported()) {
            return;
        }
        // A repeated index pair returns before any work, so the debounce timestamp is not
        // refreshed and even a forced (-1, -1) does nothing when nothing is shown.
        if (mLastImageIndex == thermalCompensationImageIndex
                && mLastDemuraIndex == demuraCompensationImageIndex) {
            return;
        }

        // Indices and timestamp are committed before drawing, including for an invalid merge type,
        // so the same pair will not be retried until the indices change.
        mLastShowImageTimeStamp = SystemClock.elapsedRealtime();
        mLastImageIndex = thermalCompensationImageIndex;
        mLastDemuraIndex = demuraCompensationImageIndex;
        Log.i(TAG, "Thermal compensation : show image : "
                + thermalCompensationImageIndex + " / " + demuraCompensationImageIndex);

        final int mergeType = getMergeType();
        Log.i(TAG, "Thermal compensation : mergeType=" + mergeType);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2; // Sample 1/2 each dimension to save memory

        // forceShow is passed only to destroyImage; disable() sets it to true.
        Runnable destroyRunner = () -> mLayout.destroyImage(forceShow, true);
        Bitmap demuraCompensationBitmap = null;
        if (demuraCompensationImageIndex >= 0
                && demuraCompensationImageIndex < mDemuraImageBuffers.length) {
            // The cached demura bitmap is copied so the layout never receives the preloaded buffer
            // itself.
            demuraCompensationBitmap = mDemuraImageBuffers[demuraCompensationImageIndex].copy(
                    Bitmap.Config.ARGB_8888, false);
        }
        Bitmap finalDemuraCompensationBitmap = demuraCompensationBitmap;
        Runnable demuraRunner = () -> {
            if (finalDemuraCompensationBitmap != null) {
                mLayout.createImage(finalDemuraCompensationBitmap, true);
            } else {
                destroyRunner.run();
            }
        };

        Bitmap thermalCompensationBitmap = null;
        if (thermalCompensationImageIndex >= 0
                && thermalCompensationImageIndex < mCompensationImages.length) {
            // Decoded on each show from resources at half resolution, then copied to an immutable
            // ARGB_8888 bitmap.
            thermalCompensationBitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), mCompensationImages[thermalCompensationImageIndex],
                    options).copy(Bitmap.Config.ARGB_8888, false);
        }
        Bitmap finalThermalCompensationBitmap = thermalCompensationBitmap;
        Runnable imageRunner = () -> {
            if (finalThermalCompensationBitmap != null) {
                mLayout.createImage(finalThermalCompensationBitmap, true);
            } else {
                destroyRunner.run();
            }
        };

        // A missing half in merged mode falls back to the other runner, which in turn clears the
        // overlay when both are missing.
        Runnable mergedRunner = () -> {
            if (finalDemuraCompensationBitmap == null) {
                imageRunner.run();
            } else if (finalThermalCompensationBitmap == null) {
                demuraRunner.run();
            } else {
                mLayout.createImage(mLayout.mergeBitmaps(finalDemuraCompensationBitmap,
                        finalThermalCompensationBitmap), true);
            }
        };

        switch (mergeType) {
            case 0: // none
                destroyRunner.run();
                break;
            case 1: // demura only
                demuraRunner.run();
                break;
            case 2: // thermal image only
                imageRunner.run();
                break;
            case 3: // merged
                mergedRunner.run();
                break;
            // An unknown type leaves the overlay as it is.
            default:
                Log.w(TAG, "Thermal compensation : Invalid merge type: " + mergeType);
        }
    }

    /**
     * Scans brightness thresholds for the first one at or above brightness, then scans that row
     * from its highest temperature down and returns the row's base index plus the first threshold
     * the temperature exceeds. With thresholds [50,100] and rows [[30,35],[32,38,42]], brightness
     * 80 and 40 °C give 2+1=3. A temperature at or below every threshold in the row, or a
     * brightness above every threshold, gives -1.
     */
    final int getThermalCompensationImageIndex(float brightness, float temperature) {
        if (!isSupported()) {
            return -1;
        }
        Log.d(TAG, "Thermal compensation lookup image table, "
                + "Brightness : " + brightness + " / temperature : " + temperature);

        int globalCompensationImageIndex = 0;
        for (int i = 0; i < mCompensationBrightConditions.length; i++) {
            if (brightness <= mCompensationBrightConditions[i]) {
                ArrayList<Float> compensationImageTempConditions =
                        (ArrayList)mCompensationTempConditions.get(i);
                for (int j = compensationImageTempConditions.size() - 1; j >= 0; j--) {
                    if (temperature > compensationImageTempConditions.get(j)) {
                        return globalCompensationImageIndex + j;
                    }
                }
                return -1;
            }
            globalCompensationImageIndex += ((ArrayList)mCompensationTempConditions.get(
                    i)).size();
        }
        return -1;
    }

    /**
     * Returns the position of the first demura threshold at or above brightness, or -1. With
     * [20,60], brightness 45 gives 1 and brightness 70 gives -1.
     */
    final int getDemuraCompensationImageIndex(float brightness) {
        Log.d(TAG, "Demura compensation lookup image table, Brightness: " + brightness);

        if (!isDemuraSupported()) {
            return -1;
        }
        int demuraCompensationImageIndex = 0;
        for (int i = 0; i < mDemuraBrightConditions.length; ++i) {
            if (brightness <= mDemuraBrightConditions[i]) {
                return demuraCompensationImageIndex;
            }
            demuraCompensationImageIndex += 1;
        }
        return -1;
    }

    /**
     * The view is made visible on attach only if a thermal image index is recorded. After
     * disable() that index is -1, so the view stays GONE on re-attach.
     */
    private void enable() {
        Log.i(TAG, "ThermalCompensationManager enable!!! "
                + mDisplayObserver.getDisplayUniqueId());
        if (!isSupported() || mEnabled) {
            return;
        }
        mWindowManager.addView(mLayout, mLayoutParams);
        if (mLastImageIndex >= 0) {
            mLayout.setVisibility(View.VISIBLE);
        }
        mEnabled = true;
    }

    private void disable() {
        Log.i(TAG, "ThermalCompensationManager disable!!!"
                + mDisplayObserver.getDisplayUniqueId());
        // Idempotent: returns early if the view is not attached, so removeView is never called
        // twice.
        if (!isSupported() || !mEnabled) {
            return;
        }
        mEnabled = false;
        // stop the update because we have disabled compensation
        if (mUpdateRunner != null) {
            mHandler.removeCallbacks(mUpdateRunner);
        }
        if (mShowImageRunner != null) {
            mHandler.removeCallbacks(mShowImageRunner);
        }
        // Clears the image and resets both recorded indices to -1 before the view is hidden and
        // detached.
        showImage(-1, -1, true);
        mLayout.setVisibility(View.GONE);
        mWindowManager.removeView(mLayout);
    }

    public void dump(PrintWriter pw) {
        pw.println("ThermalCompensationManager:");
        pw.println("  mEnabled: " + mEnabled);
        pw.println("  isSupported: " + isSupported());
        pw.println("  uniqueId: " + mDisplayObserver.getDisplayUniqueId());
        pw.println("  mLastBrightness: " + mLastBrightness);
        pw.println("  mLastTemperature: " + mLastTemperature);
    }
}
