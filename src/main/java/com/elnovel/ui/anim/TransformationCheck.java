package com.elnovel.ui.anim;

import android.view.animation.Transformation;

/**
 * Decides whether a given transformation is accepted.
 */
public interface TransformationCheck {

  /**
   * @param transformation the transformation to check.
   * @return true if the transformation is accepted, false otherwise.
   */
  boolean accepts(final Transformation transformation);
}
