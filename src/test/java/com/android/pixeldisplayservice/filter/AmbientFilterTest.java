/*
 * Checks the ambient light filter through its public calls. It covers the -1 estimate when there
 * are no samples, the rejection of negative readings, and clear. It also shows how later readings
 * outweigh earlier ones within a 2000 ms window, and how a reading drops out once it ended before
 * that window.
 */
package com.android.pixeldisplayservice.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmbientFilterTest {
    /**
     * JUnit builds a new test instance for each method, so each test gets an empty filter; the
     * times in the second test assume a 2000 ms horizon.
     */
    private final AmbientFilter mFilter = AmbientFilterFactory.createAmbientFilter("test", 2000, 1f);

    @Test
    public void estimateIsMinusOneWithoutSamplesAndNegativeValuesAreRejected() {
        assertEquals(-1f, mFilter.getEstimate(0), 0f);
        // Rejection is reported by a false return, and the rejected sample must leave the estimate
        // at -1.
        assertFalse(mFilter.addValue(0, -5f));
        assertEquals(-1f, mFilter.getEstimate(100), 0f);
        assertTrue(mFilter.addValue(0, 5f));
        assertEquals(5f, mFilter.getEstimate(0), 0f);
        // After clear no samples remain, so the estimate falls back to -1.
        mFilter.clear();
        assertEquals(-1f, mFilter.getEstimate(100), 0f);
    }

    @Test
    public void laterSamplesWeighMoreAndOldOnesLeaveTheHorizon() {
        // The reading 0 lasts from 0 to 1000 and the reading 100 from 1000 to 2000, so at 2000 the
        // estimate is (0 × 1.5 + 100 × 2.5) / 4 = 62.5.
        mFilter.addValue(0, 0f);
        mFilter.addValue(1000, 100f);
        // Equal durations, but the second second of the horizon weighs 2.5 against 1.5.
        assertEquals(62.5f, mFilter.getEstimate(2000), 0.01f);
        // Once the first reading ended before the horizon, only the second one counts.
        assertEquals(100f, mFilter.getEstimate(3000), 0.01f);
    }
}
