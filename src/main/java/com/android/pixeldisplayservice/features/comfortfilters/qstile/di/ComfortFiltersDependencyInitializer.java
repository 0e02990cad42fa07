/*
 * Builds one object of the comfort-filters dependency graph, chosen by variant, from the
 * fields of the ComfortFiltersDependenciesProviderImpl in owner. Lower layers come from the
 * provider's lazy delegates and are not built here. So the first use of a use case reads a
 * repository delegate, a repository reads its data source, listener-provider or display-manager
 * delegate, and the dialog-factory case pulls every use case at once. owner must be assigned before
 * invoke runs, because the constructor records only the id.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile.di;

import android.content.Context;
import android.hardware.display.ColorDisplayManager;
import android.os.Handler;

import com.android.pixeldisplayservice.features.comfortfilters.qstile.ComfortFiltersDialogFactory;
import com.android.pixeldisplayservice.features.comfortfilters.qstile.ComfortFiltersTileService;
import com.google.android.pixel.display.settingslib.comfortview.data.ComfortViewRepositoryImpl;
import com.google.android.pixel.display.settingslib.comfortview.data.ComfortViewSettingsDataSourceImpl;
import com.google.android.pixel.display.settingslib.comfortview.domain.GetAmbientAdaptationEnabledUseCase;
import com.google.android.pixel.display.settingslib.comfortview.domain.GetComfortViewEnabledUseCase;
import com.google.android.pixel.display.settingslib.comfortview.domain.UpdateComfortViewEnabledUseCase;
import com.google.android.pixel.display.settingslib.nightlight.data.NightDisplayListenerProvider;
import com.google.android.pixel.display.settingslib.nightlight.data.NightLightRepositoryImpl;
import com.google.android.pixel.display.settingslib.nightlight.domain.GetNightLightCurrentStateUseCase;
import com.google.android.pixel.display.settingslib.nightlight.domain.GetNightLightEventsUseCase;
import com.google.android.pixel.display.settingslib.nightlight.domain.UpdateNightLightActivatedUseCase;

import java.lang.invoke.VarHandle;

import kotlin.jvm.functions.Function0;

public final class ComfortFiltersDependencyInitializer implements Function0 {
    public ComfortFiltersDependenciesProviderImpl owner;
    public final byte variant;

    public ComfortFiltersDependencyInitializer(byte variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke() {
        ComfortFiltersDependenciesProviderImpl provider = this.owner;
        // Cases 0, 7, 8 and 10 read only the context or base delegates. The others read
        // repositories, so their first call can trigger several nested lazy initializers in a row.
        switch (this.variant) {
            case 0: {
                Context context = provider.context;
                // The user id is read once here, so the data source stays tied to the user of this
                // context as it was at creation time.
                int userId = context.getUserId();
                return new ComfortViewSettingsDataSourceImpl(context, userId);
            }
            case 1: {
                // Cases 1, 4 and the default all read the same ComfortViewRepositoryImpl from
                // comfortViewRepo$delegate, so reads and updates of comfort view go through one
                // instance.
                ComfortViewRepositoryImpl comfortViewRepository = (ComfortViewRepositoryImpl) provider.comfortViewRepo$delegate.getValue();
                GetAmbientAdaptationEnabledUseCase useCase = new GetAmbientAdaptationEnabledUseCase();
                useCase.comfortViewRepository = comfortViewRepository;
                VarHandle.storeStoreFence();
                return useCase;
            }
            case 2: {
                // Cases 2, 3 and 5 share the one NightLightRepositoryImpl held in
                // nightLightRepo$delegate, which case 10's shape builds around the display manager
                // and listener provider.
                NightLightRepositoryImpl nightLightRepository = (NightLightRepositoryImpl) provider.nightLightRepo$delegate.getValue();
                GetNightLightCurrentStateUseCase useCase = new GetNightLightCurrentStateUseCase();
                useCase.repository = nightLightRepository;
                VarHandle.storeStoreFence();
                return useCase;
            }
            case 3: {
                NightLightRepositoryImpl nightLightRepository = (NightLightRepositoryImpl) provider.nightLightRepo$delegate.getValue();
                GetNightLightEventsUseCase useCase = new GetNightLightEventsUseCase();
                useCase.repository = nightLightRepository;
                ComfortFiltersTileService context = nightLightRepository.context;
                // The bounds come from the repository's context, which case 10 sets to
                // provider.context. Only the maximum and the span are kept: for example, a maximum
                // of 6000 and a minimum of 2000 store maxColorTemperature 6000 and range 4000.
                int minimumColorTemperature = ColorDisplayManager.getMinimumColorTemperature(context);
                useCase.maxColorTemperature = ColorDisplayManager.getMaximumColorTemperature(context);
                useCase.range = useCase.maxColorTemperature - minimumColorTemperature;
                // Intensity is fixed rather than queried: the maximum is 1.0 and the default is
                // half of it.
                useCase.maxIntensity = 1.0F;
                useCase.defaultIntensity = 0.5F;
                VarHandle.storeStoreFence();
                return useCase;
            }
            case 4: {
                ComfortViewRepositoryImpl comfortViewRepository = (ComfortViewRepositoryImpl) provider.comfortViewRepo$delegate.getValue();
                UpdateComfortViewEnabledUseCase useCase = new UpdateComfortViewEnabledUseCase();
                useCase.comfortViewModeRepository = comfortViewRepository;
                VarHandle.storeStoreFence();
                return useCase;
            }
            case 5: {
                NightLightRepositoryImpl nightLightRepository = (NightLightRepositoryImpl) provider.nightLightRepo$delegate.getValue();
                UpdateNightLightActivatedUseCase useCase = new UpdateNightLightActivatedUseCase();
                useCase.repository = nightLightRepository;
                VarHandle.storeStoreFence();
                return useCase;
            }
            case 6: {
                ComfortFiltersTileService context = provider.context;
                // Reading each delegate here forces every use case, and through them both
                // repositories, to exist before the factory is created, so building the dialog
                // factory can set up the whole graph.
                GetAmbientAdaptationEnabledUseCase getAmbientAdaptationEnabledUseCase = (GetAmbientAdaptationEnabledUseCase) provider.getAmbientAdaptationEnabledUseCase$delegate.getValue();
                GetNightLightEventsUseCase getNightLightEventsUseCase = (GetNightLightEventsUseCase) provider.getNightLightEventsUseCase$delegate.getValue();
                GetNightLightCurrentStateUseCase getNightLightCurrentStateUseCase = (GetNightLightCurrentStateUseCase) provider.getNightLightCurrentStateUseCase$delegate.getValue();
                UpdateComfortViewEnabledUseCase updateComfortViewEnabledUseCase = (UpdateComfortViewEnabledUseCase) provider.updateComfortViewEnabledUseCase$delegate.getValue();
                UpdateNightLightActivatedUseCase updateNightLightActivatedUseCase = (UpdateNightLightActivatedUseCase) provider.updateNightLightActivatedUseCase$delegate.getValue();
                GetComfortViewEnabledUseCase getComfortViewEnabledUseCase = (GetComfortViewEnabledUseCase) provider.getComfortViewEnabledUseCase$delegate.getValue();
                ComfortFiltersDialogFactory factory = new ComfortFiltersDialogFactory();
                factory.context = context;
                factory.getComfortViewEnabledUseCase = getComfortViewEnabledUseCase;
                factory.getNightLightEventsUseCase = getNightLightEventsUseCase;
                factory.getNightLightCurrentStateUseCase = getNightLightCurrentStateUseCase;
                factory.updateComfortViewEnabledUseCase = updateComfortViewEnabledUseCase;
                factory.updateNightLightActivatedUseCase = updateNightLightActivatedUseCase;
                factory.getAmbientAdaptationEnabledUseCase = getAmbientAdaptationEnabledUseCase;
                VarHandle.storeStoreFence();
                return factory;
            }
            case 7: {
                // Looked up by class on the tile service's context. Case 10 reads the manager
                // through colorDisplayManager$delegate instead of repeating this lookup.
                return provider.context.getSystemService(ColorDisplayManager.class);
            }
            case 8: {
                ComfortFiltersTileService context = provider.context;
                // The handler comes from handler$delegate, so the listener provider shares one
                // handler with any other reader of that delegate.
                Handler handler = (Handler) provider.handler$delegate.getValue();
                NightDisplayListenerProvider listenerProvider = new NightDisplayListenerProvider();
                listenerProvider.context = context;
                listenerProvider.handler = handler;
                VarHandle.storeStoreFence();
                return listenerProvider;
            }
            case 9: {
                // The repository keeps only the shared settings data source; this case stores that
                // single field.
                ComfortViewSettingsDataSourceImpl dataSource = (ComfortViewSettingsDataSourceImpl) provider.comfortViewSettingsDataSource$delegate.getValue();
                ComfortViewRepositoryImpl repository = new ComfortViewRepositoryImpl();
                repository.comfortViewSettingsDataSource = dataSource;
                return repository;
            }
            case 10: {
                ColorDisplayManager colorDisplayManager = (ColorDisplayManager) provider.colorDisplayManager$delegate.getValue();
                ComfortFiltersTileService context = provider.context;
                NightDisplayListenerProvider listenerProvider = (NightDisplayListenerProvider) provider.nightDisplayListenerProvider$delegate.getValue();
                NightLightRepositoryImpl repository = new NightLightRepositoryImpl();
                repository.colorDisplayManager = colorDisplayManager;
                repository.context = context;
                repository.nightDisplayListenerProvider = listenerProvider;
                VarHandle.storeStoreFence();
                return repository;
            }
            default: {
                // Every id above 10 lands here and yields a GetComfortViewEnabledUseCase; no id is
                // rejected.
                ComfortViewRepositoryImpl comfortViewRepository = (ComfortViewRepositoryImpl) provider.comfortViewRepo$delegate.getValue();
                GetComfortViewEnabledUseCase useCase = new GetComfortViewEnabledUseCase();
                useCase.comfortViewRepository = comfortViewRepository;
                VarHandle.storeStoreFence();
                return useCase;
            }
        }
    }
}
