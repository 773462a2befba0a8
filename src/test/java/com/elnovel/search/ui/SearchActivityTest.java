package com.elnovel.search.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elnovel.search.SearchTest.await;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import app.resources.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The search screen as the store's search opens it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void searchIntentShowsAnAllTabAndOneTabPerCategory() throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "harbor");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        View results = activity.findViewById(ViewIds.resultsView);
        await(() -> results.getVisibility() == View.VISIBLE);

        ViewPager pager = activity.findViewById(ViewIds.searchViewPager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals("books", ((ResultsPagerAdapter) pager.getAdapter()).getFacetName(2));
        RecyclerView all = pager.getChildAt(0).findViewById(ViewIds.catalogView);
        await(() -> all.getAdapter() != null);
        // The top results header and one model per category with matches, then each section.
        assertTrue(all.getAdapter().getItemCount() > 5);

        // Typed or pasted input is cut to 200 characters.
        Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        SearchView field = (SearchView) toolbar.getMenu().findItem(ViewIds.SearchMenu_search).getActionView();
        field.setQuery(new String(new char[250]).replace('\0', 'x'), false);
        assertEquals(200, field.getQuery().length());
    }
}
