/*
 * Shows a download-all button over a list of issues. bind keeps the issue ids that are not yet
 * downloaded, and a click hands that list to the listener.
 */
package com.elnovel.ui.mybooks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.comics.ImageCacheManager;
import app.resources.StringResources2;
import app.account.SessionManager;

import com.elnovel.purchase.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

/** Sits above a list of issues and offers to download all of them. */
public class MyBooksIssuesHeaderView extends LinearLayout {

  /** Told which issues to download. */
  public interface HeaderListener {
    void onAddToDownloads(List<String> issueIds);
  }

  private final Button downloadAll;
  private HeaderListener listener;
  /**
   * Empty until bind runs, so a click before then asks for no downloads.
   */
  private List<String> issueIds = new ArrayList<>();

  public MyBooksIssuesHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    downloadAll = new Button(context);
    downloadAll.setText(StringResources2.purchases_download_all);
    downloadAll.setOnClickListener(v -> {
      if (listener != null) {
        // The listener receives this view's own list, not a copy; the next bind replaces it with a
        // new list.
        listener.onAddToDownloads(issueIds);
      }
    });
    addView(downloadAll);
  }

  public void setListener(HeaderListener listener) {
    this.listener = listener;
  }

  /** Takes the shown issues; the ones not yet on the device are those download all asks for. */
  public void bind(List<String> items, SessionManager session, PurchaseManager purchases,
      ImageCacheManager downloads) {
    issueIds = new ArrayList<>(items);
    // For example, items a, b, c with b downloaded leave a and c. The list passed in is left
    // unchanged, because a copy is the one trimmed.
    issueIds.removeAll(downloads.getDownloadedIds());
  }

  public void setShowDownloadAll(boolean show) {
    downloadAll.setVisibility(show ? View.VISIBLE : View.GONE);
  }
}
