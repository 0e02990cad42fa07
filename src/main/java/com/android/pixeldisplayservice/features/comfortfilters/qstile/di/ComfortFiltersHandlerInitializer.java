/*
 * Creates a Handler bound to the main thread's Looper, so work posted through it runs on the main
 * thread. Each call builds a new Handler.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile.di;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;

public final class ComfortFiltersHandlerInitializer implements Function0 {
    @Override
    public final Object invoke() {
        return new Handler(Looper.getMainLooper());
    }
}
