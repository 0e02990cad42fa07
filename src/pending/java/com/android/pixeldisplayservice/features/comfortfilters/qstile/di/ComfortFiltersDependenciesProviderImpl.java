/*
 * Holds the comfort-filters tile's dependency graph. The tile service serves both as the context
 * and as the dialog-dismissing listener, and each shared object has its own SynchronizedLazyImpl.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile.di;

import com.android.pixeldisplayservice.features.comfortfilters.qstile.ComfortFiltersTileService;

import kotlin.SynchronizedLazyImpl;

public final class ComfortFiltersDependenciesProviderImpl implements ComfortFiltersDependenciesProvider {
    public ComfortFiltersTileService context;
    /**
     * Each delegate is Kotlin's synchronized lazy: the first getValue runs its initializer under a
     * lock and stores the result, and later calls return that same object. This way handlers,
     * repositories and use cases are built once and shared by everything that reads them.
     */
    public SynchronizedLazyImpl handler$delegate;
    public SynchronizedLazyImpl colorDisplayManager$delegate;
    public SynchronizedLazyImpl nightDisplayListenerProvider$delegate;
    public SynchronizedLazyImpl nightLightRepo$delegate;
    public SynchronizedLazyImpl comfortViewSettingsDataSource$delegate;
    public SynchronizedLazyImpl comfortViewRepo$delegate;
    public SynchronizedLazyImpl getNightLightEventsUseCase$delegate;
    public SynchronizedLazyImpl getNightLightCurrentStateUseCase$delegate;
    public SynchronizedLazyImpl updateComfortViewEnabledUseCase$delegate;
    public SynchronizedLazyImpl updateNightLightActivatedUseCase$delegate;
    public SynchronizedLazyImpl getComfortViewEnabledUseCase$delegate;
    public SynchronizedLazyImpl getAmbientAdaptationEnabledUseCase$delegate;
    public SynchronizedLazyImpl dialogFactory$delegate;
    public ComfortFiltersTileService dialogDismissingListener;
}
