package com.elnovel.ui.anim;

import android.graphics.RectF;
import android.view.animation.Animation;

/**
 * Base class for easy {@link android.view.animation.Animation} creation.
 * <p>
 * Subclasses should override {@link android.view.animation.Animation#applyTransformation(float,
 * android.view.animation.Transformation)} to change what properties are interpolated over the
 * course of the animation, and may override {@link #onAnimationComplete()} to react to its end.
 * </p>
 */
public abstract class AnimationBase extends Animation {

  /**
   * The constructor installs the only listener that calls onAnimationComplete(). Animation holds a
   * single listener, so calling setAnimationListener on a subclass replaces this one and
   * onAnimationComplete() no longer fires.
   */
  protected AnimationBase() {
    setAnimationListener(new AnimationListenerAdapter() {
      @Override
      public void onAnimationEnd(Animation animation) {
        onAnimationComplete();
      }
    });
  }

  /**
   * Interpolates between two rectangles. Times at or below 0 give {@code startRef}, times at or
   * above 1 give {@code endRef}.
   *
   * @param interpolatedTime The time value computed by the interpolator.
   * @param out rectangle receiving the result; a new one is created when null.
   */
  public static RectF interpolateRect(final float interpolatedTime,
                                      final RectF startRef, final RectF endRef,
                                      final RectF out) {
    // Passing a reusable out rectangle avoids allocating per frame. With null, every call
    // allocates a new RectF.
    final RectF interpolated = out != null ? out : new RectF();

    // Times outside 0..1, as from overshooting interpolators, copy the end rectangles exactly
    // rather than extrapolating past them.
    if (interpolatedTime <= 0.0f) {
      interpolated.set(startRef);
    }
    else if (interpolatedTime >= 1.0f) {
      interpolated.set(endRef);
    }
    else {
      // Each edge moves independently. For example, left going from 0 to 100 at time 0.25 gives
      // 25.
      interpolated.left = startRef.left + (endRef.left - startRef.left) * interpolatedTime;
      interpolated.top = startRef.top + (endRef.top - startRef.top) * interpolatedTime;
      interpolated.right = startRef.right + (endRef.right - startRef.right) * interpolatedTime;
      interpolated.bottom = startRef.bottom + (endRef.bottom - startRef.bottom) * interpolatedTime;
    }

    return interpolated;
  }

  /**
   * Linearly interpolate a float from one value to another. This method performs range checking to
   * ensure that the interpolated value will be between low and high.
   */
  public static float lerp(final float interpolatedTime, final float low, final float high) {
    // For example, lerp(0.5, 10, 20) gives 15, and lerp(1.5, 10, 20) is clamped to 20.
    final float t = interpolatedTime < 0 ? 0 : (interpolatedTime > 1 ? 1 : interpolatedTime);
    return low + ((high - low) * t);
  }

  /**
   * Linearly interpolate each ARGB channel of a color from one value to another. The time is
   * clamped to 0..1 and each channel to 0..255.
   */
  public static int lerpColor(final float interpolatedTime, final int low, final int high) {
    final float t = interpolatedTime < 0 ? 0 : (interpolatedTime > 1 ? 1 : interpolatedTime);

    // Alpha uses >>> so a set sign bit does not make it negative. The other channels are masked to
    // 0..255. The (int) cast truncates, so alpha 0 to 255 at 0.5 gives 127.
    final int alpha = (low >>> 24) + (int)(((high >>> 24) - (low >>> 24)) * t);
    final int red = ((low >> 16) & 0xff) + (int)((((high >> 16) & 0xff) - ((low >> 16) & 0xff)) * t);
    final int green = ((low >> 8) & 0xff) + (int)((((high >> 8) & 0xff) - ((low >> 8) & 0xff)) * t);
    final int blue = (low & 0xff) + (int)(((high & 0xff) - (low & 0xff)) * t);

    // Each channel is held to 0..255 before shifting, so none can spill into its neighbour's bits.
    return (alpha < 0 ? 0 : (alpha > 255 ? 255 : alpha)) << 24 |
        (red < 0 ? 0 : (red > 255 ? 255 : red)) << 16 |
        (green < 0 ? 0 : (green > 255 ? 255 : green)) << 8 |
        (blue < 0 ? 0 : (blue > 255 ? 255 : blue));
  }

  /**
   * Convenience method for subclasses to respond to the animation completing.
   */
  protected void onAnimationComplete() {
    // leaf node implementations may override this
  }

  /**
   * Adapter base class for AnimationListeners.
   */
  public static class AnimationListenerAdapter implements AnimationListener {
    @Override
    public void onAnimationEnd(Animation animation) {
      // do nothing
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
      // do nothing
    }

    @Override
    public void onAnimationStart(Animation animation) {
      // do nothing
    }
  }
}
