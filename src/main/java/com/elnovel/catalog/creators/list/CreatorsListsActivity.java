/*
 * A store screen that lists creators in tabs, using a ViewPager of pages and a TabLayout that
 * shows their titles. onContentViewCreated finds both views in the layout, and onCreate then
 * attaches a CreatorsPagerAdapter and links the tabs to it. The adapter's tab count comes from an
 * integer resource. It may add one leading tab: a guides page on phones when the featured-guides
 * flag is on, or a featured page on tablets. The remaining positions each show a
 * CreatorsListFragment for a letter range supplied by StorePagerAdapter.
 */
package com.elnovel.catalog.creators.list;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import app.resources.BoolRes;
import app.resources.IntegerResources;
import app.core.LayoutResources;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.util.DeviceUtils;

import com.elnovel.catalog.guides.GuidesListFragment;
import com.elnovel.featured.model.FeaturedPage;
import com.elnovel.featured.ui.FeaturedFragment;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.store.StoreActivity;
import com.elnovel.ui.store.StorePagerAdapter;

public class CreatorsListsActivity extends StoreActivity {

  private TabLayout tabLayout;
  private ViewPager viewPager;

  @Override
  protected int getLayoutResId() {
    return LayoutResources.activity_creators_lists;
  }

  @Override
  protected NavigationItem getNavigationItem() {
    return NavigationItem.CREATORS;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Relies on super.onCreate having run onContentViewCreated, the only place these fields are set;
    // otherwise they are still null here.
    viewPager.setAdapter(new CreatorsPagerAdapter(this, getSupportFragmentManager()));
    // This call follows setAdapter because setupWithViewPager builds its tabs from the pager's
    // current adapter and its page titles.
    tabLayout.setupWithViewPager(viewPager);
  }

  @Override
  protected void onContentViewCreated(ViewGroup content) {
    tabLayout = (TabLayout) content.findViewById(ViewIds.tabs);
    viewPager = (ViewPager) content.findViewById(ViewIds.viewPager);
    setToolbarElevation(0f);
  }

  @Override
  public String getScreenName() {
    return "Creators";
  }

  private static class CreatorsPagerAdapter extends StorePagerAdapter {

    private Context context;

    private final boolean showDiscoverTab;
    private final boolean showFeaturedTab;

    private CreatorsPagerAdapter(@NonNull Context context, @NonNull FragmentManager fm) {
      super(context, fm, context.getResources().getInteger(
          IntegerResources.CreatorsActivity_tabCount));
      this.context = context;
      Resources resources = context.getResources();
      showDiscoverTab = resources.getBoolean(BoolRes.app_config_show_featured_guides);
      showFeaturedTab = DeviceUtils.isTablet(context);
      // showFeaturedTab takes precedence. On a tablet only the featured tab is added, whatever the
      // flag says, and on a phone the discover tab is added only when the flag is on.
      if (showDiscoverTab && !showFeaturedTab) {
        addTab(context.getString(StringResources2.store_section_discover), 0);
      }
      if (showFeaturedTab) {
        addTab(context.getString(StringResources2.store_section_featured), 0);
      }
    }

    @Override
    public Fragment getItem(int position) {
      // getRange is called for every position, before the bounds check.
      StorePagerAdapter.Range pageInfo = getRange(position);
      if (position < getCount()) {
        // Position 0 is the extra page only under the same flag checks the constructor used to add
        // that tab. Otherwise every position is a letter-range page.
        if (showDiscoverTab && !showFeaturedTab && position == 0) {
          return GuidesListFragment.newInstance(com.elnovel.client.guides.GuideType.CREATORS);
        }
        if (showFeaturedTab && position == 0) {
          return FeaturedFragment.newInstanceForPageType(FeaturedPage.PageType.CREATORS);
        }
        return CreatorsListFragment.newInstance(pageInfo.getStart(), pageInfo.getEnd());
      }
      // Positions at or past getCount get an empty Fragment.
      return new Fragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // When both flags are on, tab 0 shows the featured page but takes the discover title. All
      // other titles come from StorePagerAdapter.
      if (showDiscoverTab && showFeaturedTab && position == 0) {
        return context.getString(StringResources2.store_section_discover);
      } else {
        return super.getPageTitle(position);
      }
    }
  }
}
