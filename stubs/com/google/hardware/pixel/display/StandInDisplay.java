/*
 * Stand-in for the display HAL, a device that the host does not have: a plain IDisplay.Stub that
 * keeps what it is told and answers from its own state. Tests and the example register it with the
 * service manager under "com.google.hardware.pixel.display.IDisplay/default".
 */
package com.google.hardware.pixel.display;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInDisplay extends IDisplay.Stub {
    public boolean lbeSupported = true;
    public boolean operationRateSupported = true;
    public boolean proximityCallbackSupported = true;
    public int interfaceVersion = 22;
    public HistogramCapability histogramCapability = new HistogramCapability();
    /** Bins copied into each queried histogram. */
    public char[] histogramBins = new char[0];
    /** Values that queryStats answers, by DisplayStats tag; a missing tag answers null. */
    public final Map<Integer, Object> stats = new HashMap<>();
    public final Map<IBinder, HistogramConfig> histograms = new HashMap<>();
    public IDisplayProximitySensorCallback proximityCallback;
    /** What setCvMode answers. */
    public int cvModeResult = 0;

    public Byte lbeState;
    public Integer lbeAmbientLight;
    public Integer peakRefreshRate;
    public Boolean lowPowerMode;
    public Boolean cvEnabled;
    public Integer cvIntensity;
    /** Each setCvMode intensity in call order, 0 for a call that disables. */
    public final List<Integer> cvIntensities = new ArrayList<>();
    public Boolean minMode;
    public Byte pwmMode;
    public Byte dozeType;
    public Byte ircMode;
    public Boolean screenContextLoggingEnabled;

    @Override
    public boolean isLbeSupported() {
        return lbeSupported;
    }

    @Override
    public void setLbeState(byte state) {
        lbeState = state;
    }

    @Override
    public void setLbeAmbientLight(int ambientLight) {
        lbeAmbientLight = ambientLight;
    }

    @Override
    public void setPeakRefreshRate(int fps) {
        peakRefreshRate = fps;
    }

    @Override
    public void setLowPowerMode(boolean enabled) {
        lowPowerMode = enabled;
    }

    @Override
    public boolean isOperationRateSupported() {
        return operationRateSupported;
    }

    @Override
    public HistogramCapability getHistogramCapability() {
        return histogramCapability;
    }

    @Override
    public byte registerHistogram(IBinder receiver, HistogramConfig config) {
        histograms.put(receiver, config);
        return 0;
    }

    @Override
    public byte queryHistogram(IBinder id, char[] histogram) {
        if (!histograms.containsKey(id)) {
            return 1;
        }
        System.arraycopy(histogramBins, 0, histogram, 0,
                Math.min(histogramBins.length, histogram.length));
        return 0;
    }

    @Override
    public byte unregisterHistogram(IBinder id) {
        return histograms.remove(id) != null ? (byte) 0 : (byte) 1;
    }

    @Override
    public DisplayStats queryStats(int tag) {
        if (!stats.containsKey(tag)) {
            return null;
        }
        DisplayStats result = new DisplayStats();
        result._tag = tag;
        result._value = stats.get(tag);
        return result;
    }

    @Override
    public boolean isProximitySensorStateCallbackSupported() {
        return proximityCallbackSupported;
    }

    @Override
    public void registerProximitySensorStateChangeCallback(
            IDisplayProximitySensorCallback callback) {
        proximityCallback = callback;
    }

    @Override
    public int setCvMode(boolean enabled, int intensity) {
        cvEnabled = enabled;
        cvIntensity = intensity;
        cvIntensities.add(enabled ? intensity : 0);
        return cvModeResult;
    }

    @Override
    public int setMinMode(boolean enabled) {
        minMode = enabled;
        return 0;
    }

    @Override
    public void setPwmMode(byte state) {
        pwmMode = state;
    }

    @Override
    public int setDozeType(byte type) {
        dozeType = type;
        return 0;
    }

    @Override
    public void setIrcMode(byte state) {
        ircMode = state;
    }

    @Override
    public int getInterfaceVersion() {
        return interfaceVersion;
    }

    @Override
    public void setScreenContextLoggingEnabled(boolean enabled) {
        screenContextLoggingEnabled = enabled;
    }
}
