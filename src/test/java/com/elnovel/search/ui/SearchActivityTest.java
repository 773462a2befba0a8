package com.elnovel.search.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elnovel.search.SearchTest.await;


import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.Launcher;
import com.elnovel.catalog.ui.view.BookCatalogItemView;
import com.elnovel.ui.store.featured.FeaturedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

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
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Types the query into the screen's search field and sends it, as the keyboard's search key does. */
    private static void type(SearchActivity activity, String query) {
        Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        SearchView field = (SearchView) toolbar.getMenu().findItem(ViewIds.SearchMenu_search).getActionView();
        field.setQuery(query, true);
    }

    /** Waits until the screen shows the text, and says whether it does. */
    private static boolean shows(SearchActivity activity, String text) throws Exception {
        View screen = activity.getWindow().getDecorView();
        List<String> shown = new ArrayList<>();
        await(() -> {
            shown.clear();
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            shown.addAll(Launcher.texts(screen));
            return shown.contains(text);
        });
        return shown.contains(text);
    }

    @Test
    public void searchesTypedOneAfterAnotherEachShowTheirResults() throws Exception {
        // The launcher opens the home screen; its search item asks Android for the search dialog,
        // which sends the typed query to the app's searchable screen. Robolectric has no search
        // dialog, so the test sends that query as the dialog would.
        ActivityController<FeaturedActivity> home = Launcher.home();
        screens.add(home);
        Toolbar homeBar = home.get().findViewById(ViewIds.toolbar);
        assertTrue(homeBar.getMenu().performIdentifierAction(ViewIds.StoreMenu_search, 0));
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "harbor")).setup();
        screens.add(search);
        assertTrue(shows(search.get(), "Quiet Harbor"));

        type(search.get(), "skyward");
        assertTrue(shows(search.get(), "Skyward"));

        type(search.get(), "nothing like this");
        assertTrue(shows(search.get(), "No results for “nothing like this”."));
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

    /** From the launcher: the home toolbar's search for "harbor", and its All tab's book cells. */
    private List<BookCatalogItemView> harborCells() throws Exception {
        ActivityController<FeaturedActivity> home = Launcher.home();
        screens.add(home);
        ((Toolbar) home.get().findViewById(ViewIds.toolbar)).getMenu()
                .performIdentifierAction(ViewIds.StoreMenu_search, 0);
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "harbor")).setup();
        screens.add(search);
        View all = ((ViewPager) search.get().findViewById(ViewIds.searchViewPager)).getChildAt(0);
        String label = search.get().getString(StringResources2.free_with_unlimited_membership);
        List<BookCatalogItemView> cells = new ArrayList<>();
        // Until both issues' cells are there and the Unlimited issue's offer is in.
        await(() -> {
            cells.clear();
            cells(all, cells);
            return Launcher.texts(all).contains(label) && Launcher.texts(all).contains("$3.99")
                    && Launcher.texts(all).contains("Free");
        });
        return cells;
    }

    private static void cells(View view, List<BookCatalogItemView> out) {
        if (view instanceof BookCatalogItemView) {
            out.add((BookCatalogItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h2000dp")
    public void harborShowsTheUnlimitedLabelUnderTheUnlimitedIssueOnly() throws Exception {
        List<BookCatalogItemView> cells = harborCells();
        String label = cells.get(0).getContext()
                .getString(StringResources2.free_with_unlimited_membership);
        for (BookCatalogItemView cell : cells) {
            // Quiet Harbor #2 (202) is in Unlimited, #1 (201) is not.
            assertEquals(cell.getItem().toString(), "BOOK:202".equals(cell.getItem().toString()),
                    Launcher.texts(cell).contains(label));
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h2000dp")
    public void harborsCellsShowFiveStarsFilledAsTheIssueIsRated() throws Exception {
        int rated = 0;
        for (BookCatalogItemView cell : harborCells()) {
            RatingBar stars = cell.findViewById(ViewIds.ratings);
            if ("BOOK:201".equals(cell.getItem().toString())) {
                // Its readers rate Quiet Harbor #1 four of five: four of five stars filled.
                assertEquals(4f, stars.getRating(), 0f);
                assertEquals(5, stars.getNumStars());
                assertEquals(5 * stars.getProgressDrawable().getIntrinsicWidth(), stars.getWidth());
                rated++;
            }
        }
        assertTrue(rated > 0);
    }
}
