/*
 * Receives histogram events from the display HAL and forwards APL values to the stats logger. Each
 * event in the array is checked in turn. A non-zero status is logged with the logger's error
 * description, and a success without a header is logged as an error. A success with payloads is
 * read according to the type of its first payload. Only APL payloads reach
 * SingleDisplayStatsLogger.onAplReceived; 16-bit and 32-bit raw histograms are gathered into
 * arrays and logged by count. Every throwable is caught and logged, so nothing propagates back to
 * the binder caller.
 */
package com.android.pixeldisplayservice.utils;

import android.util.Log;

import com.android.pixeldisplayservice.managers.SingleDisplayStatsLogger;
import com.google.hardware.pixel.display.HistogramEvent;
import com.google.hardware.pixel.display.HistogramEvent$HistogramPayload;
import com.google.hardware.pixel.display.IHistogramCallback$Stub;

import java.util.Arrays;

public final class HistogramObserverClient$HistogramCallback extends IHistogramCallback$Stub {
    /**
     * Logger that receives the APL arrays; it is set once at construction.
     */
    public final SingleDisplayStatsLogger statsLogger;

    public HistogramObserverClient$HistogramCallback(SingleDisplayStatsLogger singleDisplayStatsLogger) {
        this.statsLogger = singleDisplayStatsLogger;
    }

    @Override
    public final void onHistogramEvent(HistogramEvent[] histogramEvents) {
        try {
            // A null or empty array falls through to the warning below, while a non-empty one
            // returns after processing.
            if (histogramEvents != null && histogramEvents.length != 0) {
                for (HistogramEvent histogramEvent : histogramEvents) {
                    // Level 3 is Log.DEBUG, so these traces appear only when debug logging is
                    // enabled for this tag.
                    if (Log.isLoggable("HistogramObserverClient", 3)) {
                        Log.d("HistogramObserverClient", "Received HistogramEvent for subscriptionId: " + histogramEvent.subscriptionId + ", Status: " + ((int) histogramEvent.status));
                    }
                    byte status = histogramEvent.status;
                    // A non-zero status marks a failed event, and its payloads are not read.
                    if (status != 0) {
                        Log.i("HistogramObserverClient", "Histogram event: " + ((int) status) + " (" + SingleDisplayStatsLogger.reportHistogramError(histogramEvent.status) + ")");
                    } else {
                        // A successful event without a header is logged and skipped, and its
                        // payloads are not read.
                        if (histogramEvent.header == null) {
                            Log.e("HistogramObserverClient", "Successful histogram event has null header. This is unexpected.");
                        } else {
                            if (Log.isLoggable("HistogramObserverClient", 3)) {
                                Log.d("HistogramObserverClient", "  Request ID: " + histogramEvent.header.requestId + ", Present Time: " + histogramEvent.header.presentTime + " ns, Collect Time: " + histogramEvent.header.collectTime + " ns");
                            }
                            HistogramEvent$HistogramPayload[] histogramPayloads = histogramEvent.payloads;
                            if (histogramPayloads != null && histogramPayloads.length != 0) {
                                int length = histogramPayloads.length;
                                if (length != 0) {
                                    // The first payload's type decides how all payloads are read
                                    int tag = histogramPayloads[0]._tag;
                                    if (tag == 0) {
                                        // Array positions follow the payload order, and a payload
                                        // with another tag leaves its slot at 0.0f, so APL 0.4,
                                        // then a raw histogram, then APL 0.7 give [0.4, 0.0, 0.7].
                                        float[] aplValues = new float[length];
                                        for (int i = 0; i < length; i++) {
                                            HistogramEvent$HistogramPayload histogramPayload = histogramEvent.payloads[i];
                                            if (histogramPayload._tag == 0) {
                                                histogramPayload._assertTag(0);
                                                aplValues[i] = ((Float) histogramPayload._value).floatValue();
                                            }
                                        }
                                        if (Log.isLoggable("HistogramObserverClient", 3)) {
                                            Log.d("HistogramObserverClient", "  APL Value for subscriptionId " + histogramEvent.subscriptionId + ": " + Arrays.toString(aplValues));
                                        }
                                        // The full array, including any zero slots, is handed to
                                        // the logger once per event.
                                        this.statsLogger.onAplReceived(aplValues);
                                    } else if (tag == 1) {
                                        // Slots whose payload has another tag stay null.
                                        char[][] rawHistograms16 = new char[length][];
                                        for (int i = 0; i < length; i++) {
                                            HistogramEvent$HistogramPayload histogramPayload = histogramEvent.payloads[i];
                                            if (histogramPayload._tag == 1) {
                                                histogramPayload._assertTag(1);
                                                rawHistograms16[i] = (char[]) histogramPayload._value;
                                            }
                                        }
                                        if (Log.isLoggable("HistogramObserverClient", 3)) {
                                            Log.d("HistogramObserverClient", "  Raw 16-bit Histogram Data count: " + length);
                                        }
                                    } else if (tag != 2) {
                                        Log.w("HistogramObserverClient", "  Received unexpected payload configuration for subscriptionId " + histogramEvent.subscriptionId + ". Payloads count: " + histogramEvent.payloads.length + ", first payload type: " + tag);
                                    } else {
                                        // Same per-slot collection for 32-bit histograms, where
                                        // mismatched slots stay null.
                                        int[][] rawHistograms32 = new int[length][];
                                        for (int i = 0; i < length; i++) {
                                            HistogramEvent$HistogramPayload histogramPayload = histogramEvent.payloads[i];
                                            if (histogramPayload._tag == 2) {
                                                histogramPayload._assertTag(2);
                                                rawHistograms32[i] = (int[]) histogramPayload._value;
                                            }
                                        }
                                        if (Log.isLoggable("HistogramObserverClient", 3)) {
                                            Log.d("HistogramObserverClient", "  Raw 32-bit Histogram Data count: " + length);
                                        }
                                    }
                                }
                            } else {
                                // Reached when payloads is null or empty for a successful event,
                                // which is then only logged.
                                Log.w("HistogramObserverClient", "Successful histogram event has no payloads. This might be okay if payloadType was APL but APL value is 0.");
                            }
                        }
                    }
                }
                return;
            }
            Log.w("HistogramObserverClient", "Received empty or null histogram events array.");
        } catch (Throwable throwable) {
            // Catching Throwable keeps an error in one event from escaping the callback, but the
            // remaining events in that array are skipped.
            Log.e("HistogramObserverClient", "Exception in onHistogramEvent", throwable);
        }
    }
}
