/*
 * Hosts the primary featured page as a fragment inside the store shell and reports itself as the
 * featured navigation item. launch brings an existing instance forward instead of stacking a new
 * one. onCreate adds the fragment only when no fragment with that tag is present.
 */
package com.elnovel.ui.store.featured;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.featured.model.FeaturedPage;
import com.elnovel.featured.ui.FeaturedFragment;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.store.StoreActivity;
import com.elnovel.ui.store.StoreSection;

/** The home screen: the store's featured page. */
public class FeaturedActivity extends StoreActivity {

    /**
     * Opens the store on the given section (FEATURED, its one section: the primary featured page),
     * over the screens already open.
     */
    public static void launch(@NonNull Context context, @NonNull StoreSection section) {
        Intent intent = new Intent(context, FeaturedActivity.class);
        // CLEAR_TOP with SINGLE_TOP drops the screens above an existing instance and reuses that
        // instance rather than creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            // A non-activity context has no task to start into, so Android requires NEW_TASK
            // there.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected NavigationItem getNavigationItem() {
        return NavigationItem.FEATURED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringResources2.navigation_section_featured);

        FragmentManager fm = getSupportFragmentManager();
        // A recreated screen gets its fragment back from the fragment manager.
        if (fm.findFragmentByTag("tag-featured") == null) {
            // The tag used here must match the lookup above; otherwise every recreation would
            // stack a second fragment.
            fm.beginTransaction()
                    .replace(ViewIds.contentContainer,
                            FeaturedFragment.newInstanceForPageType(FeaturedPage.PageType.PRIMARY),
                            "tag-featured")
                    .commit();
        }
    }

    @Override
    public String getScreenName() {
        return "Featured";
    }
}
