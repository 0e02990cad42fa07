/*
 * Binder callback that the display HAL calls with a requested refresh rate and vsync rate.
 * onTransact answers the version and hash queries itself and hands unknown codes to Binder. For
 * onDisplayModeRequest it reads two ints, finds the display modes whose rounded rates match, and
 * asks DisplayModeManager to request them. The last requested rates are stored on the owning
 * DisplayModeRequestObserver whether or not a request was made.
 */
package com.android.pixeldisplayservice.observers;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Trace;
import android.util.Log;
import android.view.Display;

import com.android.pixeldisplayservice.managers.DisplayModeManager;
import com.google.hardware.pixel.display.IDisplayDisplayModeRequestCallback;

public final class DisplayModeRequestObserverCallback extends Binder implements IDisplayDisplayModeRequestCallback {
    public final DisplayModeRequestObserver requestObserver;

    public DisplayModeRequestObserverCallback(DisplayModeRequestObserver displayModeRequestObserver) {
        this.requestObserver = displayModeRequestObserver;
        // The binder is marked VINTF-stable and attached under the callback descriptor before use,
        // so it can be handed to the HAL and local lookups return this object.
        markVintfStability();
        attachInterface(this, IDisplayDisplayModeRequestCallback.DESCRIPTOR);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final String getTransactionName(int code) {
        if (code == 1) {
            return "onDisplayModeRequest";
        }
        switch (code) {
            case 16777214:
                return "getInterfaceHash";
            case 16777215:
                return "getInterfaceVersion";
            default:
                return null;
        }
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes from 1 up to just below 16777216 must start with the interface token, which is
        // checked before anything else is read.
        if (1 <= code && code < 16777216) {
            data.enforceInterface(IDisplayDisplayModeRequestCallback.DESCRIPTOR);
        }
        if (code == 16777215) {
            reply.writeNoException();
            // The interface version reply is a fixed number, and the hash reply below is likewise
            // a constant.
            reply.writeInt(24);
            return true;
        }
        if (code == 16777214) {
            reply.writeNoException();
            reply.writeString("cd05b6f43f6de709dc8569e642d2112f11d69d1c");
            return true;
        }
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        int refreshRate = data.readInt();
        int vsyncRate = data.readInt();
        // Rejects the call if the parcel holds more data than the two ints.
        data.enforceNoDataAvail();
        Log.i("PixelDisplayManager", "DisplayModeRequest: " + refreshRate + "@" + vsyncRate);
        DisplayModeRequestObserver displayModeRequestObserver = this.requestObserver;
        DisplayModeManager displayModeManager = displayModeRequestObserver.mDisplayModeManager;
        if (displayModeManager != null) {
            Trace.setCounter("targetPeakRefreshRate", refreshRate);
            Trace.setCounter("targetVsyncRate", vsyncRate);
            Trace.beginSection("requestDisplayModes");
            // The request needs exactly as many matching modes as mRequestedModeIds has slots, and
            // the loop stops once that many are found.
            int length = displayModeManager.mRequestedModeIds.length;
            int[] modeIds = new int[length];
            int matchCount = 0;
            boolean isDisplayValid;
            synchronized (displayModeManager.mLock) {
                // The display is read under mLock, but the request itself is made after the lock
                // is released.
                isDisplayValid = displayModeManager.mDisplay != null && displayModeManager.mDisplay.isValid();
                if (isDisplayValid) {
                    Log.i("PixelDisplayManager", "requestDisplayModes: " + refreshRate + "@" + vsyncRate);
                    // Collect the ids of the modes matching the requested refresh and vsync rates
                    Display.Mode[] supportedModes = displayModeManager.mDisplay.getSupportedModes();
                    int modeCount = supportedModes.length;
                    int modeIndex = 0;
                    while (true) {
                        if (modeIndex >= modeCount) {
                            break;
                        }
                        Display.Mode mode = supportedModes[modeIndex];
                        int nextModeIndex = modeIndex + 1;
                        // Rates are rounded before they are compared, so a mode reporting a 119.9
                        // Hz refresh rate and a 240.2 Hz vsync rate matches a request of 120@240.
                        if (Math.round(mode.getRefreshRate()) == refreshRate && Math.round(mode.getVsyncRate()) == vsyncRate) {
                            int nextMatchCount = matchCount + 1;
                            modeIds[matchCount] = mode.getModeId();
                            matchCount = nextMatchCount;
                            if (nextMatchCount == length) {
                                break;
                            }
                        }
                        modeIndex = nextModeIndex;
                    }
                }
            }
            if (isDisplayValid) {
                // With two slots and only one 120@120 mode found, matchCount is 1, so null is
                // passed instead of a partly filled array.
                displayModeManager.requestDisplayModeInternal(matchCount != length ? null : modeIds);
            }
            Trace.endSection();
        }
        displayModeRequestObserver.mRefreshRate = refreshRate;
        displayModeRequestObserver.mTeFreq = vsyncRate;
        return true;
    }
}
