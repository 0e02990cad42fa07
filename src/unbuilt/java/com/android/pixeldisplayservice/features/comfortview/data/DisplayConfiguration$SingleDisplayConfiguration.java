/*
 * Display configuration for a device with one display: the single unique id resolves to its HAL,
 * and every other id resolves to null. All fields are public and must be set before use.
 */
package com.android.pixeldisplayservice.features.comfortview.data;

import com.android.pixeldisplayservice.features.comfortview.domain.ComfortViewHal;

import java.util.List;

public final class DisplayConfiguration$SingleDisplayConfiguration extends DisplayConfiguration {
    public String displayUniqueId;
    public ComfortViewHal displayComfortViewHal;
    public List<ComfortViewHal> allComfortViewHalsList;

    @Override // com.android.pixeldisplayservice.features.comfortview.data.DisplayConfiguration
    public final List<ComfortViewHal> getAllComfortViewHalsList() {
        return this.allComfortViewHalsList;
    }

    @Override // com.android.pixeldisplayservice.features.comfortview.data.DisplayConfiguration
    public final ComfortViewHal getComfortViewHalByUniqueId(String uniqueId) {
        // uniqueId must be non-null, because equals is called on it; a null displayUniqueId simply
        // never matches.
        if (uniqueId.equals(this.displayUniqueId)) {
            return this.displayComfortViewHal;
        }
        return null;
    }
}
