/*
 * Applies fn to the theme and notifies events before storing it, when it changed or seedColor is
 * null.
 */
package com.android.systemui.plugins.keyguard.ui.clocks

fun ClockFaceController.updateTheme(fn: (ThemeConfig) -> ThemeConfig) {
    val new = fn(theme)
    if (theme != new || new.seedColor == null) {
        events.onThemeChanged(new)
        theme = new
    }
}
