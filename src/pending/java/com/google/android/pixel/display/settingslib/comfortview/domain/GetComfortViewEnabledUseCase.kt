package com.google.android.pixel.display.settingslib.comfortview.domain

import com.google.android.pixel.display.settingslib.comfortview.data.ComfortViewRepositoryImpl
import javax.inject.Inject

class GetComfortViewEnabledUseCase @Inject constructor() {
    @Inject
    lateinit var comfortViewRepository: ComfortViewRepositoryImpl
}
