package com.android.compose.lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * A side-effect within a scope that undoes its [effect] once the [key]s change or the [lifecycle]
 * is below [minActiveState].
 *
 * As soon as the [key]s change or the [lifecycle] is below [minActiveState], the current [effect]
 * will be undone with [DisposableEffectResult.dispose]. As soon as the [key]s no longer change
 * and the [lifecycle] is at least at [minActiveState], a new [effect] will be run.
 *
 * @param lifecycle The lifecycle of the current state that this effect will depend on. This value
 *   is [LocalLifecycleOwner] by default.
 * @param minActiveState The minimum state that [lifecycle] must be in at least in order for this
 *   effect to run. This value is [Lifecycle.State.STARTED] by default.
 * @param effect The effect that will be launched when [lifecycle] is at least [minActiveState].
 */
@Composable
fun DisposableEffectWithLifecycle(
    key1: Any?,
    key2: Any?,
    key3: Any?,
    lifecycle: Lifecycle = LocalLifecycleOwner.current.lifecycle,
    minActiveState: State = State.STARTED,
    effect: DisposableEffectScope.() -> DisposableEffectResult,
) {
    // lifecycle and minActiveState are keys too, so changing either disposes the running effect
    // and observes the new lifecycle from scratch.
    DisposableEffect(key1, key2, key3, lifecycle, minActiveState) {
        disposableEffectWithLifecycle(
            lifecycle = lifecycle,
            minActiveState = minActiveState,
            effect = effect,
        )
    }
}

private fun DisposableEffectScope.disposableEffectWithLifecycle(
    lifecycle: Lifecycle,
    minActiveState: State,
    effect: DisposableEffectScope.() -> DisposableEffectResult,
): DisposableEffectResult {
    // Result of the running effect, or null when no effect is running; both the observer and
    // dispose read and reset it.
    var maybeDisposeHandle: DisposableEffectResult? = null

    val observer = LifecycleEventObserver { _, _ ->
        update(lifecycle, minActiveState, maybeDisposeHandle, effect) { maybeDisposeHandle = it }
    }
    lifecycle.addObserver(observer)
    // Launches at once if the lifecycle is already active; the null check in maybeLaunch stops a
    // second launch if an observer event already started one.
    update(lifecycle, minActiveState, maybeDisposeHandle, effect) { maybeDisposeHandle = it }

    return object : DisposableEffectResult {
        override fun dispose() {
            // The observer is removed before disposing so no later lifecycle event can relaunch
            // the effect.
            lifecycle.removeObserver(observer)
            maybeDispose(maybeDisposeHandle) { maybeDisposeHandle = null }
        }
    }
}

private inline fun DisposableEffectScope.maybeLaunch(
    maybeDisposeHandle: DisposableEffectResult?,
    effect: DisposableEffectScope.() -> DisposableEffectResult,
    onDispose: (DisposableEffectResult?) -> Unit,
) {
    // Already running: repeated events while active must not stack a second effect.
    if (maybeDisposeHandle != null) return
    onDispose(effect())
}

private inline fun maybeDispose(
    disposeHandle: DisposableEffectResult?,
    onDispose: () -> Unit,
) {
    disposeHandle?.dispose()
    // Runs even for a null handle, so the holder is cleared either way.
    onDispose()
}

private fun DisposableEffectScope.update(
    lifecycle: Lifecycle,
    minActiveState: State,
    maybeDisposeHandle: DisposableEffectResult?,
    effect: DisposableEffectScope.() -> DisposableEffectResult,
    onDispose: (DisposableEffectResult?) -> Unit,
) {
    // States compare by enum order, e.g. with STARTED, RESUMED launches and CREATED disposes.
    if (lifecycle.currentState.isAtLeast(minActiveState)) {
        maybeLaunch(maybeDisposeHandle, effect, onDispose)
    } else {
        maybeDispose(maybeDisposeHandle) { onDispose(null) }
    }
}
