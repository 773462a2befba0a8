/*
 * Shared base of the My Books display fragments. Subclasses supply the groups, the filter and the
 * indices. This class switches between the content container and a message view, shows the filter
 * as the action bar subtitle, and asks the host to hide its progress bar through a local
 * broadcast. contentLoaded turns true once either content or a message has been shown.
 */
package com.elnovel.ui.mybooks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import app.resources.BoolRes;
import app.resources.ViewIds;

import com.elnovel.list.SortableList;

import java.util.List;
import java.util.Map;

/**
 * Base of the My Books display fragments: a menu bar over a content container that holds one child
 * fragment, and a message shown in its place when there is nothing to show. The host activity
 * loads the groups and hands them in through setItemGroups.
 */
public abstract class BaseMyBooksDisplayFragment extends BaseMyBooksFragment {

  /** Set once groups have been handed in. */
  protected boolean contentLoaded;

  /** Shows the given groups. */
  public abstract void setItemGroups(Map<String, List<SortableList<String, String>>> groups);

  /** Loads the shown groups again. */
  public abstract void reloadItems();

  public abstract void setFilterQuery(String query);

  public abstract String getFilterQuery();

  @Override public abstract int getBookIndex();

  @Override public abstract String getGroupIndex();

  /** Called when a load found nothing to show. */
  protected void onLoadEmpty() {
    // no-op, by default
  }

  @Override public void displayList(String key, int position,
      SortableList<String, String> group) {
    restoreSelection(key, position, group);
  }

  @Override public int getEmptyStateResId() {
    return getBookIndex();
  }

  @Override public String getTitleText() {
    return getGroupIndex();
  }

  protected boolean isVisibleToUser() {
    // Needs both the visible hint and attachment, so a fragment paged off screen or already
    // detached counts as hidden.
    return getUserVisibleHint() && isAdded();
  }

  /** Shows the filter being applied under the title. */
  protected void applyFilter() {
    // The action bar is null while detached or absent, so the subtitle is set only when one
    // exists.
    if (getSupportActionBar() != null) {
      getSupportActionBar().setSubtitle(getFilterQuery());
    }
  }

  protected void setOptionsVisible(boolean visible) {
    setMenuVisibility(visible);
  }

  protected void setContentVisible(boolean visible) {
    View view = getView();
    if (view != null) {
      // INVISIBLE rather than GONE keeps the container taking its space in the layout while it is
      // hidden.
      view.findViewById(ViewIds.contentContainer)
          .setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
      if (visible) {
        // Showing content hides the message. Hiding content leaves the message as it was, because
        // showMessageText sets the message itself.
        view.findViewById(ViewIds.message).setVisibility(View.GONE);
      }
    }
  }

  @Override protected void hideContent() {
    super.hideContent();
    setContentVisible(false);
  }

  @Override protected void updateContentVisibility() {
    super.updateContentVisibility();
    contentLoaded = true;
    setContentVisible(true);
  }

  /** Shows a message in place of the content. */
  protected void showMessage(int message) {
    showMessageText(getString(message));
  }

  /** Shows a title and a subtitle in place of the content. */
  protected void showEmptyMessage(int title, int subtitle) {
    // Title and subtitle share the one message view, on two lines.
    showMessageText(getString(title) + "\n" + getString(subtitle));
  }

  private void showMessageText(String text) {
    // A message counts as loaded content too. contentLoaded is set even when the view is gone and
    // nothing can be shown.
    contentLoaded = true;
    setContentVisible(false);
    TextView message = getView() == null ? null : (TextView) getView().findViewById(ViewIds.message);
    if (message != null) {
      message.setText(text);
      message.setVisibility(View.VISIBLE);
    }
  }

  /** True where borrowed books (the subscription's) are shown. */
  protected boolean isBorrowEnabled() {
    return getResources().getBoolean(BoolRes.app_config_comics_unlimited_visibility_enabled);
  }

  /** Asks the host to hide the progress bar that requestShowProgressBar showed. */
  protected void hideProgressBar() {
    // Needs the fragment attached, since getActivity supplies the context. sendBroadcastSync
    // delivers to the registered receivers before it returns.
    LocalBroadcastManager.getInstance(getActivity())
        .sendBroadcastSync(new Intent("requestHideProgressBar"));
  }

  /** Cancels the loads this base started; subclasses cancel their own. */
  protected void cancelPendingTasks() {
    // no-op, by default
  }

  /** Drops the selection handed in through restoreSelection before another group opens. */
  protected void clearSelection() {
    restoreSelection(null, -1, null);
  }
}
