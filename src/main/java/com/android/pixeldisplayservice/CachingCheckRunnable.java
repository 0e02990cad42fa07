/*
 * Retry task that createImage posts when the caching hint could not be applied. It reposts the
 * layout's stored runnable, which destroyImage removes to stop the retries.
 */
package com.android.pixeldisplayservice;

public final class CachingCheckRunnable implements Runnable {

    public CompensationLayout compensationLayout;

    // Retries disabling the caching hint every 100 ms until it succeeds.
    @Override
    public final void run() {
        CompensationLayout layout = this.compensationLayout;
        layout.setCachingHintDisabled(layout.mCurrentImageView);
        if (!layout.mDisabledCached) {
            layout.mHandler.postDelayed(layout.mLayerCachingCheckRunnable, 100L);
        }
    }
}
