package com.android.pixeldisplayservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts DisplayService with the boot broadcast, whose action onStartCommand reads.
 */
public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, DisplayService.class));
    }
}
