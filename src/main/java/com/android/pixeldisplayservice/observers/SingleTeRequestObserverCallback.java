/*
 * Binder callback that receives proximity sensor state changes and turns them into single TE mode
 * requests on the owning SingleTeRequestObserver. A true state requests modes whose vsync rate
 * rounds to 120, and false requests those that round to 0. It collects the matching mode ids from
 * the DisplayModeManager's display and hands them to requestDisplayModeInternal. A repeated call
 * with an unchanged state does nothing beyond reading the parcel.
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
import com.google.hardware.pixel.display.IDisplayProximitySensorCallback;

public final class SingleTeRequestObserverCallback extends Binder implements IDisplayProximitySensorCallback {
    public final SingleTeRequestObserver owner;

    public SingleTeRequestObserverCallback(SingleTeRequestObserver singleTeRequestObserver) {
        this.owner = singleTeRequestObserver;
        // Both calls run in the constructor, so the object is marked and registered under the
        // interface descriptor before it can be handed out.
        markVintfStability();
        attachInterface(this, IDisplayProximitySensorCallback.DESCRIPTOR);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final String getTransactionName(int transactionCode) {
        if (transactionCode == 1) {
            return "onProximitySensorStateChanged";
        }
        switch (transactionCode) {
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
        // The descriptor check covers every interface code, including the version and hash
        // queries, before any of them is answered.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface(IDisplayProximitySensorCallback.DESCRIPTOR);
        }
        // Version and hash queries reply with fixed values and return before reaching the
        // state-change path.
        if (code == 16777215) {
            reply.writeNoException();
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
        // Reads the single boolean argument; enforceNoDataAvail throws if the parcel carries extra
        // bytes.
        boolean active = data.readBoolean();
        data.enforceNoDataAvail();
        // Only a change of state does any work. The new value is stored before the mode request,
        // so it is kept even if the display turns out to be invalid.
        if (this.owner.mUseSingleTeMode != active) {
            Log.i("PixelDisplayManager", "RequestSingleTeMode: " + active);
            Trace.setCounter("RequestSingleTeMode", active ? 1L : 0L);
            Trace.beginSection("RequestSingleTeMode");
            SingleTeRequestObserver singleTeRequestObserver = this.owner;
            singleTeRequestObserver.mUseSingleTeMode = active;
            DisplayModeManager displayModeManager = singleTeRequestObserver.mDisplayModeManager;
            requestModes:
            if (displayModeManager != null) {
                // Example: with state true and an mRequestedModeIds length of 2, supported modes
                // at 120.0 and 119.9 Hz both round to 120 and fill modeIds. If only one mode
                // matches, count stays at 1 and null is passed.
                int targetVsyncRate = active ? 120 : 0;
                Trace.setCounter("targetVsyncRate", targetVsyncRate);
                Trace.beginSection("requestDisplayModesByVsync");
                int length = displayModeManager.mRequestedModeIds.length;
                int[] modeIds = new int[length];
                int count = 0;
                // The lock is held only while reading mDisplay and its supported modes; the
                // request itself runs after the lock is released.
                synchronized (displayModeManager.mLock) {
                    if (displayModeManager.mDisplay == null || !displayModeManager.mDisplay.isValid()) {
                        Log.e("PixelDisplayManager", "Display invalid for " + displayModeManager.mUniqueId);
                        // Closes the inner trace section before leaving; the outer section closes
                        // at the shared end below, so every begin still has a matching end.
                        Trace.endSection();
                        break requestModes;
                    }
                    Log.i("PixelDisplayManager", "requestDisplayModesByVsync: " + targetVsyncRate);
                    displayModeManager.mDisplay.getMode();
                    // Collect the supported modes at the target vsync rate, up to the requested count
                    for (Display.Mode mode : displayModeManager.mDisplay.getSupportedModes()) {
                        if (Math.round(mode.getVsyncRate()) == targetVsyncRate) {
                            modeIds[count] = mode.getModeId();
                            count++;
                            if (count == length) {
                                break;
                            }
                        }
                    }
                }
                // The filled array is passed only when exactly length modes matched; otherwise
                // null is passed.
                displayModeManager.requestDisplayModeInternal(count != length ? null : modeIds);
                Trace.endSection();
            }
            Trace.endSection();
        }
        return true;
    }
}
