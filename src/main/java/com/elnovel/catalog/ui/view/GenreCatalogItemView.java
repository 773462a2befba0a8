/*
 * Renders one genre row in a catalog list, either from a CatalogModel directly or from a CatalogId
 * whose Genre is fetched from CatalogRepository. A config flag read once at construction decides
 * whether thumbnails load or the thumbnail stays invisible while still taking its space. The fetch
 * callback fills the row only if the loaded genre still matches the bound id. Taps open the
 * genre's series list from the model, with an analytics event, or from the fetched genre; reset
 * clears bound state, title and image.
 */
package com.elnovel.catalog.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import app.resources.BoolRes;
import app.core.LayoutRes;
import app.resources.ViewIds;
import app.core.analytics.AnalyticsEvent;
import app.util.ImageUtils;

import com.elnovel.catalog.genres.GenreSeriesActivity;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Genre;
import com.elnovel.catalog.model.Image;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.ui.Bindable;
import com.elnovel.ui.widget.CXTextView;
import com.elnovel.ui.widget.NetworkImageView;

import java.util.Collection;

/**
 * GenreCatalogItemView provides an implementation of the catalog item view for a Genre.
 */
public class GenreCatalogItemView extends BaseCatalogItemView implements Bindable<CatalogId> {

  private final CXTextView categoryView;
  private final CXTextView titleView;
  private final NetworkImageView thumbnail;
  private final boolean thumbnailEnabled;

  @Nullable
  private Genre genre;

  @Nullable
  private CatalogModel catalogModel;

  @Nullable
  private CatalogId catalogId;
  private CatalogRepository.ResultCallback<Genre> genreListener;

  public GenreCatalogItemView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(LayoutRes.list_item_catalog, this);
    categoryView = (CXTextView) findViewById(ViewIds.categoryName);
    titleView = (CXTextView) findViewById(ViewIds.title);
    thumbnail = (NetworkImageView) findViewById(ViewIds.thumbnail);
    // Read once; both bind paths check it, so no thumbnail is loaded while it is false.
    thumbnailEnabled = context.getResources().getBoolean(BoolRes.app_config_genres_thumbnail_visibility_enabled);
  }

  @Override
  public void reset() {
    catalogId = null;

    thumbnail.clearImage();
    catalogModel = null;
    genreListener = null;
    genre = null;

    titleView.setText(null);
  }

  @Override
  public void bind(CatalogModel model) {
    catalogModel = model;

    titleView.setText(model.title);

    if (thumbnailEnabled) {
      final Image image = model.image;
      // A model without an image passes an empty URL rather than calling getUrl on null.
      final String imageUrl = null == image
              ? ""
              : image.getUrl(
                    thumbnail.getLayoutParams().width,
                    thumbnail.getLayoutParams().height);

      thumbnail.setImageUrl(imageUrl, ImageUtils.getRequestQueue(getContext()));
    } else {
      // INVISIBLE rather than GONE keeps the thumbnail's space in the layout.
      thumbnail.setVisibility(INVISIBLE);
    }

    final String categoryTitle = model.getSubtitle();
    categoryView.setText(categoryTitle);
    categoryView.setVisibility(TextUtils.isEmpty(categoryTitle) ? GONE : VISIBLE);
  }

  @Override
  public void bind(@NonNull CatalogId item) {
    this.catalogId = item;

    Context context = getContext();
    // The context captured here serves the image request in onGenresLoaded, which ignores the
    // result if the bound id changed meanwhile.
    genreListener = items -> onGenresLoaded(context, items);
    CatalogRepository.getInstance(context).fetchItem(catalogId, genreListener);
  }

  @Nullable
  @Override
  public CatalogId getItem() {
    // Prefers the model's id, else the id given to bind(CatalogId); null after reset.
    return catalogModel == null ? catalogId : catalogModel.catalogId;
  }

  @Override
  public void onClick(View v) {
    if (catalogModel != null) {
      final AnalyticsEvent.Builder analyticsEventBuilder =
              new AnalyticsEvent.Builder("Search_tappedToDetail");
      analyticsEventBuilder.put("category", catalogModel.label);
      analyticsEventBuilder.put("itemType", "Genre");
      analyticsEventBuilder.put("id", catalogModel.catalogId.id);

      final AnalyticsEvent event = analyticsEventBuilder.build();
      trackEvent(event);

      GenreSeriesActivity.startForGenreId(
              getContext(),
              catalogModel.catalogId.id,
              catalogModel.title);
    } else if (genre != null) {
      // Uses the fetched genre's own id and name; if the fetch has not finished, a tap does
      // nothing.
      GenreSeriesActivity.startForGenreId(getContext(), genre.id, genre.name);
    }
  }

  private void onGenresLoaded(Context context, Collection<Genre> items) {
    // Only the first item is used; an empty collection would make next throw
    // NoSuchElementException.
    Genre genre = items.iterator().next();
    if (catalogId != null && genre.getCatalogId().equals(catalogId)) {
      this.genre = genre;
      titleView.setText(genre.name);

      final Image image = genre.image;
      // Both the flag and an image are needed; otherwise the thumbnail is made invisible, undoing
      // any earlier VISIBLE.
      if (thumbnailEnabled && image != null) {
        final String imageUrl = image.getUrl(
                thumbnail.getLayoutParams().width,
                thumbnail.getLayoutParams().height);

        thumbnail.setImageUrl(imageUrl, ImageUtils.getRequestQueue(context));
        thumbnail.setVisibility(VISIBLE);
      } else {
        thumbnail.setVisibility(INVISIBLE);
      }

      // The fetched path shows no category line.
      categoryView.setVisibility(GONE);
    }
  }
}
