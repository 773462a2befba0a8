/*
 * Tracks one slot's page: the page index assigned to it, the BitmapRef it holds with the quality
 * it was rendered at, a version counter and a pending load task. setPageIndex reassigns the slot
 * by resetting it first, which cancels the task, releases the page and clears quality and version.
 */
package com.elnovel.reader;

import android.graphics.Bitmap;

import app.bitmap.BitmapRef;
import app.core.task.PageLoadTask;

class PageSlot {

  private PageLoadTask loadTask;
  /**
   * -1 means no page is assigned; reset restores it.
   */
  private int pageIndex = -1;
  private BitmapRef page;
  private RenderQuality quality = RenderQuality.SCRUB;
  private int version = 0;

  private void releasePage() {
    if (page != null) {
      page.release();
      page = null;
    }
  }

  void reset() {
    if (loadTask != null) {
      loadTask.cancel();
      loadTask = null;
    }
    releasePage();
    pageIndex = -1;
    quality = RenderQuality.SCRUB;
    version = 0;
  }

  Bitmap getBitmap() {
    return page != null ? page.getBitmap() : null;
  }

  public int getVersion() {
    return version;
  }

  BitmapRef getPage() {
    return page;
  }

  int getPageIndex() {
    return pageIndex;
  }

  public void incrementVersion() {
    version++;
  }

  /**
   * Uses declaration order SCRUB, LOW, HIGH: a LOW slot passes for SCRUB or LOW but not for HIGH.
   */
  boolean isQualityAtLeast(RenderQuality other) {
    return quality.compareTo(other) >= 0;
  }

  /**
   * Any previous task is cancelled before the new one is stored; passing null just cancels.
   */
  void setLoadTask(PageLoadTask task) {
    if (loadTask != null) {
      loadTask.cancel();
    }
    loadTask = task;
  }

  void setPageWithQuality(BitmapRef page, RenderQuality quality) {
    // The new page is acquired before the old one is released, as in PageContainerView.setPage.
    BitmapRef oldPage = this.page;
    if (page != null) {
      page.acquire();
    }
    this.page = page;

    if (oldPage != null) {
      oldPage.release();
    }

    this.quality = quality;
  }

  void setPageIndex(int pageIndex) {
    reset();
    this.pageIndex = pageIndex;
  }
}
