/*
 * Checks how the store pager splits '#' and A to Z into tab ranges, and how an added tab shifts
 * them. Each test builds a real activity and an adapter whose getItem returns plain fragments, so
 * only the counts, titles and ranges are under test.
 */
package com.elnovel.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorePagerAdapterTest {
  private static StorePagerAdapter pager(int tabCount) {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    // getItem is filled in only so the adapter can be built; the fragments it returns are never
    // checked.
    return new StorePagerAdapter(activity, activity.getSupportFragmentManager(), tabCount) {
      @Override
      public Fragment getItem(int position) {
        return new Fragment();
      }
    };
  }

  @Test
  public void lettersSplitIntoContiguousRangesFromHashToZ() {
    StorePagerAdapter adapter = pager(3);
    assertEquals(3, adapter.getCount());
    // The 27 symbols '#' and A to Z split into 3 tabs of 9 each: '#' to 'H', 'I' to 'Q', 'R' to
    // 'Z'. A title joins the two ends with an en dash.
    assertEquals("#\u2013H", adapter.getPageTitle(0).toString());
    assertEquals('I', adapter.getRange(1).getStart());
    assertEquals('Q', adapter.getRange(1).getEnd());
    assertEquals('Z', adapter.getRange(2).getEnd());
    // One past the last tab has no range.
    assertNull(adapter.getRange(3));

    // One tab per letter and '#'.
    assertEquals("Z", pager(27).getPageTitle(26).toString());
  }

  @Test
  public void anAddedTabHasNoRangeAndShiftsTheLetterTabs() {
    StorePagerAdapter adapter = pager(3);
    // A tab added at 0 takes no letters and pushes the three letter tabs to positions 1 to 3.
    adapter.addTab("Discover", 0);
    assertEquals(4, adapter.getCount());
    assertEquals("Discover", adapter.getPageTitle(0).toString());
    assertNull(adapter.getRange(0));
    assertEquals('#', adapter.getRange(1).getStart());
    assertEquals('Z', adapter.getRange(3).getEnd());
  }
}
