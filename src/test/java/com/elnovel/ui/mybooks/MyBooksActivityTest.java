package com.elnovel.ui.mybooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import app.resources.ViewIds;

import com.elnovel.FromLauncher;
import com.elnovel.MainLooper;
import com.elnovel.list.SortableList;
import com.elnovel.ui.navigation.NavigationItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** My Books as the reader reaches it from the launcher, signed in, with books taken on the server. */
@RunWith(RobolectricTestRunner.class)
public class MyBooksActivityTest {

  private StubServer server;
  private Activity home;
  private MyBooksActivity activity;

  @Before
  public void setUp() throws Exception {
    server = StubServer.start(8089);
  }

  /** Stopped, the screens leave the broadcast manager (a singleton) before the next test. */
  @After
  public void tearDown() {
    FromLauncher.stopAll();
    server.stop();
  }

  private static void await(BooleanSupplier condition) throws InterruptedException {
    MainLooper.await(condition, 400);
  }

  /** From the launcher: signs the reader in, then opens My Books from the drawer. */
  private MyBooksActivity signInAndOpen() throws Exception {
    home = FromLauncher.home();
    FromLauncher.signIn(home, "reader", "secret1");
    activity = FromLauncher.open(home, NavigationItem.MY_BOOKS, MyBooksActivity.class);
    return activity;
  }

  /** The book ids of each row the shown grid or list holds, or none while it is hidden. */
  private List<List<String>> shown() {
    List<List<String>> rows = new ArrayList<>();
    AbsListView view = visibleList(activity.findViewById(ViewIds.contentContainer));
    Adapter adapter = view == null ? null : view.getAdapter();
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      if (adapter.getItem(i) instanceof SortableList) {
        rows.add(new ArrayList<>((SortableList<String, String>) adapter.getItem(i)));
      }
    }
    return rows;
  }

  private static AbsListView visibleList(View view) {
    if (view == null || !view.isShown()) {
      return null;
    }
    if (view instanceof AbsListView) {
      return (AbsListView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        AbsListView found = visibleList(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private String message() {
    TextView message = activity.findViewById(ViewIds.message);
    return message.isShown() ? message.getText().toString() : "";
  }

  @Test
  public void signingInBringsTheServersPurchasesIntoMyBooks() throws Exception {
    FromLauncher.ownOnServer("reader", "secret1", 101, 201);
    signInAndOpen();
    await(() -> shown().size() == 2);
    assertEquals(Arrays.asList(Arrays.asList("201"), Arrays.asList("101")), shown());
  }

  @Test
  public void refreshOfTheEmptyLibraryBringsBooksTakenElsewhere() throws Exception {
    signInAndOpen();
    await(() -> message().startsWith("Your library is empty"));
    FromLauncher.ownOnServer("reader", "secret1", 101);

    MenuItem refresh = ((Toolbar) activity.findViewById(ViewIds.toolbar)).getMenu()
        .findItem(ViewIds.StoreMenu_reload);
    assertTrue(refresh.isVisible());
    shadowOf(activity).clickMenuItem(ViewIds.StoreMenu_reload);
    await(() -> shown().size() == 1);
    assertEquals(Arrays.asList(Arrays.asList("101")), shown());
  }
}
