package com.android.pixeldisplayservice.features.comfortview.domain

import kotlinx.coroutines.flow.Flow

/** Contains logic to get current ComfortView mode. */
fun interface GetComfortViewState {

    /** Current ComfortView mode as flow. */
    operator fun invoke(): Flow<ComfortViewMode>
}
