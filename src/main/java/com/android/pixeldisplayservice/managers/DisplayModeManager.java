package com.android.pixeldisplayservice.managers;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Trace;
import android.util.Log;
import android.view.Display;

import java.io.PrintWriter;
import java.util.Objects;

/**
 * Manages switching between display modes and selects a display mode
 * matching a requested VSync rate.
 */
public final class DisplayModeManager {
    private static final String TAG = "PixelDisplayManager";
    private static final int INVALID_DISPLAY_MODE_ID = -1;

    public Display mDisplay;
    private final Context mContext;
    // for identifying physical displays
    public final String mUniqueId;
    // Held by the mode-request callbacks while they read mDisplay's supported modes.
    public final Object mLock = new Object();
    // Its length is the number of mode ids one request carries.
    public final int[] mRequestedModeIds = new int[1];
    /**
     * Holds the last mode id this class asked for, or -1 after a vote is removed or no match is
     * found; only dump reads it.
     */
    private int mRequestedModeId = INVALID_DISPLAY_MODE_ID;

    /**
     * Constructor for DisplayModeManager.
     * @param context The application context, used to get system services.
     * @param display The display managed by this class.
     */
    public DisplayModeManager(Context context, Display display) {
        mContext = context;
        mDisplay = display;
        // The unique id is kept so the display can be found again by id if the Display reference
        // is lost.
        mUniqueId = display.getUniqueId();
    }

    /**
     * Requests specific display modes from DisplayManager.
     * @param modeIds An array of mode IDs to request, or null to remove the mode vote.
     */
    public void requestDisplayMode(int[] modeIds) {
        // A non-null array is assumed to hold at least one id; an empty array would throw when its
        // first element is logged.
        if (modeIds != null) {
            Log.i(TAG, "requestDisplayMode " + modeIds[0]);
            Trace.setCounter("requestedModeId", modeIds[0]);
        } else {
            Log.i(TAG, "removing mode vote");
            Trace.setCounter("requestedModeId", INVALID_DISPLAY_MODE_ID);
        }
        Trace.beginSection("requestDisplayMode(PDS)");
        // A null modeIds removes this display's mode vote instead of casting a new one.
        mContext.getSystemService(DisplayManager.class).requestDisplayModes(mDisplay.getDisplayId(),
                modeIds);
        Trace.endSection();
    }

    /**
     * Requests the given modes and records the first as the requested one; null drops the request.
     * @param modeIds An array of mode IDs to request, or null to remove the mode vote.
     */
    public void requestDisplayModeInternal(int[] modeIds) {
        requestDisplayMode(modeIds);
        mRequestedModeId = modeIds != null ? modeIds[0] : INVALID_DISPLAY_MODE_ID;
    }

    /**
     * Requests a display mode that matches the target VSync rate.
     * It picks a mode with the same resolution and refresh rate as the current mode
     * whose VSync rate equals the target.
     * @param targetVsyncRate The target VSync rate in Hz, or 0 to remove the mode vote.
     */
    public void requestDisplayModeByVsync(int targetVsyncRate) {
        // look the display up again by its unique id
        if (mDisplay == null) {
            DisplayManager dm = Objects.requireNonNull(
                    mContext.getSystemService(DisplayManager.class));
            for (Display d : dm.getDisplays(
                    "android.hardware.display.category.ALL_INCLUDING_DISABLED")) {
                // There is no break, so if several displays share the id, the last one in the list
                // wins.
                if (mUniqueId.equals(d.getUniqueId())) {
                    mDisplay = d;
                }
            }

            // If no display matches, nothing is requested and the saved mode id stays as it was.
            if (mDisplay == null) {
                Log.e(TAG, "display(" + mUniqueId + ")is null!");
                return;
            }
        }

        Trace.setCounter("targetVsyncRate", targetVsyncRate);
        Trace.beginSection("requestDisplayModeByVsync");
        // Zero means "no preference": the vote is dropped and the saved id goes back to -1.
        if (targetVsyncRate == 0) {
            requestDisplayMode(null);
            mRequestedModeId = INVALID_DISPLAY_MODE_ID;
            Trace.endSection();
            return;
        }
        Log.i(TAG, "requestDisplayModeByVsync: " + targetVsyncRate);
        // Used only to spot a request that would change nothing.
        int currentModeId = mDisplay.getMode().getModeId();
        int mode = INVALID_DISPLAY_MODE_ID;
        Display.Mode[] supportedModes = mDisplay.getSupportedModes();
        // With no break, the last matching mode in the supported list is chosen. Rates are
        // compared after rounding, so a 59.94 Hz mode counts as 60.
        for (Display.Mode modeObj : supportedModes) {
            // Keep the current resolution and refresh rate, only the vsync rate changes.
            if (modeObj.getPhysicalWidth() == mDisplay.getMode().getPhysicalWidth() &&
                    modeObj.getPhysicalHeight() == mDisplay.getMode().getPhysicalHeight() &&
                    Math.round(modeObj.getRefreshRate()) ==
                            Math.round(mDisplay.getMode().getRefreshRate()) &&
                    Math.round(modeObj.getVsyncRate()) == targetVsyncRate) {
                mode = modeObj.getModeId();
            }
        }
        // A match on the current mode is still requested again; only a note is logged.
        if (mode == currentModeId) {
            Log.d(TAG, "the same ModeId " + mode + ", previous request might be still in progress");
        }
        // Mode ids are taken to be non-negative, so -1 means no match.
        if (mode >= 0) {
            Log.i(TAG, "found targetModeId " + mode);
            requestDisplayMode(new int[] {mode});
            mRequestedModeId = mode;
        } else {
            Log.w(TAG, "cannot find mode for vsync " + targetVsyncRate);
            mRequestedModeId = INVALID_DISPLAY_MODE_ID;
        }
        Trace.endSection();
    }

    /**
     * Dumps the current state of the DisplayModeManager for debugging.
     * @param pw The print writer to output to.
     */
    public void dump(PrintWriter pw) {
        pw.println("DisplayModeManager:");
        pw.println("  mRequestedModeId: " + mRequestedModeId);
    }
}
