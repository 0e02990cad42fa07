/*
 * Polls every histogram region on a fixed period in direct mode, filters each sample and publishes
 * the list through the observer's mScreenOprs dispatcher.
 */
package com.android.pixeldisplayservice.observers;

import android.os.Trace;

import java.util.ArrayList;

/**
 * ScreenOpr query runnable
 */
public final class OprQueryRunnable implements Runnable {
    // Screen OPR observer
    public ScreenOprObserver observer;

    // Polling time to capture screen OPR data, in milliseconds
    public short sampleTimeMs;

    @Override
    public final void run() {
        // Rescheduling first keeps the loop running even if the query below throws.
        observer.mHandler.postDelayed(observer.mOprRunnable, sampleTimeMs);
        ScreenOprObserver.State state = ScreenOprObserver.State.AVAILABLE;
        Trace.beginSection("ScreenOpObserver queryScreenOpr");
        try {
            ArrayList<Float> screenOprs = new ArrayList<Float>();
            observer.mState = state;
            // Filter the Opr data according to histogram info.
            for (ScreenOprObserver.HistogramInfo oprInfo : observer.mHistogramInfo) {
                ScreenOprObserver.State currentState = observer.filterOprData(oprInfo);
                // A region that is not AVAILABLE overwrites mState and is left out of the list, so
                // the list can be shorter than mHistogramInfo.
                if (currentState != state) {
                    observer.mState = currentState;
                } else {
                    screenOprs.add(oprInfo.filteredOprData);
                }
            }
            observer.mScreenOprs.trigger(screenOprs);
        } finally {
            Trace.endSection();
        }
    }
}
