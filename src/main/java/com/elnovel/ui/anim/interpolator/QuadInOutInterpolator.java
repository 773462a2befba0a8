/*
 * Maps animation progress onto a quadratic curve that speeds up through the first half and slows
 * down through the second. One shared instance serves as the view-animation Interpolator and also
 * backs the TimeInterpolator wrapper.
 */
package com.elnovel.ui.anim.interpolator;

import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Interpolator;

/**
 * Interpolator that accelerates and decelerates in a Quadratic manner.
 */
public class QuadInOutInterpolator implements Interpolator {

  private static final QuadInOutInterpolator INSTANCE = new QuadInOutInterpolator();

  private QuadInOutInterpolator() {
    // private constructor for singleton instance
  }

  public static QuadInOutInterpolator getInstance() {
    return INSTANCE;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static TimeInterpolator getTimeInterpolator() {
    // Each call returns a new wrapper that delegates to the shared instance, so both animation
    // APIs follow the same curve.
    return new TimeInterpolator() {
      @Override
      public float getInterpolation(float input) {
        return INSTANCE.getInterpolation(input);
      }
    };
  }

  @Override
  public float getInterpolation(float input) {
    if (input < 0.50f) {
      return 2.0f * input * input;
    }

    // Both halves give 0.5 at input 0.5. Example: input 0.75 gives f = -0.25 and a result of 1 - 2
    // * 0.0625 = 0.875.
    final float f = input - 1.0f;
    return 1.0f - 2.0f * f * f;
  }
}
