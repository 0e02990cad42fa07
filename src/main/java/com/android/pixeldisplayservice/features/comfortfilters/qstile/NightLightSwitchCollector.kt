/*
 * Drives the Night Light switch from a Boolean flow: run builds one NightLightSwitchUpdater and
 * gives it every value the flow emits.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import android.widget.Switch

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/** Transforms a flow of Night Light activated states into updates of the state of Night Light Toggle. */
class NightLightSwitchCollector(
    private val nlEventsFlow: Flow<Boolean>,
    private val nightLightSwitch: Switch?
) {
    suspend fun run() {

        val nightLightSwitchUpdater =
            NightLightSwitchUpdater(nightLightSwitch)

        // run returns only when the flow completes, so it holds its coroutine until that happens
        // or the coroutine is cancelled.
        nlEventsFlow
            .collectLatest {
                nightLightSwitchUpdater.update(it)
            }
    }
}
