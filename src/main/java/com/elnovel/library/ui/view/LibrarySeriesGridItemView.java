/*
 * Shows one library series as a vertically stacked, horizontally centred grid cell filled in
 * asynchronously. bind records the catalog id and asks the shared CatalogRepository for the
 * series, and the callback forwards the result to bindSeries. bindSeries draws only while the
 * series' own id equals the bound id. It sets a title that includes the volume, a sized thumbnail
 * and a book-count subtitle. reset clears the id and the shown content so a recycled cell shows
 * nothing stale.
 */
package com.elnovel.library.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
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
import com.elnovel.ui.widget.CheckedLinearLayout;
import com.elnovel.ui.widget.NetworkImageView;

import java.util.Collection;

/**
 * A grid element view which represents a single series item within a user's
 * library.
 */
public class LibrarySeriesGridItemView extends CheckedLinearLayout implements Bindable<CatalogId> {

  private final NetworkImageView thumbnail;
  private final CXTextView titleView;
  private final CXTextView subtitleView;
  private final ImageView overflowButton;
  /**
   * Callback passed to the repository for the current bind; overwritten on each bind and nulled by
   * reset.
   */
  private CatalogRepository.ResultCallback<Series> loadCallback;
  /**
   * Bound id, compared with each arriving series; null after reset, so late results are ignored.
   */
  private CatalogId catalogId;

  public LibrarySeriesGridItemView(@NonNull Context context) {
    super(context);
    setGravity(Gravity.CENTER_HORIZONTAL);
    setOrientation(VERTICAL);

    LayoutInflater.from(context).inflate(Layouts.grid_item_library_series, this);
    thumbnail = (NetworkImageView) findViewById(ViewIds.thumbnail);
    titleView = (CXTextView) findViewById(ViewIds.title);
    subtitleView = (CXTextView) findViewById(ViewIds.subtitle);
    overflowButton = (ImageView) findViewById(ViewIds.overflow);
    overflowButton.setOnClickListener((v) -> {
      Toast.makeText(v.getContext(), "TODO Impl", Toast.LENGTH_SHORT).show();
    });
  }

  /**
   * A result is matched by the id the series reports through getCatalogId, not an id captured at
   * bind time. It is shown only if that id equals the one currently bound. An empty result
   * collection throws NoSuchElementException.
   */
  private void bindSeries(Context context, Collection<Series> results) {
    Series series = results.iterator().next();
    // Ignore results that arrive after the view was reset or rebound.
    if (catalogId == null || !series.getCatalogId().equals(catalogId)) {
      return;
    }
    // The series title is combined with its volume number and volume title into one displayed
    // title.
    String title = TitleUtil.formatTitleWithVolume(context.getResources(),
        series.title,
        series.volumeNumber,
        series.volumeTitle);
    titleView.setText(title);
    // The thumbnail's layout width and height size the requested image.
    ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
    String imageUrl = series.image.getUrl(params.width, params.height);
    thumbnail.setImageUrl(imageUrl, ImageUtils.getRequestQueue(context));
    // booksCount both picks the plural form of the quantity string and fills its number, so the
    // subtitle always shows a count and is always visible.
    subtitleView.setText(context.getResources().getQuantityString(
        StringResources.n_books, series.booksCount, series.booksCount));
    subtitleView.setVisibility(View.VISIBLE);
    overflowButton.setVisibility(VISIBLE);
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

  @Override
  public void bind(@NonNull CatalogId catalogId) {
    // Set before fetchItem so bindSeries can accept a result delivered before fetchItem returns.
    this.catalogId = catalogId;
    final Context context = getContext();
    loadCallback = (results) -> bindSeries(context, results);

    CatalogRepository catalog = CatalogRepository.getInstance(context);
    catalog.fetchItem(catalogId, loadCallback);
  }

  @Override
  @Nullable
  public CatalogId getItem() {
    return catalogId;
  }
}
