/*
 * Follows one issue from the server's IssueSummaryProto, through the wire encoding and an Android
 * Parcel, into IssueSummary, and then into a validated ShoppingCart and a Purchase, checking the
 * fields each step keeps. The cart item is expected to send back exactly the ItemProto that was
 * built from the issue's id, price and seller. A second test checks the order Collections.sort
 * gives to LibraryIssueSummary and PurchasedSeriesSummary lists.
 */
package com.elnovel.client.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.elnovel.client.account.MerchantAccount;
import com.elnovel.client.catalog.IssueFormats;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.purchases.Purchase;
import com.elnovel.client.purchases.PurchasedSeriesSummary;
import com.elnovel.library.LibraryIssueSummary;
import com.elnovel.protobuf.common.PriceDataProto;
import com.elnovel.protobuf.common.TimestampProto;
import com.elnovel.protobuf.network.CartResponseProto;
import com.elnovel.protobuf.network.ComicFormatProto;
import com.elnovel.protobuf.network.ImageRepresentationProto;
import com.elnovel.protobuf.network.ImageSetProto;
import com.elnovel.protobuf.network.IssueSummaryProto;
import com.elnovel.protobuf.network.ItemProto;
import com.elnovel.protobuf.network.PurchaseTransactionProto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

    /**
     * List price $1.99 (1990000 micros) and sale price $0.99 (990000), with a member price of 0
     * shown as "Free" and 100 percent saved; the total saving without membership is 50 percent.
     */
    private static final PriceDataProto PRICE = new PriceDataProto.Builder()
            .list_price_in_micros(1990000).sale_price_in_micros(990000).display_price("$0.99")
            .currency_code("USD").list_price("$1.99").cu_member_price_in_micros(0)
            .cu_member_display_price("Free").cu_member_percent_saved(100).total_percent_saved(50)
            .cu_member_total_percent_saved(100).build();

    /**
     * Writes the issue to a parcel, rewinds it to zero and reads a copy back, as a screen
     * restoring the issue from an intent would.
     */
    private static IssueSummary parcelled(IssueSummary issue) {
        Parcel parcel = Parcel.obtain();
        issue.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        IssueSummary copy = IssueSummary.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void issueFromTheServerIsOrderedAtThePriceItWasListedAt() throws Exception {
        // Each field feeds an assert below: usd_price_in_cents 0 gives no price, manga_format 1
        // makes isMff true, force_guided makes isGvn true, is_borrowable makes the issue
        // Unlimited-eligible, and the range 1 to 6 sets the collected issues.
        IssueSummaryProto sent = new IssueSummaryProto.Builder().comic_id("42").series_id("7")
                .title("Night Watch").issue_num("3").volume_num("2").volume_title("Return")
                .sku("sku42").usd_price_in_cents(0).manga_format(1).force_guided(true)
                .available_format(Arrays.asList(ComicFormatProto.STANDARD,
                        ComicFormatProto.PROVISIONAL_IPAD_HD))
                .cover_image(new ImageSetProto.Builder().scalable_representation(
                        new ImageRepresentationProto.Builder().url("http://img/42").width(300)
                                .height(450).build()).build())
                .price_data(PRICE).seller_of_record("Seller Inc.")
                .collected_issues(new IssueSummaryProto.IntRange(1, 6)).is_borrowable(true).build();
        // What a login screen restores from its intent, as the cart asks for it.
        IssueSummary issue = parcelled(new IssueSummary(IssueSummaryProto.ADAPTER.decode(sent.encode())));
        // The proto is encoded and decoded before it is wrapped and parcelled, so the values come
        // from the wire form.
        assertEquals("42", issue.getId());
        assertNull("a price of 0 is no price", issue.getPriceInCents());
        assertTrue(issue.isMff());
        assertTrue(issue.isGvn());
        assertTrue(issue.isUnlimitedEligible());
        // Of the two available formats, only the provisional iPad HD one appears in the issue's
        // list.
        assertEquals(Collections.singletonList(IssueFormats.IPAD_PROVISIONAL_HD), issue.getFormats());
        assertEquals(6, issue.getCollectedIssues().getEnd());
        assertEquals("http://img/42", issue.getCover().getUri());
        // The displayed list price comes from PRICE's list_price.
        assertEquals("$1.99", issue.getPricing().getDisplayListPrice());

        // validateCart sends each issue as an item; the server answers with the cart.
        ItemProto asked = new ItemProto.Builder().item_id(Integer.parseInt(issue.getId()))
                .price_data(issue.getPrice().toProto()).seller_of_record(issue.getSellerOfRecord())
                .build();
        // The issue's price converts back to a proto equal to PRICE, so the item carries exactly
        // the price the issue was listed at.
        assertEquals(PRICE, asked.price_data);
        // The server echoes the item with an error message attached, and that message is what
        // makes hasError true below.
        CartResponseProto answer = new CartResponseProto.Builder().discount_code("SAVE")
                .item(Arrays.asList(asked.newBuilder().error_message("Price changed").build()))
                .build();
        // The cart matches the returned item to the issue passed in, which supplies the title, the
        // issue title and the cover.
        ShoppingCart cart = new ShoppingCart(CartResponseProto.ADAPTER.decode(answer.encode()),
                new HashSet<>(Arrays.asList(issue)));
        assertEquals("SAVE", cart.discountCode);
        ShoppingCart.Item item = cart.items.iterator().next();
        assertEquals("Night Watch", item.getTitle());
        assertEquals("Return", item.getIssueTitle());
        assertEquals("http://img/42", item.getCoverImageUrl(10, 10));
        assertTrue(item.hasError());
        // processOrder sends the item as the server priced it.
        assertEquals(asked, item.toProto());

        // A purchase made at 1000 ms after the epoch, with no archived flag set.
        PurchaseTransactionProto bought = new PurchaseTransactionProto.Builder().comic_id("42")
                .purchase_date(new TimestampProto.Builder().millis_since_epoch(1000L).build()).build();
        MerchantAccount account = new MerchantAccount(MerchantAccount.MerchantType.COMIXOLOGY, "u1");
        Purchase purchase = new Purchase(PurchaseTransactionProto.ADAPTER.decode(bought.encode()), account);
        assertEquals("42", purchase.getComicId());
        assertEquals(1000L, purchase.getPurchaseTime());
        // With no archived flag sent, the purchase is not archived.
        assertFalse(purchase.isArchived());
        assertEquals(account, purchase.getMerchantAccount());
    }

    @Test
    public void libraryListsMergedFromBatchesSortAsTheirQueries() {
        // Sort titles "zebra", "ant" and "Ant" at positions 1, 2 and 1 must come out in id order
        // 1, 2, 3.
        List<IssueSummary> issues = new ArrayList<>(Arrays.<IssueSummary>asList(
                library("3", "The Zebra", "zebra", 1),
                library("2", "An Ant", "ant", 2),
                library("1", "An Ant", "Ant", 1)));
        Collections.sort(issues);
        assertEquals(Arrays.asList("1", "2", "3"),
                Arrays.asList(issues.get(0).getId(), issues.get(1).getId(), issues.get(2).getId()));

        // Series: title without its article, ignoring case, then the volume number as a number.
        List<PurchasedSeriesSummary> series = new ArrayList<>(Arrays.asList(
                series("1", "The Zebra", "1"), series("2", "an ant", "10"),
                series("3", "Ant", "2"), series("4", "Bee", null)));
        Collections.sort(series);
        assertEquals(Arrays.asList("3", "2", "4", "1"), Arrays.asList(series.get(0).getId(),
                series.get(1).getId(), series.get(2).getId(), series.get(3).getId()));
    }

    private static PurchasedSeriesSummary series(String id, String title, String volume) {
        // Only the id, title and volume vary; the series gets a single item "c" plus its id.
        return new PurchasedSeriesSummary(id, title, volume, null, null, 1, null,
                Arrays.asList("c" + id), 0);
    }

    private static LibraryIssueSummary library(String id, String title, String sortTitle, int pos) {
        // Only the id, the title, the sort title and the position vary between the issues.
        return new LibraryIssueSummary(id, "s", title, sortTitle, "1", null, null, 0, 20, 0,
                false, false, false, pos, false, 0, false);
    }
}
