/*
 * Shows one page at a time in a PageZoomView and moves through the book either page by page or, in
 * guided mode, panel by panel, with an optional whole-page view before or after a page's panels.
 * Touches go through onTouchEvent to the gesture dispatcher, whose recognizers call back into
 * onGesture. Swipes and side taps call step, which ends in selectPanel or setScrollPosition.
 * setScrollPosition decodes a page only when the index changes and reports every move to the
 * listener. Nothing is shown before the first layout with a nonzero width.
 */
package com.elnovel.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.bitmap.BitmapRef;
import app.gesture.GestureDispatcher;
import app.gesture.GestureListener;
import app.gesture.GestureRecognizer;
import app.gesture.GestureRecognizer.GestureState;
import app.gesture.PanGestureRecognizer;
import app.gesture.PinchGestureRecognizer;
import app.gesture.SwipeGestureRecognizer;
import app.gesture.SwipeGestureRecognizer.SwipeDirection;
import app.gesture.TapRecognizer;

import com.elnovel.comics.reader.ComicReaderDataSource;
import com.elnovel.library.model.Hotspot;
import com.elnovel.library.model.ResourceId;
import com.elnovel.library.model.Page;
import com.elnovel.ui.widget.CheckedImageView;

import java.util.List;

/**
 * Reads a book page by page, or panel by panel while guided: swipes and taps at the sides turn
 * pages (mirrored for right-to-left books), pinch, pan and double tap zoom. Going past the last
 * page closes the reader.
 */
@SuppressLint("ViewConstructor")
public class FullPageBookReaderView extends BookReaderView implements GestureListener {
    private final ComicReaderDataSource dataSource;
    private final ReaderListener listener;
    private final CheckedImageView guidedToggle;
    private final PageZoomView zoomView;
    private final GestureDispatcher gestures = new GestureDispatcher();
    private final PanGestureRecognizer pan = new PanGestureRecognizer(this);
    private final PinchGestureRecognizer pinch = new PinchGestureRecognizer(this);
    private final TapRecognizer doubleTap = new TapRecognizer(this, 2, 1);
    private final PointF lastPan = new PointF();
    private float lastScale = 1;
    private boolean guided;
    /**
     * True once the user has zoomed away from the framed view; while it holds, swipes are ignored
     * and panning is allowed.
     */
    private boolean pinched;
    private boolean gesturesEnabled = true;
    private boolean showWholePageOnEnter;
    private boolean showWholePageOnExit;
    /**
     * Set when the whole page is shown after the last panel, so step counts on from just past the
     * last panel.
     */
    private boolean wholePageAfterPanels;
    private boolean ready;
    private int pageIndex = -1;
    /**
     * -1 means the whole page is framed rather than a panel.
     */
    private int panelIndex;
    private final int startPage;

    public FullPageBookReaderView(Context context, int initialPage, int initialPanel, boolean guided,
            ComicReaderDataSource dataSource, ReaderListener listener, View postComicView,
            CheckedImageView guidedToggle) {
        super(context, new PageZoomView(context));
        this.dataSource = dataSource;
        this.listener = listener;
        this.guidedToggle = guidedToggle;
        // A starting panel implies guided reading even when the flag is false.
        this.guided = guided || initialPanel != -1;
        zoomView = (PageZoomView) contentView;
        addView(zoomView);
        // Clamped into the book; with zero pages the min gives -1 and the max lifts it to 0.
        startPage = Math.max(0, Math.min(initialPage, dataSource.getPageCount() - 1));
        panelIndex = this.guided ? Math.max(0, initialPanel) : -1;

        gestures.addRecognizer(new SwipeGestureRecognizer(this, SwipeDirection.LEFT, 1));
        gestures.addRecognizer(new SwipeGestureRecognizer(this, SwipeDirection.RIGHT, 1));
        gestures.addRecognizer(new TapRecognizer(this, 1, 1));
        gestures.addRecognizer(doubleTap);
        gestures.addRecognizer(pinch);
        gestures.addRecognizer(pan);

        if (guidedToggle != null) {
            guidedToggle.setOnClickListener(v -> {
                // The toggle is flipped first, so isChecked below already gives the new mode,
                // which starts at panel 0 or at the whole page.
                guidedToggle.toggle();
                setGuided(guidedToggle.isChecked());
            });
        }
    }

    private void setGuided(boolean guided) {
        this.guided = guided;
        selectPanel(guided ? 0 : -1);
    }

    @Override
    public int getCurrentPageIndex() {
        return pageIndex;
    }

    @Override
    public int getCurrentPanelIndex() {
        return panelIndex;
    }

    @Override
    public RectF computeVisibleRect(RectF contentRect) {
        return zoomView.getPageRect(contentRect);
    }

    private List<Hotspot> panels(int page) {
        List<Page> pages = dataSource.getPageSource().getPages();
        // Out-of-range pages and pages without panel data both yield an empty list, so callers can
        // use size() without checks.
        return page >= 0 && page < pages.size() && pages.get(page).panels != null
                ? pages.get(page).panels : java.util.Collections.<Hotspot>emptyList();
    }

    @Override
    public void selectPanel(int panelIndex) {
        List<Hotspot> panels = panels(pageIndex);
        wholePageAfterPanels = false;
        if (panelIndex < 0 || panelIndex >= panels.size()) {
            this.panelIndex = -1;
            zoomView.showPanel(null, Color.BLACK);
        } else {
            this.panelIndex = panelIndex;
            Hotspot h = panels.get(panelIndex);
            zoomView.showPanel(new RectF(h.x1, h.y1, h.x2, h.y2), Color.BLACK);
        }
        lastScale = 1;
        if (listener != null) {
            listener.onPanelChanged(this, this.panelIndex);
        }
    }

    @Override
    public void scrollToPage(int pageIndex, boolean animated) {
        setScrollPosition(guided ? 0 : -1, pageIndex, showWholePageOnEnter, animated);
    }

    /** ComicReaderLayout calls this as (panel, page, show whole page on enter, animated). */
    @Override
    public void setScrollPosition(int panelIndex, int pageIndex, boolean wholePageFirst,
            boolean animated) {
        // Stepping past the last page closes the reader instead of moving.
        if (pageIndex >= dataSource.getPageCount()) {
            if (listener != null) {
                listener.onReaderClosed(this);
            }
            return;
        }
        pageIndex = Math.max(0, pageIndex);
        if (pageIndex != this.pageIndex) {
            loadPage(pageIndex);
        }
        // With whole page first, entering at panel 0 shows the whole page; the next forward step
        // then goes from -1 to panel 0.
        selectPanel(wholePageFirst && panelIndex == 0 ? -1 : panelIndex);
        if (listener != null) {
            listener.onPageChanged(this, this.pageIndex, this.panelIndex);
        }
    }

    private void loadPage(int index) {
        Bitmap bitmap = dataSource.decodePage(dataSource.getPageSource(), index,
                new BitmapFactory.Options());
        // The index is set before the null check, so a page that fails to decode still counts as
        // current and shows empty.
        this.pageIndex = index;
        if (bitmap == null) {
            zoomView.setPage(null);
            return;
        }
        BitmapRef ref = new BitmapRef(bitmap);
        showPage(ref, index, RenderQuality.HIGH);
        ref.release();
    }

    @Override
    public void showPage(BitmapRef pageImage, int pageIndex, RenderQuality quality) {
        zoomView.setPage(pageImage);
        applyZoomState(zoomView);
    }

    /** One step forward (+1) or back (-1) in reading order: a panel while guided, else a page. */
    void step(int direction) {
        int panelCount = panels(pageIndex).size();
        if (guided && panelCount > 0) {
            // From the whole page shown after 3 panels, counting restarts at 3: back gives panel
            // 2, and forward gives 4, which falls through to the next page.
            int next = (wholePageAfterPanels ? panelCount : panelIndex) + direction;
            if (next >= 0 && next < panelCount) {
                selectPanel(next);
                return;
            }
            // Forward from the last panel, e.g. panel 2 of 3 giving 3, shows the whole page once
            // before the page turns.
            if (direction > 0 && showWholePageOnExit && panelIndex != -1) {
                selectPanel(-1);
                wholePageAfterPanels = true;
                return;
            }
            if (direction < 0 && panelIndex > 0) {
                selectPanel(-1);
                return;
            }
        }
        // Back from panel 0 or from the whole page goes to the previous page; before page 0
        // nothing happens.
        int page = pageIndex + direction;
        if (page < 0) {
            return;
        }
        // Back lands on the previous page's last panel, forward on its first; a page without
        // panels gives 0, which selectPanel turns into the whole page.
        int panel = guided ? (direction > 0 ? 0 : Math.max(0, panels(page).size() - 1)) : -1;
        setScrollPosition(panel, page, guided && direction > 0 && showWholePageOnEnter, true);
    }

    /** +1 for a gesture toward the right edge when reading left to right. */
    private int forward(boolean towardRight) {
        // A move toward the right is forward in left-to-right books and backward in right-to-left
        // ones.
        return towardRight != dataSource.isRightToLeft() ? 1 : -1;
    }

    @Override
    public void onGesture(GestureRecognizer recognizer) {
        if (!gesturesEnabled) {
            return;
        }
        GestureState state = recognizer.getState();
        if (recognizer instanceof SwipeGestureRecognizer) {
            // Swipes are ignored while zoomed so they don't turn the page while the user moves
            // around it.
            if (!pinched) {
                // A swipe to the left brings the next page in from the right.
                step(forward(((SwipeGestureRecognizer) recognizer).getDirection() == SwipeDirection.LEFT));
            }
        } else if (recognizer == doubleTap) {
            PointF p = recognizer.getLocation(this, null);
            // The double tap must be tested before the general TapRecognizer case, since it is one
            // too; it toggles between a 2x zoom and reframing the current panel.
            if (pinched) {
                pinched = false;
                selectPanel(panelIndex);
            } else {
                pinched = true;
                zoomView.zoomBy(2, p.x, p.y);
            }
        } else if (recognizer instanceof TapRecognizer) {
            PointF p = recognizer.getLocation(this, null);
            // The right third steps toward the right, the left third toward the left, and the
            // middle third does nothing, even while zoomed.
            if (p.x > getWidth() * 2 / 3f) {
                step(forward(true));
            } else if (p.x < getWidth() / 3f) {
                step(forward(false));
            }
        } else if (recognizer == pinch && state != GestureState.ENDED) {
            if (state == GestureState.BEGAN) {
                lastScale = 1;
            }
            PointF p = recognizer.getLocation(this, null);
            // The pinch scale is cumulative, so the factor applied is the ratio to the last event:
            // scales 1.2 then 1.5 zoom by 1.2 and then 1.25.
            zoomView.zoomBy(pinch.getScale() / lastScale, p.x, p.y);
            lastScale = pinch.getScale();
            pinched = true;
        } else if (recognizer == pan && pinched) {
            // The translation is cumulative too, so only its change since the previous event moves
            // the page.
            PointF t = pan.getTranslation(this, null);
            if (state == GestureState.BEGAN) {
                lastPan.set(0, 0);
            }
            zoomView.panBy(t.x - lastPan.x, t.y - lastPan.y);
            lastPan.set(t);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The bitwise or still runs the dispatcher and always claims the event, so this view keeps
        // getting the rest of each touch sequence.
        return gestures.onTouchEvent(this, event) | true;
    }

    @Override
    public void setGesturesEnabled(boolean enable) {
        gesturesEnabled = enable;
        gestures.setEnabled(enable);
    }

    @Override
    public void setShowWholePageOnEnterEnabled(boolean enabled) {
        showWholePageOnEnter = enabled;
    }

    @Override
    public void setShowWholePageOnExitEnabled(boolean enabled) {
        showWholePageOnExit = enabled;
    }

    @Override
    public void updateLayout() {
        requestLayout();
    }

    /** The second flag is the black letterbox: bars in black, else in the book's background. */
    @Override
    public void setZoomState(boolean fitToPage, boolean blackLetterbox, long durationMs,
            boolean smoothScroll) {
        super.setZoomState(fitToPage, blackLetterbox, durationMs, smoothScroll);
        ResourceId background = dataSource.getPageSource().backgroundColor;
        zoomView.setLetterboxColor(blackLetterbox || background == null ? Color.BLACK
                : background.value);
        applyZoomState(zoomView);
    }

    @Override
    public void resetZoom(PageZoomView zoomView) {
        // Clearing pinched lets swipes turn pages again; a null view means this reader's own.
        pinched = false;
        super.resetZoom(zoomView != null ? zoomView : this.zoomView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        zoomView.layout(0, 0, r - l, b - t);
        // PageZoomView cannot frame a page at zero size, so the first layout with a width places
        // the reader at the start page; ready keeps this to once.
        if (!ready && r > l) {
            ready = true;
            setScrollPosition(panelIndex, startPage, false, false);
            if (listener != null) {
                listener.onReaderReady(this);
            }
        }
    }
}
