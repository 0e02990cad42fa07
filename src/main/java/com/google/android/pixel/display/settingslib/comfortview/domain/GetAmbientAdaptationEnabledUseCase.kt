/*
 * Holds a field-injected repository and maps its ambient adaptation setting to a Boolean flow;
 * since the field is lateinit, reading it before injection throws.
 */
package com.google.android.pixel.display.settingslib.comfortview.domain

import com.google.android.pixel.display.settingslib.comfortview.data.ComfortViewRepositoryImpl
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetAmbientAdaptationEnabledUseCase @Inject constructor() {
    @Inject
    lateinit var comfortViewRepository: ComfortViewRepositoryImpl

    operator fun invoke(): Flow<Boolean> = AmbientAdaptationEnabledMapFlow(comfortViewRepository.isAmbientAdaptationEnabled)
}
