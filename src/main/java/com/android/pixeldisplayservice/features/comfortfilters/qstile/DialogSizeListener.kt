/*
 * Sizes the dialog window when the dialog's view is attached and tears it down when the view is
 * detached. On detach it clears the tile service's shared currentActiveDialog and then cancels the
 * scope that runs the dialog's coroutines.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup

import com.android.pixeldisplayservice.R

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/** Sets the size of the ComfortFilters dialog when attached and cleans up when it is detached. */
class DialogSizeListener(
    private val factory: ComfortFiltersDialogFactory,
    private val dialog: AlertDialog,
    private val dialogScope: CoroutineScope
) : View.OnAttachStateChangeListener {

    // Called when the dialog window is created or attached to the screen
    override fun onViewAttachedToWindow(v: View) {
        val displayMetrics = factory.context.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val maxWidth =
            factory.context.resources.getDimensionPixelSize(
                R.dimen.comfortfilters_dialog_max_width
            )
        val horizontalMargins =
            factory.context.resources.getDimensionPixelSize(
                R.dimen.comfortfilters_dialog_width_margin
            ) * 2
        // The width is the screen width minus the margin on both sides, capped at the maximum: a
        // 1080 px screen with 24 px margins and a 600 px maximum gives min(1032, 600) = 600.
        val finalWidth = min(screenWidth - horizontalMargins, maxWidth)

        dialog.window?.setLayout(finalWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewDetachedFromWindow(v: View) {
        // Clears the field only if it still points at this dialog, so a newer dialog that replaced
        // this one stays registered.
        if (ComfortFiltersTileService.currentActiveDialog == dialog) {
            ComfortFiltersTileService.currentActiveDialog = null
        }
        dialogScope.cancel()
    }
}
