/*
 * Shows the story arcs catalog as a tabbed pager. onContentViewCreated finds the tab strip and
 * pager in the inflated layout. onCreate then builds a StoryArcsPagerAdapter from the configured
 * tab count and links the tabs to the pager. The static start methods build the launching intent.
 * The nested adapter decides, page by page, whether to show a featured or guides page first or a
 * list of story arcs for one letter range.
 */
package com.elnovel.catalog.storyarcs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import app.resources.BoolRes;
import app.resources.IntegerResources;
import app.core.LayoutIds;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.util.DeviceUtils;

import com.elnovel.catalog.guides.GuidesListFragment;
import com.elnovel.client.guides.GuideType;
import com.elnovel.featured.ui.FeaturedFragment;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.store.StorePagerAdapter;
import com.elnovel.ui.store.StoreActivity;

public class StoryArcsActivity extends StoreActivity {

  /** Launches an instance of this activity. */
  public static void start(@NonNull Context context) {
    launch(context, false);
  }

  /**
   * clearTop only adds FLAG_ACTIVITY_NEW_TASK, which Android needs when the context is not an
   * activity; no clear-top flag is set.
   */
  private static void launch(@NonNull Context context, boolean clearTop) {
    Intent i = new Intent(context, StoryArcsActivity.class);
    if (clearTop) {
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(i);
  }

  /**
   * Launches an instance of this activity in a new task.
   */
  public static void startInNewTask(@NonNull Context context) {
    launch(context, true);
  }

  /*
   * Activity.
   */

  @Override
  protected int getLayoutResId() {
    return LayoutIds.activity_story_arcs;
  }

  @Override
  protected NavigationItem getNavigationItem() {
    return NavigationItem.STORY_ARCS;
  }

  private TabLayout tabLayout;
  private ViewPager viewPager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // tabLayout and viewPager are assigned in onContentViewCreated, so they are used only after this call.
    super.onCreate(savedInstanceState);
    int tabCount = getResources().getInteger(IntegerResources.StoryArcsActivity_tabCount);
    StoryArcsPagerAdapter pagerAdapter =
            new StoryArcsPagerAdapter(this, getSupportFragmentManager(), tabCount);
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    // Zero elevation removes the toolbar's shadow above the tab strip.
    setToolbarElevation(0.0f);
  }

  @Override
  protected void onContentViewCreated(ViewGroup parentView) {
    tabLayout = (TabLayout) parentView.findViewById(ViewIds.tabs);
    viewPager = (ViewPager) parentView.findViewById(ViewIds.viewPager);
  }

  @Override
  public String getScreenName() {
    return "Story Arcs";
  }

  /**
   * Builds the pager's fragments. The superclass receives the letter tab count and supplies a
   * start and end letter for each position through getRange.
   */
  private static class StoryArcsPagerAdapter extends StorePagerAdapter {

    private final boolean isUnlimited;
    private final boolean showFeaturedGuides;

    StoryArcsPagerAdapter(Context context, FragmentManager fm, int letterTabCount) {
      super(context, fm, letterTabCount);
      isUnlimited = DeviceUtils.isTablet(context);
      showFeaturedGuides =
              context.getResources().getBoolean(BoolRes.app_config_show_featured_guides);

      // When featured guides are enabled, an extra tab titled with the discover string is added
      // with index 0, and getItem then treats position 0 as that tab instead of a letter range.
      if (showFeaturedGuides) {
        addTab(context.getString(StringResources2.store_section_discover), 0);
      }
    }

    @Override
    public Fragment getItem(int position) {
      StorePagerAdapter.Range item = getRange(position);
      // Position 0 goes to the guides tab only when that tab exists: devices where isUnlimited is
      // true get the featured fragment, others the plain guides list. A position with no range
      // gets an empty Fragment so the pager still has a page.
      if (showFeaturedGuides && position == 0) {
        if (isUnlimited) {
          return FeaturedFragment.newInstanceForGuide(GuideType.STORY_ARCS);
        } else {
          return GuidesListFragment.newInstance(GuideType.STORY_ARCS);
        }
      } else {
        return item != null
            ? StoryArcsListFragment.newInstance(item.getStart(), item.getEnd())
            : new Fragment();
      }
    }
  }
}
