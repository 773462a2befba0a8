/*
 * Shows one page bitmap in an ImageView scaled by a matrix, or a text message when no page is set.
 * applyZoom turns a zoom relative to the fit-in-view scale and a position into the image matrix,
 * and stores zoom, scale, position and pivot so that reapplyZoom and the getters can reuse them.
 * setPage holds the new BitmapRef and releases the previous one; setOpacity fades whichever child
 * is showing; accepts adds the stored offset to the transforms it is given.
 */
package com.elnovel.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Debug;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import app.bitmap.BitmapRef;
import app.util.AppLog;
import app.util.VersionUtils;

import com.elnovel.ui.anim.TransformationCheck;

class PageContainerView extends ViewGroup implements TransformationCheck {

  private final ImageView imageView;
  private TextView messageView;
  private final Matrix matrix = new Matrix();
  private BitmapRef page;
  /**
   * Zoom is relative to the fit-in-view scale; scale is the absolute bitmap-to-view factor, so
   * zoom 2 at a fit of 1.08 gives scale 2.16.
   */
  private float zoom;
  private float scale;
  private final PointF pivot = new PointF();
  /**
   * Offset of the bitmap center from the view center, in bitmap pixels and multiplied by scale;
   * (0, 0) centers the bitmap.
   */
  private final PointF position = new PointF();
  /**
   * Read only by accepts, which appends it as a translation.
   */
  private float offsetX;
  private float offsetY;
  private final static PointF origin = new PointF();

  PageContainerView(final Context context) {
    super(context);
    pivot.set(origin);
    position.set(origin);
    scale = 1.0f;
    zoom = 1.0f;

    imageView = new ImageView(context);
    imageView.setScaleType(ImageView.ScaleType.MATRIX);
    addView(imageView);

    messageView = new TextView(context);
    messageView.setGravity(Gravity.CENTER);
    messageView.setPadding(0, 100, 0, 0);
    messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
    messageView.setTextColor(Color.WHITE);
    messageView.setBackgroundColor(Color.BLUE);
    messageView.setVisibility(View.INVISIBLE);
    addView(messageView);
  }

  Bitmap getBitmap() {
    return page != null ? page.getBitmap() : null;
  }

  public float getZoom() {
    return zoom;
  }

  public float getScale() {
    return scale;
  }

  /**
   * Copies into dst, allocating a new PointF only when dst is null.
   */
  public PointF getPivot(PointF dst) {
    if (dst == null) {
      dst = new PointF();
    }
    dst.set(pivot);
    return dst;
  }

  public Matrix computeMatrix(final Bitmap bitmap, PointF position, float scale, PointF pivot,
      Matrix dst) {

    if (dst == null) {
      dst = new Matrix();
    }

    // With no bitmap, dst comes back unchanged, not reset, so a matrix passed in keeps its old
    // values.
    if (bitmap == null) {
      return dst;
    }

    final float viewWidth = getWidth();
    final float viewHeight = getHeight();
    final float bitmapWidth = bitmap.getWidth();
    final float bitmapHeight = bitmap.getHeight();

    // Compute the translation coordinate to center the image box
    dst.reset();

    // In a 1080x1920 view, a 1000x1500 bitmap at scale 1.08 and position (0, 0) gives tx = 540 -
    // 500 * 1.08 = 0 and ty = 960 - 750 * 1.08 = 150, which centers it.
    float dx = viewWidth * 0.5f;
    float dy = viewHeight * 0.5f;
    float tx = dx + (position.x - bitmapWidth * 0.5f) * scale;
    float ty = dy + (position.y - bitmapHeight * 0.5f) * scale;

    // Now setup the transform
    dst.postScale(scale, scale);
    dst.postTranslate(tx, ty);
    return dst;
  }

  public Matrix computeDisplayMatrix(Matrix dst) {
    return computeMatrix(getBitmap(), position, scale, pivot, dst);
  }

  public float getPositionX() {
    return position.x;
  }

  public float getPositionY() {
    return position.y;
  }

  public PointF getPosition(PointF dst) {
    if (dst == null) {
      dst = new PointF();
    }
    dst.set(position);
    return dst;
  }

  void setPage(BitmapRef page) {
    // The message is hidden only when a page arrives; setPage(null) leaves the message view for
    // showMessage to fill.
    if (page != null) {
      messageView.setText(null);
      messageView.setVisibility(View.INVISIBLE);
    }

    long beforeAlloc = 0;
    long beforeFree = 0;
    long beforeTotal = 0;
    // Native heap figures are read only when logging is on, and are logged before and after the
    // swap.
    if (AppLog.isLoggingEnabled()) {
      beforeAlloc = Debug.getNativeHeapAllocatedSize();
      beforeFree = Debug.getNativeHeapFreeSize();
      beforeTotal = Debug.getNativeHeapSize();

      AppLog.debug("PageContainerView", "before setImage: alloc=" + beforeAlloc + " free=" + beforeFree
          + " total=" + beforeTotal);
    }

    BitmapRef oldPage = this.page;
    // Acquiring the new page before releasing the old one keeps a page that is passed in again
    // held throughout the swap.
    if (page != null) {
      page.acquire();
    }
    this.page = page;

    Bitmap bitmap = page != null ? page.getBitmap() : null;
    imageView.setImageBitmap(bitmap);
    // A null bitmap hides the image view as well as clearing it.
    imageView.setVisibility(bitmap != null ? View.VISIBLE : View.INVISIBLE);

    if (oldPage != null) {
      oldPage.release();
    }

    if (AppLog.isLoggingEnabled()) {
      long afterAlloc = Debug.getNativeHeapAllocatedSize();
      long afterFree = Debug.getNativeHeapFreeSize();
      long afterTotal = Debug.getNativeHeapSize();

      AppLog.debug("PageContainerView", " after setImage: alloc=" + afterAlloc + " free="
          + afterFree + " total=" + afterTotal + "\n           diff: alloc=" + (afterAlloc - beforeAlloc)
          + " free=" + (afterFree - beforeFree) + " total=" + (afterTotal - beforeTotal));
    }
  }

  @SuppressLint("NewApi")
  public void setOpacity(float opacity) {
    if (opacity < 0.0f || opacity > 1.0f) {
      throw new IllegalArgumentException("opacity must be in the range [0,1]");
    }

    if (page != null) {
      // ImageView.setImageAlpha exists from API 16; older versions use the int setAlpha of
      // ImageView.
      if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
        imageView.setImageAlpha((int) (opacity * 255.0f));
      } else {
        imageView.setAlpha((int) (opacity * 255.0f));
      }
    } else if (messageView.getVisibility() == View.VISIBLE) {
      // Opacity 0.5 gives (int) 127.5 = 127, so the background becomes 0x7F000000 (black) and the
      // text 0x7FFFFFFF (white).
      int alpha = ((int) (opacity * 255.0f) & 0x000000FF) << 24;
      messageView.setBackgroundColor(alpha | 0x000000);
      messageView.setTextColor(alpha | 0xFFFFFF);
    }

    invalidate();
  }

  public void setOffset(float offX, float offY) {
    offsetX = offX;
    offsetY = offY;
    invalidate();
  }

  void showMessage(String message) {
    // Clearing the page first releases the held bitmap and hides the image view before the text is
    // shown.
    setPage(null);
    messageView.setText(message);
    messageView.setVisibility(message != null ? View.VISIBLE : View.INVISIBLE);
  }

  public void applyZoom(PointF position, float zoom, PointF pivot) {
    final Bitmap bitmap = getBitmap();

    float newScale;
    if (bitmap != null) {
      final float width = bitmap.getWidth();
      final float height = bitmap.getHeight();
      final float vw = getWidth();
      final float vh = getHeight();

      // The fit scale is the smaller of the two ratios: 1080/1000 = 1.08 and 1920/1500 = 1.28 give
      // 1.08.
      final float scale1 = vw / width;
      final float scale2 = vh / height;
      final float scale = Math.min(scale1, scale2);

      newScale = zoom * scale;
    } else {
      // Without a bitmap, scale becomes 1 and computeMatrix returns the shared matrix unchanged.
      newScale = 1;
    }

    final Matrix displayMatrix = computeMatrix(bitmap, position, newScale, pivot, matrix);

    imageView.setImageMatrix(displayMatrix);
    scale = newScale;
    this.zoom = zoom;

    // The values are copied, so later changes to the caller's PointF objects do not move the page.
    this.position.set(position);
    this.pivot.set(pivot);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    final int width = right - left;
    final int height = bottom - top;

    // Both children fill the whole container, so the message is drawn over the image area.
    imageView.layout(0, 0, width, height);

    messageView.layout(0, 0, width, height);

    CharSequence message = messageView.getText();
    messageView.setText(message);
    messageView.invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int w = widthMeasureSpec;
    int h = heightMeasureSpec;
    measureChildren(w, h);
    super.onMeasure(w, h);
  }

  @Override
  public boolean accepts(Transformation transform) {
    // Add a matrix to the transformation and shift it by the current offset
    final int type = transform.getTransformationType();
    // An alpha-only transform becomes TYPE_BOTH so it keeps its alpha and gains a matrix; any
    // other type becomes matrix-only.
    transform.setTransformationType(type == Transformation.TYPE_ALPHA ? Transformation.TYPE_BOTH
        : Transformation.TYPE_MATRIX);
    transform.getMatrix().postTranslate(offsetX, offsetY);
    return true;
  }

  public void reapplyZoom() {
    // Works on copies of the stored values, so the scale is recomputed from the current view and
    // bitmap sizes.
    PointF position = new PointF(this.position);
    float zoom = this.zoom;
    PointF pivot = new PointF(this.pivot);

    applyZoom(position, zoom, pivot);
  }
}
