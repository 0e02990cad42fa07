package com.android.pixeldisplayservice.filter;

import android.content.res.Resources;

/**
 * Creates the ambient filters of the observers and managers.
 */
public final class AmbientFilterFactory {
    private AmbientFilterFactory() {}

    public static AmbientFilter.WeightedMovingAverageAmbientFilter createAmbientFilter(String tag,
            int horizonMs, float intercept) {
        return new AmbientFilter.WeightedMovingAverageAmbientFilter(tag, horizonMs, intercept);
    }

    /**
     * Creates a filter with the brightness filter horizon and intercept that the framework
     * configures.
     */
    public static AmbientFilter.WeightedMovingAverageAmbientFilter createBrightnessFilter(
            String tag, Resources resources) {
        return createAmbientFilter(tag,
                resources.getInteger(
                        com.android.internal.R.integer.config_displayWhiteBalanceBrightnessFilterHorizon),
                resources.getFloat(
                        com.android.internal.R.dimen.config_displayWhiteBalanceBrightnessFilterIntercept));
    }
}
