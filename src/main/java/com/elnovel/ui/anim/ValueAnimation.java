package com.elnovel.ui.anim;

import android.view.animation.Transformation;

/**
 * Animates a value interpolated between {@code from} and {@code to} using the animation time.
 */
public abstract class ValueAnimation extends AnimationBase {

  private final float start;

  private final float delta;

  protected ValueAnimation(final float from, final float to) {
    start = from;
    // For example, from 10 to 30 gives delta 20, and time 0.5 applies 20. The time is not clamped,
    // so overshooting interpolators apply values beyond "to".
    delta = to - from;
  }

  @Override
  protected void applyTransformation(final float interpolatedTime, final Transformation t) {
    // No value is applied after the animation has ended.
    if (hasEnded()) {
      return;
    }

    applyValue(start + interpolatedTime * delta);
  }

  /**
   * Handles how to apply the interpolated value to the animation target.
   *
   * @param value the interpolated value.
   */
  protected abstract void applyValue(final float value);
}
