/*
 * Abstract base for page reader views: subclasses provide paging, panel selection, scrolling,
 * gestures and layout, while this class keeps the zoom settings, the auto-rotation switch and the
 * user settings they share. setZoomState stores zoom values that applyZoomState and refreshZoom
 * pass to a PageZoomView, and resetZoom turns zoom mode off with the stored duration.
 * rotateForPage uses shouldAutoRotate to pick an orientation for the visible page area. The manga
 * reading dialog records in the default shared preferences that it was dismissed.
 */
package com.elnovel.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import app.resources.StringResources2;
import app.bitmap.BitmapRef;
import app.security.UserSettings;
import app.util.DeviceUtils;
import app.util.DisplayUtils;

import com.elnovel.comics.app.ComicsApp;

public abstract class BookReaderView extends ViewGroup {
  protected ZoomState zoomState = new ZoomState();
  protected float zoomX;
  protected float zoomY;
  protected final View contentView;
  protected boolean wholePage;
  /**
   * Only changed through setAutoRotate; shouldAutoRotate also requires that the device is not a
   * tablet.
   */
  private boolean autoRotate;
  protected UserSettings readerConfig;

  BookReaderView(Context context, View contentView) {
    super(context);
    this.contentView = contentView;

    // The application object must be a ComicsApp, otherwise this cast throws ClassCastException
    // during construction.
    ComicsApp app = (ComicsApp) context.getApplicationContext();
    readerConfig = app.getUserSettings();
  }

  public abstract int getCurrentPageIndex();

  public abstract int getCurrentPanelIndex();

  public abstract RectF computeVisibleRect(final RectF contentRect);

  public abstract void selectPanel(int panelIndex);

  public abstract void scrollToPage(final int pageIndex, final boolean refreshOnly);

  public abstract void setScrollPosition(final int x, final int y, final boolean updateZoomX,
      final boolean updateZoomY);

  public void refreshZoom(PageZoomView zoomView) {
    applyZoomState(zoomView);
  }

  public abstract void setGesturesEnabled(final boolean enable);

  public abstract void setShowWholePageOnEnterEnabled(boolean enabled);

  public abstract void setShowWholePageOnExitEnabled(boolean enabled);

  public abstract void updateLayout();

  public abstract void showPage(final BitmapRef pageImage, final int pageIndex,
      final RenderQuality quality);

  public void resetZoom(PageZoomView zoomView) {
    // Fit-to-page and smooth scroll are passed as false; only the stored duration is reused.
    zoomView.setZoomMode(false, zoomState.durationMs, false);
  }

  /*
   * Requests portrait orientation for tall pages and landscape orientation for wide pages when
   * auto-rotation applies; wholePage is reset in that case.
   *
   * @param pageWidth
   * @param pageHeight
   * @param zoom visible part of the page as fractions of its size, or null for the whole page
   * @return delay to allow for the rotation
   */
  protected long rotateForPage(int pageWidth, int pageHeight, RectF zoom) {
    // 1 ms is returned when no rotation is requested, so the result is either 1 or 250.
    long timeoutMillis = 1;
    if (shouldAutoRotate()) {
      wholePage = false;
      final Context context = getContext();
      int orientation = DisplayUtils.getOrientation(context);
      int width = pageWidth;
      int height = pageHeight;
      // The zoom fractions shrink the compared size: a 1000x1500 page with zoom 0.8 wide and 0.4
      // high gives 800x600, which counts as wide and asks for landscape.
      if (zoom != null) {
        width = Math.round(pageWidth * zoom.width());
        height = Math.round(pageHeight * zoom.height());
      }
      // A square area (width equal to height) requests no change and keeps the 1 ms delay.
      if (width < height && orientation != Configuration.ORIENTATION_PORTRAIT) {
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        timeoutMillis = 250;
      } else if (width > height && orientation != Configuration.ORIENTATION_LANDSCAPE) {
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        timeoutMillis = 250;
      }
    }
    return timeoutMillis;
  }

  public boolean shouldAutoRotate() {
    // On tablets this is false whatever setAutoRotate was given.
    return autoRotate && !DeviceUtils.isTablet(getContext());
  }

  public void applyZoomState(PageZoomView zoomView) {
    zoomView.setZoomMode(zoomState.fitToPage, zoomState.durationMs, zoomState.smoothScroll);
  }

  public void setZoomState(boolean fitToPage, boolean fitToPageOnExit, long durationMs,
      boolean smoothScroll) {
    zoomState.fitToPage = fitToPage;
    zoomState.fitToPageOnEnter = fitToPage;
    zoomState.durationMs = durationMs;
    zoomState.smoothScroll = smoothScroll;
  }

  public void showMangaReadingDialog() {
    new AlertDialog.Builder(getContext())
        .setMessage(StringResources2.dialog_manga_reading_msg)
        .setNegativeButton(StringResources2.dismiss, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Context context = BookReaderView.this.getContext();
            // The dialog can outlive the view's use, so a missing context skips the write.
            if (context != null) {
              SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
              editor.putBoolean(context.getString(StringResources2.preference_key_manga_reading_dialog_shown), true);
              // apply() writes the flag asynchronously and does not report failure.
              editor.apply();
            }
          }
        })
        .create()
        .show();
  }

  public void setAutoRotate(final boolean enabled) {
    // Setting the current value again does nothing, so the lock below runs only on a change from
    // on to off.
    if (autoRotate == enabled) {
      return;
    }

    autoRotate = enabled;

    if (enabled) {
      return;
    }

    // Turning auto-rotation off locks the screen orientation; turning it on leaves any lock as it
    // is.
    DisplayUtils.setOrientationLocked((Activity) getContext(), true);
  }

  /**
   * Plain mutable holder whose fields the outer class reads and writes directly.
   */
  private class ZoomState {
    boolean fitToPage;
    boolean fitToPageOnEnter;
    long durationMs;
    boolean smoothScroll;
  }
}
