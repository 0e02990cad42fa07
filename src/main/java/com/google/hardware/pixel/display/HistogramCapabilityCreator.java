/*
 * Rebuilds a HistogramCapability from a Parcel block that starts with an int byte count followed
 * by the fields in a fixed order. createFromParcel records the start position and reads the size.
 * It then reads each field only while the bytes consumed since the start stay below that size, so
 * a shorter block leaves the later fields at their defaults. Whether reading finishes or throws,
 * the position is moved to start plus size, so the next read begins after this block.
 */
package com.google.hardware.pixel.display;

import android.frameworks.stats.ParcelableErrors;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public final class HistogramCapabilityCreator implements Parcelable.Creator<HistogramCapability> {
  @Override
  public HistogramCapability createFromParcel(Parcel parcel) {
    HistogramCapability histogramCapability = new HistogramCapability();
    int dataPosition = parcel.dataPosition();
    int parcelableSize = parcel.readInt();
    try {
      // A size under 4 cannot even cover the int size prefix itself, so it is rejected before any
      // field is read.
      if (parcelableSize < 4) {
        throw new BadParcelableException("Parcelable too small");
      } else if (parcel.dataPosition() - dataPosition < parcelableSize) {
        histogramCapability.supportMultiChannel = parcel.readBoolean();
        if (parcel.dataPosition() - dataPosition < parcelableSize) {
          histogramCapability.channelCount = parcel.readInt();
          if (parcel.dataPosition() - dataPosition < parcelableSize) {
            histogramCapability.fullResolutionWidth = parcel.readInt();
            if (parcel.dataPosition() - dataPosition < parcelableSize) {
              histogramCapability.fullResolutionHeight = parcel.readInt();
              if (parcel.dataPosition() - dataPosition < parcelableSize) {
                // The byte array carries its own length, so the bytes it consumes vary, and the
                // checks after it depend on that length.
                histogramCapability.supportSamplePosList = parcel.createByteArray();
                if (parcel.dataPosition() - dataPosition < parcelableSize) {
                  histogramCapability.supportBlockingRoi = parcel.readBoolean();
                  if (parcel.dataPosition() - dataPosition < parcelableSize) {
                    histogramCapability.supportQueryOpr = parcel.readBoolean();
                    if (parcel.dataPosition() - dataPosition < parcelableSize) {
                      histogramCapability.supportObserverMode = parcel.readBoolean();
                    }
                  }
                }
              }
            }
          }
        }
      }
    } catch (Throwable e) {
      // On failure the position still jumps past the block before the exception is rethrown,
      // unless start plus size would overflow an int.
      if (dataPosition <= Integer.MAX_VALUE - parcelableSize) {
        parcel.setDataPosition(dataPosition + parcelableSize);
        throw e;
      }
      ParcelableErrors.throwSizeOverflow();
      return null;
    }
    // Skip to the end of the size-prefixed block, guarding against int overflow
    if (dataPosition > Integer.MAX_VALUE - parcelableSize) {
      ParcelableErrors.throwSizeOverflow();
      return null;
    }
    parcel.setDataPosition(dataPosition + parcelableSize);
    return histogramCapability;
  }

  @Override
  public HistogramCapability[] newArray(int i) {
    return new HistogramCapability[i];
  }
}
