/*
 * Records the new user id on the owner, then restarts the owner if it is both enabled and started.
 */
package com.android.pixeldisplayservice;

import android.util.Log;

public final class PixelDisplayManagerUserSwitchRunnable implements Runnable {
    public PixelDisplayManager owner;
    public int userId;

    @Override
    public final void run() {
        PixelDisplayManager pixelDisplayManager = this.owner;
        if (PixelDisplayManager.DEBUG) {
            Log.d("PixelDisplayManager", "on switch to user " + this.userId);
        }
        // Stored before the restart, so anything the restart reads from mCurrentUserId sees the
        // new user.
        pixelDisplayManager.mCurrentUserId = this.userId;
        if (pixelDisplayManager.getEnabled() && pixelDisplayManager.mStarted) {
            pixelDisplayManager._disable();
            pixelDisplayManager.setEnable(true);
        }
    }
}
