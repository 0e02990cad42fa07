/*
 * Logs a debug message when the binder it is linked to dies, and takes no other action.
 */
package com.android.pixeldisplayservice;

import android.os.IBinder;
import android.util.Log;

public final class PixelDisplayManagerDeathRecipient implements IBinder.DeathRecipient {
    @Override // android.os.IBinder.DeathRecipient
    public final void binderDied() {
        Log.d("PixelDisplayManager", "binderDied calling~!");
    }
}
