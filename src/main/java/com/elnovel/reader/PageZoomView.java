/*
 * Frames one page image on screen: the container holds the bitmap and applies a zoom and position,
 * and the mask over it shades all but the current panel. showPanel alone computes the framing;
 * setPage, setZoomMode and size changes in onLayout all call it again with the stored panel and
 * mask colour. zoomBy and panBy then move the page freely away from that framing.
 */
package com.elnovel.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ViewGroup;

import app.bitmap.BitmapRef;

/**
 * One page on screen: the page image, zoomed and moved through its container, with the mask
 * that leaves only the current panel lit in guided reading.
 */
public class PageZoomView extends ViewGroup {
    private final PageContainerView container;
    private final MaskView mask;
    private boolean fitToPage = true;
    private RectF panel;
    private int maskColor = Color.BLACK;

    PageZoomView(Context context) {
        super(context);
        container = new PageContainerView(context);
        mask = new MaskView(context);
        mask.setOpacity(0);
        addView(container);
        addView(mask);
    }

    /** Fit to page shows the whole page (letterboxed), otherwise the page fills the width. */
    public void setZoomMode(boolean fitToPage, long durationMs, boolean smoothScroll) {
        this.fitToPage = fitToPage;
        showPanel(panel, maskColor);
    }

    void setLetterboxColor(int color) {
        setBackgroundColor(color);
    }

    void setPage(BitmapRef page) {
        container.setPage(page);
        showPanel(null, maskColor);
    }

    Bitmap getBitmap() {
        return container.getBitmap();
    }

    float getZoom() {
        return container.getZoom();
    }

    /** Shows the panel (fractions of the page) filling the view, or the page when null. */
    void showPanel(RectF panel, int maskColor) {
        this.panel = panel;
        this.maskColor = maskColor;
        Bitmap bitmap = getBitmap();
        if (bitmap == null || getWidth() == 0) {
            mask.setOpacity(0);
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // Zoom values are relative to this fit scale, so zoom 1 shows the whole page letterboxed.
        float fit = Math.min(getWidth() / bw, getHeight() / bh);
        if (panel == null) {
            // Example: view 1200x800, page 600x900: fit is 0.889, fill-width zoom 2.25, and y =
            // 450 - 800/4 = 250 puts the view centre at page row 200, showing rows 0 to 400.
            float zoom = fitToPage ? 1 : (getWidth() / bw) / fit;
            // Filling the width starts at the top of the page.
            float y = fitToPage ? 0 : Math.max(0, bh / 2 - getHeight() / (2 * fit * zoom));
            container.applyZoom(new PointF(0, y), zoom, new PointF());
            mask.setOpacity(0);
            return;
        }
        RectF r = new RectF(panel.left * bw, panel.top * bh, panel.right * bw, panel.bottom * bh);
        // The panel, in page pixels, is scaled to fit the view and centred by moving the page
        // centre by the panel's offset from it.
        float zoom = Math.min(getWidth() / r.width(), getHeight() / r.height()) / fit;
        container.applyZoom(new PointF(bw / 2 - r.centerX(), bh / 2 - r.centerY()), zoom,
                new PointF());
        // The panel is mapped into view coordinates for the mask, the same way getPageRect maps
        // the whole page.
        container.computeDisplayMatrix(new Matrix()).mapRect(r);
        mask.setMask(r, maskColor);
    }

    /** Scales the page by the factor about the given view point. */
    void zoomBy(float factor, float x, float y) {
        // Zoom stays between 1, the fitted page, and 4, and the screen scale changes by the same
        // ratio.
        float zoom = Math.max(1, Math.min(4, container.getZoom() * factor));
        float scale = container.getScale() * zoom / container.getZoom();
        PointF position = container.getPosition(null);
        // The page point under (x, y) stays there.
        float dx = (x - getWidth() / 2f) * (1 / container.getScale() - 1 / scale);
        float dy = (y - getHeight() / 2f) * (1 / container.getScale() - 1 / scale);
        container.applyZoom(new PointF(position.x - dx, position.y - dy), zoom, new PointF());
    }

    /** Moves the page by the distance in view pixels. */
    void panBy(float dx, float dy) {
        PointF position = container.getPosition(null);
        float scale = container.getScale();
        // Dividing by the scale turns view pixels into page pixels, the unit of the position.
        container.applyZoom(new PointF(position.x + dx / scale, position.y + dy / scale),
                container.getZoom(), new PointF());
    }

    /** The part of this view that the page covers. */
    RectF getPageRect(RectF dst) {
        Bitmap bitmap = getBitmap();
        // Without a bitmap the rectangle is empty.
        dst.set(0, 0, bitmap != null ? bitmap.getWidth() : 0, bitmap != null ? bitmap.getHeight() : 0);
        container.computeDisplayMatrix(new Matrix()).mapRect(dst);
        return dst;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        container.layout(0, 0, r - l, b - t);
        mask.layout(0, 0, r - l, b - t);
        // A size change reframes the stored panel, which also covers a page set before the first
        // layout.
        if (changed) {
            showPanel(panel, maskColor);
        }
    }
}
