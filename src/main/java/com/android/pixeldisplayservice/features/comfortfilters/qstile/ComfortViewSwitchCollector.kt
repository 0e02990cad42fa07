/*
 * Drives the Comfort View switch from a Boolean flow: run builds one ComfortViewSwitchUpdater and
 * gives it every value the flow emits.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import android.widget.Switch

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/** Transforms a flow of Comfort View enabled states into updates of the Comfort View switch. */
class ComfortViewSwitchCollector(
    private val comfortViewFlow: Flow<Boolean>,
    private val comfortViewSwitch: Switch?
) {
    suspend fun run() {

        val comfortViewSwitchUpdater =
            ComfortViewSwitchUpdater(comfortViewSwitch)

        // run returns only when the flow completes, so it holds its coroutine until that happens
        // or the coroutine is cancelled.
        comfortViewFlow
            .collectLatest {
                comfortViewSwitchUpdater.update(it)
            }
    }
}
