package com.elnovel.search.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.core.LayoutResources;
import app.resources.ViewIds;
import app.network2.AppServices;

import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.catalog.ui.CatalogRecyclerView;
import com.elnovel.search.SearchCatalogListener;
import com.elnovel.search.model.Results;
import com.elnovel.search.presenters.AllResultsPresenter;
import com.elnovel.ui.BaseFragment;

import java.util.List;

/**
 * A {@link BaseFragment} that presents the results of each category returned from a search
 * together. It is displayed as the first tab of the search results.
 */
public class AggregateResultsFragment extends BaseFragment implements SearchCatalogListener {

    /**
     * The presenter is built in onCreate, before any view exists, and is the only holder of result
     * state across recreation.
     */
    private AllResultsPresenter presenter;
    private CatalogRecyclerView recyclerView;
    private ProgressBar progressBar;

    /**
     * Helper method for creating a new instance of this class that is already configured with the
     * arguments needed for it to function.
     * @param query         The string query that gave these results.
     * @param searchResults The {@link Results} to present.
     * @return An instance of this fragment that's ready for adding to your
     * Activity.
     */
    public static AggregateResultsFragment newInstance(String query, Results searchResults) {
        // The presenter receives this bundle in onCreate, so the keys "searchResults" and "query"
        // must match what it reads.
        AggregateResultsFragment fragment = new AggregateResultsFragment();

        Bundle args = new Bundle();
        args.putParcelable("searchResults", searchResults);
        args.putString("query", query);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        presenter = new AllResultsPresenter(this,
                getArguments(),
                AppServices.getCatalogApi(activity),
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
        // The presenter writes its state before super, so it goes into the same bundle that is
        // handed back to onViewCreated.
        presenter.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading starts on every onStart, so it can run again after the fragment returns from the
        // background.
        presenter.loadResults();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (CatalogRecyclerView) view.findViewById(ViewIds.catalogView);
        progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);

        // This runs after both views are bound, because restoring state may deliver results that
        // need them.
        presenter.restoreState(savedInstanceState);
    }

    @Override
    public void onResultsLoaded(@NonNull List<CatalogModel> models) {
        // The adapter and divider decoration are created only on the first load. Later loads
        // (each onStart) replace the same adapter's models, so the decoration is never added twice.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            CatalogRecyclerView.CatalogAdapter catalogAdapter =
                    new CatalogRecyclerView.CatalogAdapter(models);
            recyclerView.setAdapter(catalogAdapter);
            recyclerView.addItemDecoration(new ItemDividerDecoration(catalogAdapter));
        } else {
            ((CatalogRecyclerView.CatalogAdapter) adapter).setModels(models, -1);
        }

        // The list jumps back to the top after every load.
        recyclerView.scrollToPosition(0);

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFailed() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private static class ItemDividerDecoration extends RecyclerView.ItemDecoration {
        private final CatalogRecyclerView.CatalogAdapter adapter;

        ItemDividerDecoration(CatalogRecyclerView.CatalogAdapter theAdapter) {
            this.adapter = theAdapter;
        }

        /**
         * Shows or hides the item divider view of a row. The divider is made invisible when the
         * next item has view type 1000, and left as it is when the next item is one of the last
         * two items.
         *
         * If the item divider view is not part of this row, then it's ignored.
         * @param outRect The rect to populate if there are design adjustments per-item.
         * @param view The current view being laid out.
         * @param parent The RecyclerView containing the view.
         * @param state The state of RecyclerView during the layout.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            View divider = view.findViewById(ViewIds.itemDivider);
            // If the view has no adapter position (-1), the check below looks at item 0.
            int adapterPosition = parent.getChildAdapterPosition(view);
            int nextAdapterPosition = adapterPosition + 1;
            if (divider != null) {
                // Only rows at least two places from the end are updated. With 10 items, rows 0 to
                // 7 are set and rows 8 and 9 keep whatever visibility their view already had.
                if (nextAdapterPosition + 1 < adapter.getItemCount()) {
                    boolean isNextItemHeader = adapter.getItemViewType(nextAdapterPosition) == 1000;
                    divider.setVisibility(isNextItemHeader ? View.INVISIBLE : View.VISIBLE);
                }
            }

            // No offsets are added. This decoration only toggles the divider's visibility.
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
