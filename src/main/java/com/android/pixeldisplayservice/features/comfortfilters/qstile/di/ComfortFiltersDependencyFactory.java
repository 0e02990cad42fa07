/*
 * Builds, on demand, each object the comfort filters tile needs, and the variant byte picks which
 * one. Repositories sit at the bottom of the chain. A settings data source feeds the comfort view
 * repository, and the color display manager plus a night display listener provider feed the night
 * light repository. Each use case wraps one repository, and the dialog factory gathers six use
 * cases. Every dependency other than the context and the listener is fetched through the owner's
 * delegate getValue(), so the owner must be set before invoke() is called.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile.di;

import android.content.Context;
import android.hardware.display.ColorDisplayManager;
import android.os.Handler;

import com.android.pixeldisplayservice.R;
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

/**
 * invoke() constructs a new object on every call. The exception is variant 7, which returns the
 * context's system service.
 */
public final class ComfortFiltersDependencyFactory implements Function0 {
    /**
     * Supplies the context, the dialog listener and the delegates that other dependencies are read
     * from. Every variant dereferences it, so a null owner makes invoke() throw
     * NullPointerException.
     */
    public ComfortFiltersDependenciesProviderImpl owner;
    // Selects which dependency this factory creates
    public final byte variant;

    /**
     * Variants 0 to 10 each pick a case below. Any other byte value, negatives included, falls to
     * the default case.
     */
    public ComfortFiltersDependencyFactory(byte b) {
        this.variant = b;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Only variants 0 to 5 go through this local and a break, while the remaining cases return
        // directly.
        Object result;
        switch (this.variant) {
            // Variant 0 gives the data source the user id of the context, read once at creation
            // time.
            case 0: {
                Context context = this.owner.context;
                int userId = context.getUserId();
                result = new ComfortViewSettingsDataSourceImpl(context, userId);
                break;
            }
            // Variants 1 and 4 and the default case all wrap the same comfort view repository,
            // taken from the owner's delegate.
            case 1: {
                ComfortViewRepositoryImpl comfortViewRepositoryImpl = (ComfortViewRepositoryImpl) this.owner.comfortViewRepo$delegate.getValue();
                GetAmbientAdaptationEnabledUseCase getAmbientAdaptationEnabledUseCase = new GetAmbientAdaptationEnabledUseCase();
                result = getAmbientAdaptationEnabledUseCase;
                getAmbientAdaptationEnabledUseCase.comfortViewRepository = comfortViewRepositoryImpl;
                // The fence orders the field store before any later store, such as the one that
                // publishes the returned object. Another thread that reads the published reference
                // then does not see the field still unset.
                VarHandle.storeStoreFence();
                break;
            }
            // Variants 2, 3 and 5 each wrap the night light repository, taken from the owner's
            // delegate.
            case 2: {
                NightLightRepositoryImpl nightLightRepositoryImpl = (NightLightRepositoryImpl) this.owner.nightLightRepo$delegate.getValue();
                GetNightLightCurrentStateUseCase getNightLightCurrentStateUseCase = new GetNightLightCurrentStateUseCase();
                result = getNightLightCurrentStateUseCase;
                getNightLightCurrentStateUseCase.repository = nightLightRepositoryImpl;
                VarHandle.storeStoreFence();
                break;
            }
            case 3: {
                NightLightRepositoryImpl nightLightRepositoryImpl = (NightLightRepositoryImpl) this.owner.nightLightRepo$delegate.getValue();
                GetNightLightEventsUseCase getNightLightEventsUseCase = new GetNightLightEventsUseCase();
                result = getNightLightEventsUseCase;
                getNightLightEventsUseCase.repository = nightLightRepositoryImpl;
                // The color temperature limits come from the repository's own context, not from
                // the owner's.
                ComfortFiltersTileService context = nightLightRepositoryImpl.context;
                int minimumColorTemperature = ColorDisplayManager.getMinimumColorTemperature(context);
                getNightLightEventsUseCase.maxColorTemperature = ColorDisplayManager.getMaximumColorTemperature(context);
                // The range is the span between the two limits. For example, a minimum of 2000 and
                // a maximum of 5000 give a range of 3000. Both limits are read once, here, from
                // ColorDisplayManager.
                getNightLightEventsUseCase.range = getNightLightEventsUseCase.maxColorTemperature - minimumColorTemperature;
                // The intensity bounds are fixed constants, and the default is half of the
                // maximum.
                getNightLightEventsUseCase.maxIntensity = 1.0F;
                getNightLightEventsUseCase.defaultIntensity = 0.5F;
                VarHandle.storeStoreFence();
                break;
            }
            case 4: {
                ComfortViewRepositoryImpl comfortViewRepositoryImpl = (ComfortViewRepositoryImpl) this.owner.comfortViewRepo$delegate.getValue();
                UpdateComfortViewEnabledUseCase updateComfortViewEnabledUseCase = new UpdateComfortViewEnabledUseCase();
                result = updateComfortViewEnabledUseCase;
                updateComfortViewEnabledUseCase.comfortViewModeRepository = comfortViewRepositoryImpl;
                VarHandle.storeStoreFence();
                break;
            }
            case 5: {
                NightLightRepositoryImpl nightLightRepositoryImpl = (NightLightRepositoryImpl) this.owner.nightLightRepo$delegate.getValue();
                UpdateNightLightActivatedUseCase updateNightLightActivatedUseCase = new UpdateNightLightActivatedUseCase();
                result = updateNightLightActivatedUseCase;
                updateNightLightActivatedUseCase.repository = nightLightRepositoryImpl;
                VarHandle.storeStoreFence();
                break;
            }
            // Variant 6 assembles the dialog factory from six use cases, each fetched through the
            // owner's delegates. Both repositories must therefore be obtainable at this point.
            case 6: {
                ComfortFiltersTileService context = this.owner.context;
                GetAmbientAdaptationEnabledUseCase getAmbientAdaptationEnabledUseCase = (GetAmbientAdaptationEnabledUseCase) this.owner.getAmbientAdaptationEnabledUseCase$delegate.getValue();
                GetNightLightEventsUseCase getNightLightEventsUseCase = (GetNightLightEventsUseCase) this.owner.getNightLightEventsUseCase$delegate.getValue();
                GetNightLightCurrentStateUseCase getNightLightCurrentStateUseCase = (GetNightLightCurrentStateUseCase) this.owner.getNightLightCurrentStateUseCase$delegate.getValue();
                UpdateComfortViewEnabledUseCase updateComfortViewEnabledUseCase = (UpdateComfortViewEnabledUseCase) this.owner.updateComfortViewEnabledUseCase$delegate.getValue();
                UpdateNightLightActivatedUseCase updateNightLightActivatedUseCase = (UpdateNightLightActivatedUseCase) this.owner.updateNightLightActivatedUseCase$delegate.getValue();
                GetComfortViewEnabledUseCase getComfortViewEnabledUseCase = (GetComfortViewEnabledUseCase) this.owner.getComfortViewEnabledUseCase$delegate.getValue();
                ComfortFiltersDialogFactory comfortFiltersDialogFactory = new ComfortFiltersDialogFactory();
                comfortFiltersDialogFactory.context = context;
                comfortFiltersDialogFactory.getComfortViewEnabledUseCase = getComfortViewEnabledUseCase;
                comfortFiltersDialogFactory.getNightLightEventsUseCase = getNightLightEventsUseCase;
                comfortFiltersDialogFactory.getNightLightCurrentStateUseCase = getNightLightCurrentStateUseCase;
                comfortFiltersDialogFactory.updateComfortViewEnabledUseCase = updateComfortViewEnabledUseCase;
                comfortFiltersDialogFactory.updateNightLightActivatedUseCase = updateNightLightActivatedUseCase;
                comfortFiltersDialogFactory.getAmbientAdaptationEnabledUseCase = getAmbientAdaptationEnabledUseCase;
                comfortFiltersDialogFactory.dialogThemeId = R.style.Theme_DeviceDefault_AlertDialog_SettingsLib_Expressive;
                VarHandle.storeStoreFence();
                return comfortFiltersDialogFactory;
            }
            // Variant 7 returns the platform ColorDisplayManager. getSystemService returns null
            // when the service is unavailable, and that null goes through to the caller.
            case 7: {
                return this.owner.context.getSystemService(ColorDisplayManager.class);
            }
            // Variant 8 gives the provider the owner's context together with the Handler obtained
            // from the owner's delegate.
            case 8: {
                ComfortFiltersTileService context = this.owner.context;
                Handler handler = (Handler) this.owner.handler$delegate.getValue();
                NightDisplayListenerProvider nightDisplayListenerProvider = new NightDisplayListenerProvider();
                nightDisplayListenerProvider.context = context;
                nightDisplayListenerProvider.handler = handler;
                VarHandle.storeStoreFence();
                return nightDisplayListenerProvider;
            }
            // Variant 9 builds the comfort view repository on top of the settings data source
            // taken from the owner's delegate.
            case 9: {
                ComfortViewSettingsDataSourceImpl comfortViewSettingsDataSourceImpl = (ComfortViewSettingsDataSourceImpl) this.owner.comfortViewSettingsDataSource$delegate.getValue();
                ComfortViewRepositoryImpl comfortViewRepositoryImpl = new ComfortViewRepositoryImpl();
                comfortViewRepositoryImpl.comfortViewSettingsDataSource = comfortViewSettingsDataSourceImpl;
                return comfortViewRepositoryImpl;
            }
            // Variant 10 fills in the repository's display manager, context and listener provider,
            // which the repository's own change flow reads when it is collected.
            case 10: {
                ColorDisplayManager colorDisplayManager = (ColorDisplayManager) this.owner.colorDisplayManager$delegate.getValue();
                ComfortFiltersTileService context = this.owner.context;
                NightDisplayListenerProvider nightDisplayListenerProvider = (NightDisplayListenerProvider) this.owner.nightDisplayListenerProvider$delegate.getValue();
                NightLightRepositoryImpl nightLightRepositoryImpl = new NightLightRepositoryImpl();
                nightLightRepositoryImpl.colorDisplayManager = colorDisplayManager;
                nightLightRepositoryImpl.context = context;
                nightLightRepositoryImpl.nightDisplayListenerProvider = nightDisplayListenerProvider;
                VarHandle.storeStoreFence();
                return nightLightRepositoryImpl;
            }
            // The default case covers every variant not matched above and wraps the shared comfort
            // view repository.
            default: {
                ComfortViewRepositoryImpl comfortViewRepositoryImpl = (ComfortViewRepositoryImpl) this.owner.comfortViewRepo$delegate.getValue();
                GetComfortViewEnabledUseCase getComfortViewEnabledUseCase = new GetComfortViewEnabledUseCase();
                getComfortViewEnabledUseCase.comfortViewRepository = comfortViewRepositoryImpl;
                VarHandle.storeStoreFence();
                return getComfortViewEnabledUseCase;
            }
        }
        // Reached only by variants 0 to 5, because their cases break instead of returning.
        return result;
    }
}
