/*
 * A store screen for the Unlimited section. start launches it from any context. onCreate sets the
 * title and puts a FeaturedFragment for the UNLIMITED page type into the content container under a
 * fixed tag. getNavigationItem and getScreenName identify this screen to the StoreActivity base.
 */
package com.elnovel.unlimited.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.featured.model.FeaturedPage;
import com.elnovel.featured.ui.FeaturedFragment;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.store.StoreActivity;

/** The Unlimited page: the Unlimited featured page with the user's recommendations. */
public class UnlimitedActivity extends StoreActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, UnlimitedActivity.class);
        // A context that isn't an activity has no task to join, so FLAG_ACTIVITY_NEW_TASK is
        // required or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected NavigationItem getNavigationItem() {
        return NavigationItem.UNLIMITED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringResources2.navigation_section_unlimited);

        FragmentManager fm = getSupportFragmentManager();
        // A recreated screen gets its fragment back from the fragment manager.
        if (fm.findFragmentByTag("tag-unlimited") == null) {
            // replace swaps out anything already in the container, and the tag is what the check
            // above looks up after recreation.
            fm.beginTransaction()
                    .replace(ViewIds.contentContainer,
                            FeaturedFragment.newInstanceForPageType(FeaturedPage.PageType.UNLIMITED),
                            "tag-unlimited")
                    .commit();
        }
    }

    @Override
    public String getScreenName() {
        return "Unlimited";
    }
}
