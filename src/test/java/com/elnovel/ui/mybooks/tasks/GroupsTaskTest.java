/*
 * Seeds the app with a signed-in user, four owned issues and one unbought one. It then runs
 * TitleGroupsTask's background step directly on the test thread and checks the collation-letter
 * groups it returns and their order.
 */
package com.elnovel.ui.mybooks.tasks;

import static org.junit.Assert.assertEquals;

import app.auth.TokenCredentials;
import app.network2.AppServices;

import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.list.SortOrder;
import com.elnovel.list.SortableList;
import com.elnovel.protobuf.common.PriceDataProto;
import com.elnovel.protobuf.network.IssueSummaryProto;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.mybooks.ContentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My Books' title grouping over the library index: letters, digits under "#", both orders. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTaskTest {

  private LibraryManager library;

  @Before
  public void setUp() {
    ComicsApp app = (ComicsApp) RuntimeEnvironment.getApplication();
    // Credentials are saved first, and the same user object is passed when each purchase is
    // forced.
    TokenCredentials user = new TokenCredentials("reader-1", "token");
    AppServices.getCredentialsManager(app).saveCredentials(user, null);
    PurchaseManager purchases = app.getPurchaseManager();
    List<IssueSummary> issues = new ArrayList<>();
    // Each row is id, title and collation letter. "300 Days" carries the letter "3", which the
    // task must file under "#".
    String[][] owned = {{"1", "The Zebra", "Z"}, {"2", "Apple", "A"}, {"3", "Another", "A"},
        {"4", "300 Days", "3"}};
    for (String[] issue : owned) {
      issues.add(issue(issue[0], issue[1], issue[2]));
      // Only these four are marked as purchased. Issue 5 is cached below but never bought, so no
      // group may contain it.
      purchases.forcePurchaseState(issue[0], user);
    }
    issues.add(issue("5", "Not bought", "N"));
    // The summaries are cached after every purchase is forced, giving the library index a title
    // and a letter for each owned id.
    purchases.cacheIssueSummaries(issues);
    library = AppServices.getLibraryManager(app);
  }

  private static IssueSummary issue(String id, String title, String letter) {
    // Every issue shares series "9" and position 1, and every price is free, so only the id, title
    // and letter differ between them.
    return new IssueSummary(new IssueSummaryProto.Builder().comic_id(id).series_id("9")
        .title(title).collation_letter(letter).issue_position(1).sku("sku" + id).share_url("u")
        .language("en")
        .usd_price_in_cents(0).price_data(new PriceDataProto.Builder().list_price_in_micros(0)
            .sale_price_in_micros(0).display_price("Free").currency_code("USD").list_price("Free")
            .cu_member_display_price("Free").build())
        .build());
  }

  private Map<String, List<SortableList<String, String>>> titles(SortOrder order) {
    // The task is built with null for its two middle arguments, and doInBackground is called
    // directly, so it runs synchronously.
    return new TitleGroupsTask(order, ContentType.ALL, null, null, library).doInBackground();
  }

  @Test
  public void ownedIssuesGroupByIndexLetterInEitherOrder() {
    Map<String, List<SortableList<String, String>>> ascending = titles(SortOrder.ASCENDING);
    // The key order is asserted, so the returned map keeps the order the task built it in. "#"
    // comes before the letters when ascending and after them when descending.
    assertEquals(Arrays.asList("#", "A", "Z"), new ArrayList<>(ascending.keySet()));
    // Group "A" holds one list per series. Both "A" issues share series 9, so they form one list,
    // with Another (3) before Apple (2) because 'n' sorts before 'p'.
    assertEquals(Arrays.asList("3", "2"), ascending.get("A").get(0));
    assertEquals(Arrays.asList("Z", "A", "#"),
        new ArrayList<>(titles(SortOrder.DESCENDING).keySet()));
  }

  @Test
  public void onDeviceShowsNothingWhenNothingIsDownloaded() {
    // DEVICE counts only downloaded issues. Nothing was downloaded in setUp, so the task returns
    // no groups at all, not even empty ones.
    assertEquals(0, new TitleGroupsTask(SortOrder.ASCENDING, ContentType.DEVICE, null, null,
        library).doInBackground().size());
  }
}
