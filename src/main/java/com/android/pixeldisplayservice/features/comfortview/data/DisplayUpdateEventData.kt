/*
 * Pairs a ComfortViewHal with a DisplayEvent in one immutable value with structural equality.
 */
package com.android.pixeldisplayservice.features.comfortview.data

import com.android.pixeldisplayservice.features.comfortview.domain.ComfortViewHal

data class DisplayUpdateEventData(
  val currentComfortViewHal: ComfortViewHal,
  val displayEvent: DisplayEvent,
)
