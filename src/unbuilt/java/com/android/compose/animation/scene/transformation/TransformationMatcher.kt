package com.android.compose.animation.scene.transformation

import androidx.compose.runtime.Stable
import com.android.compose.animation.scene.ElementMatcher

/**
 * A matcher that is used to select which transformation to apply to which elements and scenes
 * during scene transitions.
 */
@Stable
internal class TransformationMatcher
/**
 * @param matcher the [ElementMatcher] that will be applied to the element that is being
 *   transformed during a scene transition.
 * @param factory a transformation factory used to generate transformations to apply to elements
 *   that match [matcher]. For element transitions this can also be a from-transformation to apply
 *   to elements during the exit phase of a scene transition or a to-transformation to apply to
 *   elements during the enter phase of a scene transition.
 * @param range the transformation range used to generate [factory]. If provided, this information
 *   will be used to link transformations in two different shared elements or scenes, or elements
 *   and scenes. For [ElementKey] transitions, this can also represent the range of the enter or
 *   exit phase relative to the whole transition progress. If not provided, the transformation range
 *   of a transformation will be inferred from [factory]
 */
constructor(
    val matcher: ElementMatcher,
    val factory: Transformation.Factory,
    val range: TransformationRange? = null,
)
