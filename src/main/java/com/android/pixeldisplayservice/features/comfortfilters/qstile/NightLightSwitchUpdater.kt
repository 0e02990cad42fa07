/*
 * Sets the Night Light switch's checked state and does nothing when the switch is null; a change
 * fires any check listener attached to it.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import android.widget.Switch

/** Updates Night Light Switch */
class NightLightSwitchUpdater(
    private val nightLightSwitch: Switch?
) {
    fun update(isEnabled: Boolean) {
        nightLightSwitch?.setChecked(isEnabled)
    }
}
