/*
 * Records each value passed in as the latest emitted one, overwriting the shared holder.
 */
package com.android.pixeldisplayservice.features.comfortview.domain

import kotlin.jvm.internal.Ref

internal class DebouncedAmbientLightFirstInstantStep(
    private val lastEmittedValue: Ref.ObjectRef<Int?>
) {
    suspend operator fun invoke(v: Int) {
        lastEmittedValue.element = v
    }
}
