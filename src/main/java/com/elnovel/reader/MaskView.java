/*
 * Darkens everything outside a rectangle. updateMask clamps the rectangle to the view, splits the
 * rest of the view into four rectangles and takes the opacity from the mask color's alpha; onDraw
 * then fills those four with the color at that opacity. setOpacity can change the opacity
 * afterwards without touching the rectangles.
 */
package com.elnovel.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

class MaskView extends View {
  private final Paint paint;
  /**
   * Left and right strips span the full height, while top and bottom span only between them, so
   * the four never overlap.
   */
  private final RectF leftRect;
  private final RectF rightRect;
  private final RectF topRect;
  private final RectF bottomRect;
  private float opacity;
  private int color;

  MaskView(Context context) {
    super(context);
    paint = new Paint();
    leftRect = new RectF();
    rightRect = new RectF();
    topRect = new RectF();
    bottomRect = new RectF();
    opacity = 1;
    color = Color.BLACK;
  }

  /**
   * Modifies the caller's rectangle: in a 100x200 view, (-5, 10, 120, 250) becomes (0, 10, 100,
   * 200), then each edge is rounded.
   */
  private static void clampRect(RectF r, int containerWidth, int containerHeight) {
    r.left = Math.max(0, r.left);
    r.top = Math.max(0, r.top);
    r.right = Math.min(containerWidth, r.right);
    r.bottom = Math.min(containerHeight, r.bottom);

    r.set(toFixed(r.left), toFixed(r.top), toFixed(r.right), toFixed(r.bottom));
  }

  // Rounds to the nearest integer through 8.24 fixed point.
  private static int toFixed(float value) {
    return ((int) ((long) ((value) * 16777216) + 8388608 >> 24));
  }

  private float colorOpacity() {
    int alpha = Color.alpha(color);
    // Color.alpha gives 0 to 255, so only 255 reaches the fallback of 1; alpha 128 gives 128/255,
    // about 0.502.
    if (alpha >= 0 && alpha < 255) {
      return alpha / 255.0f;
    }
    return 1;
  }

  @Override
  public boolean isOpaque() {
    // The mask can be translucent and leaves the inner rectangle undrawn.
    return false;
  }

  public void setOpacity(float value) {
    if (value < 0 || value > 1) {
      throw new IllegalArgumentException("opacity must be in the range [0,1]");
    }
    opacity = value;
    invalidate();
  }

  public void setMask(RectF src, int maskColor) {
    updateMask(src, maskColor, true);
  }

  /**
   * With invalidateMask false no extra invalidate is made here, although setOpacity still calls
   * invalidate.
   */
  public void updateMask(RectF src, int maskColor, boolean invalidateMask) {
    final int width = getWidth();
    final int height = getHeight();

    // The src rectangle may be out of bounds so clamp it to the view rect
    clampRect(src, width, height);

    // The four rectangles cover the view outside of src
    float left = src.left;
    float right = src.width() + left;
    // For a 100x200 view and src (10, 20, 60, 80): left is (0,0,10,200), right (60,0,100,200), top
    // (10,0,60,20), bottom (10,80,60,200).
    leftRect.set(-0.0f, -0.0f, left, height + 0.0f);
    rightRect.set(right, -0.0f, width + 0.0f, height + 0.0f);
    float top = src.top;
    float bottom = src.height() + top;
    topRect.set(left, -0.0f, right, top);
    bottomRect.set(left, bottom, right, height + 0.0f);

    color = maskColor;
    setOpacity(colorOpacity());
    if (invalidateMask) {
      invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Nothing to draw when fully transparent.
    if (opacity == 0.0f) {
      return;
    }

    Paint paint = this.paint;
    paint.setColor(color);
    // The cast truncates: opacity 0.502 gives 0.502 * 255 = 128.01, so alpha 128.
    paint.setAlpha((int) (opacity * 255));

    canvas.drawRect(leftRect, paint);
    canvas.drawRect(rightRect, paint);
    canvas.drawRect(topRect, paint);
    canvas.drawRect(bottomRect, paint);
  }

}
