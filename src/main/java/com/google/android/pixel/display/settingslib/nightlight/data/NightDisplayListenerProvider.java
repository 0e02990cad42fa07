/*
 * Holds the context and the handler from which NightLightRepositoryImpl builds a
 * NightDisplayListener for each collection of its setting changes.
 */
package com.google.android.pixel.display.settingslib.nightlight.data;

import android.content.Context;
import android.os.Handler;

public final class NightDisplayListenerProvider {
    public Context context;
    public Handler handler;
}
