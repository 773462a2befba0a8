/*
 * Shows a volume overview: a thumbnail, a title formatted with volume details, a plural book count
 * and a synopsis, all from an Overview passed to bind(Overview). bind(CatalogModel) and onClick do
 * nothing, so this view only displays. The stored overview feeds both getItem and the drawable
 * state. That state gains stateCu when the badge is visible and the overview is unlimited
 * eligible, and bind calls refreshDrawableState so the state is rebuilt for each new overview.
 */
package com.elnovel.catalog.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import app.core.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.ImageUtils;
import app.util.StateAttrs;
import app.util.TitleUtil;

import com.elnovel.catalog.model.Overview;
import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.ui.Bindable;
import com.elnovel.ui.widget.CXTextView;
import com.elnovel.ui.widget.NetworkImageView;

public class OverviewCatalogItemView extends BaseCatalogItemView implements Bindable<Overview> {
    private final NetworkImageView thumbnailView;
    private final CXTextView titleView;
    private final CXTextView subtitleView;
    private final CXTextView synopsisView;

    private Overview overview;

    public OverviewCatalogItemView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(LayoutRes.list_item_catalog_overview, this);
        thumbnailView = (NetworkImageView) findViewById(ViewIds.thumbnail);
        titleView = (CXTextView) findViewById(ViewIds.title);
        subtitleView = (CXTextView) findViewById(ViewIds.subtitle);
        synopsisView = (CXTextView) findViewById(ViewIds.synopsis);
    }

    /**
     * Returns false whenever no overview is bound, for example after reset, whatever the badge
     * setting says.
     */
    private boolean isUnlimitedEligible(@Nullable Overview overview) {
        return isUnlimitedBadgeVisible() && overview != null && overview.unlimitedEligible;
    }

    @Override
    public void reset() {
        overview = null;
        thumbnailView.clearImage();
        titleView.setText(null);
        subtitleView.setText(null);
        synopsisView.setText(null);
    }

    @Override
    void bind(CatalogModel catalogModel) {
        // no-op
    }

    @Override
    public void bind(@NonNull Overview overview) {
        this.overview = overview;
        Resources res = getResources();

        String title = TitleUtil.formatTitleWithVolume(
                res, overview.title, overview.volumeNumber, overview.volumeTitle);
        titleView.setText(title);
        // bookCount picks the plural form and is also the number put into it; 1 and 7 may
        // therefore read differently.
        subtitleView.setText(res.getQuantityString(
                StringResources.n_books, overview.bookCount, overview.bookCount));
        synopsisView.setText(overview.synopsis);
        // The image is requested at the width and height from the thumbnail's layout params, which
        // exist once the layout has been inflated into this view in the constructor.
        thumbnailView.setImageUrl(overview.thumbnail.getUrl(
                thumbnailView.getLayoutParams().width, thumbnailView.getLayoutParams().height),
                ImageUtils.getRequestQueue(getContext()));
        // Triggers onCreateDrawableState, so the stateCu badge now follows the overview just
        // stored.
        refreshDrawableState();
    }

    @Override
    public void onClick(View v) {
        // no-op
    }

    @Nullable
    @Override
    public Overview getItem() {
        return overview;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates has room to add stateCu to the base
        // states.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isUnlimitedEligible(overview)) {
            mergeDrawableStates(drawableState, StateAttrs.stateCu);
        }
        return drawableState;
    }

    @Override
    protected int getSideMargin() {
        return 0;
    }
}
