/*
 * Renders one guide row from a GuideSummary: its title, a pluralized book count as subtitle and a
 * thumbnail sized to the view's layout. bind(CatalogModel) does nothing, so guides show only
 * through bind(GuideSummary). A tap hands the guide's link to the router, and reset clears the
 * guide, texts and image.
 */
package com.elnovel.catalog.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import app.core.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.ImageUtils;

import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.client.guides.GuideSummary;
import com.elnovel.ui.Bindable;
import com.elnovel.ui.navigation.RouterActivity;
import com.elnovel.ui.widget.CXTextView;
import com.elnovel.ui.widget.NetworkImageView;

/**
 * Catalog item view for a comics guide.
 */
public class GuideCatalogItemView extends BaseCatalogItemView implements Bindable<GuideSummary> {

  private final NetworkImageView thumbnail;
  private final CXTextView titleView;
  private final CXTextView subtitleView;

  @Nullable
  private GuideSummary guide;

  public GuideCatalogItemView(Context context) {
    super(context);

    LayoutInflater.from(context).inflate(LayoutRes.list_item_catalog, this);

    thumbnail = (NetworkImageView) findViewById(ViewIds.thumbnail);
    titleView = (CXTextView) findViewById(ViewIds.title);
    subtitleView = (CXTextView) findViewById(ViewIds.subtitle);
  }

  @Override
  public void reset() {
    this.guide = null;
    titleView.setText(null);
    subtitleView.setText(null);
    thumbnail.clearImage();
  }

  @Override
  void bind(CatalogModel model) {
    // no-op.
  }

  @Override
  public void bind(@NonNull GuideSummary item) {
    this.guide = item;

    titleView.setText(item.getTitle());

    // The count both picks the plural form and fills the format argument, so 1 gives the singular
    // phrase and 12 the plural one with 12 in it.
    final String subtitle = getResources().getQuantityString(
            StringResources.n_books,
            item.getBookCount(),
            item.getBookCount());

    subtitleView.setText(subtitle);
    subtitleView.setVisibility(VISIBLE);

    final String imageUrl = item.getImageUrl(
            thumbnail.getLayoutParams().width,
            thumbnail.getLayoutParams().height);

    thumbnail.setImageUrl(imageUrl, ImageUtils.getRequestQueue(getContext()));
  }

  @Nullable
  @Override
  public GuideSummary getItem() {
    // Null until bound and again after reset.
    return guide;
  }

  @Override
  public void onClick(View v) {
    // Before any bind, or after reset, a tap does nothing.
    if (guide != null) {
      Context context = getContext();
      RouterActivity.navigate(context, guide.getLink());
    }
  }
}
