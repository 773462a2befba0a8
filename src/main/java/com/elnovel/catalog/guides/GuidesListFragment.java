/*
 * Shows a grid of featured guides for the guide type passed in its arguments and acts as the view
 * half of DefaultGuidesPresenter. onCreate builds the presenter, which binds itself back to this
 * fragment and restores its type and cached guides. onCreateView wires the grid and adapter,
 * onStart asks the presenter to load, and onStop cancels any fetch. Each of the three show methods
 * leaves exactly one of the list, progress bar and message view visible.
 */
package com.elnovel.catalog.guides;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.resources.IntegerResources;
import app.Layouts;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.account.ApiClient;
import app.network2.AppServices;

import com.elnovel.client.guides.GuideSummary;
import com.elnovel.client.guides.GuideType;
import com.elnovel.ui.BaseFragment;
import com.elnovel.ui.widget.MessageView;

import java.util.List;

public class GuidesListFragment extends BaseFragment implements GuidesView {
    private GuidesPresenter presenter;
    private GuidesAdapter adapter;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private MessageView messageView;

    /**
     * The type is stored under the same key that DefaultGuidesPresenter.restoreState reads from
     * the arguments bundle.
     */
    public static GuidesListFragment newInstance(GuideType guideType) {
        GuidesListFragment fragment = new GuidesListFragment();
        Bundle args = new Bundle();
        args.putSerializable("guideType", guideType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showGuides(@NonNull List<GuideSummary> guides) {
        // Requires onCreateView to have run, since the adapter and the three views are assigned
        // there.
        adapter.setGuides(guides);

        recyclerView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void bind(GuidesPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);

        recyclerView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        messageView.setTitle(StringResources2.store_error_cannot_connect);
        messageView.setSubtitle(StringResources2.store_error_data_unavailable);
        // Retry reuses loadGuides. An error is only shown when the cache was null or empty, so
        // this fetches again.
        messageView.setButton(StringResources2.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked(v);
            }
        });
        messageView.setVisibility(View.VISIBLE);

        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void onRetryClicked(View view) {
        presenter.loadGuides();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiClient apiClient = AppServices.getClientProvider(getContext()).getApiClient();
        // The presenter's constructor calls bind, which is how the presenter field gets
        // set; the object is not kept here otherwise.
        new DefaultGuidesPresenter(this, apiClient).restoreState(getArguments(), savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the catalog list layout, which supplies the message view, progress bar and
        // recycler view looked up below.
        View view = inflater.inflate(Layouts.fragment_catalog_list, container, false);

        messageView = (MessageView) view.findViewById(ViewIds.messageView);
        progressBar = (ProgressBar)view.findViewById(ViewIds.progressBar);
        recyclerView = (RecyclerView)view.findViewById(ViewIds.recyclerView);

        Context context = getContext();
        // The column count comes from an integer resource, so different configurations can show
        // different grid widths.
        int columns = context.getResources().getInteger(IntegerResources.catalogColumnCount);
        GridLayoutManager layoutManager = new GridLayoutManager(context, columns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LastItemDividerDecoration());

        adapter = new GuidesAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading is triggered on every start. When guides are already cached, the presenter just
        // redisplays them.
        presenter.onContextAvailable(getContext());
    }

    @Override
    public void onStop() {
        // Cancels any in-flight fetch, so its result is discarded instead of reaching the views
        // while stopped.
        presenter.onContextUnavailable(getContext());
        super.onStop();
    }

    @Override
    public String getScreenName() {
        return null;
    }

    /**
     * Hides the divider of the last item in the list.
     */
    private static class LastItemDividerDecoration extends RecyclerView.ItemDecoration {

        /**
         * Offsets stay zero; the method is used only to hide the last item's divider view. With
         * five items, lastChild is 4, and only the view at adapter position 4 has its divider made
         * invisible.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            final int lastChild = adapter.getItemCount() - 1;
            final int childPosition = parent.getChildAdapterPosition(view);

            final View dividerView = view.findViewById(ViewIds.itemDivider);
            if (dividerView != null && childPosition == lastChild) {
                dividerView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
