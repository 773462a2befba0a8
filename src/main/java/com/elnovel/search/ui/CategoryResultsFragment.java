package com.elnovel.search.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.core.DimenResources;
import app.core.LayoutResources;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.core.analytics.AnalyticsEvent;
import app.network2.AppServices;
import app.util.DeviceUtils;

import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.catalog.ui.CatalogRecyclerView;
import com.elnovel.search.SearchParameters;
import com.elnovel.search.SearchPresenter;
import com.elnovel.search.SearchView;
import com.elnovel.search.model.ResultGroup;
import com.elnovel.search.presenters.CategoryResultsPresenter;
import com.elnovel.search.refine.RefineCategoryView;
import com.elnovel.search.refine.RefineDialogFragment;
import com.elnovel.search.refine.RefineView;
import com.elnovel.ui.BaseFragment;
import com.elnovel.ui.widget.MessageView;

import java.util.List;

/**
 * A {@link BaseFragment} that Displays all results within a single category. It is backed by a
 * {@link SearchPresenter}.
 */
public class CategoryResultsFragment extends BaseFragment implements SearchView,
        CatalogRecyclerView.CatalogListener, RefineView.RefineCallback {
    /**
     * This is assigned in onCreate and used by every lifecycle callback after it, so none of them
     * may run before onCreate.
     */
    private SearchPresenter presenter;

    private CatalogRecyclerView catalogRecyclerView;
    private RefineCategoryView refineCategoryView;
    private MessageView messageView;
    private ProgressBar progressBar;

    /**
     * Helper method for creating a new instance of this class that is already configured with the
     * arguments needed for it to function.
     * @param query The string query that gave these results.
     * @param resultGroup  The {@link ResultGroup} for which this will display results.
     * @param categoryDisplayTitle The title of the category.
     * @return An instance of this fragment that's ready for adding to your
     * Activity.
     */
    public static CategoryResultsFragment newInstance(String query, ResultGroup resultGroup, String categoryDisplayTitle) {
        CategoryResultsFragment fragment = new CategoryResultsFragment();

        Bundle args = new Bundle();
        args.putParcelable("resultGroup", resultGroup);
        args.putString("query", query);
        args.putString("categoryDisplayTitle", categoryDisplayTitle);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getEndThreshold() {
        return 10;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        // The arguments bundle from newInstance is passed through whole, so its keys
        // "resultGroup", "query" and "categoryDisplayTitle" are the presenter's inputs.
        presenter = new CategoryResultsPresenter(
                this,
                getArguments(),
                AppServices.getCatalogApi(activity),
                AppServices.getSearchApi(activity),
                AppServices.getUserSettings(activity),
                CatalogRepository.getInstance(activity));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.fragment_search, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The presenter saves into outState before super, and the same bundle comes back to
        // restoreState in onViewCreated.
        presenter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.start();
        // catalogRecyclerView is bound in onViewCreated, which runs before onStart. The listener
        // is attached only while started and is cleared in onStop, so scroll and near-end
        // callbacks never reach a stopped presenter.
        catalogRecyclerView.setListener(this);
    }

    @Override
    public void onStop() {
        presenter.stop();
        catalogRecyclerView.setListener(null);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (MessageView) view.findViewById(ViewIds.messageView);
        progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
        catalogRecyclerView = (CatalogRecyclerView) view.findViewById(ViewIds.catalogView);
        // First-item spacing is added once per view creation. The divider decoration is added
        // later, when the first adapter is created.
        catalogRecyclerView.addItemDecoration(new FirstItemSpacingDecoration(getActivity()));
        refineCategoryView = (RefineCategoryView) view.findViewById(ViewIds.refineCategory);
        refineCategoryView.setVisibility(View.VISIBLE);
        // Any change made in the refine bar triggers a full refresh of the results.
        refineCategoryView.setListener(this::reloadResults);

        // State is restored only after every view field is assigned, because the presenter may
        // call back into showCatalogs or showEmptyState right away.
        presenter.restoreState(savedInstanceState);
    }

    @Override
    public void showLoading() {
        messageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // This is the connection-error state. The list and refine bar are hidden, and retry
        // restarts the presenter.
        messageView.setTitle(StringResources2.store_error_cannot_connect);
        messageView.setSubtitle(StringResources2.store_error_data_unavailable);
        messageView.setButton(StringResources2.retry, v -> startPresenter(v));

        progressBar.setVisibility(View.GONE);
        catalogRecyclerView.setVisibility(View.GONE);
        refineCategoryView.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyState() {
        messageView.setTitle(StringResources2.search_no_results_header_message);
        messageView.setSubtitle(StringResources2.search_no_filter_results_message);
        // The refine bar stays visible in the empty state so the filters can still be changed. The
        // button asks the presenter to clear the filters.
        messageView.setButton(StringResources2.search_no_filter_results_button_text, v -> onRetryClick(v));

        progressBar.setVisibility(View.GONE);
        catalogRecyclerView.setVisibility(View.GONE);
        refineCategoryView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void appendCatalogs(List<CatalogModel> catalogs, int totalCount) {
        // This adds the given models to any already shown. The divider decoration is attached only
        // when the adapter is first created.
        RecyclerView.Adapter adapter = catalogRecyclerView.getAdapter();
        if (adapter == null) {
            CatalogRecyclerView.CatalogAdapter catalogAdapter =
                    new CatalogRecyclerView.CatalogAdapter(catalogs, totalCount);
            catalogRecyclerView.setAdapter(catalogAdapter);
            catalogRecyclerView.addItemDecoration(new ItemDividerDecoration(catalogAdapter));
        } else {
            ((CatalogRecyclerView.CatalogAdapter) adapter).appendModelsWithTotal(catalogs, totalCount);
        }

        messageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        catalogRecyclerView.setVisibility(View.VISIBLE);
        refineCategoryView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCatalogs(List<CatalogModel> catalogs, int totalCount) {
        // This replaces the adapter's models and total with the given ones and scrolls back to the
        // top. A new adapter made here gets no divider decoration.
        RecyclerView.Adapter adapter = catalogRecyclerView.getAdapter();
        if (adapter == null) {
            CatalogRecyclerView.CatalogAdapter catalogAdapter =
                    new CatalogRecyclerView.CatalogAdapter(catalogs, totalCount);
            catalogRecyclerView.setAdapter(catalogAdapter);
        } else {
            ((CatalogRecyclerView.CatalogAdapter) adapter).setModels(catalogs, totalCount);
        }

        catalogRecyclerView.scrollToPosition(0);

        messageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        catalogRecyclerView.setVisibility(View.VISIBLE);
        refineCategoryView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPage(SearchParameters currentParameters, int currentPage) {
        refineCategoryView.bindResults(currentParameters, currentPage);
    }

    @Override
    public void showResultGroup(ResultGroup resultGroup, SearchParameters currentParameters) {
        FragmentManager fragmentManager = getFragmentManager();
        DialogFragment dialogFragment = RefineDialogFragment.newInstance(
                resultGroup,
                currentParameters,
                this);

        // On phones the refine screen replaces the top-level container and is pushed on the back
        // stack. On tablets it is shown as a dialog.
        if (isPhoneLayout()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(ViewIds.topLevelContainer, dialogFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            dialogFragment.show(fragmentManager, null);
        }
    }

    @Override
    public void applyParameters(SearchParameters newParameters) {
        // Only the phone form was pushed on the back stack, so only it is popped after the
        // parameters are set.
        presenter.setParameters(newParameters);
        if (isPhoneLayout()) {
            // Go back from the refine screen.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onRefineConfirmed() {
        if (isPhoneLayout()) {
            // Close the refine screen.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onNearEnd(int visibleCount) {
        // visibleCount is not used. Nearing the end of the list asks the presenter for the next
        // page.
        presenter.loadMore();
    }

    @Override
    public void onScrollUp() {
        // Clickability follows the show and hide animations, so the refine bar is clickable only
        // while shown.
        refineCategoryView.animateShow();
        refineCategoryView.setClickable(true);
    }

    @Override
    public void onScrollDown() {
        refineCategoryView.animateHide();
        refineCategoryView.setClickable(false);
    }

    @Override
    public void setResultsListener(AnalyticsEvent analyticsEvent) {
        FragmentActivity activity = getActivity();
        // Nothing is tracked when there is no event or when the fragment is not attached to an
        // activity.
        if (analyticsEvent != null && activity != null) {
            AppServices.getAnalytics(activity).trackEvent(analyticsEvent);
        }
    }

    /**
     * Asks the {@link SearchPresenter} to refresh the results.
     */
    private void reloadResults() {
        presenter.refresh();
    }

    /**
     * Attempts to load the Category results again, called by the retry button of the Message View
     */
    private void startPresenter(View view) {
        presenter.start();
    }

    /**
     * Called by the button of the Message View when no results match the filters.
     * @param view The View clicked on that caused this. Unused.
     */
    private void onRetryClick(View view) {
        presenter.clearFilters();
    }

    /**
     * Determines if this Fragment should show the RefineView in its own container or as a dialog.
     * @return {@code true} if the device is not a tablet.
     */
    private boolean isPhoneLayout() {
        return !DeviceUtils.isTablet(getActivity());
    }

    private static class FirstItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        FirstItemSpacingDecoration(Context context) {
            // getDimension returns pixels as a float, and the cast truncates it. For example, 24.6
            // becomes 24.
            spacing = (int) context.getResources().getDimension(
                    DimenResources.refine_first_item_scroll_spacing);
        }

        @Override
        public void getItemOffsets(Rect outRect,
                                   View view,
                                   RecyclerView parent,
                                   RecyclerView.State state) {
            int adapterPosition = parent.getChildAdapterPosition(view);
            // Only the first adapter position gets a top offset. Every other row gets the default
            // offsets.
            if (adapterPosition == 0) {
                outRect.top = spacing;
            } else {
                super.getItemOffsets(outRect, view, parent, state);
            }
        }
    }

    private static class ItemDividerDecoration extends RecyclerView.ItemDecoration {
        private final CatalogRecyclerView.CatalogAdapter adapter;

        ItemDividerDecoration(CatalogRecyclerView.CatalogAdapter theAdapter) {
            this.adapter = theAdapter;
        }

        /**
         * This decoration hides the item divider view of the last item and shows it for all
         * other items.
         *
         * If the item divider view is not part of this row, then it's ignored.
         * @param outRect The rect to populate if there are design adjustments per-item.
         * @param view The current view being laid out.
         * @param parent The RecyclerView containing the view.
         * @param state The state of RecyclerView during the layout.
         */
        @Override
        public void getItemOffsets(Rect outRect,
                                   View view,
                                   RecyclerView parent,
                                   RecyclerView.State state) {
            int adapterPosition = parent.getChildAdapterPosition(view);
            View divider = view.findViewById(ViewIds.itemDivider);
            if (divider != null) {
                // Only the last row hides its divider. With 5 items, position 4 gets GONE and
                // positions 0 to 3 get VISIBLE.
                boolean isLastItem = adapterPosition + 1 == adapter.getItemCount();
                divider.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
            }

            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
