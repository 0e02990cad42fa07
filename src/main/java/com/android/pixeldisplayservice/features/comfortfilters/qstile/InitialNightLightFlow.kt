/*
 * Puts the Night Light state captured at creation in front of the source flow, so collectors
 * receive that value first, before the source emits anything.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onStart

/** Starts a flow of Night Light states with the state known when the dialog is created. */
class InitialNightLightFlow(
    private val source: Flow<Boolean>,
    private val initialNLState: Boolean
) {
    fun asFlow(): Flow<Boolean> = source.onStart { emit(initialNLState) }
}
