/*
 * Runs before each frame while CompensationLayout keeps it registered, reading the rotation of
 * display 0 and storing it in the layout's mRotation. When the counter-rotation this gives differs
 * from the last one applied, it ends a running fade by swapping in the re-rotated source, or it
 * re-rotates the idle image. It then returns false to cancel the current frame so the next frame
 * draws the updated bitmap.
 */
package com.android.pixeldisplayservice;

import android.hardware.display.DisplayManagerGlobal;
import android.view.DisplayInfo;
import android.view.View;
import android.view.ViewTreeObserver;

class ValidatingPreDrawListener
  implements ViewTreeObserver.OnPreDrawListener
{
  final CompensationLayout mCompensationLayout;
  private final View mView;

  public ValidatingPreDrawListener(CompensationLayout compensationLayout, View view)
  {
    this.mCompensationLayout = compensationLayout;
    this.mView = view;
  }

  public boolean onPreDraw() {
    DisplayInfo displayInfo = DisplayManagerGlobal.getInstance().getDisplayInfo(0);
    // Throws for a rotation index outside 0 to 3, as getImageRotation does.
    float imageRotation = this.mCompensationLayout.getImageRotation(displayInfo.rotation);
    this.mCompensationLayout.mRotation = displayInfo.rotation;
    if (imageRotation != this.mCompensationLayout.mImageRotation) {
      if (this.mCompensationLayout.mAnimatingStatus != 2) {
        this.mCompensationLayout.clearAnimation(this.mCompensationLayout.mCurrentImageView);
        this.mCompensationLayout.clearAnimation(this.mCompensationLayout.mTargetImageView);
        this.mCompensationLayout.recycleAndSwapBitmap();
      } else {
        if (this.mCompensationLayout.mSourceBitmap == null) {
          // With no source there is nothing to rotate; mImageRotation keeps its old value, so this
          // branch repeats on later frames.
          return true;
        }
        this.mCompensationLayout.setRotateBitmap(imageRotation);
      }
      // Returning false cancels this draw pass so the stale orientation is never shown.
      return false;
    }
    return true;
  }
}
