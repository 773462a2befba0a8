/*
 * Hosts the genre browsing screen as tabs over a view pager. onContentViewCreated finds the tab
 * layout and pager in the inflated layout. onCreate then attaches a pager adapter and links the
 * tabs to it, so the tab titles come from the adapter's page titles. A boolean resource decides
 * whether a featured tab appears before the all-genres list.
 */
package com.elnovel.catalog.genres;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import app.resources.BoolRes;
import app.Layouts;
import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.featured.model.FeaturedPage;
import com.elnovel.featured.ui.FeaturedFragment;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.store.StoreActivity;

public class GenresActivity extends StoreActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected int getLayoutResId() {
        return Layouts.activity_genres;
    }

    @Override
    protected NavigationItem getNavigationItem() {
        return NavigationItem.GENRES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GenresPagerAdapter pagerAdapter = new GenresPagerAdapter(getSupportFragmentManager());
        // Relies on onContentViewCreated having set tabLayout and viewPager by this point; either one still
        // null would throw here.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        setToolbarElevation(0f);
    }

    @Override
    protected void onContentViewCreated(ViewGroup containerView) {
        tabLayout = (TabLayout) containerView.findViewById(ViewIds.tabs);
        viewPager = (ViewPager) containerView.findViewById(ViewIds.viewPager);
    }

    @Override
    public String getScreenName() {
        return "Genres";
    }

    /**
     * Inner rather than static so it can read the activity's resources and strings. Positions map
     * as follows: with the featured tab, 0 is featured and 1 is all genres; without it, the single
     * position 0 is all genres.
     */
    private class GenresPagerAdapter extends FragmentPagerAdapter {
        private final boolean featuredTabEnabled;

        public GenresPagerAdapter(FragmentManager fm) {
            super(fm);
            // Read once when the adapter is built, so the set of tabs does not change for this
            // activity instance.
            featuredTabEnabled = getResources()
                .getBoolean(BoolRes.app_config_genres_featured_tab_enabled);
        }

        @Override
        public int getCount() {
            // Must stay in step with getItem and getPageTitle, which both treat any position other
            // than 0-with-featured as the genre list.
            return featuredTabEnabled ? 2 : 1;
        }

        @Override
        public Fragment getItem(int position) {
            if (featuredTabEnabled && position == 0) {
              return FeaturedFragment.newInstanceForPageType(FeaturedPage.PageType.GENRES);
            } else {
              return GenreListFragment.newInstance();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
          if (featuredTabEnabled && position == 0) {
            return getString(StringResources2.store_section_featured);
          } else {
            return getString(StringResources2.store_section_all_genres);
          }
        }
    }
}
