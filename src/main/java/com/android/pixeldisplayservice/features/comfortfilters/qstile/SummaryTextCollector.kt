/*
 * Keeps the Comfort View summary text in step with the ambient adaptation flow, passing each
 * Boolean to one SummaryTextUpdater.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import android.widget.TextView

import kotlinx.coroutines.flow.collectLatest

/** Transforms a flow of ambient adaptation setting changes into updates of the Summary of Comfort View. */
class SummaryTextCollector(
    private val factory: ComfortFiltersDialogFactory,
    private val comfortViewSummaryTextView: TextView
) {
    suspend fun run() {
        val summaryTextUpdater =
            SummaryTextUpdater(comfortViewSummaryTextView)

        // collectLatest returns only when the flow completes, so run suspends until then or until
        // its coroutine is cancelled.
        factory.getAmbientAdaptationEnabledUseCase.invoke()
            .collectLatest {
                summaryTextUpdater.update(it)
            }
    }
}
