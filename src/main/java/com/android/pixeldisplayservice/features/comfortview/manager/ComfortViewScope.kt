package com.android.pixeldisplayservice.features.comfortview.manager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

/**
 * Wrapper class for accessing ComfortViewManager's [CoroutineScope].
 */
object ComfortViewScope {
    private var scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** Parent scope for all the ComfortView-related coroutines. */
    val coroutineScope: CoroutineScope
        get() {
            // A cancelled scope cannot launch new coroutines, so the getter replaces it on first
            // use after cancel().
            if (!scope.isActive) {
                scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
            }
            return scope
        }

    /** Sets the value for the [CoroutineScope] used by this class. */
    fun setScope(scope: CoroutineScope) {
        // The old scope is cancelled first so that its coroutines do not outlive the swap.
        this.scope.cancel()
        this.scope = scope
    }
}
