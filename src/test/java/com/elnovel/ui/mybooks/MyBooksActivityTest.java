package com.elnovel.ui.mybooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;

import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.resources.ViewIds;

import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.list.SortableList;
import com.elnovel.protobuf.common.PriceDataProto;
import com.elnovel.protobuf.network.IssueSummaryProto;
import com.elnovel.purchase.PurchaseManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** My Books of a signed-in user: the owned books, grouped by series in the grid. */
@RunWith(RobolectricTestRunner.class)
public class MyBooksActivityTest {

  private ComicsApp app;
  private MyBooksActivity activity;
  private ActivityController<MyBooksActivity> screen;

  /** Stopped, the screen leaves the broadcast manager (a singleton) before the next test. */
  @After
  public void tearDown() {
    if (screen != null) {
      screen.pause().stop();
    }
  }

  /** Signs the reader in with three owned books in two series, and opens My Books' grid. */
  private GridView openGrid() throws Exception {
    app = (ComicsApp) RuntimeEnvironment.getApplication();
    TokenCredentials user = new TokenCredentials("reader", "secret1");
    AppServices.getCredentialsManager(app).saveCredentials(user, null);
    PurchaseManager purchases = app.getPurchaseManager();
    String[][] owned = {{"1", "7", "Ant"}, {"2", "7", "Ant"}, {"3", "8", "Bee"}};
    List<IssueSummary> issues = new ArrayList<>();
    for (String[] issue : owned) {
      issues.add(issue(issue[0], issue[1], issue[2]));
      purchases.forcePurchaseState(issue[0], user);
    }
    issues.add(issue("4", "9", "Not bought"));
    purchases.cacheIssueSummaries(issues);
    purchases.storeSeriesSummaries(Arrays.asList(series("7", "Ant"), series("8", "Bee"),
        series("9", "Not bought")));

    screen = Robolectric.buildActivity(MyBooksActivity.class).setup();
    activity = screen.get();
    GridView grid = activity.findViewById(ViewIds.grid);
    for (int i = 0; i < 200 && (grid == null || grid.getAdapter() == null); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
      grid = activity.findViewById(ViewIds.grid);
    }
    return grid;
  }

  @Test
  public void gridShowsTheUsersBooksBySeries() throws Exception {
    GridView grid = openGrid();
    List<List<String>> series = new ArrayList<>();
    for (int i = 0; i < grid.getAdapter().getCount(); i++) {
      series.add(new ArrayList<>((SortableList<String, String>) grid.getAdapter().getItem(i)));
    }
    assertEquals(Arrays.asList(Arrays.asList("1", "2"), Arrays.asList("3")), series);
  }

  @Test
  public void reloadStartsALibrarySync() throws Exception {
    openGrid();
    assertFalse(app.isSyncOngoing());
    shadowOf(activity).clickMenuItem(ViewIds.StoreMenu_reload);
    assertTrue(app.isSyncOngoing());
    assertTrue(((SwipeRefreshLayout) activity.findViewById(ViewIds.swipeRefreshLayout))
        .isRefreshing());
  }

  private static SeriesSummary series(String id, String title) {
    return new SeriesSummary(id, title, null, null, title.substring(0, 1), 2, null, 0, null, 0);
  }

  private static IssueSummary issue(String id, String seriesId, String title) {
    return new IssueSummary(new IssueSummaryProto.Builder().comic_id(id).series_id(seriesId)
        .title(title).collation_letter(title.substring(0, 1))
        .issue_position(Integer.parseInt(id)).sku("sku" + id).share_url("u").language("en")
        .usd_price_in_cents(0).price_data(new PriceDataProto.Builder().list_price_in_micros(0)
            .sale_price_in_micros(0).display_price("Free").currency_code("USD").list_price("Free")
            .cu_member_display_price("Free").build())
        .build());
  }
}
