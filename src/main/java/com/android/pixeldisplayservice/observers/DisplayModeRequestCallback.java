/*
 * Serves the binder side of a display-mode request callback, unmarshalling incoming transactions
 * by hand and answering the interface hash and version queries itself. For a mode request carrying
 * a refresh rate and a TE frequency, it takes the observer's DisplayModeManager, collects the
 * supported display modes whose rounded rates match, and asks the manager for them. The matching
 * runs under the manager's mLock, but the request is made after the lock is released. The received
 * values are stored on the observer whether or not a manager was present.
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

public final class DisplayModeRequestCallback extends Binder implements IDisplayDisplayModeRequestCallback {
  private static final int TRANSACTION_onDisplayModeRequest = IBinder.FIRST_CALL_TRANSACTION;

  private final DisplayModeRequestObserver mObserver;

  public DisplayModeRequestCallback(DisplayModeRequestObserver observer) {
    mObserver = observer;
    // Marks the binder VINTF-stable and registers this object as the local implementation of the
    // descriptor.
    markVintfStability();
    attachInterface(this, IDisplayDisplayModeRequestCallback.DESCRIPTOR);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public String getTransactionName(int transactionCode) {
    // Gives trace names to the codes this stub handles; any other code maps to null.
    switch (transactionCode) {
      case TRANSACTION_onDisplayModeRequest:
        return "onDisplayModeRequest";
      case 16777214:
        return "getInterfaceHash";
      case 16777215:
        return "getInterfaceVersion";
      default:
        return null;
    }
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // The interface token is checked for every call-range code, and that range includes the hash
    // and version queries handled below.
    if ((code >= IBinder.FIRST_CALL_TRANSACTION) && (code <= IBinder.LAST_CALL_TRANSACTION)) {
      data.enforceInterface(IDisplayDisplayModeRequestCallback.DESCRIPTOR);
    }
    if (code == 16777215) {
      reply.writeNoException();
      reply.writeInt(24); // VERSION
      return true;
    }
    if (code == 16777214) {
      reply.writeNoException();
      reply.writeString("cd05b6f43f6de709dc8569e642d2112f11d69d1c"); // HASH
      return true;
    }
    switch (code) {
      case TRANSACTION_onDisplayModeRequest:
        {
          // Arguments are read in the sender's order, refresh rate first and then TE frequency;
          // enforceNoDataAvail rejects a parcel that still has bytes left.
          int refreshRate = data.readInt();
          int teFreq = data.readInt();
          data.enforceNoDataAvail();
          Log.i("PixelDisplayManager", "DisplayModeRequest: " + refreshRate + "@" + teFreq);

          // Requesting the supported modes matching the refresh rate and vsync rate
          DisplayModeManager displayModeManager = mObserver.mDisplayModeManager;
          if (displayModeManager != null) {
            Trace.setCounter("targetPeakRefreshRate", refreshRate);
            Trace.setCounter("targetVsyncRate", teFreq);
            Trace.beginSection("requestDisplayModes");
            // The array length is the number of mode ids the manager expects, and matching stops
            // once that many are found.
            int modeCount = displayModeManager.mRequestedModeIds.length;
            int[] modeIds = new int[modeCount];
            int found = 0;
            boolean displayValid;
            synchronized (displayModeManager.mLock) {
              // If the display is missing or not valid, requestDisplayModeInternal is not called
              // at all.
              displayValid = displayModeManager.mDisplay != null
                  && displayModeManager.mDisplay.isValid();
              if (displayValid) {
                Log.i("PixelDisplayManager", "requestDisplayModes: " + refreshRate + "@" + teFreq);
                for (Display.Mode mode : displayModeManager.mDisplay.getSupportedModes()) {
                  // Rates are rounded before they are compared, so a 119.88 Hz mode with a 120 Hz
                  // vsync matches a request of 120@120.
                  if (Math.round(mode.getRefreshRate()) == refreshRate
                      && Math.round(mode.getVsyncRate()) == teFreq) {
                    modeIds[found++] = mode.getModeId();
                    if (found == modeCount) {
                      break;
                    }
                  }
                }
              }
            }
            // Only a full set of matching modes is requested, otherwise the request is cleared
            if (displayValid) {
              // Example with modeCount 2: two matches pass both ids, while a single match passes
              // null.
              displayModeManager.requestDisplayModeInternal(found == modeCount ? modeIds : null);
            }
            Trace.endSection();
          }

          // Setting values accordingly
          mObserver.mRefreshRate = refreshRate;
          mObserver.mTeFreq = teFreq;
          return true;
        }
      default:
        // Any other code falls back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
  }
}
