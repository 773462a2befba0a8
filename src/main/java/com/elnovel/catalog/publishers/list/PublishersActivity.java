/*
 * Hosts the publishers catalog screen. The store base activity inflates the publishers layout and
 * highlights the publishers navigation entry. onCreate then places a single PublishersListFragment
 * into the content container under a fixed tag.
 */
package com.elnovel.catalog.publishers.list;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import app.core.LayoutResources;
import app.resources.ViewIds;

import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.store.StoreActivity;

public class PublishersActivity extends StoreActivity {
  private static final String PUBLISHER_FRAGMENT_TAG = "PUBLISHER_FRAGMENT_TAG";

  @Override
  protected int getLayoutResId() {
    return LayoutResources.activity_publishers;
  }

  @Override
  protected NavigationItem getNavigationItem() {
    return NavigationItem.PUBLISHERS;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FragmentManager fm = this.getSupportFragmentManager();
    // After the activity is recreated, the fragment manager restores the earlier fragment under
    // this tag. Adding a fragment only when the lookup is null keeps one list instead of stacking
    // a second on top.
    if (fm.findFragmentByTag(PUBLISHER_FRAGMENT_TAG) == null) {
      PublishersListFragment publishersListFragment = PublishersListFragment.newInstance();
      FragmentTransaction ft = fm.beginTransaction();
      ft.replace(ViewIds.contentContainer, publishersListFragment, PUBLISHER_FRAGMENT_TAG);
      ft.commit();
    }
  }

  @Override
  public String getScreenName() {
    return "Publishers";
  }
}
