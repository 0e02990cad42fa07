package com.android.compose.lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.currentComposer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A side-effect that automatically starts a coroutine when the [lifecycle] is at least
 * [minActiveState] and cancels it when the [lifecycle] is below [minActiveState].
 *
 * As soon as the [key]s change or the [lifecycle] is below [minActiveState], the current [effect]
 * will be cancelled by cancelling the `Job`.
 *
 * @param lifecycle The lifecycle of the current state that this effect will depend on. This value
 *   is [LocalLifecycleOwner] by default.
 * @param minActiveState The minimum state that [lifecycle] must be in at least in order for this
 *   effect to run. This value is [Lifecycle.State.STARTED] by default.
 * @param context The [CoroutineContext] to create the [CoroutineScope] with. Defaults to
 *   `EmptyCoroutineContext`.
 * @param effect The effect that will be launched when [lifecycle] is at least [minActiveState].
 */
@Composable
fun LaunchedEffectWithLifecycle(
    key1: Any?,
    key2: Any?,
    key3: Any?,
    lifecycle: Lifecycle = LocalLifecycleOwner.current.lifecycle,
    minActiveState: State = State.STARTED,
    context: CoroutineContext = EmptyCoroutineContext,
    effect: suspend CoroutineScope.() -> Unit,
) {
    // Read here because currentComposer is only reachable during composition; the effect lambda
    // runs later, outside it.
    val scopeContext = currentComposer.applyCoroutineContext

    // Each return to minActiveState launches a fresh coroutine, so effect restarts from the top
    // rather than resuming.
    DisposableEffectWithLifecycle(key1, key2, key3, lifecycle, minActiveState) {
        launchEffect(
            scopeContext = scopeContext,
            launchContext = context,
            effect = effect,
        )
    }
}

private fun DisposableEffectScope.launchEffect(
    scopeContext: CoroutineContext,
    launchContext: CoroutineContext,
    effect: suspend CoroutineScope.() -> Unit,
): DisposableEffectResult {
    // Elements in launchContext override those of scopeContext, e.g. a dispatcher passed as
    // context replaces the composer's.
    val job = CoroutineScope(scopeContext).launch(context = launchContext, block = effect)
    return object : DisposableEffectResult {
        override fun dispose() {
            // Cancellation is cooperative; effect stops at its next suspension point.
            job.cancel()
        }
    }
}
