/*
 * Picks one of two summary strings for the Comfort View text view by resource id: the adaptive
 * summary when ambient adaptation is enabled, and the manual summary otherwise.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import android.widget.TextView

import com.android.pixeldisplayservice.R

/** Updates Comfort View summary textview */
class SummaryTextUpdater(
    private val comfortViewSummaryTextView: TextView
) {
    fun update(isEnabled: Boolean) {
        val textId =
            if (isEnabled) {
                R.string.comfort_filters_comfort_view_preference_adaptive_summary
            } else {
                R.string.comfort_filters_comfort_view_preference_manual_summary
            }
        comfortViewSummaryTextView.setText(textId)
    }
}
