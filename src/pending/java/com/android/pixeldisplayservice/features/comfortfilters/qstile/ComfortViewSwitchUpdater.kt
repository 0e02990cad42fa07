/*
 * Sets the Comfort View switch's checked state and does nothing when the switch is null; a change
 * fires any check listener attached to it.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import com.google.android.material.materialswitch.MaterialSwitch

/** Updates Comfort View MaterialSwitch */
class ComfortViewSwitchUpdater(
    private val comfortViewSwitch: MaterialSwitch?
) {
    fun update(isEnabled: Boolean) {
            comfortViewSwitch?.setChecked(isEnabled)
        }
    }
