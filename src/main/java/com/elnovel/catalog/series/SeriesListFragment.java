/*
 * Shows a catalog list of series chosen by a letter range or a genre, with an optional CU filter
 * toggle above the grid. The factory methods store the choice in the fragment arguments, and
 * createPresenter builds a SeriesListPresenter that reads them. onCreateView shows the toggle only
 * when the presenter reports CU as visible. Toggling the filter calls setCuOnly on the presenter,
 * which reloads; scrolling down hides the toggle and scrolling up shows it again.
 */
package com.elnovel.catalog.series;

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

import app.core.DimenResources;
import app.core.LayoutResources;
import app.resources.ViewIds;
import app.account.ApiClient;
import app.network2.AppServices;
import app.security.UserSettings;

import com.elnovel.catalog.CatalogResultsBuilder;
import com.elnovel.catalog.list.CatalogListAdapter;
import com.elnovel.catalog.list.CatalogListFragment;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.catalog.ui.EndlessScrollListener;
import com.elnovel.ui.store.CuFilterToggleView;

public class SeriesListFragment extends CatalogListFragment {

  private CuFilterToggleView filterToggle;
  private RecyclerView recyclerView;

  /**
   * Attached only when CU is visible, so the hide and show calls act only on a toggle that is on
   * screen.
   */
  private final EndlessScrollListener scrollListener = new EndlessScrollListener() {
    @Override
    protected int getLoadThreshold() {
      return 10;
    }

    @Override
    protected int getLastVisiblePosition() {
      final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
      // Only a GridLayoutManager can report its last visible item here; any other layout manager
      // yields position 0.
      if (layoutManager instanceof GridLayoutManager) {
        return ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
      } else {
        return 0;
      }
    }

    @Override
    protected void onNearEnd(int lastVisiblePos) {
    }

    @Override
    protected void onScrollDown() {
      filterToggle.hide();
    }

    @Override
    protected void onScrollUp() {
      filterToggle.show();
    }
  };

  /* Helper methods. */

  private SeriesListControl getPresenter() {
    // The cast holds because createPresenter returns a SeriesListPresenter, which implements
    // SeriesListControl. Any other presenter type would throw ClassCastException here.
    return (SeriesListControl) getListPresenter();
  }

  private void applyCuFilter(boolean cuOnly) {
    // When the presenter has a configuration, it stores the flag there and reloads, so each toggle
    // change triggers a new fetch.
    getPresenter().setCuOnly(cuOnly);
  }

  /**
   * Creates a new series list instance configured for published series whose
   * names begin within the provided range of characters.
   *
   * @param startChar
   *     the starting point character
   * @param endChar
   *     the inclusive ending point character
   * @return the newly created instance
   */
  public static SeriesListFragment newInstanceForRange(@NonNull Character startChar,
      @NonNull Character endChar) {
    SeriesListFragment seriesListFragment = new SeriesListFragment();

    Bundle args = new Bundle();
    // The characters go in as one-character strings under the presenter's keys. No CU flag is
    // written, so the presenter starts such a list with CU-only off.
    args.putString(SeriesListPresenter.KEY_START_CHARACTER, Character.toString(startChar));
    args.putString(SeriesListPresenter.KEY_END_CHARACTER, Character.toString(endChar));
    seriesListFragment.setArguments(args);

    return seriesListFragment;
  }

  /**
   * Creates a new series list instance configured for the series of the given genre.
   *
   * @param genreId
   *     the id of the genre
   * @return the newly created instance
   */
  public static SeriesListFragment newInstanceForGenre(@NonNull String genreId) {
    SeriesListFragment seriesListFragment = new SeriesListFragment();

    Bundle args = new Bundle();
    // Only the genre key is set; the presenter turns a non-empty genre id into a genre
    // configuration.
    args.putString(SeriesListPresenter.KEY_GENRE, genreId);
    seriesListFragment.setArguments(args);

    return seriesListFragment;
  }

  /* CatalogListFragment */

  @Override
  protected CatalogListAdapter createPresenter() {
    Context context = getContext();
    ApiClient api = AppServices.getServices(context).getApiClient();
    UserSettings settings = AppServices.getUserSettings(context);
    CatalogRepository repository = CatalogRepository.getInstance(context);
    CatalogResultsBuilder resultsBuilder = new CatalogResultsBuilder(getResources());

    // This fragment is passed as the list host, so the presenter reports loading and results back
    // to it.
    return new SeriesListPresenter(this, api, settings, repository, resultsBuilder);
  }

  @Override
  protected boolean isCuVisible() {
    // The answer comes from an app resource flag read by the presenter, not from the current
    // toggle state.
    return getPresenter().isCuVisible(getContext());
  }

  /* Android Fragment */

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(LayoutResources.fragment_series_list, container, false);
    initViews(rootView);

    // Read once per view creation. When false, the toggle is gone, and neither the offset
    // decoration nor the scroll listener is attached.
    boolean cuVisible = isCuVisible();
    filterToggle = (CuFilterToggleView) rootView.findViewById(ViewIds.refineCategory);
    filterToggle.setVisibility(cuVisible ? View.VISIBLE : View.GONE);
    // Each checked change goes straight to the presenter, which refetches with the new CU-only
    // flag.
    filterToggle.setListener(isChecked -> applyCuFilter(isChecked));

    recyclerView = (RecyclerView) rootView.findViewById(ViewIds.recyclerView);

    if (cuVisible) {
      // Added only together with the visible toggle, so the first grid item is pushed down by the
      // toggle's height.
      recyclerView.addItemDecoration(new ToggleOffsetDecoration(getContext()));
      recyclerView.addOnScrollListener(scrollListener);
    }

    return rootView;
  }

  /**
   * {@link RecyclerView.ItemDecoration} that adds the height of the filter toggle to the top of
   * the first item of the RecyclerView.
   */
  private static class ToggleOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int offsetTop;

    ToggleOffsetDecoration(Context context) {
      // getDimension returns pixels as a float and the cast truncates it; for example, 48.6 px
      // becomes 48.
      this.offsetTop =
          (int) context.getResources().getDimension(DimenResources.series_cu_filter_view_height);
    }

    @Override
    public void getItemOffsets(
        Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      // Only the view at adapter position 0 gets the top offset; every other item keeps the
      // default offsets.
      if (parent.getChildAdapterPosition(view) == 0) {
        outRect.top = offsetTop;
      } else {
        super.getItemOffsets(outRect, view, parent, state);
      }
    }
  }

}
