/*
 * Runs the store search screen: it takes queries from the toolbar search field or a search intent,
 * passes them to a MainResultsPresenter, and shows whatever the presenter reports as one of four
 * panels (landing, progress, message or results). Results appear as tabs in a view pager backed by
 * ResultsPagerAdapter, with one page for all results and one per category. A local
 * "PAGE_CHANGE_EVENT" broadcast naming a category's display title can switch pages, and each page
 * selection is logged as an analytics event. The presenter is created and restored in onCreate,
 * and its state is saved with the activity.
 */
package com.elnovel.search.ui;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.resources.BoolRes;
import app.resources.IdResources;
import app.core.LayoutResources;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.core.analytics.Analytics;
import app.core.analytics.AnalyticsEvent;
import app.network2.AppServices;
import app.util.DeviceUtils;

import com.elnovel.search.SearchApi;
import com.elnovel.search.ResultsView;
import com.elnovel.search.model.ResultGroup;
import com.elnovel.search.model.Results;
import com.elnovel.search.model.SearchTitlesRepo;
import com.elnovel.search.presenters.MainResultsPresenter;
import com.elnovel.ui.store.StoreActivity;
import com.elnovel.ui.store.StoreSection;
import com.elnovel.ui.store.featured.FeaturedActivity;
import com.elnovel.ui.widget.MessageView;
import com.elnovel.ui.widget.NestableViewPager;

import java.util.List;
import java.util.Map;

public class SearchActivity extends StoreActivity
        implements MenuItemCompat.OnActionExpandListener, ResultsView, SearchView.OnQueryTextListener,
            ViewPager.OnPageChangeListener {

    private View resultsView;
    private MessageView messageView;
    private MessageView landingView;
    private NestableViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    private MainResultsPresenter presenter;
    private ResultsPagerAdapter pagerAdapter;
    private SearchView searchView;

    /**
     * Opens this activity.
     * @param context The Context from which to begin this activity.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutResources.activity_search;
    }

    @Override
    public String getScreenName() {
        return "Search";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SearchApi searchApi = AppServices.getSearchApi(this);
        SearchTitlesRepo titlesRepo = SearchTitlesRepo.getInstance(AppServices.getUserSettings(this));
        presenter = new MainResultsPresenter(this, searchApi, titlesRepo);
        // Restored before any query is submitted, so a recreated screen starts from the
        // presenter's saved state.
        presenter.restoreState(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        // A search intent starts a query on the first create; a recreated screen shows its
        // restored results. Any other action leaves the landing view that onContentViewCreated set
        // up.
        if (savedInstanceState == null && Intent.ACTION_SEARCH.equals(action)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            submitQuery(query);
        }
        setToolbarElevation(0.0f);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
    }

    @Override
    protected void onContentViewCreated(ViewGroup contentView) {
        progressBar = (ProgressBar) contentView.findViewById(ViewIds.progressBar);
        resultsView = contentView.findViewById(ViewIds.resultsView);
        landingView = (MessageView) contentView.findViewById(ViewIds.searchLandingView);
        messageView = (MessageView) contentView.findViewById(ViewIds.messageView);
        viewPager = (NestableViewPager) contentView.findViewById(ViewIds.searchViewPager);
        tabLayout = (TabLayout) contentView.findViewById(ViewIds.tabs);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The screen begins in the landing state; results show only once the presenter reports
        // them.
        clearResults();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(IdResources.search, menu);
        // The shopping cart item is removed when the purchasing config flag is off.
        if (!getResources().getBoolean(BoolRes.app_config_cmx_purchasing_enabled)) {
            menu.removeItem(ViewIds.SearchMenu_shoppingCart);
        }
        MenuItem searchMenuItem = menu.findItem(ViewIds.SearchMenu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, this);
        // The search field is expanded at once, so the screen opens with the query box already in
        // the toolbar.
        MenuItemCompat.expandActionView(searchMenuItem);

        String searchHint = getString(StringResources2.search_store_text_field_hint);
        searchView.setQueryHint(searchHint);

        // The search view is handed to the presenter only after its listener and hint are in
        // place.
        presenter.onQuerySubmitted(searchView);

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter pageChangeFilter = new IntentFilter("PAGE_CHANGE_EVENT");
        // Registered here and unregistered in onStop, so page-change broadcasts are handled only
        // while the activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(pageChangeReceiver, pageChangeFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added on resume and removed on pause, so the listener is never attached twice across
        // repeated resumes.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onPause() {
        viewPager.removeOnPageChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pageChangeReceiver);
        super.onStop();
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing the search field leaves the screen through back navigation, and returning
        // false stops the action view itself from collapsing.
        onBackPressed();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Caps the query at 200 characters: pasting 205 characters keeps the first 200. The
        // setQuery call runs this method again with 200 characters, which fails the check, so it
        // stops there. Returning false leaves the search view's default handling in place.
        if (newText.length() > 200) {
            searchView.setQuery(newText.substring(0, 200), false);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        submitQuery(query);
        // Returning true marks the submit as handled here.
        return true;
    }

    // View.OnClick handler for retry button when the results could not be loaded
    private void onRetryClick(View v) {
        presenter.searchCurrentQuery();
    }

    // View.OnClick handler for featured button when no results found
    private void onFeaturedClick(View v) {
        FeaturedActivity.launch(this, StoreSection.FEATURED);
    }

    @Override
    public void showResults(Results results, List<ResultGroup> groups, String query) {
        // The query is filled in only when the field is empty, so text the user has typed is not
        // overwritten.
        if (searchView != null && TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(query, false);
        }

        // The adapter is built on the first results and reused afterwards, with updateData
        // replacing its groups, results and query.
        if (pagerAdapter == null) {
            pagerAdapter = new ResultsPagerAdapter(
                    getSupportFragmentManager(),
                    groups,
                    results,
                    query,
                    AppServices.getUserSettings(this),
                    getString(StringResources2.search_all_results));
            viewPager.setAdapter(pagerAdapter);
        } else {
           pagerAdapter.updateData(groups, results, query);
        }

        // Set up the tabs once the ViewPager has handled the above changes.
        viewPager.post(() -> showResultsTabs(results));
    }

    private void showResultsTabs(Results results) {
        // Show the tab layout
        int pageLimit = results.getGroups().size() + 1;
        // A limit of the group count plus one keeps every page alive offscreen, the aggregate page
        // included; four groups give a limit of five.
        viewPager.setOffscreenPageLimit(pageLimit);
        // Builds the tabs from the adapter, whose page titles label each tab.
        tabLayout.setupWithViewPager(viewPager);

        showResultsView();
    }

    @Override
    public void showMessage(String message) {
        messageView.setTitle(StringResources2.search_no_results_header_message);
        // The presenter's message text is inserted into the formatted body string.
        String body = getString(StringResources2.search_no_results_message, message);
        String footer = getString(StringResources2.search_no_results_footer_message);
        messageView.setSubtitleAndFooter(body, footer);
        // With no results, the button opens the featured store section.
        messageView.setButton(StringResources2.search_no_results_button_text, v -> onFeaturedClick(v));
        messageView.setVisibility(View.VISIBLE);
        landingView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        resultsView.setVisibility(View.GONE);
    }

    @Override
    public void showSearching() {
        progressBar.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        landingView.setVisibility(View.GONE);
        resultsView.setVisibility(View.GONE);
    }

    @Override
    public void clearResults() {
        landingView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        resultsView.setVisibility(View.GONE);
    }

    @Override
    public void showTitle(String query) {
        searchView.clearFocus();
        if (TextUtils.isEmpty(searchView.getQuery()))
            searchView.setQuery(query, false);
    }

    @Override
    public void setResultsListener(AnalyticsEvent event) {
        AppServices.getAnalytics(this).trackEvent(event);
    }

    @Override
    public void showEmpty() {
        // Posted so the jump to the first page runs after the pager has processed its pending
        // changes.
        viewPager.post(() -> selectFirstPage());
    }

    @Override
    public void hideProgress() {
        // Shows the connection error panel, whose retry button asks the presenter to search the
        // current query again.
        messageView.setTitle(StringResources2.store_error_cannot_connect);
        messageView.setSubtitle(StringResources2.store_error_data_unavailable);
        messageView.setButton(StringResources2.retry, v -> onRetryClick(v));

        landingView.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        resultsView.setVisibility(View.GONE);
    }

    private void selectFirstPage() {
        viewPager.setCurrentItem(0);
    }

    private void showResultsView() {
        resultsView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        landingView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void submitQuery(String query) {
        // Null or empty queries are ignored, so nothing is searched and the keyboard stays as it
        // is.
        if (!TextUtils.isEmpty(query) && query.length() >= 1) {
            // Hide the keyboard
            DeviceUtils.hideSoftKeyboard(searchView);

            // Move the focus off of the search field.
            viewPager.requestFocus();

            // Do the search
            presenter.search(query);
        }
    }

    /**
     * Finds the page for a broadcast's "PAGE_CHANGE_EVENT_REFERENCE_TITLE" extra through the
     * adapter's display-title map. Titles of pages not yet instantiated are missing from that map,
     * and unknown titles leave the current page unchanged.
     */
    private final BroadcastReceiver pageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // The action is compared ignoring case.
            if (action.equalsIgnoreCase("PAGE_CHANGE_EVENT")) {
                String resultsCategory = intent.getStringExtra("PAGE_CHANGE_EVENT_REFERENCE_TITLE");
                if (pagerAdapter != null) {
                    Map<String, Integer> allTitles = pagerAdapter.getDisplayTitles();
                    if (allTitles.containsKey(resultsCategory)) {
                        Integer page = allTitles.get(resultsCategory);
                        viewPager.setCurrentItem(page);
                    }
                }
            }
        }
    };

    /**
     * Scroll progress between pages is not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The keyboard is hidden whenever a tab is selected.
        DeviceUtils.hideSoftKeyboard(searchView);

        // This is an analytics tracking point for when a result category tab is selected.
        Analytics analytics = AppServices.getAnalytics(this);
        AnalyticsEvent.AnalyticsEventBuilder tappedFacetEventBuilder =
                new AnalyticsEvent.AnalyticsEventBuilder("Search_tappedFacet");
        // The facet attribute is "all" for page 0 and the group's category for every other page.
        tappedFacetEventBuilder.addAttribute("facetName", pagerAdapter.getFacetName(position));
        analytics.trackEvent(tappedFacetEventBuilder.build());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
