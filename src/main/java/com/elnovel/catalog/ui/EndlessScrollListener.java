package com.elnovel.catalog.ui;

import android.support.v7.widget.RecyclerView;

/**
 * A scroll listener that will trigger an event near the end of a list view.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
  // Amount of items from the last visible list item to trigger the scroll event
  protected abstract int getLoadThreshold();
  // Position of the last visible item in the list, or -1 if there is none
  protected abstract int getLastVisiblePosition();
  protected abstract void onNearEnd(int lastVisiblePosition);

  protected abstract void onScrollUp();
  protected abstract void onScrollDown();

  private boolean visible = true;
  private int scrollDistance = 0;

  protected EndlessScrollListener() {}

  /**
   * onNearEnd is called on every scroll callback while within the threshold, so implementations
   * must tolerate repeated calls for the same position.
   */
  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);

    final int totalItemCount = recyclerView.getAdapter().getItemCount();

    final int lastVisibleItem = getLastVisiblePosition();
    final boolean lastItemVisible = lastVisibleItem == -1
        ? false
        : totalItemCount - lastVisibleItem < getLoadThreshold();

    if (lastItemVisible) {
      // Trigger the scroll event
      onNearEnd(lastVisibleItem);
    }

    if ((visible && dy > 0) || (!visible && dy < 0)) {
      // Accumulate scrolling in the current direction
      scrollDistance += dy;
    }

    // Each direction callback fires once per change, after more than 10 pixels of scrolling in the
    // new direction. The first one possible is onScrollDown.
    if (scrollDistance > 10 && visible) {
      onScrollDown();
      visible = false;
      scrollDistance = 0;
    } else if (scrollDistance < -10 && !visible) {
      onScrollUp();
      visible = true;
      scrollDistance = 0;
    }
  }
}
