package com.elnovel.catalog.series;

import android.content.Context;
import android.os.Bundle;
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
import com.elnovel.client.guides.GuideType;
import com.elnovel.featured.model.FeaturedPage;
import com.elnovel.featured.ui.FeaturedFragment;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.store.StoreActivity;
import com.elnovel.ui.store.StorePagerAdapter;

public class SeriesActivity extends StoreActivity {

  private TabLayout tabLayout;
  private ViewPager viewPager;

  @Override
  protected int getLayoutResId() {
    return LayoutResources.activity_series;
  }

  @Override
  protected NavigationItem getNavigationItem() {
    return NavigationItem.SERIES;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The tab count comes from a resource, so it can vary by device configuration.
    int numTabs = getResources().getInteger(IntegerResources.SeriesActivity_tabCount);
    SeriesPagerAdapter adapter = new SeriesPagerAdapter(this, getSupportFragmentManager(), numTabs);
    // viewPager and tabLayout are assigned in onContentViewCreated, which has to run during super.onCreate or
    // these calls fail.
    viewPager.setAdapter(adapter);
    // Tab titles come from the adapter, so the adapter must be set before setupWithViewPager.
    tabLayout.setupWithViewPager(viewPager);
    setToolbarElevation(0f);
  }

  @Override
  protected void onContentViewCreated(ViewGroup viewGroup) {
    tabLayout = (TabLayout) viewGroup.findViewById(ViewIds.tabs);
    viewPager = (ViewPager) viewGroup.findViewById(ViewIds.viewPager);
  }

  @Override
  public String getScreenName() {
    return "Series";
  }

  private static class SeriesPagerAdapter extends StorePagerAdapter {

    private final boolean cuVisible;
    private final boolean showGuides;

    SeriesPagerAdapter(Context context, FragmentManager fm, int tabCount) {
      super(context, fm, tabCount);
      cuVisible = DeviceUtils.isTablet(context);

      showGuides = context.getResources()
          .getBoolean(BoolRes.app_config_show_featured_guides);

      // A leading tab exists only when guides are shown or on a tablet. getItem tests the same
      // flags in the same order so that position 0 maps to this tab.
      if (showGuides) {
        // Discover
        addTab(context.getString(StringResources2.store_section_discover), 0);
      } else if (cuVisible) {
        // Featured
        addTab(context.getString(StringResources2.store_section_featured), 0);
      }
    }

    /**
     * Return the {@link Fragment} to be displayed for the tab at {@code position}.
     *
     * @param position The position of the tab to be displayed.
     * @return The {@link android.support.v4.app.Fragment}.
     */
    @Override
    public Fragment getItem(int position) {
      // With guides on, position 0 is the featured guide page on tablets and the guides list on
      // phones. Without guides, only tablets have a Featured page there.
      if (showGuides && position == 0) {
        // First item when guides are enabled is the "Discover" fragment.
        if (cuVisible) {
          return FeaturedFragment.newInstanceForGuide(GuideType.SERIES);
        } else {
          return GuidesListFragment.newInstance(GuideType.SERIES);
        }
      } else if (cuVisible && position == 0) {
        // If guides are NOT enabled, but the CU/Featured section is,
        // First item is still Featured
        return FeaturedFragment.newInstanceForPageType(FeaturedPage.PageType.SERIES);

      } else {
        // All other items are a range of letters, configured for the SeriesListFragment.
        Range range = getRange(position);
        // A position with no letter range gets an empty Fragment rather than null.
        return range != null
            ? SeriesListFragment.newInstanceForRange(range.getStart(), range.getEnd())
            : new Fragment();
      }
    }
  }
}
