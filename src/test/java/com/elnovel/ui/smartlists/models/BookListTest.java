/*
 * Checks that a BookList keeps its ids apart from the list it was built from, and that a list sent
 * through a Parcel comes back with its items, type, title, count and limit.
 */
package com.elnovel.ui.smartlists.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.elnovel.protobuf.network.UserListProto;
import com.elnovel.ui.smartlists.models.BookList.BookListType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookListTest {

    @Test
    public void servedListsKeepTheirItemsWhenTheLoaderReusesItsList() {
        // LoadSmartListsTask clears and refills one item list for every served list.
        List<String> items = new ArrayList<>(Arrays.asList("11", "12"));
        // Clearing the caller's list right after building the BookList, and then still finding
        // both ids, shows that fromUserList kept its own copy of the ids.
        BookList wishlist = BookList.fromUserList(new UserListProto("w", 1, null), items);
        items.clear();

        // A BookList is compared with a plain List, since it is itself the list of ids.
        assertEquals(Arrays.asList("11", "12"), wishlist);
        assertEquals(BookListType.WISHLIST, wishlist.type);
        assertEquals(BookList.BookListSource.SERVER, wishlist.type.source);
        assertEquals(2, wishlist.itemCount);
    }

    @Test
    public void aListSentToSeeAllArrivesWhole() {
        BookList list = new BookList(Arrays.asList("3", "1"), BookListType.IN_PROGRESS,
                "In progress", 2, 150, 0);
        Parcel parcel = Parcel.obtain();
        list.writeToParcel(parcel, 0);
        // Rewinding to 0 makes createFromParcel read from the start of what was written, not from
        // the end.
        parcel.setDataPosition(0);
        BookList copy = BookList.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(Arrays.asList("3", "1"), copy);
        assertEquals(BookListType.IN_PROGRESS, copy.type);
        assertEquals("In progress", copy.title);
        assertEquals(2, copy.itemCount);
        assertEquals(150, copy.maxItems);
    }
}
