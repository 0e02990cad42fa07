/*
 * Handles the end of the layout's fades, with classId choosing the role: id 0 finishes a destroy
 * and any other id finishes a swap.
 */
package com.android.pixeldisplayservice;

import android.view.View;
import android.view.animation.Animation;

public final class CompensationLayoutAnimationListener implements Animation.AnimationListener {
    public final byte classId;
    public CompensationLayout owner;

    public CompensationLayoutAnimationListener(byte b) {
        this.classId = b;
    }

    public final void onAnimationEnd(Animation animation) {
        switch (this.classId) {
            case 0:
                // Hides the whole layout, then under the image view lock frees the shown bitmap,
                // clears the view and marks the layout idle.
                this.owner.setVisibility(View.GONE);
                synchronized (this.owner.mCurrentImageView) {
                    this.owner.recycleCurrentBitmap();
                    this.owner.mCurrentImageView.setImageDrawable(null);
                    this.owner.mAnimatingStatus = (byte) 2;
                }
                return;
            default:
                synchronized (this.owner.mCurrentImageView) {
                    // Drops the current view's finished fade-out before the new image replaces it.
                    CompensationLayout.clearAnimation(this.owner.mCurrentImageView);
                    this.owner.recycleAndSwapBitmap();
                }
                return;
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
