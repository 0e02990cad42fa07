/*
 * Creates a new Handler bound to the main looper on every call, so work posted to it runs on the
 * main thread.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile.di;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;

public final class ComfortFiltersHandlerFactory implements Function0 {
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return new Handler(Looper.getMainLooper());
    }
}
