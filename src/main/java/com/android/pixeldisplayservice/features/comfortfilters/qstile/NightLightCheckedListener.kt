/*
 * Passes the Night Light switch's checked state directly to
 * ColorDisplayManager.setNightDisplayActivated, which it reaches through the update use case's
 * repository rather than through the use case itself.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import android.widget.CompoundButton

/** Given NL's enabled state, update the value in ColorDisplayManager. */
class NightLightCheckedListener(private val factory: ComfortFiltersDialogFactory) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        factory.updateNightLightActivatedUseCase.repository
            .colorDisplayManager
            .setNightDisplayActivated(isChecked)
    }
}
