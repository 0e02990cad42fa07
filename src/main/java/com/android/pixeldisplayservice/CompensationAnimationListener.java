/*
 * Receives the end of the fades that CompensationLayout starts with a listener. The swap variant
 * completes a cross-fade through recycleAndSwapBitmap; the other variant completes a fade-out
 * destroy by hiding the layout and clearing the image. Both hold the mCurrentImageView lock, as
 * createImage and destroyImage do, and both return mAnimatingStatus to idle.
 */
package com.android.pixeldisplayservice;

import android.view.View;
import android.view.animation.Animation;

public final class CompensationAnimationListener implements Animation.AnimationListener {

    public CompensationLayout compensationLayout;
    // 0 hides and clears the image when the animation ends, otherwise the images are swapped.
    public final byte classId;

    public CompensationAnimationListener(byte classId) {
        this.classId = classId;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.classId != 0) {
            // The current view's fade-out kept its zero alpha through fill-after, so it is cleared
            // before the swap makes the image visible again.
            synchronized (this.compensationLayout.mCurrentImageView) {
                CompensationLayout.clearAnimation(this.compensationLayout.mCurrentImageView);
                this.compensationLayout.recycleAndSwapBitmap();
            }
        } else {
            this.compensationLayout.setVisibility(View.GONE);
            synchronized (this.compensationLayout.mCurrentImageView) {
                this.compensationLayout.recycleCurrentBitmap();
                this.compensationLayout.mCurrentImageView.setImageDrawable(null);
                this.compensationLayout.mAnimatingStatus = 2;
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
