/*
 * Opens the Comfort Filters settings screen from a dialog button and then dismisses the dialog,
 * whether or not the launch succeeded.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import android.content.DialogInterface
import android.content.Intent
import android.util.Log

/** A specific DialogInterface.OnClickListener whose purpose is to shortcut into the Comfort Filters settings page. */
class SettingsClickListener(private val factory: ComfortFiltersDialogFactory) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val intent = Intent("android.settings.COMFORT_FILTERS_SETTINGS")
        // NEW_TASK lets the activity start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            factory.context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(
                "ComfortFiltersDialogFactory",
                "Failed to open Settings: $e"
            )
        }
        dialog.dismiss()
    }
}
