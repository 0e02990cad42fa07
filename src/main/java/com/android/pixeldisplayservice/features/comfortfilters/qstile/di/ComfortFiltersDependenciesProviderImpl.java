/*
 * Holds the comfort-filters tile's dependency graph. The tile service serves both as the context
 * and as the dialog-dismissing listener, and each shared object has its own synchronized lazy, filled
 * from ComfortFiltersDependencyFactory and ComfortFiltersHandlerFactory.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile.di;

import com.android.pixeldisplayservice.features.comfortfilters.qstile.ComfortFiltersDialogFactory;
import com.android.pixeldisplayservice.features.comfortfilters.qstile.ComfortFiltersTileService;
import com.google.android.pixel.display.settingslib.comfortview.domain.GetComfortViewEnabledUseCase;
import com.google.android.pixel.display.settingslib.nightlight.domain.GetNightLightCurrentStateUseCase;
import com.google.android.pixel.display.settingslib.nightlight.domain.GetNightLightEventsUseCase;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ComfortFiltersDependenciesProviderImpl implements ComfortFiltersDependenciesProvider {
    public ComfortFiltersTileService context;
    /**
     * Each delegate is Kotlin's synchronized lazy: the first getValue runs its initializer under a
     * lock and stores the result, and later calls return that same object. This way handlers,
     * repositories and use cases are built once and shared by everything that reads them.
     */
    public Lazy handler$delegate;
    public Lazy colorDisplayManager$delegate;
    public Lazy nightDisplayListenerProvider$delegate;
    public Lazy nightLightRepo$delegate;
    public Lazy comfortViewSettingsDataSource$delegate;
    public Lazy comfortViewRepo$delegate;
    public Lazy getNightLightEventsUseCase$delegate;
    public Lazy getNightLightCurrentStateUseCase$delegate;
    public Lazy updateComfortViewEnabledUseCase$delegate;
    public Lazy updateNightLightActivatedUseCase$delegate;
    public Lazy getComfortViewEnabledUseCase$delegate;
    public Lazy getAmbientAdaptationEnabledUseCase$delegate;
    public Lazy dialogFactory$delegate;
    public ComfortFiltersTileService dialogDismissingListener;

    public ComfortFiltersDependenciesProviderImpl() {
        this.handler$delegate = LazyKt.lazy(new ComfortFiltersHandlerFactory());
        this.colorDisplayManager$delegate = lazy(7);
        this.nightDisplayListenerProvider$delegate = lazy(8);
        this.nightLightRepo$delegate = lazy(10);
        this.comfortViewSettingsDataSource$delegate = lazy(0);
        this.comfortViewRepo$delegate = lazy(9);
        this.getNightLightEventsUseCase$delegate = lazy(3);
        this.getNightLightCurrentStateUseCase$delegate = lazy(2);
        this.updateComfortViewEnabledUseCase$delegate = lazy(4);
        this.updateNightLightActivatedUseCase$delegate = lazy(5);
        this.getComfortViewEnabledUseCase$delegate = lazy(11);
        this.getAmbientAdaptationEnabledUseCase$delegate = lazy(1);
        this.dialogFactory$delegate = lazy(6);
    }

    private Lazy lazy(int variant) {
        ComfortFiltersDependencyFactory factory = new ComfortFiltersDependencyFactory((byte) variant);
        factory.owner = this;
        return LazyKt.lazy(factory);
    }

    public final ComfortFiltersDialogFactory getDialogFactory() {
        return (ComfortFiltersDialogFactory) this.dialogFactory$delegate.getValue();
    }

    public final GetNightLightCurrentStateUseCase getGetNightLightCurrentStateUseCase() {
        return (GetNightLightCurrentStateUseCase) this.getNightLightCurrentStateUseCase$delegate.getValue();
    }

    public final GetNightLightEventsUseCase getGetNightLightEventsUseCase() {
        return (GetNightLightEventsUseCase) this.getNightLightEventsUseCase$delegate.getValue();
    }

    public final GetComfortViewEnabledUseCase getGetComfortViewEnabledUseCase() {
        return (GetComfortViewEnabledUseCase) this.getComfortViewEnabledUseCase$delegate.getValue();
    }
}
