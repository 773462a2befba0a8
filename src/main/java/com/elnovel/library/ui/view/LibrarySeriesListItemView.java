/*
 * Shows one library series as a list row inflated into a relative layout, loaded asynchronously.
 * bind records the catalog id, then fetches the series from the shared CatalogRepository with a
 * callback that captures that id. bindSeries applies the first result only if the captured id
 * still equals the bound one, then sets the thumbnail, a volume-aware title and a book-count
 * subtitle. reset clears the id and all displayed values so a recycled row shows nothing stale.
 */
package com.elnovel.library.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import app.core.Layouts;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.ImageUtils;
import app.util.TitleUtil;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Series;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.ui.Bindable;
import com.elnovel.ui.widget.CXTextView;
import com.elnovel.ui.widget.CheckedRelativeLayout;
import com.elnovel.ui.widget.NetworkImageView;

import java.util.Collection;

/**
 * A list element view which represents a single series item within a user's
 * library.
 */
public class LibrarySeriesListItemView extends CheckedRelativeLayout implements
    Bindable<CatalogId> {

  private final CXTextView titleView;
  private final CXTextView subtitleView;
  private final NetworkImageView thumbnail;
  private final ImageView overflowButton;
  /**
   * Callback for the latest repository request; replaced on each bind and cleared by reset.
   */
  private CatalogRepository.ResultCallback<Series> loadCallback;
  /**
   * Currently bound id; null before binding and after reset, which makes bindSeries discard
   * results.
   */
  private CatalogId catalogId;

  public LibrarySeriesListItemView(Context context) {
    super(context);

    LayoutInflater.from(context).inflate(Layouts.list_item_library_series, this);
    titleView = (CXTextView) findViewById(ViewIds.title);
    subtitleView = (CXTextView) findViewById(ViewIds.subtitle);
    thumbnail = (NetworkImageView) findViewById(ViewIds.thumbnail);
    overflowButton = (ImageView) findViewById(ViewIds.overflow);
    overflowButton.setOnClickListener((v) -> {
      Toast.makeText(v.getContext(), "TODO Impl", Toast.LENGTH_SHORT).show();
    });
  }

  private void bindSeries(CatalogId id, Context context, Collection<Series> results) {
    // Uses the first series in the results; an empty collection throws NoSuchElementException from
    // next().
    Series series = results.iterator().next();
    // Ignore results that arrive after the view was reset or rebound.
    if (catalogId == null || !id.equals(catalogId)) {
      return;
    }
    // The requested image size comes from the thumbnail's declared layout width and height.
    ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
    String imageUrl = series.image.getUrl(params.width, params.height);
    thumbnail.setImageUrl(imageUrl, ImageUtils.getRequestQueue(context));
    String title = TitleUtil.formatTitleWithVolume(
        getResources(), series.title, series.volumeNumber, series.volumeTitle);
    titleView.setText(title);
    // booksCount selects the plural form and supplies the number shown, so the subtitle is always
    // set and made visible.
    subtitleView.setText(getResources().getQuantityString(
        StringResources.n_books, series.booksCount, series.booksCount));
    subtitleView.setVisibility(View.VISIBLE);
    overflowButton.setVisibility(VISIBLE);
  }

  @Override
  public void bind(@NonNull CatalogId catalogId) {
    // Recorded before the fetch so the id check in bindSeries passes even for a callback that runs
    // at once.
    this.catalogId = catalogId;
    final Context context = getContext();
    // The lambda keeps this bind's id, so results requested for an older id are rejected.
    loadCallback = (results) -> bindSeries(catalogId, context, results);

    CatalogRepository catalog = CatalogRepository.getInstance(context);
    catalog.fetchItem(catalogId, loadCallback);
  }

  @Override
  @Nullable
  public CatalogId getItem() {
    return catalogId;
  }

  @Override
  public void reset() {
    loadCallback = null;
    catalogId = null;
    thumbnail.clearImage();
    titleView.setText(null);
    subtitleView.setText(null);
    overflowButton.setOnClickListener(null);
    overflowButton.setVisibility(GONE);
  }
}
