/*
 * Renders one creator row in a catalog list, either from a CatalogModel directly or from a
 * CatalogId whose Creator_ is fetched from CatalogRepository. The fetch callback fills the title
 * and thumbnail only if the loaded creator still matches the bound id. Taps open the creator
 * detail screen, using the model when present and otherwise the fetched creator, with an analytics
 * event only on the model path; reset clears the bound state, title and image so a recycled row
 * starts blank.
 */
package com.elnovel.catalog.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import app.core.DrawableRes;
import app.core.LayoutRes;
import app.resources.ViewIds;
import app.core.analytics.AnalyticsEvent;
import app.util.ImageUtils;

import com.elnovel.catalog.creators.detail.CreatorDetailActivity;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Creator_;
import com.elnovel.catalog.model.Image;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.ui.Bindable;
import com.elnovel.ui.widget.CXTextView;
import com.elnovel.ui.widget.NetworkImageView;

import java.util.Collection;

/**
 * CreatorCatalogItemView provides an implementation of a catalog item view for a creator item.
 */
public class CreatorCatalogItemView extends BaseCatalogItemView implements Bindable<CatalogId> {

  private final CXTextView titleView;
  private final NetworkImageView thumbnail;
  private final CXTextView categoryView;

  @Nullable
  private Creator_ creator;

  @Nullable
  private CatalogModel catalogModel;

  @Nullable
  private CatalogId catalogId;
  private CatalogRepository.ResultCallback<Creator_> creatorListener;

  public CreatorCatalogItemView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(LayoutRes.list_item_catalog, this);

    categoryView = (CXTextView) findViewById(ViewIds.categoryName);
    titleView = (CXTextView) findViewById(ViewIds.title);
    thumbnail = (NetworkImageView) findViewById(ViewIds.thumbnail);
    // Sets a creator placeholder as the thumbnail's default image resource.
    thumbnail.setDefaultImageResId(DrawableRes.ic_creator_placeholder);
  }

  @Override
  public void reset() {
    catalogModel = null;
    catalogId = null;
    creator = null;
    creatorListener = null;

    thumbnail.clearImage();
    titleView.setText(null);
  }

  @Override
  public void bind(CatalogModel model) {
    catalogModel = model;
    titleView.setText(model.title);

    // Clears the previous drawable first so a recycled row does not show the old creator while the
    // new image loads.
    thumbnail.setImageDrawable(null);
    final Image image = model.image;
    // A model without an image passes an empty URL instead of calling getUrl on null.
    final String imageUrl = null == image
            ? ""
            : image.getUrl(
                thumbnail.getLayoutParams().width,
                thumbnail.getLayoutParams().height);

    thumbnail.setImageUrl(imageUrl, ImageUtils.getRequestQueue(getContext()));

    final String categoryTitle = model.getSubtitle();
    categoryView.setText(categoryTitle);
    // An empty subtitle hides the category line with GONE.
    categoryView.setVisibility(TextUtils.isEmpty(categoryTitle) ? GONE : VISIBLE);
  }

  @Override
  public void bind(@NonNull CatalogId item) {
    this.catalogId = item;

    Context context = getContext();
    // Captures the context now and passes it to onCreatorsLoaded for the image request.
    creatorListener = items -> onCreatorsLoaded(context, items);
    CatalogRepository.getInstance(context).fetchItem(catalogId, creatorListener);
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
      analyticsEventBuilder.put("itemType", "Creator");
      analyticsEventBuilder.put("id", catalogModel.catalogId.id);

      final AnalyticsEvent event = analyticsEventBuilder.build();
      trackEvent(event);

      Context context = getContext();
      CreatorDetailActivity.launch(
              context,
              catalogModel.catalogId.id,
              catalogModel.title);

    } else if (creator != null) {
      // Id-bound rows can navigate only once the creator has loaded; a tap before then does
      // nothing.
      CreatorDetailActivity.launch(
              getContext(),
              creator.getCatalogId().id,
              creator.name);
    }
  }

  private void onCreatorsLoaded(Context context, Collection<Creator_> items) {
    // Only the first item is used; an empty collection would make next throw
    // NoSuchElementException.
    Creator_ creator = items.iterator().next();
    // Skips results for an id that is no longer bound, as after reset or a rebind.
    if (catalogId != null && creator.getCatalogId().equals(catalogId)) {
      this.creator = creator;
      titleView.setText(creator.name);

      final Image image = creator.image;
      // No image leaves the thumbnail as reset or the constructor left it.
      if (image != null) {
        final String imageUrl = image.getUrl(
                thumbnail.getLayoutParams().width,
                thumbnail.getLayoutParams().height);

        thumbnail.setImageUrl(imageUrl, ImageUtils.getRequestQueue(context));
      }

      categoryView.setVisibility(GONE);
      refreshDrawableState();
    }
  }

}
