/*
 * Converts the raw settings into a flag and a level. The flag is set only when the int is exactly
 * 1.
 */
package com.android.pixeldisplayservice.features.comfortview.domain

import kotlin.math.ceil

fun GetComfortViewStateImpl.mapComfortViewSettings(
    intValue: Int,
    floatValue: Float
): Pair<Boolean, Int> {
    val enabled = intValue == 1
    // Map the [0, 1] setting value to an intensity level in [0, 10].
    val intensity = floatValue.coerceIn(0f, 1f).let {
        // Any value above zero gives at least level 1: 0.01 gives 1, and 0.25 becomes 2.5, which
        // rounds up to 3.
        when (it) {
            0f -> 0
            1f -> 10
            else -> ceil(it * 10f).toInt().coerceIn(1, 10)
        }
    }
    return enabled to intensity
}
