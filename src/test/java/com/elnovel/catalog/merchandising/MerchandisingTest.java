/*
 * Fetches three books from the stub server through the catalog API, then runs MerchandisingManager
 * on each book twice, first for a reader without a subscription and then for one with it, and
 * checks the price, the discount and the Unlimited offer it works out. setUp clears the manager's
 * static instance, starts the server and signs in a reader, so every test builds a new manager for
 * the current app. merchandise collects the asynchronous results by book id and pumps the main
 * looper until all of them have arrived.
 */
package com.elnovel.catalog.merchandising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.subscription.SubscriptionManager;

import com.elnovel.MainLooper;
import com.elnovel.catalog.CatalogApi;
import com.elnovel.catalog.model.Batch;
import com.elnovel.catalog.model.Book;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Type;
import com.elnovel.client.account.AccountInfo;
import com.elnovel.protobuf.network.UserSubscriptionInfoProto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** A book's price, member discount and Unlimited offer, from the server's catalog data. */
@RunWith(RobolectricTestRunner.class)
public class MerchandisingTest {
  /**
   * A new stub server on port 8089 for each test, stopped in tearDown.
   */
  private stubserver.StubServer server;
  /**
   * The application of the current test, which is used for every service lookup.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    // The merchandising singleton would outlive the app of an earlier test.
    Field instance = MerchandisingManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    // A null instance makes getInstance build a new manager bound to this test's app.
    instance.set(null, null);
    server = stubserver.StubServer.start(8089);
    // The catalog fetch and the merchandising calls run as this signed-in reader.
    AppServices.getCredentialsManager(app).updateCredentials(new TokenCredentials("reader", "secret1"));
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private Map<Integer, MerchandisingResult> merchandise(List<Book> books) throws Exception {
    // Results are keyed by book id, so two equal ids in books would count once and the size check
    // would fail.
    Map<Integer, MerchandisingResult> results = new HashMap<>();
    for (Book book : books) {
      MerchandisingManager.getInstance(app).calculateAsync(book, r -> results.put(r.id, r));
    }
    // Polls for at most 200 rounds of 25 ms each, and ends early once every book has a result.
    for (int i = 0; i < 200 && results.size() < books.size(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(25);
    }
    assertEquals(books.size(), results.size());
    return results;
  }

  @Test
  public void priceDiscountAndOfferFollowTheBooksDataAndMembership() throws Exception {
    // Free and in Unlimited, $1.99 and in Unlimited (members save 100%), $2.99 outside it.
    List<CatalogId> ids = new ArrayList<>();
    for (int id : new int[] {101, 102, 103}) {
      ids.add(new CatalogId(Type.BOOK, id));
    }
    List<Book> books = new ArrayList<>();
    // The latch is counted down on error as well, so a failed fetch ends the wait and is caught by
    // the size check instead of hanging.
    CountDownLatch fetched = new CountDownLatch(1);
    AppServices.getCatalogApi(app).fetchBooks(ids, new CatalogApi.BatchCallback<Book>() {
      @Override
      public void onSuccess(Batch<Book> batch) {
        batch.forEach(books::add);
        fetched.countDown();
      }

      @Override
      public void onError(Exception error) {
        fetched.countDown();
      }
    });
    // Waits until the latch reaches zero or the limit of 400 runs out.
    MainLooper.await(() -> fetched.getCount() == 0, 400);
    assertEquals(3, books.size());

    // Not a member: the shop price, no discount, and the read-free offer on Unlimited books only.
    Map<Integer, MerchandisingResult> r = merchandise(books);
    assertEquals("Free", r.get(101).item.displayPrice);
    assertEquals(UnlimitedOffer.CU_READ_FOR_FREE_ENTICE, r.get(101).offer);
    assertEquals("$1.99", r.get(102).item.displayPrice);
    assertNull(r.get(102).item.fullPriceText);
    assertEquals(0, r.get(102).item.discountPercent);
    // For book 102, percentSaved is the members' saving of 100 even for a reader who is not a
    // member, while discountPercent stays 0 because this reader pays the full $1.99.
    assertEquals(100, r.get(102).item.percentSaved);
    assertEquals(UnlimitedOffer.CU_READ_FOR_FREE_ENTICE, r.get(102).offer);
    assertEquals("$2.99", r.get(103).item.displayPrice);
    assertNull(r.get(103).offer);

    // A member: the member price and its saving, and no enticing offer. Store billing sells the book
    // by its SKU, so no full price is shown beside it.
    SubscriptionManager.getInstance(app).setSubscription(new AccountInfo(null, null, "reader", null,
        null, new UserSubscriptionInfoProto.Builder().subscription_status(
            UserSubscriptionInfoProto.SubscriptionStatus.CUSTOMER_SUBSCRIBED).build()));
    r = merchandise(books);
    // Book 102 with the member price: $1.99 becomes Free, and the 100% now appears as
    // discountPercent.
    assertEquals("Free", r.get(102).item.displayPrice);
    assertNull(r.get(102).item.fullPriceText);
    assertEquals(100, r.get(102).item.discountPercent);
    assertNull(r.get(102).offer);
    // Book 103 is not in Unlimited, so membership changes neither its price nor its discount.
    assertEquals("$2.99", r.get(103).item.displayPrice);
    assertEquals(0, r.get(103).item.discountPercent);
  }
}
