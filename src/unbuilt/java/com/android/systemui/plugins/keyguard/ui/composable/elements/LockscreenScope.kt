/*
 * Defines the surface that lockscreen content uses to declare elements inside a scene transition
 * layout, pairing a content scope with an element factory and a shared context of modifiers and
 * callbacks. Scopes are built by a LockscreenScopeFactory from any BaseContentScope. NestedScenes
 * reuses the parent's factory, so content in each nested scene gets a scope bound to that scene's
 * own content scope. Nested scenes change only through the sceneKey passed to NestedScenes,
 * because they are added without user actions.
 */
package com.android.systemui.plugins.keyguard.ui.composable.elements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import com.android.compose.animation.scene.BaseContentScope
import com.android.compose.animation.scene.ElementKey
import com.android.compose.animation.scene.Key
import com.android.compose.animation.scene.MovableElementKey
import com.android.compose.animation.scene.MutableSceneTransitionLayoutState
import com.android.compose.animation.scene.SceneKey
import com.android.compose.animation.scene.SceneTransitionLayout
import com.android.compose.animation.scene.SceneTransitionLayoutScope
import kotlinx.coroutines.CoroutineScope

/**
 * A Scope that holds all the necessary tools that are needed to be used by lockscreen content
 * (a.k.a by elements like lockscreen cards). Importantly it also holds onto
 * [LockscreenElementFactory].
 */
interface LockscreenScope {
    /**
     * Used by nested scenes to build a scope for each scene, so every scope it creates should
     * reuse the same factory and context.
     */
    val scopeFactory: LockscreenScopeFactory
    val factory: LockscreenElementFactory
    val context: LockscreenElementContext
    val contentScope: BaseContentScope

    @Composable
    fun ElementWithValues(
        key: ElementKey,
        modifier: Modifier,
        content: @Composable LockscreenScope.() -> Unit,
    )
    /**
     * Declare an element at the current content with the given [key], [modifier] and [content].
     *
     * The [content] of this element will be displayed if:
     * - the current element is displayed i.e. if `state.isElementVisible(key, thisContent,
     * currentScene)`, and
     * - this scene chosen to display the element i.e. if `state.elementState(element.key,
     *   thisContent)`
     * - and if no overlay is currently hiding the element
     *
     * This element will be placed and sized during a transition following the
     * [PlaceableTransformation]s that are set by the transformations defined in
     * [SceneTransitionLayout]
     */
    @Composable fun Element(key: ElementKey, modifier: Modifier, content: @Composable LockscreenScope.() -> Unit)
    @Composable fun MovableElement(key: MovableElementKey, modifier: Modifier, content: @Composable LockscreenScope.() -> Unit,)
    /** Declares the lockscreen element identified by [key]. */
    @Composable fun LockscreenElement(key: Key, modifier: Modifier)
    /** Decorates the modifier to add burn in effect */
    fun Modifier.burnInAware(useClock: Boolean): Modifier {
        // Chains one of the two burn-in modifiers in context onto this one: true picks
        // burnInAwareClock, false picks burnInAware.
        return then(if (useClock) context.burnInAwareClock else context.burnInAware)
    }

    fun Modifier.nonAuthUI(): Modifier {
        return then(context.nonAuthUI)
    }

    interface LockscreenScopeFactory {
        fun create(contentScope: BaseContentScope): LockscreenScope
    }
    /** A Scope for scene block in a [LockscreenRoot] */
    interface NestedSceneScope {
        /** Adds a scene to the SceneTransitionLayout. */
        fun scene(
            key: SceneKey,
            content: @Composable LockscreenScope.() -> Unit
        )
    }

    /**
     * Lets the block given to NestedScenes add scenes without touching the
     * SceneTransitionLayoutScope directly, wrapping each scene's content in a LockscreenScope.
     */
    class NestedSceneScopeImpl(
        private val parentScope: LockscreenScope,
        private val transitionScope: SceneTransitionLayoutScope,
    ) : NestedSceneScope {

        override fun scene(
            key: SceneKey,
            content: @Composable LockscreenScope.() -> Unit
        ) {
            // Read once, when the scene is declared, and captured by the content lambda below.
            val scopeFactory = parentScope.scopeFactory
            transitionScope.scene(
                key = key,
                userActions = emptyMap(),
                content = { content(scopeFactory.create(this)) },
            )
        }
    }

    companion object {
        /** Shows the scenes declared in [nestedSceneBlock] and moves [sceneState] to [sceneKey]. */
        @Composable
        fun LockscreenScope.NestedScenes(
            sceneState: MutableSceneTransitionLayoutState,
            sceneKey: SceneKey,
            coroutineScope: CoroutineScope,
            nestedSceneBlock: NestedSceneScope.() -> Unit,
        ) {
            SceneTransitionLayout(state = sceneState) {
                // Scenes must be declared before the layout can move to one of them, so the block
                // runs first inside the layout builder.
                NestedSceneScopeImpl(this@NestedScenes, this).nestedSceneBlock()
                // Keyed on sceneKey, so the effect restarts and retargets the layout only when the
                // key changes, with the transition running in coroutineScope.
                LaunchedEffect(sceneKey) { sceneState.setTargetScene(sceneKey, coroutineScope) }
            }
        }
    }
}
