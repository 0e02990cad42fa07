/*
 * Rebuilds a Weight from a size-prefixed Parcel block with the same bounded reads as
 * HistogramCapabilityCreator. The weights are read in R, G, B order, each only while the bytes
 * consumed stay under the stored size, and the position is then set to the block's end.
 */
package com.google.hardware.pixel.display;

import android.frameworks.stats.ParcelableErrors;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public final class WeightCreator implements Parcelable.Creator<Weight> {
  @Override
  public Weight createFromParcel(Parcel parcel) {
    Weight weight = new Weight();
    int dataPosition = parcel.dataPosition();
    int parcelableSize = parcel.readInt();
    try {
      if (parcelableSize < 4) {
        throw new BadParcelableException("Parcelable too small");
      } else if (parcel.dataPosition() - dataPosition < parcelableSize) {
        // Each weight travels as a full int and is narrowed to char, keeping only the low 16 bits;
        // for example, 65537 becomes 1.
        weight.weightR = (char) parcel.readInt();
        if (parcel.dataPosition() - dataPosition < parcelableSize) {
          weight.weightG = (char) parcel.readInt();
          if (parcel.dataPosition() - dataPosition < parcelableSize) {
            weight.weightB = (char) parcel.readInt();
          }
        }
      }
    } catch (Throwable e) {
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
    return weight;
  }

  @Override
  public Weight[] newArray(int i) {
    return new Weight[i];
  }
}
