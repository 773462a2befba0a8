package com.elnovel.ui.smartlists;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.ViewIds;

import com.elnovel.FromLauncher;
import com.elnovel.MainLooper;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.smartlists.models.BookList;
import com.elnovel.ui.smartlists.views.BookItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Smart lists as the signed-in reader opens them from the drawer: named rows of the user's books. */
@RunWith(RobolectricTestRunner.class)
public class SmartListsActivityTest {

  private StubServer server;

  @Before
  public void setUp() throws Exception {
    server = StubServer.start(8089);
  }

  @After
  public void tearDown() {
    FromLauncher.stopAll();
    server.stop();
  }

  @Test
  public void namedRowsHoldTheUsersBooks() throws Exception {
    FromLauncher.ownOnServer("reader", "secret1", 101, 201);
    Activity home = FromLauncher.home();
    FromLauncher.signIn(home, "reader", "secret1");
    MainLooper.await(() -> !((ComicsApp) home.getApplication()).isSyncOngoing(), 400);
    SmartListsActivity activity = FromLauncher.open(home, NavigationItem.SMART_LISTS,
        SmartListsActivity.class);
    ListView lists = activity.findViewById(ViewIds.listView);
    List<String> shown = new ArrayList<>();
    // The lists load in the background: the server's definitions, filled from the device.
    MainLooper.await(() -> {
      lists.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
      lists.layout(0, 0, 1080, 4000);
      shown.clear();
      collect(lists, "Recently purchased", shown);
      return shown.size() == 2;
    }, 400);
    assertEquals(2, shown.size());
  }

  /** The tiles of the row whose title is the given one. */
  private static void collect(ViewGroup group, String row, List<String> out) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (child instanceof ViewGroup && hasText((ViewGroup) child, row)) {
        tiles((ViewGroup) child, out);
      }
    }
  }

  private static boolean hasText(ViewGroup group, String text) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (child instanceof TextView && text.contentEquals(((TextView) child).getText())
          || child instanceof ViewGroup && hasText((ViewGroup) child, text)) {
        return true;
      }
    }
    return false;
  }

  private static void tiles(ViewGroup group, List<String> out) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (child instanceof BookItemView) {
        out.add(child.toString());
      } else if (child instanceof ViewGroup) {
        tiles((ViewGroup) child, out);
      }
    }
  }
}
