package com.android.systemui.plugins.keyguard.ui.composable.elements

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect

/**
 * It collects all the "modifiers" that the [LockscreenRoot] composable might pass to each
 * lockscreen element
 */
data class LockscreenElementContext(
    val burnInAware: Modifier = Modifier,
    val burnInAwareClock: Modifier = Modifier,
    val onElementPositioned: (String, Rect) -> Unit = { _, _ -> },
    val nonAuthUI: Modifier = Modifier,
)
