/*
 * A stateless singleton click listener that dismisses whichever dialog calls it, whatever button
 * was pressed.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import android.content.DialogInterface

/** A specific DialogInterface.OnClickListener whose purpose is to dismiss the dialog. */
object DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
