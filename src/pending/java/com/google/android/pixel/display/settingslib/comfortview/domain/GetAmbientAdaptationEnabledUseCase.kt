/*
 * Holds only a field-injected repository; since the field is lateinit, reading it before injection
 * throws.
 */
package com.google.android.pixel.display.settingslib.comfortview.domain

import com.google.android.pixel.display.settingslib.comfortview.data.ComfortViewRepositoryImpl
import javax.inject.Inject

class GetAmbientAdaptationEnabledUseCase @Inject constructor() {
    @Inject
    lateinit var comfortViewRepository: ComfortViewRepositoryImpl
}
