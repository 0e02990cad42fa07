/*
 * Drives a full-screen, non-touchable overlay window that draws compensation images. The images
 * are picked from panel brightness and, where configured, from ambient light and screen OPR
 * samples. The constructor reads per-display resource tables: brightness thresholds with matching
 * image ids, plus optional shadow and OPR thresholds. It builds the overlay, layout parameters and
 * ambient filter only when at least one image set exists. Listener callbacks registered by start()
 * lead into onZonalAttStatusChange(), which latches a compensation request, adds or removes the
 * window through enable()/disable(), and calls updateZonalAtt() when its inputs change.
 * updateZonalAtt() filters ambient light, then processImageUpdate() steps the drawn level toward
 * its target through runnables posted to the supplied Handler, so index and flag fields are shared
 * between listener callbacks and those runnables.
 */
package com.android.pixeldisplayservice.managers;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.hardware.graphics.common.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.android.pixeldisplayservice.CompensationLayout;
import com.android.pixeldisplayservice.R;
import com.android.pixeldisplayservice.filter.AmbientFilter;
import com.android.pixeldisplayservice.filter.AmbientFilterFactory;
import com.android.pixeldisplayservice.observers.AmbientZonalAttCompObserver;
import com.android.pixeldisplayservice.observers.DeviceConfigObserver;
import com.android.pixeldisplayservice.observers.ScreenOprObserver;
import com.android.pixeldisplayservice.observers.SettingsObserver;
import com.android.pixeldisplayservice.observers.SingleDisplayObserver;
import com.android.pixeldisplayservice.utils.ListenerId;
import com.google.hardware.pixel.display.IDisplay;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The manager responsible for Zonal Attenuation Compensation.
 */
public final class ZonalAttenuationCompensationManager {
    /**
     * Delay in milliseconds before the first requery of the ambient filter scheduled by
     * updateZonalAtt(); later requeries posted by mRequeryFilterRunnable use
     * getShowImagesIncreaseInterval() instead.
     */
    private static final int SHOW_IMAGES_INTERVAL = 900;
    private static final String TAG = "PixelDisplayManager";
    /**
     * Number of extra setupConfig attempts after a failed first one in
     * registerScreenOprObserver(), so the observer is configured with at most four calls in total.
     */
    private static final int MAX_GET_ZONAL_ATT_OPR_COUNT = 3;
    /**
     * Default for unreadable float entries; any comparison with NaN is false, so such an entry
     * stops the downward scans in getZonalThresholdLevel and getShadowThresholdLevel at that
     * level, and makes isOprRatioOn report off there.
     */
    private static final float INVALID_THRESHOLD = Float.NaN;
    // A special index of Brightness which represents that zonal transparency is 0.
    private static final int BRIGHTNESS_ONLY_SHADOW_IMG = -1;
    // The interval of increasing images.
    private static final int DEFAULT_SHOW_IMAGES_INTERVAL_INCREASING = 800;
    // The interval of decreasing images.
    private static final int DEFAULT_SHOW_IMAGES_INTERVAL_DESCENDING = 400;
    /**
     * Level that getZonalThresholdLevel returns while the OPR observer reports protected content;
     * it is then used directly as an index into the current condition's image and OPR threshold
     * lists.
     */
    private static final int OPR_HBM = 7;
    /**
     * Image id passed to the layout when no zonal or shadow image applies, for example for a
     * negative level or an unconfigured image set.
     */
    private static final int INVALID_IMAGE_ID = 0;
    /**
     * Passed to both createImage and destroyImage, so it governs fading for every image change.
     */
    private final boolean mAnimationEnabled;
    /**
     * True only when setupConfig reported no error; while false, isOprRatioOn always answers true
     * and updateOpr ignores incoming samples.
     */
    boolean mScreenOprObserverRegistered;
    private final DeviceConfigObserver mDeviceConfigObserver;
    /**
     * Fraction of the display area, centred on the screen, given to the OPR observer as a blocking
     * rectangle; values at or below about zero or at or above one give an empty rectangle.
     */
    private final float mHistogramBlockingAreaPercentage;
    /**
     * Brightness at or above which compensation is requested, and at or below which it may be
     * released; see onZonalAttStatusChange for the ambient-light side of the same rule.
     */
    private final float mZonalAttCompensationBrightnessEnterThreshold;
    private final int mAmbientBrightnessChangedDebounceMS;
    /**
     * Count of configured display unique ids, used as the exclusive upper bound when validating
     * mDisplayIdIndex.
     */
    private final int mMaxDisplayIdIndex;
    /**
     * Count of condition rows loaded for this display; conditionIndex 1 is only used when there
     * are at least two rows.
     */
    private final int mMaxConditionsIndex;
    private final int mShadowImagesInterval = 900;
    final Handler mHandler;
    private final ScreenOprObserver mScreenOprObserver;
    final SingleDisplayObserver mDisplayObserver;
    private final SettingsObserver mSettingsObserver;
    private final AmbientZonalAttCompObserver mAmbientZonalAttCompObserver;
    private final WindowManager.LayoutParams mLayoutParams;
    private final CompensationLayout mLayout;
    /**
     * One inner List of Float per condition (manual, adaptive). Each inner list is paired by
     * position with the same row in mCompensationImagesList and, when present, in
     * mOprThresholdsList.
     */
    private final ArrayList mBrightnessThresholdsList;
    /**
     * Image resource ids shaped exactly like mBrightnessThresholdsList; an empty outer list means
     * brightness-driven images are off.
     */
    private final ArrayList mCompensationImagesList;
    /**
     * OPR ratios per condition and level; kept only when every row has the same length as its
     * brightness row, otherwise cleared and the flat mOprThresholds path is consulted.
     */
    private final ArrayList mOprThresholdsList;
    /**
     * Null when neither image set is configured; otherwise every ambient reading passed to
     * updateZonalAtt is added here before the shadow level is chosen.
     */
    final AmbientFilter mFilter;
    /**
     * Same list object as the display observer's field, so it reflects that observer's contents;
     * mOprThresholds is indexed in parallel with it.
     */
    private final ArrayList mResolutionWidthArrayList;
    // The format is {DisplayUniqueId1, DisplayUniqueId2 , DisplayUniqueId3 .....}.
    private final ArrayList mDisplayUniqueIdArray;
    private WindowManager mWindowManager;
    /**
     * Set together with mShadowCompImages and only when both resource arrays have the same
     * non-zero length; a non-null mShadowCompImages therefore implies this array is non-null with
     * equal length.
     */
    private float[] mShadowCompThresholds;
    /**
     * Per-resolution OPR ratios used only when mOprThresholdsList is empty; one entry per width in
     * mResolutionWidthArrayList.
     */
    private float[] mOprThresholds;
    private int[] mShadowCompImages;
    /**
     * Latched decision from onZonalAttStatusChange; set before enable() and cleared before
     * disable() or by disable() itself, giving hysteresis between the enter and exit rules.
     */
    private boolean mRequestZonalAttComp;
    private String mDisplayUniqueId;
    /**
     * Index into the per-display outer resource arrays; 0 when the unique id is not listed.
     */
    private int mDisplayIdIndex;
    /**
     * Row used in every per-condition list; 1 with adaptive brightness and 0 otherwise, clamped to
     * 0 when that row does not exist.
     */
    private int mCompensationConditionIndex;
    /**
     * Latest OPR samples from the observer; only element 0 is compared against a threshold.
     */
    ArrayList mScreenOprDataArrayList;
    private boolean mEnabled;
    /**
     * OPR on/off result for the last level computed; a flip makes onZonalAttStatusChange update
     * the images even with unchanged brightness.
     */
    private boolean mScreenOprOnChanged;

    /**
     * Zonal level currently drawn, -1 meaning none; changed one step at a time by mImageRunnable
     * and reset to -1 by disable().
     */
    private int mCurrentBrightnessIndex;
    /**
     * Shadow level currently drawn, -1 meaning none; unlike the zonal level it jumps straight to
     * its target.
     */
    private int mCurrentAmbientIndex;
    private ListenerId mUpdateZaListenerId;
    private ListenerId mScreenOnListenerId;
    private ListenerId mBrightnessListenerId;
    private ListenerId mAdaptiveBrightnessListenerId;
    private ListenerId mDisplayListenerId;
    private ListenerId mColorModeListenerId;
    private ListenerId mDeviceConfigEnabledListenerId;
    private ListenerId mCameraListenerId;
    /**
     * Brightness seen on the previous onZonalAttStatusChange call, used only for change detection
     * and for the previous OPR state.
     */
    private float mBrightness;
    /**
     * The single pending stepping runnable; it is removed from the Handler before a new one
     * replaces it, so only one stepping chain runs at a time.
     */
    private Runnable mImageRunnable;
    /**
     * Filter estimate last computed, either on a new sample or by a timed requery.
     */
    float mFilteredAmbientLight;
    float mLastBrightness;
    float mLastAmbientLight;

    /**
     * Re-reads the filter estimate as time passes without a new sample, then redraws, and reposts
     * itself while the shadow level for the last raw reading still differs from the one shown.
     */
    final Runnable mRequeryFilterRunnable = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            mFilteredAmbientLight = mFilter.getEstimate(now);
            processImageUpdate(now, mLastBrightness, mFilteredAmbientLight);
            if (checkPossibleImageStatusChange(mLastAmbientLight)) {
                mHandler.postDelayed(mRequeryFilterRunnable, getShowImagesIncreaseInterval());
            }
        }
    };

    /**
     * Constructs a new {@link ZonalAttenuationCompensationManager} object.
     */
    public ZonalAttenuationCompensationManager(Context context,
            Handler handler,
            IDisplay idisp,
            DeviceConfigObserver deviceConfigObserver,
            SingleDisplayObserver displayObserver,
            SettingsObserver settingsObserver,
            AmbientZonalAttCompObserver ambientZonalAttCompObserver) {
        mShadowCompThresholds = null;
        mOprThresholds = null;
        mShadowCompImages = null;
        mEnabled = false;
        mFilteredAmbientLight = 0;
        mLastBrightness = 0;
        mLastAmbientLight = 0;
        // -1 means no image drawn yet, which matters for the stop rule in onZonalAttStatusChange.
        mCurrentBrightnessIndex = -1;
        mCurrentAmbientIndex = -1;
        mUpdateZaListenerId = null;
        mScreenOnListenerId = null;
        mBrightnessListenerId = null;
        mAdaptiveBrightnessListenerId = null;
        mDisplayListenerId = null;
        mColorModeListenerId = null;
        mDeviceConfigEnabledListenerId = null;
        mCameraListenerId = null;
        Resources res = context.getResources();
        mHandler = handler;
        mDeviceConfigObserver = deviceConfigObserver;
        mDisplayObserver = displayObserver;
        mSettingsObserver = settingsObserver;
        mAmbientZonalAttCompObserver = ambientZonalAttCompObserver;
        mBrightnessThresholdsList = new ArrayList<Float>();
        mCompensationImagesList = new ArrayList<Integer>();
        mOprThresholdsList = new ArrayList<Float>();
        mScreenOprDataArrayList = new ArrayList<Float>();
        // The format is {DisplayUniqueId1, DisplayUniqueId2 , DisplayUniqueId3 .....}.
        mDisplayUniqueIdArray = new ArrayList<String>();

        mAmbientBrightnessChangedDebounceMS =
                    res.getInteger(R.integer.config_ambient_brightness_changed_debounce_ms);
        mAnimationEnabled = res.getBoolean(R.bool.config_compensation_animation_enabled);
        mZonalAttCompensationBrightnessEnterThreshold = res.getFloat(
                R.dimen.config_za_compensation_brightness_enter_threshold);

        // OPR samples are routed to updateOpr; the observer is only started by enable() and only
        // if configuration in registerScreenOprObserver succeeded.
        mScreenOprObserver = new ScreenOprObserver(context,  handler, idisp,
                data -> updateOpr((ArrayList<Float>) (data)));
        mScreenOprObserverRegistered = false;
        mScreenOprOnChanged = false;
        mHistogramBlockingAreaPercentage =
                res.getFloat(R.dimen.config_za_compensation_blocking_area_percentage);

        mDisplayUniqueId = mDisplayObserver.getDisplayUniqueId();
        mResolutionWidthArrayList = mDisplayObserver.mResolutionWidthArrayList;

        // The format is {DisplayUniqueId1, DisplayUniqueId2 , DisplayUniqueId3 .....}
        Collections.addAll(mDisplayUniqueIdArray,
                res.getStringArray(R.array.config_DisplayIdArray));
        mMaxDisplayIdIndex = mDisplayUniqueIdArray.size();
        // Falls back to index 0 when the unique id is missing; for ids {A, B} and a display id C,
        // indexOf gives -1 and getInspectedIndex turns that into 0.
        mDisplayIdIndex = getDisplayIdIndex(mDisplayUniqueId);

        // Resources are nested three deep: an outer array per display, a middle array per
        // condition, and innermost arrays of thresholds or image ids.
        TypedArray tempDisplayArr = res.obtainTypedArray(
                R.array.config_za_compensation_brightness_thresholds_list);
        TypedArray tempImagesDisplayArr = res.obtainTypedArray(
                R.array.config_za_compensation_images_list);

        // Both outer arrays must be non-empty and of equal length; otherwise no brightness rows
        // are loaded and the lists stay empty.
        if (tempDisplayArr.length() > 0
                && tempDisplayArr.length() == tempImagesDisplayArr.length()) {
            // getResourceId returns the default 0 when the entry at this index is not a reference,
            // which the next check treats as not configured.
            int thresholdsListResourceId = tempDisplayArr.getResourceId(mDisplayIdIndex, 0);
            int imagesListResourceId = tempImagesDisplayArr.getResourceId(mDisplayIdIndex, 0);
            if (thresholdsListResourceId != 0) {
                /**
                 * The default design of the mBrightnessThresholdsList array list is like [[a,b,c],
                 * [d,e,f],[g,h,i]]. The a,b,c,d,e,f,g,h and i represent brightness value.
                 */
                TypedArray tempThresholdDisplayArr =
                        res.obtainTypedArray(thresholdsListResourceId);
                TypedArray tempImagesArr = res.obtainTypedArray(imagesListResourceId);

                // The threshold and image middle arrays must have one entry per condition; on
                // mismatch nothing is loaded.
                if (tempThresholdDisplayArr.length() == tempImagesArr.length()) {
                    for (int j = 0; j < tempThresholdDisplayArr.length(); j++) {
                        ArrayList<Float> thresholds = new ArrayList<Float>();
                        ArrayList<Integer> thresholdsImages =
                                new ArrayList<Integer>();
                        int tresholdResourceId = tempThresholdDisplayArr.getResourceId(j, 0);
                        int imagesResourceId = tempImagesArr.getResourceId(j, 0);
                        // When a condition entry is not a reference, empty inner lists are still
                        // added below so later rows keep their condition index.
                        if (tresholdResourceId != 0) {
                            TypedArray tempThreshold = res.obtainTypedArray(tresholdResourceId);
                            TypedArray tempImages = res.obtainTypedArray(imagesResourceId);
                            /**
                             * The array of tempThreshold must match with the tempImages.
                             */
                            if (tempThreshold.length() != tempImages.length()) {
                                Log.i(TAG, "tempThreshold not match with tempImages");
                                tempThreshold.recycle();
                                tempImages.recycle();
                                // A length mismatch in any condition discards every row loaded so
                                // far and stops the loop, leaving brightness-driven images off.
                                mBrightnessThresholdsList.clear();
                                mCompensationImagesList.clear();
                                break;
                            }

                            for (int i = 0; i < tempThreshold.length(); i++) {
                                // Image ids default to Resources.ID_NULL when an entry is not a
                                // reference.
                                thresholds.add(tempThreshold.getFloat(i, INVALID_THRESHOLD));
                                thresholdsImages.add(tempImages.getResourceId(i,
                                        Resources.ID_NULL));
                            }
                            tempThreshold.recycle();
                            tempImages.recycle();
                        }
                        mBrightnessThresholdsList.add(thresholds);
                        mCompensationImagesList.add(thresholdsImages);
                    }
                } else {
                    Log.i(TAG, "tempThresholdDisplayArr not match with tempDisplayArr");
                }

                tempThresholdDisplayArr.recycle();
                tempImagesArr.recycle();
            }
        }
        tempImagesDisplayArr.recycle();
        tempDisplayArr.recycle();

        // Shadow compensation is skipped entirely for panels whose product name matches the
        // not-supported list, leaving its arrays null.
        if (!isNotSupportedShadowCompPanel(res)) {
            TypedArray tempShadowCompThresholds = res.obtainTypedArray(
                    R.array.config_za_compensation_with_shadow_compensation_thresholds);
            TypedArray tempShadowCompImages = res.obtainTypedArray(
                    R.array.config_za_compensation_with_shadow_compensation_images);
            // An empty threshold array leaves shadow compensation off; a length mismatch logs and
            // also leaves both arrays null.
            if (tempShadowCompThresholds.length() > 0) {
                if (tempShadowCompThresholds.length() != tempShadowCompImages.length()) {
                    Log.e(TAG, "The configurations of ZonalAtt shadowCompensation is wrong.");
                    Log.e(TAG, "  shadowThresholds: " + tempShadowCompThresholds);
                    Log.e(TAG, "  shadowCompensation Images: " + tempShadowCompImages);
                } else {
                    mShadowCompThresholds = new float[tempShadowCompThresholds.length()];
                    mShadowCompImages = new int[tempShadowCompImages.length()];
                    for (int i = 0; i < tempShadowCompThresholds.length(); i++) {
                        mShadowCompThresholds[i] = tempShadowCompThresholds.getFloat(
                                i, INVALID_THRESHOLD);
                        mShadowCompImages[i] = tempShadowCompImages.getResourceId(i, 0);
                    }
                }
            }
            tempShadowCompThresholds.recycle();
            tempShadowCompImages.recycle();
        }

        // Two OPR layouts exist: a per-display, per-condition list that is preferred when present,
        // and a flat array with one ratio per resolution width used otherwise.
        TypedArray tempOprDisplayArr = res.obtainTypedArray(
                R.array.config_za_compensation_opr_thresholds_list);
        TypedArray tempOpThresholds = res.obtainTypedArray(
                R.array.config_za_compensation_opr_thresholds);
        if (tempOprDisplayArr.length() > 0) {
            // Uses the same display index as the brightness tables so OPR rows line up with
            // brightness rows.
            int oprThresholdsListResourceId = tempOprDisplayArr.getResourceId(mDisplayIdIndex, 0);
            if (oprThresholdsListResourceId != 0) {
                /**
                 * The default design of the mOprThresholdsList array list is like [[d,e,f]].
                 * The d,e,f represent opr ratio.
                 */
                TypedArray tempOprDisplay =
                        res.obtainTypedArray(oprThresholdsListResourceId);

                for (int j = 0; j < tempOprDisplay.length(); j++) {
                    ArrayList<Float> oprThresholds = new ArrayList<Float>();
                    int oprThresholdResourceId = tempOprDisplay.getResourceId(j, 0);
                    if (oprThresholdResourceId != 0) {
                        TypedArray temp = res.obtainTypedArray(oprThresholdResourceId);
                        for (int i = 0; i < temp.length(); i++) {
                            oprThresholds.add(temp.getFloat(i, INVALID_THRESHOLD));
                        }
                        temp.recycle();
                    }
                    mOprThresholdsList.add(oprThresholds);
                }
                tempOprDisplay.recycle();
            }
            /**
             * The num of opr thresholds must be the same as the num of brightness thresholds.
             * If not, clear the mOprThresholdsList.
             */
            if (mOprThresholdsList.size() == mBrightnessThresholdsList.size()) {
                // Beyond matching row counts, each condition's OPR row must have as many entries
                // as its brightness row; any mismatch clears all OPR rows.
                for (int i = 0; i < mBrightnessThresholdsList.size(); i++) {
                    if (((ArrayList) mBrightnessThresholdsList.get(i)).size()
                            != ((ArrayList) mOprThresholdsList.get(i)).size()) {
                        Log.e(TAG,
                                "The configurations of ZonalAtt Opr Threshold List conditions "
                                        + "config is wrong.");
                        mOprThresholdsList.clear();
                        break;
                    }
                }
                // The observer is configured even when the rows were just cleared; isOprRatioOn
                // then reports on unless the flat mOprThresholds array is set.
                registerScreenOprObserver();
            } else {
                Log.e(TAG, "The configurations of ZonalAtt Opr Threshold List config is wrong.");
                mOprThresholdsList.clear();
            }
        } else {
            if (tempOpThresholds.length() > 0) {
                // The flat array needs exactly one ratio per known resolution width; on mismatch
                // the array stays null but the observer is still configured.
                if (tempOpThresholds.length() != mResolutionWidthArrayList.size()) {
                    Log.e(TAG, "The configurations of ZonalAtt Opr Threshold config is wrong.");
                    Log.e(TAG, "  oprThresholds : " + tempOpThresholds);
                    Log.e(TAG, "  mResolutionWidthArrayList : " + mResolutionWidthArrayList);
                } else {
                    mOprThresholds = new float[tempOpThresholds.length()];
                    for (int i = 0; i < tempOpThresholds.length(); i++) {
                        mOprThresholds[i] = tempOpThresholds.getFloat(i, INVALID_THRESHOLD);
                    }
                }
                registerScreenOprObserver();
            }
        }
        tempOprDisplayArr.recycle();
        tempOpThresholds.recycle();

        Log.d(TAG, "mBrightnessThresholdsList: " + mBrightnessThresholdsList);
        Log.d(TAG, "mCompensationImagesList: " + mCompensationImagesList);
        Log.d(TAG, "mOprThresholdsList: " + mOprThresholdsList);
        Log.d(TAG, "mOprThresholds: " + Arrays.toString(mOprThresholds));
        // Taken after loading, so it counts the rows actually kept, including zero when loading
        // failed.
        mMaxConditionsIndex = mBrightnessThresholdsList.size();
        mWindowManager = context.getSystemService(WindowManager.class);

        // With no image source at all, the window manager and layout stay null so isSupported() is
        // false and start, enable, disable and updateZonalAtt return early.
        if (mCompensationImagesList.isEmpty() && mShadowCompImages == null) {
            mWindowManager = null;
            mLayoutParams = null;
            mLayout = null;
            mFilter = null;
            return;
        }

        final LayoutInflater inflater = context.getSystemService(LayoutInflater.class);
        // Inflated without a parent and kept hidden; enable() attaches it to the window manager.
        mLayout = (CompensationLayout) inflater.inflate(R.layout.compensation_layout, null);
        if (mLayout != null) {
            mLayout.setVisibility(View.GONE);
            mLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        mLayoutParams = createFullScreenLayoutParams();
        // A negative horizon is replaced by 0 and a NaN intercept by 0 before the filter is
        // created.
        int horizon = res.getInteger(R.integer.config_compensation_filter_horizon);
        if (horizon < 0) {
            horizon = 0;
            Log.w(TAG, "Wrong configuration of compensation filter horizon.");
        }
        float intercept = res.getFloat(R.dimen.config_compensation_filter_intercept);
        if (Float.isNaN(intercept)) {
            intercept = 0;
            Log.w(TAG, "Wrong configuration of compensation filter intercept.");
        }
        mFilter = AmbientFilterFactory.createAmbientFilter(
                "ZonalAttenuationCompensation",
                horizon,
                intercept);
    }

    /** Gets current brightness index. */
    public int getCurrentBrightnessIndex() {
        return mCurrentBrightnessIndex;
    }

    /**
     * Create initial listeners.
     */
    public void start() {
        // Nothing is registered on devices without an overlay.
        if (!isSupported()) {
            return;
        }
        // Brings the ambient observer in line with the current screen and adaptive-brightness
        // state before any listener fires.
        updateZonalAttCompSensorStatus();
        if (mBrightnessListenerId == null) {
            // Brightness changes are ignored while the screen is off, because the screen-on
            // listener already disables compensation then.
            mBrightnessListenerId = mDisplayObserver.addBrightnessListener(
                    mDisplayObserver.getAdjustBrightness(), brightness -> {
                        if (mDisplayObserver.isScreenOn()) {
                            onZonalAttStatusChange();
                        }
                    });
        }
        if (mScreenOnListenerId == null) {
            mScreenOnListenerId = mDisplayObserver.addScreenOnListener(
                    mDisplayObserver.isScreenOn(), screenOn -> updateZonalAttCompSensorStatus());
        }
        if (mAdaptiveBrightnessListenerId == null) {
            mAdaptiveBrightnessListenerId = mSettingsObserver.addAdaptiveBrightnessListener(
                    mSettingsObserver.isAdaptiveBrightness(), adapBrightness ->
                            updateZonalAttCompSensorStatus());
        }
        if (mDisplayListenerId == null) {
            // Only display action value 0 triggers a re-evaluation; other actions are ignored.
            mDisplayListenerId = mDisplayObserver.addListener(displayAction -> {
                if ((int) displayAction == 0) {
                    onZonalAttStatusChange();
                }
            });
        }
        if (mColorModeListenerId == null) {
            mColorModeListenerId = mSettingsObserver.addColorModeListener(
                    mSettingsObserver.isColorModeNatual(), is -> onZonalAttStatusChange());
        }
        if (mDeviceConfigEnabledListenerId == null) {
            // The device-config flag defaults to true; turning it on attaches the overlay at once
            // and then evaluates thresholds, and turning it off removes the overlay regardless of
            // the latched request.
            mDeviceConfigEnabledListenerId = mDeviceConfigObserver.addBooleanPropertyListener(
                    "za_compensation_enabled", true, enabled -> {
                        if ((Boolean) enabled) {
                            enable();
                            onZonalAttStatusChange();
                            Log.i(TAG, "Set ZonalAttenuationCompensationManager Start!!!");
                        } else {
                            disable();
                            Log.i(TAG, "Set ZonalAttenuationCompensationManager Stop!!!");
                        }
                    });
        }
    }

    /**
     * Remove listeners.
     */
    public void stop() {
        // Removes only the listeners added by start(), in reverse order; the overlay, the
        // update-ZA listener and the ambient observer keep their state, and the window is removed
        // only by disable().
        if (mDeviceConfigEnabledListenerId != null) {
            mDeviceConfigObserver.removeBooleanPropertyListener(
                    "za_compensation_enabled",
                    mDeviceConfigEnabledListenerId);
            mDeviceConfigEnabledListenerId = null;
        }
        if (mColorModeListenerId != null) {
            mSettingsObserver.removeColorModeListener(mColorModeListenerId);
            mColorModeListenerId = null;
        }
        if (mDisplayListenerId != null) {
            mDisplayObserver.removeListener(mDisplayListenerId);
            mDisplayListenerId = null;
        }
        if (mAdaptiveBrightnessListenerId != null) {
            mSettingsObserver.removeAdaptiveBrightnessListener(mAdaptiveBrightnessListenerId);
            mAdaptiveBrightnessListenerId = null;
        }
        if (mScreenOnListenerId != null) {
            mDisplayObserver.removeScreenOnListener(mScreenOnListenerId);
            mScreenOnListenerId = null;
        }
        if (mBrightnessListenerId != null) {
            mDisplayObserver.removeBrightnessListener(mBrightnessListenerId);
            mBrightnessListenerId = null;
        }
    }

    /**
     * Update listener for ZonalAttCompObserver.
     */
    public void updateZonalAttCompSensorStatus() {
        // The ambient sensor is observed only when the screen is on, adaptive brightness is on and
        // shadow images are configured. Screen off stops the sensor and removes the overlay at
        // once; any other combination stops the sensor and re-evaluates thresholds from brightness
        // alone.
        boolean shadowComp = (mShadowCompImages != null);
        boolean screenOn = mDisplayObserver.isScreenOn();
        boolean adapBrightness = mSettingsObserver.isAdaptiveBrightness();
        if (screenOn && adapBrightness && shadowComp) {
            mAmbientZonalAttCompObserver.startObserve();
        } else if (!screenOn) {
            mAmbientZonalAttCompObserver.stopObserve();
            disable();
        } else {
            mAmbientZonalAttCompObserver.stopObserve();
            onZonalAttStatusChange();
        }
    }

    /**
     * Full-screen translucent panel window that never takes focus or touches and is laid out over
     * the whole screen including the display cutout.
     */
    private WindowManager.LayoutParams createFullScreenLayoutParams() {
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.MATCH_PARENT;
        int type = WindowManager.LayoutParams.TYPE_NAVIGATION_BAR_PANEL;
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        WindowManager.LayoutParams lp =
                new WindowManager.LayoutParams(width, height, type, flags, PixelFormat.TRANSLUCENT);
        lp.privateFlags |= 0x300050;
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams
                .LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        lp.setTitle("ZonalAttCompensationOverlay");
        return lp;
    }

    /**
     * True only when the constructor found at least one image set and inflated the layout.
     */
    private boolean isSupported() {
        return (mWindowManager != null)
                && (mLayoutParams != null)
                && (mLayout != null);
    }

    /**
     * Enable zonal attenuation compensation.
     */
    public void enable() {
        if (!isSupported()) {
            return;
        }
        // mEnabled prevents adding the same view twice; it is set after addView so a failing
        // addView leaves the manager disabled.
        if (!mEnabled) {
            mWindowManager.addView(mLayout, mLayoutParams);
            mLayout.setVisibility(View.VISIBLE);
            if (mScreenOprObserverRegistered) {
                mScreenOprObserver.startObserve();
            }
            mEnabled = true;
            Log.i(TAG, "Start ZA compensation manager");
            // Ambient updates from the observer re-run the status check only while the overlay is
            // attached.
            if (mUpdateZaListenerId == null) {
                mUpdateZaListenerId = mAmbientZonalAttCompObserver.addUpdateZaListener(
                        value -> onZonalAttStatusChange());
            }
        }
    }

    /**
     * Provides whether to request zonal attenuation compensation.
     */
    public boolean getRequestZonalAttComp() {
        return mRequestZonalAttComp;
    }

    /**
     * Disable zonal attenuation compensation.
     */
    public void disable() {
        if (!isSupported()) {
            return;
        }
        // Clearing the flag and removing both pending runnables before drawing the empty image
        // keeps a queued step from redrawing after the overlay is torn down.
        if (mEnabled) {
            mEnabled = false;
            mHandler.removeCallbacks(mRequeryFilterRunnable);
            if (mImageRunnable != null) {
                mHandler.removeCallbacks(mImageRunnable);
            }
            // Index -1 for both images makes showImage destroy the drawn image with displayRemoved
            // set.
            showImage(BRIGHTNESS_ONLY_SHADOW_IMG, BRIGHTNESS_ONLY_SHADOW_IMG, true);
            mLayout.setVisibility(View.GONE);
            mWindowManager.removeView(mLayout);
            mRequestZonalAttComp = false;
            mScreenOprOnChanged = false;
            mBrightness = 0;
            // Resetting the indexes means the next enable() steps images up from no image again.
            mCurrentBrightnessIndex = -1;
            mCurrentAmbientIndex = -1;
            if (mScreenOprObserverRegistered) {
                mScreenOprObserver.stopObserve();
            }
            Log.i(TAG, "Stop ZA compensation manager");
            if (mUpdateZaListenerId != null) {
                mAmbientZonalAttCompObserver.removeUpdateZaListener(mUpdateZaListenerId);
                mUpdateZaListenerId = null;
            }
        }
    }

    /**
     * Reads the same device-config flag that start() listens to, defaulting to true when it is
     * unset.
     */
    private boolean getEnabled() {
        return DeviceConfigObserver.getBoolean(mDeviceConfigObserver,
                "za_compensation_enabled").orElse(true);
    }

    /**
     * Triggers by adaptive brightness changed or brightness changed or display on.
     * Starts ZA when brightness >= threshold or filtered ambient light >= 40000,
     * unless the color mode is natural or a rear display is in use.
     * Stops ZA when brightness <= threshold, filtered ambient light <= 30000 and no
     * compensation image is shown, or when the color mode is natural or a rear display
     * is in use.
     */
    public void onZonalAttStatusChange() {
        // Does nothing at all while the device-config flag is off, so the latched request is left
        // unchanged.
        if (!getEnabled()) {
            return;
        }
        float currentBrightness = mDisplayObserver.getAdjustBrightness();
        float ambientLightSensor = mAmbientZonalAttCompObserver.getLastSensorData();
        float filteredAmbientLightSensor = mAmbientZonalAttCompObserver.getLastFilteredData();
        // Start and stop use different ambient levels, and stop also needs no zonal image drawn;
        // with brightness below the threshold and filtered ambient at 35000, neither rule holds,
        // so the current request is kept.
        boolean brightnessFlag = (currentBrightness
                >= mZonalAttCompensationBrightnessEnterThreshold)
                || (filteredAmbientLightSensor >= 40000.0f);
        boolean startZonalAtt = brightnessFlag && !mSettingsObserver.isColorModeNatual()
                && !mDisplayObserver.isRearDisplay();
        // && binds tighter than ||, so natural colour mode or a rear display alone is enough to
        // stop.
        boolean stopZonalAtt = currentBrightness
                <= mZonalAttCompensationBrightnessEnterThreshold
                && filteredAmbientLightSensor <= 30000.0f
                && mCurrentBrightnessIndex < 0
                || mSettingsObserver.isColorModeNatual()
                || mDisplayObserver.isRearDisplay();
        if (startZonalAtt && !mRequestZonalAttComp) {
            mRequestZonalAttComp = true;
            enable();
        } else if (stopZonalAtt && mRequestZonalAttComp) {
            mRequestZonalAttComp = false;
            disable();
        }
        if (mRequestZonalAttComp) {
            boolean adapBrightness = mSettingsObserver.isAdaptiveBrightness();
            // Adaptive brightness selects condition row 1 and manual selects row 0; with only one
            // row loaded, getInspectedIndex maps 1 back to 0.
            int conditionIndex = getInspectedIndex(adapBrightness ? 1 : 0,
                    mMaxConditionsIndex);
            // Margin for comparing float brightness values.
            float floatMargin = 0.00000000001f;
            // Treated as changed unless the difference is below the margin, so the first call
            // after disable(), with mBrightness reset to 0, normally counts as a change.
            boolean brightnessChanged = !(Math.abs(mBrightness - currentBrightness) < floatMargin);
            boolean indexChanged = (mCompensationConditionIndex != conditionIndex);
            // Compares the stored OPR state with a fresh evaluation at the old brightness, which
            // detects new OPR samples rather than a brightness move.
            boolean oprChanged =  mScreenOprOnChanged != isOprRatioOn(
                    getZonalThresholdLevel(mBrightness));
            // Protected content forces an image update on every call, as does filtered ambient
            // light above 50000, even when brightness and OPR state are unchanged.
            boolean isDrmContent =
                    (mScreenOprObserver.getState() == ScreenOprObserver.State.PROTECTED_CONTENT);
            // Stored before branching so the next call compares against this call's inputs.
            mBrightness = currentBrightness;
            mCompensationConditionIndex = conditionIndex;
            mScreenOprOnChanged = isOprRatioOn(getZonalThresholdLevel(currentBrightness));

            /**
             * The condition index changed while brightness stayed the same: redraw the
             * current image for the new condition.
             */
            if (indexChanged && !brightnessChanged && !mCompensationImagesList.isEmpty()) {
                // Redraws the current level from the new condition's image row without stepping;
                // the shadow level here comes from the raw ambient reading, not the filtered one.
                if (mCurrentBrightnessIndex >= 0
                        && mCurrentBrightnessIndex < (((ArrayList) mBrightnessThresholdsList
                        .get(mCompensationConditionIndex)).size())) {
                    int shadowCompensationIndex = getShadowThresholdLevel(ambientLightSensor);
                    mLayout.createImage(((int) ((ArrayList) mCompensationImagesList
                            .get(mCompensationConditionIndex))
                            .get(mCurrentBrightnessIndex)),
                                    getShadowImageId(shadowCompensationIndex),
                                    null, mAnimationEnabled);
                    Log.i(TAG, "ZonalAtt force update");
                    return;
                }
            } else if (brightnessChanged || filteredAmbientLightSensor > 50000
                    || oprChanged || isDrmContent) {
                /**
                 * Update images when brightness or OPR state changed, ambient light is high
                 * or protected content is shown.
                 */
                updateZonalAtt(currentBrightness, ambientLightSensor);
                // Logged only on the update path, after updateZonalAtt has applied the new inputs.
                Log.i(TAG, "ZonalAtt input info"
                        + " - currentBrightness : " + currentBrightness
                        + " UniqueId : " + mDisplayUniqueId
                        + " isRearDisplay : " + mDisplayObserver.isRearDisplay()
                        + " ambientLight : " + ambientLightSensor
                        + " mScreenOprDataArrayList : " + mScreenOprDataArrayList
                        + " isDrmContent : " + isDrmContent);
            }
        }
    }

    /**
     * Unknown ids map to the first configured display.
     */
    private int getDisplayIdIndex(String displayUniqueId) {
        return getInspectedIndex(mDisplayUniqueIdArray.indexOf(displayUniqueId),
                mMaxDisplayIdIndex);
    }

    /**
     * Device-config value overrides the 800 ms default used between upward steps and between
     * filter requeries.
     */
    final int getShowImagesIncreaseInterval() {
        return DeviceConfigObserver.getInt(mDeviceConfigObserver,
                "za_compensation_interval_increase").orElse(
                DEFAULT_SHOW_IMAGES_INTERVAL_INCREASING);
    }

    /**
     * Device-config value overrides the 400 ms default used between downward steps.
     */
    private int getShowImagesDescendInterval() {
        return DeviceConfigObserver.getInt(mDeviceConfigObserver,
                "za_compensation_interval_descend").orElse(
                DEFAULT_SHOW_IMAGES_INTERVAL_DESCENDING);
    }

    /**
     * Update zonal attenuation compensation.
     */
    public void updateZonalAtt(float currentBrightness, float ambientLightSensor) {
        // Ignores input until enable() has attached the overlay.
        if (!isSupported() || !mEnabled) return;
        long now = SystemClock.elapsedRealtime();
        //Filters ambient brightness data for shadow compensation algorithm.
        mFilter.addValue(now, ambientLightSensor);
        mFilteredAmbientLight = mFilter.getEstimate(now);
        // A fresh sample supersedes any pending requery; one is posted again below if still
        // needed.
        if (mRequeryFilterRunnable != null) {
            mHandler.removeCallbacks(mRequeryFilterRunnable);
        }
        mLastBrightness = currentBrightness;
        mLastAmbientLight = ambientLightSensor;
        processImageUpdate(now, mLastBrightness, mFilteredAmbientLight);
        // Passing the raw reading means requeries continue until the filtered estimate reaches the
        // shadow level the raw reading would give.
        if (mShadowCompImages != null && checkPossibleImageStatusChange(mLastAmbientLight)) {
            mHandler.postDelayed(mRequeryFilterRunnable, SHOW_IMAGES_INTERVAL);
        }
    }

    /**
     * Fade in/out zonal attenuation compensation when brightness changes.
     */
    final void processImageUpdate(long now, float currentBrightness, float ambientLightSensor) {
        // Both targets are computed once and captured by the runnable below, so later steps keep
        // heading to these targets until a new call replaces the runnable.
        int tempZonalAttState = getZonalThresholdLevel(currentBrightness);
        int tempShadowCompensationState = getShadowThresholdLevel(ambientLightSensor);
        // Cancels any stepping still in flight so two chains never move mCurrentBrightnessIndex at
        // once.
        if (mImageRunnable != null) {
            mHandler.removeCallbacks(mImageRunnable);
        }
        /**
         * Clamp the current brightness index to the size of the current brightness thresholds.
         */
        if (!mBrightnessThresholdsList.isEmpty()
                && mCurrentBrightnessIndex > ((ArrayList) mBrightnessThresholdsList
                .get(mCompensationConditionIndex)).size()) {
            // Caps the index at the row length after a condition change; with a row of 3
            // thresholds an index of 5 becomes 3, and the next step then moves it downward.
            mCurrentBrightnessIndex =
                    ((ArrayList) mBrightnessThresholdsList
                            .get(mCompensationConditionIndex)).size();
        }

        /**
         * Make sure the image can switch when mScreenOprOnChanged changed.
         */
        if (mCurrentBrightnessIndex == tempZonalAttState
                && mScreenOprOnChanged == true) {
        } else {
            // Same zonal level with OPR off: only the shadow image can differ, so it is redrawn
            // directly and no stepping runnable is posted.
            if (mCurrentBrightnessIndex == tempZonalAttState) {
                if (mCurrentAmbientIndex != tempShadowCompensationState) {
                    mCurrentAmbientIndex = tempShadowCompensationState;
                    showImage(mCurrentBrightnessIndex, mCurrentAmbientIndex, false);
                }
                return;
            }
        }
        // Moves one level per run and reposts until the target is reached. From -1 to a target of
        // 2, levels 0, 1 and 2 are shown at about 0, 800 and 1600 ms with default intervals. With
        // the level already at target and OPR on, the else branch shows one level lower, then
        // steps back up on the next run.
        mImageRunnable = () -> {
            int showImagesTime;
            if (mCurrentBrightnessIndex < tempZonalAttState) {
                mCurrentBrightnessIndex++;
                showImagesTime = getShowImagesIncreaseInterval();
            } else {
                mCurrentBrightnessIndex--;
                showImagesTime = getShowImagesDescendInterval();
            }
            // The shadow level is applied in full on the first step rather than stepped.
            if (mCurrentAmbientIndex != tempShadowCompensationState) {
                mCurrentAmbientIndex = tempShadowCompensationState;
            }
            showImage(mCurrentBrightnessIndex, mCurrentAmbientIndex, false);

            if (mCurrentBrightnessIndex != tempZonalAttState) {
                mHandler.postDelayed(mImageRunnable, showImagesTime);
            }
        };

        mHandler.post(mImageRunnable);
    }

    /**
     * Returns false when the product name is unknown or the list is empty. Otherwise the product
     * name is cut to the length of the last listed entry and that prefix is looked up; with
     * entries {"AB12", "AB34"}, a product "AB12X" gives "AB12" and so is not supported.
     */
    private boolean isNotSupportedShadowCompPanel(Resources res) {
        String productName = mDisplayObserver.getDeviceProductInfoName();
        if (productName == null) {
            return false;
        }
        TypedArray tempNotSupportDisplayArr = res.obtainTypedArray(
                R.array.config_za_shadow_comp_not_support_panels);
        if (tempNotSupportDisplayArr.length() < 1) {
            tempNotSupportDisplayArr.recycle();
            return false;
        }
        ArrayList notSupportPanelsArray = new ArrayList<String>();
        int panelNameLength = 0;
        for (int i = 0; i < tempNotSupportDisplayArr.length(); i++) {
            notSupportPanelsArray.add(tempNotSupportDisplayArr.getString(i));
            panelNameLength = tempNotSupportDisplayArr.getString(i).length();
        }
        tempNotSupportDisplayArr.recycle();
        return notSupportPanelsArray.contains(productName.substring(0, panelNameLength));
    }

    /**
     * Dump ZonalAttCompensationManager state.
     */
    public void dump(PrintWriter pw) {
        // Reports the live device-config values and the zonal level and OPR ratio recomputed at
        // the last seen brightness.
        pw.println("ZonalAttCompensationManager:");
        pw.println("  mDisplayUniqueId:" + mDisplayUniqueId);
        pw.println("  mFilteredAmbientLight: " + mFilteredAmbientLight);
        pw.println("  mLastBrightness: " + mLastBrightness);
        pw.println("  isColorModeNatual: " + mSettingsObserver.isColorModeNatual());
        pw.println("  Enabled: " + getEnabled());
        pw.println("  ShowImagesIncreaseInterval: " + getShowImagesIncreaseInterval());
        pw.println("  ShowImagesDescendInterval: " + getShowImagesDescendInterval());
        pw.println("  zonalThresholdLevel: " + getZonalThresholdLevel(mBrightness));
        pw.println("  mBrightnessThresholdsList: " + mBrightnessThresholdsList.toString());
        pw.println("  mCompensationImagesList: " + mCompensationImagesList.toString());
        pw.println("  mOprThresholdsList: " + mOprThresholdsList.toString());
        pw.println("  mOprThresholds: " + Arrays.toString(mOprThresholds));
        pw.println("  mOprThresholdsLevel: " + getOprThresholdsString(
                getZonalThresholdLevel(mBrightness)));
        pw.println("  mShadowCompThresholds: " + Arrays.toString(mShadowCompThresholds));
        pw.println("  mShadowCompImages: " + Arrays.toString(mShadowCompImages));
        pw.println("  mHistogramBlockingAreaPercentage: " + mHistogramBlockingAreaPercentage);
        if (mScreenOprObserver != null) {
            mScreenOprObserver.dump(pw);
        }
        if (mFilter != null) {
            mFilter.dump(pw);
        }
    }

    /**
     * Maps levels to image ids; when both levels are negative the drawn image is destroyed,
     * otherwise the layout gets both ids, with INVALID_IMAGE_ID standing for an absent one.
     */
    private void showImage(int zonalImageIndex,
            int shadowCompensationImageIndex, boolean displayRemoved) {
        if (!isSupported()) {
            return;
        }

        int zonalImageId = getZonalImageId(zonalImageIndex);
        int shadowCompensationImageId = getShadowImageId(shadowCompensationImageIndex);
        final long now = SystemClock.elapsedRealtime();
        logShowImageInfo(zonalImageIndex, shadowCompensationImageIndex);

        if (zonalImageIndex < 0 && shadowCompensationImageIndex < 0) {
            mLayout.destroyImage(displayRemoved, mAnimationEnabled);
        } else {
            mLayout.createImage(
                    zonalImageId, shadowCompensationImageId, null, mAnimationEnabled);
        }
    }

    /**
     * Text form of the OPR ratio for a level, used only for logs and dump; returns "null" for a
     * negative level or when no OPR thresholds are configured.
     */
    private String getOprThresholdsString(int zonalThresholdLevel) {
        if (!mOprThresholdsList.isEmpty()) {
            if (zonalThresholdLevel >= 0) {
                // Uses the current condition row, so the value shown follows
                // mCompensationConditionIndex at the time of logging.
                return String.valueOf(((ArrayList) mOprThresholdsList
                        .get(mCompensationConditionIndex)).get(zonalThresholdLevel));
            } else {
                return "null";
            }
        } else {
            if (mOprThresholds != null) {
                if (zonalThresholdLevel >= 0) {
                    return String.valueOf(
                            mOprThresholds[getDisplayResolutionIndex()]);
                } else {
                    return "null";
                }
            } else {
                return "null";
            }
        }
    }

    private void logShowImageInfo(int zonalImageIndex,
            int shadowCompensationImageIndex) {
        String oprThresholds = getOprThresholdsString(zonalImageIndex);
        Log.d(TAG,
                "ZonalAttCompensationManager : \n         mDisplayUniqueId : "
                        + mDisplayUniqueId
                        + "\n         mDisplayIdIndex : "
                        + mDisplayIdIndex
                        + "\n         mCompensationConditionIndex : "
                        + mCompensationConditionIndex
                        + "\n         zonalThresholdLevel : "
                        + zonalImageIndex
                        + "\n         shadowThresholdLevel : "
                        + shadowCompensationImageIndex
                        + "\n         mScreenOprDataArrayList : "
                        + mScreenOprDataArrayList
                        + "\n         isOprRatioOn : "
                        + isOprRatioOn(zonalImageIndex)
                        + "\n         mOprThresholds : "
                        + oprThresholds
                        + "\n");
    }

    /**
     * Scans the current row from the top down for the highest threshold at or below the
     * brightness. With thresholds [100, 300, 600], brightness 350 gives level 1 and brightness 50
     * gives -1. The level is then dropped to -1 when the OPR ratio for it is off.
     */
    private int getZonalThresholdLevel(float brightness) {
        int level = 0;
        if (!mCompensationImagesList.isEmpty()) {
            if (ScreenOprObserver.State.PROTECTED_CONTENT
                    == mScreenOprObserver.getState()) {
                level = OPR_HBM;
            } else {
                // Starts from the last index of the current condition row; an empty row gives -1
                // straight away.
                level = ((ArrayList) mBrightnessThresholdsList
                        .get(mCompensationConditionIndex)).size() - 1;
                while (level >= 0 && brightness < ((float) ((ArrayList) mBrightnessThresholdsList
                        .get(mCompensationConditionIndex)).get(level))) {
                    --level;
                }
            }
        } else {
            level = -1;
        }
        // Without a configured OPR observer this always returns the level unchanged.
        if (isOprRatioOn(level)) {
            return level;
        } else {
            return -1;
        }
    }

    /**
     * Same downward scan as the zonal level, over mShadowCompThresholds; -1 when below the first
     * threshold or when shadow images are not configured.
     */
    private int getShadowThresholdLevel(float ambientLightSensor) {
        int level = -1;
        if (mShadowCompImages != null) {
            level = mShadowCompThresholds.length - 1;
            while (level >= 0 && ambientLightSensor < mShadowCompThresholds[level]) {
                --level;
            }
            return level;
        } else {
            return -1;
        }
    }

    /**
     * INVALID_IMAGE_ID for a negative level or when no zonal images exist; otherwise the id at
     * that level in the current condition row.
     */
    private int getZonalImageId(int zonalThresholdLevel) {
        if (!mCompensationImagesList.isEmpty()) {
            if (zonalThresholdLevel < 0) {
                return INVALID_IMAGE_ID;
            } else {
                return (int) ((ArrayList) mCompensationImagesList
                        .get(mCompensationConditionIndex)).get(zonalThresholdLevel);
            }
        } else {
            return INVALID_IMAGE_ID;
        }
    }

    /**
     * INVALID_IMAGE_ID for a negative level or when shadow images are not configured.
     */
    private int getShadowImageId(int shadowThresholdLevel) {
        if (mShadowCompImages != null) {
            if (shadowThresholdLevel < 0) {
                return INVALID_IMAGE_ID;
            } else {
                return mShadowCompImages[shadowThresholdLevel];
            }
        } else {
            return INVALID_IMAGE_ID;
        }
    }

    /**
     * Answers true when the OPR observer is not configured or no OPR thresholds exist, false for a
     * negative level, and otherwise compares the first OPR sample with the level's ratio.
     */
    private boolean isOprRatioOn(int zonalThresholdLevel) {
        if (!mScreenOprObserverRegistered) {
            return true;
        }
        if (!mOprThresholdsList.isEmpty() || mOprThresholds != null) {
            if (zonalThresholdLevel < 0) {
                return false;
            }
        } else {
            return true;
        }
        // Seeds a single 0.0 sample before any data arrives, so the first check passes only when
        // the ratio is at or below zero.
        if (mScreenOprDataArrayList.isEmpty()) {
            mScreenOprDataArrayList.add(0.0f);
        }
        float oprThreshold = getOprRatio(zonalThresholdLevel);
        return (float) mScreenOprDataArrayList.get(0) >= oprThreshold;
    }

    /**
     * Replaces the stored list reference rather than copying it, then re-runs the status check so
     * OPR changes can start, stop or redraw compensation.
     */
    private void updateOpr(ArrayList<Float> oprData) {
        if (!mScreenOprObserverRegistered) {
            return;
        }
        mScreenOprDataArrayList = oprData;
        onZonalAttStatusChange();
    }

    /**
     * Prefers the per-condition row for the level; otherwise uses the flat array at the current
     * resolution index, ignoring the level.
     */
    private float getOprRatio(int zonalThresholdLevel) {
        if (!mOprThresholdsList.isEmpty()) {
            return (float) ((ArrayList) mOprThresholdsList
                    .get(mCompensationConditionIndex)).get(zonalThresholdLevel);
        } else {
            return mOprThresholds[getDisplayResolutionIndex()];
        }
    }

    /**
     * Configures one empty region rectangle and one centred blocking rectangle, then retries
     * setupConfig up to MAX_GET_ZONAL_ATT_OPR_COUNT more times until it reports no error.
     */
    private void registerScreenOprObserver() {
        ScreenOprObserver.RoiConfig roiConfig = new ScreenOprObserver.RoiConfig();
        Rect rois[] = new Rect[1];
        rois[0] = new Rect();
        Rect blockingROI = getBlockingRoiConfig(mHistogramBlockingAreaPercentage);
        roiConfig.rect = rois;
        roiConfig.blockRect = new Rect[]{blockingROI};

        ScreenOprObserver.ErrorCode ret = mScreenOprObserver.setupConfig(roiConfig, 500);

        int count = 0;
        while (count++ < MAX_GET_ZONAL_ATT_OPR_COUNT
                && ret != ScreenOprObserver.ErrorCode.NONE) {
            ret = mScreenOprObserver.setupConfig(roiConfig, 500);
        }
        // The final result decides whether enable() and disable() start and stop the OPR observer.
        mScreenOprObserverRegistered = (ret == ScreenOprObserver.ErrorCode.NONE);
    }

    /**
     * Builds a centred rectangle with the display's aspect ratio covering the given fraction of
     * its area. For a 1000 by 2000 panel at 0.25, the area is 500000, the width is
     * ceil(sqrt(500000 / 2.0)) = 500, the height 1000, and the rectangle runs from (250, 500) to
     * (750, 1500).
     */
    private Rect getBlockingRoiConfig(float blockingAreaPercentage) {
        if (blockingAreaPercentage <= 0.00000000001f
                || blockingAreaPercentage >= 1.0f) {
            return new Rect();
        }
        Rect blockingROI = new Rect();
        int displayPhysicalWidth = mDisplayObserver.getDisplayPhysicalWidth();
        int displayPhysicalHeight = mDisplayObserver.getDisplayPhysicalHeight();
        int displayArea = displayPhysicalWidth * displayPhysicalHeight;
        int blockingArea = (int) Math.ceil(displayArea * blockingAreaPercentage);
        float displayHeightPerWidth = displayPhysicalHeight / (float) displayPhysicalWidth;
        int blockingROIWidth =
                (int) Math.ceil(Math.sqrt((float) blockingArea / displayHeightPerWidth));
        int blockingROIHeight =
                (int) Math.ceil(blockingROIWidth * displayHeightPerWidth);
        int blockingROILeft = (int) Math.floor((displayPhysicalWidth - blockingROIWidth) / 2.0);
        int blockingROITop = (int) Math.floor((displayPhysicalHeight - blockingROIHeight) / 2.0);
        blockingROI.left = blockingROILeft;
        blockingROI.top = blockingROITop;
        blockingROI.right = blockingROILeft + blockingROIWidth;
        blockingROI.bottom = blockingROITop + blockingROIHeight;
        return blockingROI;
    }

    /**
     * Index of the current physical width in the known widths list, or 0 when the width is not
     * listed.
     */
    private int getDisplayResolutionIndex() {
        int displayPhysicalWidth = mDisplayObserver.getDisplayPhysicalWidth();
        return mResolutionWidthArrayList.contains(displayPhysicalWidth)
                ? mResolutionWidthArrayList.indexOf(displayPhysicalWidth) : 0;
    }

    /**
     * Repeats the shadow-level scan for the given reading and reports whether that level differs
     * from the one currently drawn.
     */
    final boolean checkPossibleImageStatusChange(float ambientLight) {
        int i = mShadowCompThresholds.length - 1;
        for (; i >= 0 && ambientLight < mShadowCompThresholds[i]; i--) { }
        return mCurrentAmbientIndex != i;
    }

    // Returns the index if it lies within [0, maxIndex), otherwise 0.
    private int getInspectedIndex(int originalIndex, int maxIndex) {
        if (originalIndex < maxIndex && originalIndex >= 0) {
            return originalIndex;
        } else {
            return 0;
        }
    }
}
