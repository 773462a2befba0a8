package com.elnovel.catalog.guides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elnovel.catalog.series.SeriesActivity;
import com.elnovel.catalog.ui.view.GuideCatalogItemView;
import com.elnovel.ui.navigation.RouterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Series screen's Discover tab on a phone: the server's series guides, a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class GuidesGridTest {
  private stubserver.StubServer server;

  @Before
  public void setUp() throws Exception {
    server = stubserver.StubServer.start(8089);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private static GuideCatalogItemView find(View view, String title) {
    if (view instanceof GuideCatalogItemView && view.isShown()
        && title.equals(((GuideCatalogItemView) view).getItem().getTitle())) {
      return (GuideCatalogItemView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        GuideCatalogItemView found = find(((ViewGroup) view).getChildAt(i), title);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void showsTheSeriesGuidesAndATapFollowsTheGuidesLink() throws Exception {
    SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class).setup().get();
    View root = activity.getWindow().getDecorView();
    for (int i = 0; i < 200 && find(root, "Start with Skyward") == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(25);
    }
    GuideCatalogItemView cell = find(root, "Start with Skyward");
    assertNotNull("the series guide is not shown", cell);
    // Only the series guides are asked for.
    assertNull(find(root, "Harbor Lights, in order"));

    cell.performClick();
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(RouterActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("comics://series/1", next.getDataString());
  }
}
