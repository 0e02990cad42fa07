/*
 * Value holder pairing an IDisplay with its Sensor, with equality and hashing based on both.
 */
package com.android.pixeldisplayservice.features.comfortview.domain;

import android.hardware.Sensor;

import com.google.hardware.pixel.display.IDisplay;

/** Class to hold the IDisplay and Sensor pair. */
public final class ComfortViewHal {
  public IDisplay display;
  public Sensor sensor;

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ComfortViewHal)) {
      return false;
    }
    ComfortViewHal other = (ComfortViewHal) o;
    // Both fields must be non-null before equals or hashCode is called, since each dereferences
    // them without a check.
    return display.equals(other.display) && sensor.equals(other.sensor);
  }

  @Override
  public final int hashCode() {
    return display.hashCode() * 31 + sensor.hashCode();
  }

  @Override
  public final String toString() {
    return "ComfortViewHal(display=" + display + ", sensor=" + sensor + ")";
  }
}
