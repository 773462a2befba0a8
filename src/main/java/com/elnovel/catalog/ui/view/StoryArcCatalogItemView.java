/*
 * Shows a story arc tile with a title, a thumbnail and an optional category line. The data comes
 * at once from a CatalogModel or later from CatalogRepository after bind(CatalogId), and late
 * results are dropped once catalogId no longer matches. The unlimited badge is derived only from
 * the bound CatalogModel, a configuration flag read at construction and the session manager, so
 * arcs bound by id never show it. A tap opens StoryArcDetailActivity with the model's id or the
 * bound id.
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
import app.account.SessionManager;
import app.core.analytics.AnalyticsEvent;
import app.network2.AppServices;
import app.util.ImageUtils;
import app.util.StateAttrs;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.StoryArc;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.catalog.storyarcs.StoryArcDetailActivity;
import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.ui.Bindable;
import com.elnovel.ui.widget.CXTextView;
import com.elnovel.ui.widget.NetworkImageView;

import java.util.Collection;

public class StoryArcCatalogItemView extends BaseCatalogItemView implements Bindable<CatalogId> {
    /**
     * Instance initializers run after super(context), so getResources is available here; the flag
     * is read once per view and gates the badge.
     */
    private final boolean unlimitedVisibilityEnabled = getResources().getBoolean(
        BoolRes.app_config_comics_unlimited_visibility_enabled);
    private final CXTextView categoryNameView;
    private final CXTextView titleView;
    private final NetworkImageView thumbnailView;

    private CatalogModel catalogModel;
    private CatalogId catalogId;
    private CatalogRepository.ResultCallback<StoryArc> storyArcCallback;

    public StoryArcCatalogItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.list_item_catalog, this);
        categoryNameView = (CXTextView) findViewById(ViewIds.categoryName);
        titleView = (CXTextView) findViewById(ViewIds.title);
        thumbnailView = (NetworkImageView) findViewById(ViewIds.thumbnail);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot for stateCu. The decision reads only catalogModel, so it is
        // false for views bound by id.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (shouldShowUnlimitedBadge(catalogModel)) {
            mergeDrawableStates(drawableState, StateAttrs.stateCu);
        }

        return drawableState;
    }

    @Override
    public void reset() {
        // catalogId is cleared so any fetch still pending is ignored when it delivers.
        storyArcCallback = null;
        catalogModel = null;
        catalogId = null;
        thumbnailView.clearImage();
        titleView.setText(null);
        categoryNameView.setText(null);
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

        // Rebuilds the drawable state now that catalogModel is set, so the badge matches this
        // model.
        refreshDrawableState();
    }

    @Override
    public void bind(@NonNull CatalogId catalogId) {
        this.catalogId = catalogId;
        final Context context = getContext();
        // Unlike the other tile views, the handler does not capture the context; onStoryArcsLoaded
        // calls getContext when the result arrives.
        storyArcCallback = items ->
                onStoryArcsLoaded(items);
        CatalogRepository.getInstance(context).fetchItem(this.catalogId, storyArcCallback);
    }

    private void onStoryArcsLoaded(Collection<StoryArc> storyArcs) {
        // Only the first story arc in the collection is used, so the repository is expected to
        // return at least one.
        StoryArc storyArc = storyArcs.iterator().next();
        // Ignore results for an id this view is no longer bound to
        if (catalogId == null || !storyArc.getCatalogId().equals(catalogId)) {
            return;
        }

        // The raw title is shown with no volume formatting, and a missing image again gives an
        // empty URL.
        titleView.setText(storyArc.title);
        String thumbnailUrl = storyArc.image == null ? "" : storyArc.image.getUrl(
                thumbnailView.getLayoutParams().width, thumbnailView.getLayoutParams().height);
        thumbnailView.setImageUrl(thumbnailUrl, ImageUtils.getRequestQueue(getContext()));
        categoryNameView.setVisibility(GONE);
        // Recomputes the drawable state. Because the badge reads only catalogModel, the loaded arc
        // itself does not change it.
        refreshDrawableState();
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
        // Only model-bound taps are logged. Id-bound taps open the detail screen without waiting
        // for the fetch.
        if (catalogModel != null) {
            trackEvent(
                    new AnalyticsEvent.AnalyticsEventBuilder("Search_tappedToDetail")
                            .addAttribute("category", catalogModel.label)
                            .addAttribute("itemType", "StoryArc")
                            .addAttribute("id", catalogModel.catalogId.id)
                            .build()
            );
            StoryArcDetailActivity.start(getContext(), catalogModel.catalogId.id);
        } else if (catalogId != null) {
            StoryArcDetailActivity.start(getContext(), catalogId.id);
        }
    }

    /**
     * Returns false for a missing context or model. Otherwise the badge needs the config flag on,
     * the model marked subscription eligible and isNotLaunchedInCor returning false; with the flag
     * off the result is false even though the session manager is still fetched.
     */
    private boolean shouldShowUnlimitedBadge(CatalogModel catalogModel) {
        Context context = getContext();
        if (context == null || catalogModel == null) {
            return false;
        }
        SessionManager sessionManager = AppServices.getSessionManager(context);
        return unlimitedVisibilityEnabled && catalogModel.subscriptionEligible &&
                !sessionManager.isNotLaunchedInCor();
    }
}
