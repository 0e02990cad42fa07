/*
 * Before each frame, compares the display's rotation with the angle the shown image was built for,
 * and rebuilds the image when they differ.
 */
package com.android.pixeldisplayservice;

import android.graphics.Bitmap;
import android.hardware.display.DisplayManagerGlobal;
import android.view.DisplayInfo;
import android.view.ViewTreeObserver;

public final class CompensationLayout$ValidatingPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public CompensationLayout owner;

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        DisplayInfo displayInfo = DisplayManagerGlobal.getInstance().getDisplayInfo(0);
        float imageRotation = CompensationLayout.getImageRotation(displayInfo.rotation);
        // Stored before the swap below, so recycleAndSwapBitmap rotates by the new value.
        this.owner.mRotation = displayInfo.rotation;
        if (imageRotation != this.owner.mImageRotation) {
            // Mid-fade, both fades are dropped and the swap is done at once. Returning false
            // cancels this frame, so the old orientation is never drawn and the next frame shows
            // the new one.
            if (this.owner.mAnimatingStatus != 2) {
                CompensationLayout.clearAnimation(this.owner.mCurrentImageView);
                CompensationLayout.clearAnimation(this.owner.mTargetImageView);
                this.owner.recycleAndSwapBitmap();
                return false;
            } else if (this.owner.mSourceBitmap != null) {
                this.owner.recycleCurrentBitmap();
                Bitmap rotImage = this.owner.getRotImage(this.owner.mSourceBitmap, imageRotation);
                this.owner.mCurrentImageView.setImageBitmap(rotImage);
                return false;
            }
        }
        return true;
    }
}
