/*
 * Shows a series tile with a title, a thumbnail, an optional category line and a plural book
 * count. The data comes either at once from a CatalogModel or later from CatalogRepository after
 * bind(CatalogId). Results from an id-based fetch are applied only while catalogId still matches,
 * and a loaded series formats its title with volume details and never shows the category line.
 * onCreateDrawableState adds stateCu from the loaded series if there is one, otherwise from the
 * model, so each bind path ends with refreshDrawableState. A tap opens SeriesDetailActivity with
 * the model's id or the bound id.
 */
package com.elnovel.catalog.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import app.core.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.analytics.AnalyticsEvent;
import app.util.ImageUtils;
import app.util.StateAttrs;
import app.util.TitleUtil;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Series;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.catalog.series.SeriesDetailActivity;
import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.ui.Bindable;
import com.elnovel.ui.widget.CXTextView;
import com.elnovel.ui.widget.NetworkImageView;

import java.util.Collection;

/**
 * Catalog item view for a series.
 */
public class SeriesCatalogItemView extends BaseCatalogItemView implements Bindable<CatalogId> {
    private final CXTextView categoryNameView;
    private final CXTextView titleView;
    private final CXTextView subtitleView;
    private final NetworkImageView thumbnailView;

    private CatalogModel catalogModel;
    private CatalogId catalogId;
    private Series series;
    /**
     * Set by bind(CatalogId) and cleared by reset; it is the same instance given to the repository
     * fetch.
     */
    private CatalogRepository.ResultCallback<Series> seriesCallback;

    public SeriesCatalogItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.list_item_catalog, this);
        categoryNameView = (CXTextView) findViewById(ViewIds.categoryName);
        titleView = (CXTextView) findViewById(ViewIds.title);
        subtitleView = (CXTextView) findViewById(ViewIds.subtitle);
        thumbnailView = (NetworkImageView) findViewById(ViewIds.thumbnail);
    }

    @Override
    public void reset() {
        seriesCallback = null;
        catalogModel = null;
        catalogId = null;
        series = null;
        thumbnailView.clearImage();
        titleView.setText(null);
        categoryNameView.setText(null);
        subtitleView.setText(null);
    }

    @Override
    public void bind(CatalogModel catalogModel) {
        this.catalogModel = catalogModel;
        titleView.setText(catalogModel.title);
        // Without an image an empty URL is passed, so setImageUrl is still called with an empty
        // string.
        String thumbnailUrl = catalogModel.image == null ? "" : catalogModel.image.getUrl(
                thumbnailView.getLayoutParams().width, thumbnailView.getLayoutParams().height);
        thumbnailView.setImageUrl(thumbnailUrl, ImageUtils.getRequestQueue(getContext()));

        String categoryName = catalogModel.getSubtitle();
        categoryNameView.setText(categoryName);
        categoryNameView.setVisibility(TextUtils.isEmpty(categoryName) ? GONE : VISIBLE);

        // booksCount both picks the plural form and fills it; a count of 3 gives the n_books form
        // for 3. The subtitle is always made visible on this path.
        int bookCount = catalogModel.booksCount;
        subtitleView.setText(getResources().getQuantityString(
            StringResources.n_books, bookCount, bookCount));
        subtitleView.setVisibility(VISIBLE);
        // Rebuilds the drawable state so the badge reflects catalogModel.subscriptionEligible,
        // unless a loaded series is also held.
        refreshDrawableState();
    }

    @Override
    public void bind(@NonNull CatalogId catalogId) {
        this.catalogId = catalogId;
        final Context context = getContext();
        // The lambda captures the context at bind time for resources and the image queue used when
        // the result arrives.
        seriesCallback = items -> onSeriesLoaded(context, items);
        CatalogRepository.getInstance(context).fetchItem(catalogId, seriesCallback);
    }

    private void onSeriesLoaded(Context context, Collection<Series> seriesCollection) {
        // Only the first series in the collection is used, so at least one result is expected.
        Series series = seriesCollection.iterator().next();
        // Ignore results for an id this view is no longer bound to
        if (catalogId == null || !series.getCatalogId().equals(catalogId)) {
            return;
        }

        this.series = series;
        Resources res = context.getResources();

        // Unlike the model path, which shows the raw title, the loaded series gets volume number
        // and volume title formatting.
        String title = TitleUtil.formatTitleWithVolume(
                res, series.title, series.volumeNumber, series.volumeTitle);
        titleView.setText(title);

        // This path reads series.image without a null check, so a loaded series is expected to
        // carry an image.
        String thumbUrl = series.image.getUrl(
                thumbnailView.getLayoutParams().width, thumbnailView.getLayoutParams().height);
        thumbnailView.setImageUrl(thumbUrl, ImageUtils.getRequestQueue(context));
        // Clears and hides the category line, since repository-loaded series have no category text
        // here.
        categoryNameView.setText(null);
        categoryNameView.setVisibility(GONE);

        int bookCount = series.booksCount;
        subtitleView.setText(res.getQuantityString(StringResources.n_books, bookCount, bookCount));
        subtitleView.setVisibility(VISIBLE);
        // Recomputes the drawable state so the badge now follows the loaded series rather than any
        // model.
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        boolean shouldShow;
        // A loaded series wins over the model. It is eligible when any of its books is:
        // subscriptionEligibleCount 2 allows the badge, and 0 blocks it even if the model says
        // eligible. Either way the badge also needs isUnlimitedBadgeVisible.
        if (series != null) {
            shouldShow = series.subscriptionEligibleCount > 0;
        } else {
            shouldShow = catalogModel != null && catalogModel.subscriptionEligible;
        }

        if (shouldShow && isUnlimitedBadgeVisible()) {
            mergeDrawableStates(drawableState, StateAttrs.stateCu);
        }

        return drawableState;
    }

    @Nullable
    @Override
    public CatalogId getItem() {
        // A model's id takes precedence; otherwise the id from bind(CatalogId) is returned, or
        // null after reset.
        return catalogModel != null ? catalogModel.catalogId : catalogId;
    }

    @Override
    public void onClick(View v) {
        // Only model-bound taps are logged. Id-bound taps open the detail screen straight away,
        // even if the fetch has not yet delivered.
        if (catalogModel != null) {
            trackEvent(
                    new AnalyticsEvent.AnalyticsEventBuilder("Search_tappedToDetail")
                            .addAttribute("category", catalogModel.label)
                            .addAttribute("itemType", "Series")
                            .addAttribute("id", catalogModel.catalogId.id)
                            .build()
            );
            SeriesDetailActivity.startDetail(getContext(), catalogModel.catalogId.id);
        } else if (catalogId != null) {
            SeriesDetailActivity.startDetail(getContext(), catalogId.id);
        }
    }
}
