/*
 * Renders a catalog section header that can be filled in two ways. bind(CatalogModel) shows the
 * title, a plain count and a "see all" link. bind(Header) shows either a compact plural count
 * label or the title with a total. The bound source is kept in the catalogModel or header field,
 * and onClick reads those fields to choose its broadcast. Neither bind clears the other field and
 * onClick checks catalogModel first, so reset must run between bindings of different kinds.
 */
package com.elnovel.catalog.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import app.core.LayoutRes;
import app.resources.StringResources;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.core.analytics.AnalyticsEvent;

import com.elnovel.catalog.model.Header;
import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.ui.Bindable;
import com.elnovel.ui.widget.CXTextView;

/**
 * Catalog item view representing a header.
 */
public class HeaderCatalogItemView extends BaseCatalogItemView implements Bindable<Header> {
    private final CXTextView titleView;
    private final CXTextView countView;
    private final CXTextView callToActionView;

    /**
     * Set only by bind(CatalogModel). When non-null it decides what onClick does, even if a header
     * was bound later without a reset.
     */
    private CatalogModel catalogModel;
    /**
     * Set only by bind(Header) and returned by getItem. onClick uses it only when no catalog model
     * is held.
     */
    private Header header;

    public HeaderCatalogItemView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the header layout into this view and caches its three text views; the count is
     * shown in the view with the subtitle id.
     */
    public HeaderCatalogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutRes.list_item_catalog_header, this);
        titleView = (CXTextView) findViewById(ViewIds.title);
        countView = (CXTextView) findViewById(ViewIds.subtitle);
        callToActionView = (CXTextView) findViewById(ViewIds.callToAction);
    }

    /**
     * Maps header.itemType to a plural resource and falls back to n_items for any other type.
     * header.count is both the quantity selector and the format argument, so a BOOK header with
     * count 3 gets the n_books form for 3 with 3 filled in.
     */
    @NonNull
    private String getCountLabel(@NonNull Context context, @NonNull Header header) {
        int resId;
        switch (header.itemType) {
            case BOOK:
                resId = StringResources.n_books;
                break;
            case SERIES:
                resId = StringResources.n_series;
                break;
            case STORY_ARC:
                resId = StringResources.n_story_arcs;
                break;
            case PUBLISHER:
                resId = StringResources.n_publishers;
                break;
            case CREATOR_:
                resId = StringResources.n_creators;
                break;
            case GENRE:
                resId = StringResources.n_genres;
                break;
            default:
                resId = StringResources.n_items;
                break;
        }

        return context.getResources().getQuantityString(resId, header.count, header.count);
    }

    @Override
    public void reset() {
        catalogModel = null;
        header = null;
        titleView.setText(null);
        countView.setText(null);
        callToActionView.setText(null);
    }

    @Override
    void bind(CatalogModel catalogModel) {
        this.catalogModel = catalogModel;
        titleView.setText(catalogModel.title);
        // The count text and the see-all link appear only for a positive count; a count of 0 hides
        // both and leaves the title alone.
        countView.setText(Integer.toString(catalogModel.count));
        countView.setVisibility(catalogModel.count > 0 ? VISIBLE : GONE);
        callToActionView.setText(StringResources2.see_all);
        setShowCallToAction(catalogModel.count > 0);
    }

    @Override
    public void bind(@NonNull Header header) {
        this.header = header;
        // In compact mode the title is hidden and the count label uses header.count. Otherwise the
        // title is shown with header.total, and that number is hidden when the total is 0.
        if (header.showCompactTitle) {
            titleView.setText(null);
            titleView.setVisibility(View.GONE);
            countView.setText(getCountLabel(getContext(), header));
            countView.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(header.title);
            titleView.setVisibility(View.VISIBLE);
            countView.setText(Integer.toString(header.total));
            countView.setVisibility(header.total > 0 ? VISIBLE : GONE);
        }

        callToActionView.setText(StringResources2.see_all);
        // The link shows only when more items exist than are listed: count 5 of total 12 shows it,
        // and 12 of 12 hides it.
        setShowCallToAction(header.count < header.total);
    }

    @Nullable
    @Override
    public Header getItem() {
        return header;
    }

    @Override
    public void onClick(View v) {
        // In the model branch the tap is logged with the model's label, then a page-change intent
        // carrying the model title is delivered synchronously to local receivers before onClick
        // returns.
        if (catalogModel != null) {
            trackEvent(
                    new AnalyticsEvent.AnalyticsEventBuilder("Search_tappedSeeAll")
                            .addAttribute("category", catalogModel.label)
                            .build()
            );

            Intent intent = new Intent("PAGE_CHANGE_EVENT");
            intent.putExtra("PAGE_CHANGE_EVENT_REFERENCE_TITLE", catalogModel.title);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(intent);
        } else if (header != null && header.count < header.total) {
            Intent updateHeaderIntent = new Intent("notifySeeAll");
            updateHeaderIntent.putExtra("header", header);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(updateHeaderIntent);
        }
    }

    public void setShowCallToAction(boolean showCallToAction) {
        callToActionView.setVisibility(showCallToAction ? VISIBLE : GONE);
    }

    @Override
    protected int getSideMargin() {
        return 0;
    }
}
