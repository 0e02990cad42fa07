/*
 * Sets the Night Light switch's checked state and does nothing when the switch is null; a change
 * fires any check listener attached to it.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import com.google.android.material.materialswitch.MaterialSwitch

/** Updates Night Light MaterialSwitch */
class NightLightSwitchUpdater(
    private val nightLightSwitch: MaterialSwitch?
) {
    fun update(isEnabled: Boolean) {
            nightLightSwitch?.setChecked(isEnabled)
        }
    }
