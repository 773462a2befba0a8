/*
 * Shows a publisher tile from one of two sources. bind(CatalogModel) fills it at once from a
 * catalog model. bind(CatalogId) asks CatalogRepository for the publisher and fills the tile later
 * in onPublishersLoaded. The stored catalogId links the asynchronous result to the current
 * binding, so a result is dropped after reset or after a rebind to another id. getItem and onClick
 * prefer the model when one is held, and a tap opens PublisherDetailActivity with the first two
 * dash-separated parts of the publisher id.
 */
package com.elnovel.catalog.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import app.core.LayoutRes;
import app.resources.ViewIds;
import app.core.analytics.AnalyticsEvent;
import app.util.ImageUtils;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Publisher;
import com.elnovel.catalog.publishers.details.PublisherDetailActivity;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.ui.Bindable;
import com.elnovel.ui.widget.CXTextView;
import com.elnovel.ui.widget.NetworkImageView;

import java.util.Collection;

/**
 * Catalog item view representing a publisher.
 */
public class PublisherCatalogItemView extends BaseCatalogItemView implements Bindable<CatalogId> {
    private final CXTextView categoryNameView;
    private final CXTextView titleView;
    private final NetworkImageView thumbnailView;

    private CatalogModel catalogModel;
    private CatalogId catalogId;
    private Publisher publisher;
    /**
     * Set by bind(CatalogId) and cleared by reset; it is the same instance passed to the
     * repository fetch.
     */
    private CatalogRepository.ResultCallback<Publisher> publisherCallback;

    public PublisherCatalogItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.list_item_catalog, this);
        categoryNameView = (CXTextView) findViewById(ViewIds.categoryName);
        titleView = (CXTextView) findViewById(ViewIds.title);
        thumbnailView = (NetworkImageView) findViewById(ViewIds.thumbnail);
    }

    @Override
    public void reset() {
        catalogModel = null;
        catalogId = null;
        publisher = null;
        publisherCallback = null;
        thumbnailView.clearImage();
        titleView.setText(null);
    }

    @Override
    public void bind(CatalogModel catalogModel) {
        this.catalogModel = catalogModel;
        titleView.setText(catalogModel.title);
        // Without an image an empty URL is passed, so setImageUrl is still called rather than
        // skipped.
        String thumbnailUrl = catalogModel.image == null ? "" : catalogModel.image.getUrl(
                thumbnailView.getLayoutParams().width, thumbnailView.getLayoutParams().height);
        thumbnailView.setImageUrl(thumbnailUrl, ImageUtils.getRequestQueue(getContext()));

        String categoryName = catalogModel.getSubtitle();
        categoryNameView.setText(categoryName);
        // TextUtils.isEmpty treats null like "", so a missing subtitle hides the category line.
        categoryNameView.setVisibility(TextUtils.isEmpty(categoryName) ? GONE : VISIBLE);
    }

    @Override
    public void bind(@NonNull CatalogId catalogId) {
        this.catalogId = catalogId;
        final Context context = getContext();
        // The lambda captures the context at bind time, and the result handler uses that context
        // for the image queue.
        publisherCallback = publishers ->
                onPublishersLoaded(context, publishers);
        CatalogRepository.getInstance(context).fetchItem(catalogId, publisherCallback);
    }

    private void onPublishersLoaded(Context context, Collection<Publisher> publishers) {
        // Uses only the first publisher in the collection, so the repository is expected to return
        // at least one.
        Publisher publisher = publishers.iterator().next();
        // Ignore results for an id this view is no longer bound to
        if (catalogId == null || !publisher.getCatalogId().equals(catalogId)) {
            return;
        }

        // If the publisher has no image, the thumbnail is left as it was, which is cleared when
        // reset ran before the bind.
        this.publisher = publisher;
        titleView.setText(publisher.title);
        if (publisher.image != null) {
            String thumbUrl = publisher.image.getUrl(
                    thumbnailView.getLayoutParams().width, thumbnailView.getLayoutParams().height);
            thumbnailView.setImageUrl(thumbUrl, ImageUtils.getRequestQueue(context));
        }
        // The category line is always hidden for publishers loaded from the repository.
        categoryNameView.setVisibility(GONE);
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
        if (catalogModel != null) {
            trackEvent(
                    new AnalyticsEvent.AnalyticsEventBuilder("Search_tappedToDetail")
                            .addAttribute("category", catalogModel.label)
                            .addAttribute("itemType", "Publisher")
                            .addAttribute("id", catalogModel.catalogId.id)
                            .build()
            );

            // Ids are split on "-" and the first two parts are passed on; "12-34" gives "12" and
            // "34". An id needs at least one dash.
            String[] idParts = catalogModel.catalogId.id.split("-");
            PublisherDetailActivity.startDetail(
                    getContext(), catalogModel.title, idParts[0], idParts[1]);
        } else if (publisher != null) {
            String[] idParts = publisher.id.split("-");
            PublisherDetailActivity.startDetail(getContext(), publisher.title, idParts[0],
                idParts[1]);
        }
    }
}
