/*
 * Hosts a presenter and draws its CatalogResults as a flat row list in a grid: each section is a
 * header row spanning all columns, followed by up to the header's count of item ids. The presenter
 * is created in onCreate, gets the context once the view exists, is asked to retry on every start,
 * and reports back through the CatalogListHost methods. A local notifySeeAll broadcast marks a
 * section expanded by title and redraws the kept results with that section at full length;
 * expansions last for the fragment's life.
 */
package com.elnovel.catalog.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.Layouts;
import app.resources.IntegerResources;
import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.catalog.CatalogResults;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Header;
import com.elnovel.catalog.ui.CatalogRecyclerView;
import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.ui.BaseFragment;
import com.elnovel.ui.Bindable;
import com.elnovel.ui.widget.MessageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A catalog list: the sections of its presenter's results as a grid, each under a header whose
 * "See all" shows the whole section, with a progress bar while loading and a message for an
 * empty list or a failed load.
 */
public abstract class CatalogListFragment extends BaseFragment implements CatalogListHost {
  /**
   * Kept apart from item rows, whose view type is their Type ordinal.
   */
  private static final int HEADER_TYPE = 1000;

  private CatalogListAdapter presenter;
  private RecyclerView recyclerView;
  private MessageView messageView;
  private View progressBar;
  private CatalogResults results;
  /**
   * Titles of sections the user expanded; titles are the keys, so two sections sharing a title
   * expand together.
   */
  private final Set<String> expandedSections = new HashSet<>();
  /**
   * Header and CatalogId objects in drawing order, rebuilt from the results on every showResults.
   */
  private final List<Object> rows = new ArrayList<>();
  private final RowsAdapter rowsAdapter = new RowsAdapter();

  private final BroadcastReceiver seeAllReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Header header = intent.getParcelableExtra("header");
      // Set.add returns false for an already expanded title, which skips a needless redraw; a
      // broadcast that arrives before any results is ignored.
      if (header != null && results != null && expandedSections.add(header.title)) {
        showResults(results);
      }
    }
  };

  protected abstract CatalogListAdapter createPresenter();

  /** Whether the list shows the Comics Unlimited filter. */
  protected boolean isCuVisible() {
    return false;
  }

  protected CatalogListAdapter getListPresenter() {
    return presenter;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The presenter gets the arguments and saved state before any view exists.
    presenter = createPresenter();
    presenter.onCreate(getArguments(), savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(Layouts.fragment_catalog_list, container, false);
    initViews(rootView);
    return rootView;
  }

  /** Finds the list, the message and the progress bar in the given layout. */
  protected void initViews(@NonNull View rootView) {
    recyclerView = (RecyclerView) rootView.findViewById(ViewIds.recyclerView);
    messageView = (MessageView) rootView.findViewById(ViewIds.messageView);
    progressBar = rootView.findViewById(ViewIds.progressBar);
    // Headers span the full column count so each section starts on a new row; items take one
    // column each.
    final int columns = getResources().getInteger(IntegerResources.list_widget_column_count);
    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        return rows.get(position) instanceof Header ? columns : 1;
      }
    });
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(rowsAdapter);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The context is handed over only after the views exist, so the presenter's host calls have
    // views to touch.
    presenter.onContextAvailable(getContext());
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registered only while started, so See all broadcasts reach a visible list.
    LocalBroadcastManager.getInstance(getContext())
        .registerReceiver(seeAllReceiver, new IntentFilter("notifySeeAll"));
    presenter.onStart(getContext());
    // Every start asks the presenter to replay or reload; the returned flag is not needed here.
    presenter.onRetry();
  }

  @Override
  public void onStop() {
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(seeAllReceiver);
    presenter.onStop(getContext());
    super.onStop();
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    presenter.onSaveState(outState);
  }

  @Override
  public void onDestroyView() {
    // Detaching the presenter before the view goes away stops it from calling into released views.
    presenter.onContextUnavailable(getContext());
    super.onDestroyView();
  }

  /* CatalogListHost */

  @Override
  public void showLoading() {
    // The old rows stay until results or an error replace them.
    progressBar.setVisibility(View.VISIBLE);
    messageView.setVisibility(View.GONE);
  }

  @Override
  public void showResults(@NonNull CatalogResults results) {
    // Results with an error code are drawn as the error state instead.
    if (results.errorCode != null) {
      showError();
      return;
    }
    this.results = results;
    rows.clear();
    for (CatalogResults.Section section : results.sections) {
      Header header = section.header;
      if (expandedSections.contains(header.title)) {
        // An expanded section gets a header whose count equals its total, so 30 ids with count 12
        // show all 30.
        header = new Header(header.itemType, header.total, header.total, header.title,
            header.showCompactTitle);
      }
      rows.add(header);
      // Clamping to the list size keeps subList in range if count exceeds the ids.
      rows.addAll(section.ids.subList(0, Math.min(header.count, section.ids.size())));
    }
    rowsAdapter.notifyDataSetChanged();
    progressBar.setVisibility(View.GONE);
    // No rows means there were no sections; the message has a title and no subtitle.
    if (rows.isEmpty()) {
      showMessage(StringResources2.search_no_results_header_message, 0);
    } else {
      messageView.setVisibility(View.GONE);
    }
  }

  @Override
  public void showError() {
    // Forgetting the results means later See all broadcasts do nothing until new results arrive.
    results = null;
    rows.clear();
    rowsAdapter.notifyDataSetChanged();
    progressBar.setVisibility(View.GONE);
    showMessage(StringResources2.store_error_cannot_connect,
        StringResources2.store_error_data_unavailable);
    // Retry asks the presenter again; a presenter holding only failed results returns false and
    // loads on its own.
    messageView.setButton(StringResources2.retry, v -> presenter.onRetry());
  }

  private void showMessage(int title, int subtitle) {
    messageView.setTitle(title);
    // A subtitle of zero means no subtitle.
    messageView.setSubtitle(subtitle == 0 ? null : getText(subtitle));
    messageView.setShowButton(false);
    messageView.setVisibility(View.VISIBLE);
  }

  /** Header rows and item rows, each drawn by the catalog cell of its kind. */
  private class RowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This catalog adapter only creates cells: its own list is empty, and the rows come from this
     * class.
     */
    private final CatalogRecyclerView.CatalogAdapter cells =
        new CatalogRecyclerView.CatalogAdapter(Collections.<CatalogModel>emptyList());

    @Override
    public int getItemViewType(int position) {
      Object row = rows.get(position);
      // Item rows use their Type ordinal as the view type, so the catalog adapter builds the cell
      // matching each kind.
      return row instanceof Header
          ? HEADER_TYPE : ((CatalogId) row).type.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return cells.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ((Bindable<Object>) holder.itemView).bind(rows.get(position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
      ((Bindable<?>) holder.itemView).reset();
    }

    @Override
    public int getItemCount() {
      return rows.size();
    }
  }
}
