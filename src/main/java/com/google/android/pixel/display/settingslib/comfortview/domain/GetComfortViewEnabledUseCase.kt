package com.google.android.pixel.display.settingslib.comfortview.domain

import com.google.android.pixel.display.settingslib.comfortview.data.ComfortViewRepositoryImpl
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetComfortViewEnabledUseCase @Inject constructor() {
    @Inject
    lateinit var comfortViewRepository: ComfortViewRepositoryImpl

    operator fun invoke(): Flow<Boolean> = ComfortViewEnabledMapFlow(comfortViewRepository.comfortViewEnabledSetting)
}
