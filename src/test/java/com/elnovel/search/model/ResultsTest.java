/*
 * Checks that Results survives Gson parsing followed by a Parcel round trip. The JSON has a books
 * group with a count, two ids and language and cu facets, followed by a series group with no ids.
 */
package com.elnovel.search.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Type;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    /**
     * count is 12 while only two ids are listed: getCount and size are asserted separately, as 12
     * and 2.
     */
    private static final String JSON = "{\"groups\":["
            + "{\"title\":\"searchcategory.books\",\"category\":\"books\",\"count\":12,"
            + "\"ids\":[{\"type\":\"BOOK\",\"id\":\"1\"},{\"type\":\"BOOK\",\"id\":\"2\"}],"
            + "\"facets\":{\"language\":[\"en\",\"fr\"],\"cu\":[true]}},"
            + "{\"title\":\"searchcategory.series\",\"category\":\"series\",\"count\":0,\"ids\":[]}]}";

    @Test
    public void parsedResultsKeepEveryFieldThroughParcel() {
        Results parsed = new Gson().fromJson(JSON, Results.class);
        Parcel parcel = Parcel.obtain();
        parsed.writeToParcel(parcel, 0);
        // Rewinding to 0 makes createFromParcel read from the start of what writeToParcel wrote,
        // not from its end.
        parcel.setDataPosition(0);
        Results results = Results.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertFalse(results.isEmpty());
        assertEquals(2, results.getGroups().size());
        ResultGroup books = results.getGroups().get(0);
        assertEquals("books", books.getCategory());
        assertEquals(12, books.getCount());
        assertEquals(2, books.size());
        // The ids "1" and "2", given as strings in the JSON, must equal CatalogIds built from
        // ints.
        assertEquals(Arrays.asList(new CatalogId(Type.BOOK, 1), new CatalogId(Type.BOOK, 2)),
                books.getCatalogIds());
        assertEquals(Arrays.asList("en", "fr"), books.getFacets().getLanguages());
        assertTrue(books.getFacets().getCU().get(0));
        assertTrue(results.getGroups().get(1).isEmpty());
    }

    @Test
    public void resultsWithOnlyEmptyGroupsAreEmpty() {
        // A group with a count of 0 and no ids key at all still makes the whole Results empty.
        Results results = new Gson().fromJson(
                "{\"groups\":[{\"title\":\"t\",\"category\":\"c\",\"count\":0}]}", Results.class);
        assertTrue(results.isEmpty());
    }
}
