package com.android.pixeldisplayservice.features.comfortview.domain

import com.google.hardware.pixel.display.IDisplay

/** The modes of ComfortView. */
data class ComfortViewMode(val display: IDisplay, val enabled: Boolean, val intensity: Int)
