/*
 * Sets the Comfort View switch's checked state and does nothing when the switch is null; a change
 * fires any check listener attached to it.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import android.widget.Switch

/** Updates Comfort View Switch */
class ComfortViewSwitchUpdater(
    private val comfortViewSwitch: Switch?
) {
    fun update(isEnabled: Boolean) {
        comfortViewSwitch?.setChecked(isEnabled)
    }
}
