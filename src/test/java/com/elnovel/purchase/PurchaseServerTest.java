/*
 * Runs the purchase manager against the stub server for paid, free, offline and restored
 * purchases, with the reader's credentials signed in. A paid purchase is signed with a key pair
 * shared between the server and the billing helper. Each test waits until the issue is owned and
 * its download has ended, then checks ownership on the device and, where relevant, the transaction
 * list on the server. tearDown clears the helper's payment and stops the server so no state
 * reaches the next test.
 */
package com.elnovel.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.content.Context.CONNECTIVITY_SERVICE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.auth.TokenCredentials;
import app.comics.ImageCacheManager;
import app.network2.AppServices;

import com.elnovel.MainLooper;
import com.elnovel.client.cart.ShoppingCart;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.purchases.Purchase;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.comics.purchasing.google.v3.GoogleIabHelper;
import com.elnovel.comics.purchasing.google.v3.GooglePurchaseFlowActivity;
import com.elnovel.protobuf.common.PriceDataProto;
import com.elnovel.protobuf.network.CartResponseProto;
import com.elnovel.protobuf.network.IssueSummaryProto;
import com.elnovel.protobuf.network.ItemProto;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Buying, taking a free issue and restoring, against the stub server and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ComicsApp.class)
public class PurchaseServerTest {

  /**
   * The credentials that every test signs in with and queries the server's transactions for.
   */
  private final TokenCredentials reader = new TokenCredentials("reader", "secret1");
  private StubServer server;
  private ComicsApp app;
  private PurchaseManager purchases;

  @Before
  public void setUp() throws Exception {
    // The app's store calls in these tests reach the stub server on port 8089.
    server = StubServer.start(8089);
    app = (ComicsApp) RuntimeEnvironment.getApplication();
    AppServices.getUserSettings(app).setGoogleDeviceAccountId("device-1");
    purchases = app.getPurchaseManager();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @After
  public void tearDown() {
    // Clears the payment key so a later test's purchase flow is not paid.
    GoogleIabHelper.setTestPayment(null);
    server.stop();
  }

  /**
   * Waits on the main looper up to 1000, long enough for server round trips and the offline retry.
   */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    MainLooper.await(condition, 1000);
  }

  /**
   * Waits for the issue to be owned and for the download that owning it starts to end, so the
   * download's callbacks don't reach the next test.
   */
  private void awaitOwned(String comicId) throws InterruptedException {
    ImageCacheManager downloads = AppServices.getImageCacheManager(app);
    // Owning an issue starts its download, so a non-null download state shows that download has
    // started and the next wait has something to end.
    await(() -> purchases.hasPurchased(reader, comicId)
        && downloads.getDownloadState(comicId) != null);
    await(() -> downloads.getActiveDownloadCount() == 0);
  }

  /**
   * Scans the reader's transaction list from the server, so a purchase held only on the device
   * doesn't count.
   */
  private boolean onServer(String comicId) throws Exception {
    for (Purchase p : purchases.getStoreClient().getPurchaseTransactions(reader, 0, 0, null).items) {
      if (comicId.equals(p.getComicId())) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void aPaidPurchaseMakesThePricedIssueOwnedAndRecordedOnTheServer() throws Exception {
    // The server checks the purchase with the public key and the billing helper signs it with the
    // private one, so a fresh pair keeps both sides matched.
    KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    server.setBillingPublicKey(keys.getPublic());
    GoogleIabHelper.setTestPayment(keys.getPrivate());
    AppServices.getCredentialsManager(app).updateCredentials(reader);
    IssueSummary issue = new IssueSummary(new IssueSummaryProto.Builder().comic_id("102")
        .series_id("1").title("Skyward 2").sku("issue_102").usd_price_in_cents(199)
        .price_data(new PriceDataProto.Builder().sale_price_in_micros(1990000).display_price("$1.99")
            .currency_code("USD").build()).build());
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    purchases.startPurchaseFlow(activity, issue, "issue_102", "Skyward 2", null,
        purchases.getDeviceAccount(), reader, "test");
    // startPurchaseFlow launches the flow activity; running it with that intent makes the payment.
    Intent flow = shadowOf(activity).getNextStartedActivity();
    Robolectric.buildActivity(GooglePurchaseFlowActivity.class, flow).setup();
    awaitOwned("102");

    assertTrue(purchases.hasPurchased(reader, "102"));
    assertEquals(PurchaseState.AVAILABLE_FOR_DOWNLOAD,
        purchases.getPurchaseState("102", purchases.getDeviceAccount()));
    assertTrue(onServer("102"));
  }

  @Test
  public void aFreeIssueBecomesOwned() throws Exception {
    AppServices.getCredentialsManager(app).updateCredentials(reader);
    assertFalse(purchases.hasPurchased(reader, "201"));

    // As a cell's button takes it: the server's summary has no price to pay.
    IssueSummary free = app.getSessionManager().getStoreClient()
        .getIssueSummaries(Collections.singletonList("201"), 12000L).get(0);
    // The app context is passed as the host, since a free issue needs no payment screen.
    purchases.startPurchaseFlow(app, free, free.getSku(), null, null, purchases.getDeviceAccount(),
        reader, "test");
    awaitOwned("201");

    assertTrue(purchases.hasPurchased(reader, "201"));
    assertTrue(onServer("201"));
  }

  @Test
  public void aPurchaseRecordedOfflineStaysPendingAndIsRecordedOnTheRetryOnceOnline()
      throws Exception {
    AppServices.getCredentialsManager(app).updateCredentials(reader);
    // The current network is kept so it can be restored after the offline step.
    ConnectivityManager network = (ConnectivityManager) app.getSystemService(CONNECTIVITY_SERVICE);
    NetworkInfo online = network.getActiveNetworkInfo();
    // With no active network, the request is recorded on the device but cannot reach the server.
    shadowOf(network).setActiveNetworkInfo(null);

    purchases.requestIssue("101", null, purchases.getDeviceAccount(), reader, "test");
    // A real sleep gives the request's background work time to run and fail while offline.
    Thread.sleep(1000);
    assertTrue(purchases.hasPendingPurchase(reader, "101"));

    // The recording task tries again after its back-off (15 s), now online.
    shadowOf(network).setActiveNetworkInfo(online);
    // awaitOwned only ends once the retry has recorded the purchase and its download has ended.
    awaitOwned("101");
    assertTrue(purchases.hasPurchased(reader, "101"));
    assertTrue(onServer("101"));
  }

  @Test
  public void loadingPurchasesAfterSignInRestoresTheServersPurchases() throws Exception {
    // Bought elsewhere: the server knows the order, this device doesn't yet.
    AppServices.getCredentialsManager(app).updateCredentials(reader);
    // The order is placed straight through the store client, so the server records it while the
    // device's own purchase list stays unchanged.
    purchases.getStoreClient().processOrder(new ShoppingCart(new CartResponseProto.Builder()
        .item(Collections.singletonList(new ItemProto.Builder().item_id(302).build())).build(),
        Collections.emptySet()));
    assertFalse(purchases.hasPurchased(reader, "302"));

    // Loading purchases fetches the server's records and makes the issue count as purchased on
    // this device.
    purchases.loadPurchases();

    assertTrue(purchases.hasPurchased(reader, "302"));
  }
}
