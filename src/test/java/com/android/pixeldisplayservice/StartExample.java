package com.android.pixeldisplayservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the service in its host, Robolectric, from the boot broadcast, and prints its dump:
 * each display's managers and what the display HAL was told.
 * Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws InterruptedException {
        ServiceHost host = new ServiceHost();
        host.boot();
        // Comfort View tells the HAL from its own coroutine threads.
        for (int i = 0; i < 40 && host.hal.cvEnabled == null; i++) {
            Thread.sleep(50);
        }
        System.out.println(host.dump());
        System.out.println("Display HAL: minMode=" + host.hal.minMode
                + " dozeType=" + host.hal.dozeType + " lbeState=" + host.hal.lbeState
                + " peakRefreshRate=" + host.hal.peakRefreshRate
                + " lowPowerMode=" + host.hal.lowPowerMode
                + " ircMode=" + host.hal.ircMode + " cvEnabled=" + host.hal.cvEnabled
                + " cvIntensity=" + host.hal.cvIntensity
                + " proximityCallback=" + (host.hal.proximityCallback != null));
    }
}
