/*
 * Runs the main and category search presenters against the stub server, using plain recording
 * views in place of screens. Each fake view only stores what the presenter hands it, and await
 * runs the main looper until one of those fields changes. The category test first runs a main
 * search to get a real ResultGroup, passes it in a Bundle as the tab would, and then narrows the
 * tab's results with new SearchParameters.
 */
package com.elnovel.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;

import app.core.analytics.AnalyticsEvent;
import app.network2.AppServices;

import com.elnovel.MainLooper;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.search.model.ResultGroup;
import com.elnovel.search.model.Results;
import com.elnovel.search.model.SearchTitlesRepo;
import com.elnovel.search.presenters.CategoryResultsPresenter;
import com.elnovel.search.presenters.MainResultsPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Search against the stub server: the query's groups, a category tab and its refinement. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private StubServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        // A new server for each test on port 8089, stopped in stopServer so the next test can bind
        // it.
        server = StubServer.start(8089);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds, for at most 5 seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Also imported by SearchActivityTest; the limit 200 is passed through as it stands.
        MainLooper.await(done, 200);
    }

    @Test
    public void queryShowsTheMatchingGroupsInTitleOrderOrTheNoMatchMessage() throws Exception {
        Main view = new Main();
        MainResultsPresenter presenter = new MainResultsPresenter(view, AppServices.getSearchApi(context),
                SearchTitlesRepo.getInstance(AppServices.getUserSettings(context)));

        presenter.search("harbor");
        // groups stays null until showResults, so the wait ends on the first result delivery.
        await(() -> view.groups != null);

        // Builds "category=count" in the order the presenter delivered, so the expected string
        // pins both the order and the counts, zero-count groups included.
        List<String> categories = new ArrayList<>();
        for (ResultGroup group : view.groups) {
            categories.add(group.getCategory() + "=" + group.getCount());
        }
        assertEquals("[series=1, books=2, creators=0, storyarcs=1, publishers=1, genres=0]",
                categories.toString());
        // Group 1 is books in that order, and its second id is 202.
        assertEquals("202", view.groups.get(1).getCatalogIds().get(1).id);
        assertNull(view.message);

        // The groups from the first search stay set, so this wait is on message; a query with no
        // matches hands its own text to showMessage.
        presenter.search("nothing like this");
        await(() -> view.message != null);
        assertEquals("nothing like this", view.message);
    }

    @Test
    public void categoryTabLoadsItsModelsAndARefinementNarrowsThem() throws Exception {
        Main main = new Main();
        new MainResultsPresenter(main, AppServices.getSearchApi(context),
                SearchTitlesRepo.getInstance(AppServices.getUserSettings(context))).search("harbor");
        await(() -> main.groups != null);

        Bundle args = new Bundle();
        // The keys "resultGroup" and "query" are what CategoryResultsPresenter reads from its
        // arguments.
        args.putParcelable("resultGroup", main.groups.get(1));
        args.putString("query", "harbor");
        Category view = new Category();
        CategoryResultsPresenter presenter = new CategoryResultsPresenter(view, args,
                AppServices.getCatalogApi(context), AppServices.getSearchApi(context),
                AppServices.getUserSettings(context), CatalogRepository.getInstance(context));

        presenter.start();
        await(() -> view.models != null);
        // Both books of the harbor search load, and the page count matches.
        assertEquals(2, view.models.size());
        assertEquals(2, view.count);

        // Books only, cu only, newest release first, from offset 0 with 50 per page.
        SearchParameters refined = new SearchParameters().addCategory("books").setCuOnly(true)
                .setSort("release_date,desc").setOffset(0).setLimit(50);
        // Cleared first so that the wait below ends on the refined load rather than on the list
        // already there.
        view.models = null;
        presenter.setParameters(refined);
        await(() -> view.models != null);
        // Only book 202 passes the cu-only filter, so one model is left and the count drops to 1.
        assertEquals(1, view.models.size());
        assertEquals("202", view.models.get(0).catalogId.id);
        assertEquals(1, view.count);
    }

    /**
     * Only showMessage and showResults record anything; the other callbacks are ignored.
     */
    private static class Main implements ResultsView {
        List<ResultGroup> groups;
        String message;

        @Override public void showMessage(String message) { this.message = message; }
        @Override public void showSearching() { }
        @Override public void showResults(Results results, List<ResultGroup> groups, String query) {
            this.groups = groups;
        }
        @Override public void showEmpty() { }
        @Override public void showTitle(String title) { }
        @Override public void clearResults() { }
        @Override public void hideProgress() { }
        @Override public void setResultsListener(AnalyticsEvent event) { }
    }

    private static class Category implements SearchView {
        List<CatalogModel> models;
        /**
         * Starts at -1 so that a showPage with a count of 0 still counts as a call.
         */
        int count = -1;

        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void showResultGroup(ResultGroup group, SearchParameters parameters) { }
        @Override public void showPage(SearchParameters parameters, int count) { this.count = count; }
        /**
         * showCatalogs and appendCatalogs both replace models, so either way of delivery ends the
         * wait.
         */
        @Override public void showCatalogs(List<CatalogModel> catalogs, int total) { models = catalogs; }
        @Override public void showEmptyState() { }
        @Override public void appendCatalogs(List<CatalogModel> catalogs, int offset) { models = catalogs; }
        @Override public void setResultsListener(AnalyticsEvent event) { }
    }
}
