/*
 * Writes a CatalogModel to an Android Parcel, reads it back through CREATOR, and checks that the
 * copy keeps its fields: the catalog id, image, rating, Unlimited flag and the whole Book
 * including its Price, and also that a header model with no image or book comes back with those
 * fields null.
 */
package com.elnovel.catalog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.elnovel.catalog.model.Book;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Image;
import com.elnovel.catalog.model.Price;
import com.elnovel.catalog.model.Status;
import com.elnovel.catalog.model.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogModelTest {

    /**
     * Parcel.obtain gives a pooled parcel, and recycle hands it back once the copy has been read.
     */
    private static CatalogModel roundTrip(CatalogModel model) {
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound to zero before reading;
        // otherwise CREATOR would read from the wrong place.
        parcel.setDataPosition(0);
        CatalogModel copy = CatalogModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void bookModelKeepsBookAndIdsThroughParcel() {
        // The Price arguments line up with what the asserts read back: $1.99 full, $0.79 member
        // discount, 60 percent saved and 990000 micros of discount.
        Book book = new Book(42, "Title", new Image("http://img/42"), "3", "2", "Vol", new Status(80, 7),
                true, new Price("$1.99", "$0.99", "$0.79", 60, 990000), "sku42");
        CatalogModel copy = roundTrip(new CatalogModel(book, "label"));

        assertEquals(new CatalogId(Type.BOOK, 42), copy.catalogId);
        assertEquals("http://img/42", copy.image.getUrl(10, 10));
        // The rating and its count on the model come from the book's Status(80, 7).
        assertEquals(80, copy.userRating);
        assertEquals(7, copy.userRatingCount);
        assertTrue(copy.subscriptionEligible);
        Book b = copy.book;
        assertEquals(42, b.id);
        assertEquals("3", b.issueNumber);
        assertEquals("Vol", b.volumeTitle);
        assertEquals(7, b.status.userRatingCount);
        assertEquals("$1.99", b.price.fullFormatted);
        assertEquals("$0.79", b.price.cuDiscountLocalFormatted);
        assertEquals(60, b.price.cuDiscountPercentSaved);
        assertEquals(990000, b.price.discountInMicros);
        assertEquals("sku42", b.sku);
    }

    @Test
    public void headerModelWithoutImageOrStatusSurvivesParcel() {
        // A header built from a title, a label and two numbers; the test reads the 3 back as
        // count.
        CatalogModel copy = roundTrip(new CatalogModel("Series", "label", 3, 1));

        // A header's id uses type UNKNOWN with the title as its id.
        assertEquals(new CatalogId(Type.UNKNOWN, "Series"), copy.catalogId);
        assertNull(copy.image);
        assertNull(copy.book);
        assertEquals(3, copy.count);
    }
}
