/*
 * Turns content-change callbacks for one URI and user into a Flow of Unit ticks, so a collector
 * can re-read a setting on each change. The observer lives only for one collection. Also tells
 * whether the device offers Comfort View and whether its flag is on.
 */
package com.google.android.pixel.display.settingslib.comfortview

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import com.android.pixeldisplayservice.R
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Emits once on collection and again whenever the content at [uri] changes for [userId]. */
fun Context.contentUriChangesFlow(uri: Uri, userId: Int): Flow<Unit> = callbackFlow {
    val contentObserver =
        object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) {
                trySend(Unit)
            }
        }
    // Passing false observes changes to this exact URI only, not its descendants.
    contentResolver.registerContentObserver(uri, false, contentObserver, userId)
    // Emits right away so collectors read the current value before any change.
    trySend(Unit)
    awaitClose { contentResolver.unregisterContentObserver(contentObserver) }
}

/** Whether this device supports Comfort View, from its display configuration. */
fun Context.isComfortViewAvailable(): Boolean =
    resources.getBoolean(R.bool.config_comfort_view_available)

/** Whether the Comfort View feature flag is on for this device. */
fun Context.isComfortViewFlagEnabled(): Boolean =
    resources.getBoolean(R.bool.config_comfort_view_flag_enabled)
