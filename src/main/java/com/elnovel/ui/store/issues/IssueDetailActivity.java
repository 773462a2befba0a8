/*
 * Starts with an issue id in its intent and puts an IssueDetailFragment for that id in the content
 * container; start is only another name for launch. Without an id, nothing is added and the store
 * shell stays empty.
 */
package com.elnovel.ui.store.issues;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.ui.store.StoreActivity;

/** One issue of the store, shown by {@link IssueDetailFragment}. */
public class IssueDetailActivity extends StoreActivity {
  /**
   * The intent extra key shared by launch and onCreate.
   */
  private static final String EXTRA_ISSUE_ID = "issueId";

  public static void launch(Context context, String issueId) {
    context.startActivity(new Intent(context, IssueDetailActivity.class)
        .putExtra(EXTRA_ISSUE_ID, issueId));
  }

  public static void start(Context context, String issueId) {
    launch(context, issueId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This is null when the screen is started by an intent that lacks the extra.
    String issueId = getIntent().getStringExtra(EXTRA_ISSUE_ID);
    // Tagged so that the Unlimited overlay finds it to refresh; a recreated screen keeps its own.
    String tag = getString(StringResources2.book_detail);
    FragmentManager fm = getSupportFragmentManager();
    if (issueId != null && fm.findFragmentByTag(tag) == null) {
      fm.beginTransaction()
          .replace(ViewIds.contentContainer, IssueDetailFragment.newInstance(issueId), tag)
          .commit();
    }
  }

  @Override
  public String getScreenName() {
    return "Issue Detail";
  }
}
