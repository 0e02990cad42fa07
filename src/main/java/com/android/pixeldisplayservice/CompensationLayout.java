/*
 * A full-screen FrameLayout that shows one image counter-rotated against the display rotation and
 * cross-fades between images with two stacked ImageViews. createImage takes a hardware buffer, or
 * decodes and merges two resources, keeps the unrotated result in mSourceBitmap and shows a
 * rotated copy. The first image goes straight into the current view; later ones fade in on the
 * target view, and swapImageAnimationListener then moves the image back into the current view
 * through recycleAndSwapBitmap. destroyImage fades out or frees at once, and
 * ValidatingPreDrawListener, registered while the window is visible, re-rotates on display
 * rotation changes. onFinishInflate must run before createImage, which synchronizes on
 * mCurrentImageView and would throw on null.
 */
package com.android.pixeldisplayservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.HardwareBuffer;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class CompensationLayout extends FrameLayout
{
  // 1 while an animation with a listener is running, 2 when idle
  int mAnimatingStatus;
  /**
   * Front view that normally holds the displayed image; it is also the lock shared by create,
   * destroy and the animation listeners.
   */
  ImageView mCurrentImageView;
  /**
   * Becomes true only after the caching-hint transaction has been applied to a valid surface.
   */
  boolean mDisabledCached;
  /**
   * Last rotation passed to getRotImage with a non-null bitmap; the pre-draw listener compares the
   * wanted rotation against it.
   */
  float mImageRotation;
  /**
   * Retry task for disabling the caching hint; destroyImage removes it from the handler.
   */
  Runnable mLayerCachingCheckRunnable;
  /**
   * Display rotation index 0 to 3, set at construction and refreshed by the pre-draw listener on
   * every frame.
   */
  int mRotation;
  /**
   * Unrotated image kept so a later rotation change can produce a fresh rotated copy from it.
   */
  Bitmap mSourceBitmap;
  /**
   * Back view that receives the incoming image during a cross-fade and is hidden and emptied
   * afterwards.
   */
  ImageView mTargetImageView;
  private ValidatingPreDrawListener mValidatingPreDrawListener;
  /**
   * A no-argument Handler binds to the looper of the thread that builds this layout, so retries
   * run there.
   */
  final Handler mHandler = new Handler();
  /**
   * Display P3 color space used when wrapping a hardware buffer into a bitmap.
   */
  private final ColorSpace mColorSpace = ColorSpace.get(ColorSpace.Named.DISPLAY_P3);
  private final Context mContext;
  /**
   * Fade length in milliseconds for every alpha animation.
   */
  private final long mDuration = 250L;

  private final Animation.AnimationListener destroyImageAnimationListener = new Animation.AnimationListener() {
    public void onAnimationEnd(Animation animation) {
      // The fill-after fade leaves alpha at 0, so hide first, then free the bitmap and
      // mark idle.
      CompensationLayout.this.setVisibility(View.GONE);
      synchronized (CompensationLayout.this.mCurrentImageView) {
        CompensationLayout.this.recycleCurrentBitmap();
        CompensationLayout.this.mCurrentImageView.setImageDrawable(null);
        CompensationLayout.this.mAnimatingStatus = 2;
        return;
      }
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }
  };

  private final Animation.AnimationListener swapImageAnimationListener = new Animation.AnimationListener()
  {
    public void onAnimationEnd(Animation animation) {
      synchronized (CompensationLayout.this.mCurrentImageView) {
        // Clearing the animation drops the fill-after alpha of 0 that the fade-out left on the
        // current view, so the swapped-in bitmap shows.
        CompensationLayout.this.clearAnimation(CompensationLayout.this.mCurrentImageView);
        CompensationLayout.this.recycleAndSwapBitmap();
        return;
      }
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }
  };

  public CompensationLayout(Context context) {
    this(context, null);
  }

  public CompensationLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CompensationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public CompensationLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    // Starts idle, so the first createImage does not try to cut short any animation.
    this.mAnimatingStatus = 2;
    this.mContext = context;

    // Reads the rotation of display 0 once so the first image is rotated before any frame has been
    // validated.
    this.mRotation = DisplayManagerGlobal.getInstance().getDisplayInfo(0).rotation;
    this.mValidatingPreDrawListener = new ValidatingPreDrawListener(this, getRootView());
  }

  protected void onFinishInflate() {
    super.onFinishInflate();
    this.mCurrentImageView = ((ImageView)findViewById(R.id.compensation_image));
    this.mTargetImageView = ((ImageView)findViewById(R.id.compensation_image_second));
  }

  protected void onWindowVisibilityChanged(int visibility) {
    Log.d("CompensationLayout", "onWindowVisibilityChanged: " + visibility);
    super.onWindowVisibilityChanged(visibility);
    // Per-frame rotation checks run only while the window is shown.
    if (visibility == View.VISIBLE) {
      // Registers on the root view's observer so the rotation check runs before every frame of the
      // window.
      getRootView().getViewTreeObserver().addOnPreDrawListener(this.mValidatingPreDrawListener);
    } else
      getRootView().getViewTreeObserver().removeOnPreDrawListener(this.mValidatingPreDrawListener);
  }

  /**
   * Picks the image source: a non-null buffer is wrapped as-is with no overlay; otherwise both
   * resources are decoded. A null base bitmap returns without touching the current image, and a
   * null addition bitmap makes mergeBitmaps return the base unchanged.
   */
  public void createImage(int baseImageId, int additionImageId, HardwareBuffer buffer, boolean requestAnimation)
  {
    Bitmap additionBitmap = null;
    Log.d("CompensationLayout", "createImage - baseImageId : " + baseImageId + ", additionImageId : " + additionImageId);
    Bitmap baseBitmap;
    if (buffer != null) {
      baseBitmap = Bitmap.wrapHardwareBuffer(buffer, this.mColorSpace);
    } else {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // A sample size of 2 halves each dimension, so a 1080x2400 resource decodes to 540x1200.
      options.inSampleSize = 2;
      baseBitmap = BitmapFactory.decodeResource(this.mContext.getResources(), baseImageId, options);
      additionBitmap = BitmapFactory.decodeResource(this.mContext.getResources(), additionImageId, options);
    }
    if (baseBitmap == null)
      return;
    createImage(mergeBitmaps(baseBitmap, additionBitmap), requestAnimation);
  }

  public void createImage(Bitmap sourceBitmap, boolean requestAnimation) {
    // Checked before recycleSourceBitmap clears the field, so it reflects whether an image was
    // already shown.
    boolean isImagePresent = this.mSourceBitmap != null;
    synchronized (this.mCurrentImageView) {
      float imageRotation = getImageRotation(this.mRotation);
      // A fade still running, including a destroy's fade-out, is cut short before its source is
      // replaced.
      if (this.mAnimatingStatus != 2)
        cleanOutAnimation();
      // The old source is recycled unless the current view is still drawing that very bitmap; the
      // field is cleared either way.
      recycleSourceBitmap();
      this.mSourceBitmap = sourceBitmap;
      // When the rotation is 0, rotImage is the source bitmap itself rather than a copy.
      Bitmap rotImage = getRotImage(sourceBitmap, imageRotation);
      Log.d("CompensationLayout", "createImage, isImagePresent: " + isImagePresent + ", mSourceBitmap: " + this.mSourceBitmap + ", imageRotation: " + imageRotation + ", requestAnimation: " + requestAnimation);
      if (!isImagePresent)
      {
        // The first image skips the cross-fade.
        this.mTargetImageView.setVisibility(View.INVISIBLE);
        this.mCurrentImageView.setImageBitmap(rotImage);
        if (requestAnimation) {
          // No listener is passed, so this fade-in leaves mAnimatingStatus idle.
          startAlphaAnimation(this.mCurrentImageView, true, null);
        }
        // First attempt runs now; it leaves mDisabledCached false when the view root is missing or
        // its surface is not yet valid.
        setCachingHintDisabled(this.mCurrentImageView);
        if (!this.mDisabledCached)
        {
          // Retry until the surface is ready and the caching hint is disabled.
          this.mLayerCachingCheckRunnable = new Runnable() {
            public void run() {
              CompensationLayout.this.setCachingHintDisabled(CompensationLayout.this.mCurrentImageView);
              if (!CompensationLayout.this.mDisabledCached)
                CompensationLayout.this.mHandler.postDelayed(CompensationLayout.this.mLayerCachingCheckRunnable, 100L);
            }
          };
          // The task re-posts itself every 100 ms until the hint is applied or destroyImage
          // removes it.
          this.mHandler.post(this.mLayerCachingCheckRunnable);
        }
        setVisibility(View.VISIBLE);
      } else if (requestAnimation) {
        // Only the target's fade-in carries a listener, so its end alone triggers the swap; the
        // current view's fade-out runs without one.
        startAlphaAnimation(this.mCurrentImageView, false, null);
        this.mTargetImageView.setImageBitmap(rotImage);
        startAlphaAnimation(this.mTargetImageView, true, this.swapImageAnimationListener);
        this.mTargetImageView.setVisibility(View.VISIBLE);
      } else {
        // The old bitmap is recycled only after the new one is set, so the view never draws a
        // recycled bitmap. With rotation 0 this old bitmap can be the previous source, which
        // recycleSourceBitmap skipped because it was still displayed.
        Bitmap oldBitmap = getViewBitmap(this.mCurrentImageView);
        this.mCurrentImageView.setImageBitmap(rotImage);
        if (oldBitmap != null)
          oldBitmap.recycle();
      }
    }
  }

  public void destroyImage(boolean immediate, boolean requestAnimation) {
    // Before inflation finishes there is no view to lock and nothing to destroy.
    if (this.mCurrentImageView == null)
      return;
    synchronized (this.mCurrentImageView) {
      Log.d("CompensationLayout", "DestroyImage");
      if (this.mLayerCachingCheckRunnable != null)
        this.mHandler.removeCallbacks(this.mLayerCachingCheckRunnable);
      if (this.mAnimatingStatus != 2) {
        cleanOutAnimation();
      }
      recycleSourceBitmap();
      // The fade-out path runs only when neither immediate is set and animation is requested;
      // every other combination frees the image right away.
      if ((!immediate) && (requestAnimation)) {
        if (requestAnimation)
          startAlphaAnimation(this.mCurrentImageView, false, this.destroyImageAnimationListener);
      } else {
        // Java monitors are reentrant, so locking the same view again inside the outer block does
        // not block.
        synchronized (this.mCurrentImageView) {
          recycleCurrentBitmap();
          this.mCurrentImageView.setImageDrawable(null);
        }
      }
    }
  }

  /**
   * Returns baseSource itself when there is no overlay; otherwise copies it into a mutable
   * ARGB_8888 bitmap and draws the overlay at the top-left corner. The base bitmap is not recycled
   * here.
   */
  public Bitmap mergeBitmaps(Bitmap baseSource, Bitmap overlay) {
    if (baseSource == null)
      throw new NullPointerException("The baseSource cannot be null.");
    if (overlay == null) {
      return baseSource;
    }
    Bitmap merged = baseSource.copy(Bitmap.Config.ARGB_8888, true);
    Canvas canvas = new Canvas(merged);
    canvas.setBitmap(merged);

    canvas.drawBitmap(overlay, 0.0F, 0.0F, null);
    return merged;
  }

  // Counter-rotates the image against the display rotation.
  protected static float getImageRotation(int rotation) {
    // For example, display rotation 1 gives 270 degrees, which turns the image back to upright.
    switch (rotation) {
    case 0:
      return 0.0F;
    case 1:
      return 270.0F;
    case 2:
      return 180.0F;
    case 3:
      return 90.0F;
    }
    // Any index outside 0 to 3 throws, which also aborts createImage and the pre-draw check.
    throw new IllegalArgumentException("Unexpected device rotation: " + rotation);
  }

  protected Bitmap getRotImage(Bitmap bitmap, float imageRotation) {
    if (bitmap == null) {
      return bitmap;
    }
    // The rotation is recorded even when the same bitmap is returned, so a rotation of 0 also
    // counts as applied; a null bitmap records nothing.
    this.mImageRotation = imageRotation;
    if (imageRotation == 0.0F) {
      return bitmap;
    }
    Matrix matrix = new Matrix();
    matrix.postRotate(imageRotation);
    // Rotating by 90 or 270 degrees swaps width and height in the new bitmap; filtering is off.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
  }

  /**
   * Returns null when the view has no drawable or holds a non-bitmap drawable.
   */
  protected Bitmap getViewBitmap(ImageView view) {
    Drawable drawable = view.getDrawable();
    if ((drawable != null) && ((drawable instanceof BitmapDrawable)))
      return ((BitmapDrawable)drawable).getBitmap();
    return null;
  }

  /**
   * Frees the currently shown rotated copy, unless it is the source itself, then shows a fresh
   * copy at the new rotation.
   */
  protected void setRotateBitmap(float imageRotation) {
    recycleCurrentBitmap();
    Bitmap rotImage = getRotImage(this.mSourceBitmap, imageRotation);
    this.mCurrentImageView.setImageBitmap(rotImage);
  }

  /**
   * Fill-after keeps the final alpha once the fade ends, and only an animation with a listener
   * marks the layout as animating.
   */
  protected void startAlphaAnimation(ImageView view, boolean fadeIn, Animation.AnimationListener listener) {
    AlphaAnimation animation;
    if (fadeIn)
      animation = new AlphaAnimation(0.0F, 1.0F);
    else {
      animation = new AlphaAnimation(1.0F, 0.0F);
    }
    animation.setDuration(this.mDuration);
    animation.setFillAfter(true);
    if (listener != null) {
      animation.setAnimationListener(listener);
      this.mAnimatingStatus = 1;
    }
    view.startAnimation(animation);
  }

  /**
   * Recycles the displayed bitmap only when it is a derived copy, not the source, and has not been
   * recycled already.
   */
  final void recycleCurrentBitmap()
  {
    Bitmap viewBitmap = getViewBitmap(this.mCurrentImageView);
    if ((viewBitmap != null) && (viewBitmap != this.mSourceBitmap) && (!viewBitmap.isRecycled())) {
      Log.d("CompensationLayout", " DestroyImage, recycleImage to recycle: " + viewBitmap);
      viewBitmap.recycle();
    }
  }

  /**
   * Skips recycling when the view is showing the source directly, as with rotation 0; the field is
   * cleared in every case.
   */
  private void recycleSourceBitmap() {
    Bitmap viewBitmap = getViewBitmap(this.mCurrentImageView);
    if ((viewBitmap != this.mSourceBitmap) && (this.mSourceBitmap != null)) {
      Log.d("CompensationLayout", " DestroyImage, mSourceBitmap to recycle: " + this.mSourceBitmap);
      this.mSourceBitmap.recycle();
    }
    this.mSourceBitmap = null;
  }

  /**
   * Detaches the animation's listener handler before clearing it; a view without an animation is
   * left untouched.
   */
  static void clearAnimation(ImageView view) {
    if (view.getAnimation() != null) {
      view.getAnimation().setListenerHandler(null);
      view.clearAnimation();
    }
  }

  /**
   * Started is read before clearing, because clearing removes the animation it inspects. The swap
   * is done here only when the target's fade had not yet begun.
   */
  private void cleanOutAnimation() {
    boolean started = hasAnimationStarted(this.mTargetImageView);
    clearAnimation(this.mCurrentImageView);
    clearAnimation(this.mTargetImageView);

    if (!started)
      recycleAndSwapBitmap();
  }

  /**
   * Rebuilds the current image from the source at the current rotation when a source exists,
   * otherwise takes the target's bitmap; then hides and empties the target and marks the layout
   * idle.
   */
  final void recycleAndSwapBitmap()
  {
    float imageRotation = getImageRotation(this.mRotation);
    recycleCurrentBitmap();
    Bitmap bitmap = null;
    if (this.mSourceBitmap != null)
      bitmap = getRotImage(this.mSourceBitmap, imageRotation);
    else {
      bitmap = getViewBitmap(this.mTargetImageView);
    }
    this.mCurrentImageView.setImageBitmap(bitmap);
    this.mTargetImageView.setVisibility(View.GONE);
    this.mTargetImageView.setImageDrawable(null);
    this.mAnimatingStatus = 2;
  }

  /**
   * A view with no animation counts as started, so cleanOutAnimation does not swap in that case.
   */
  private boolean hasAnimationStarted(ImageView view) {
    if (view.getAnimation() != null) {
      return view.getAnimation().hasStarted();
    }
    return true;
  }

  /**
   * Resets the flag first, so it only reports the result of this attempt. The hint value 0 is sent
   * in a SurfaceControl transaction on the view root's surface, and a root with an invalid surface
   * leaves the flag false without logging.
   */
  final void setCachingHintDisabled(ImageView view) {
    this.mDisabledCached = false;
    ViewRootImpl viewRootImpl = view.getViewRootImpl();
    if (viewRootImpl != null) {
      SurfaceControl surfaceControl = viewRootImpl.getSurfaceControl();

      if (surfaceControl.isValid()) {
        Log.i("CompensationLayout", "sc is valid!!");
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        transaction.setCachingHint(surfaceControl, 0);
        transaction.apply();
        this.mDisabledCached = true;
        Log.i("CompensationLayout", "setCachedDisabled okay!!");
      }
    } else {
      Log.i("CompensationLayout", "fail to setCachedDisabled!!");
    }
  }
}
