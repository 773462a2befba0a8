/*
 * Renders one archived book row. bind stores the catalog id and asks CatalogRepository for the
 * book, and the callback fills the thumbnail, title and issue line when it arrives, but ignores
 * results that no longer match the bound id. reset clears the row so it can be reused for another
 * item. The unarchive button sends a local broadcast that carries the id, and the row swaps its
 * background when it is highlighted for selection.
 */
package com.elnovel.library.archive.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import app.core.AttrResources;
import app.core.DimenResources;
import app.core.LayoutResources;
import app.resources.ViewIds;
import app.util.ImageUtils;
import app.util.TitleFormatter;
import app.util.ThemeUtils;
import app.util.ViewUtil;

import com.elnovel.catalog.model.Book;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.catalog.repository.FetchPolicy;
import com.elnovel.ui.Bindable;
import com.elnovel.ui.VisibilityAware;
import com.elnovel.ui.widget.BaselineGridTextView;
import com.elnovel.ui.widget.CXButton;
import com.elnovel.ui.widget.CheckedLinearLayout;
import com.elnovel.ui.widget.NetworkImageView;

import java.util.Collection;

class ArchivedBookItemView extends CheckedLinearLayout implements Bindable<CatalogId>, VisibilityAware {
    private final BaselineGridTextView issueInfoView;
    private final BaselineGridTextView titleView;
    private final CXButton unarchiveButton;
    private final NetworkImageView thumbnail;

    /**
     * Holds the callback handed to the repository by the current bind; reset drops it.
     */
    private CatalogRepository.ResultCallback<Book> bookListener;

    /**
     * Currently bound id. It is null before bind and after reset, which turns late book results
     * and button clicks into no-ops.
     */
    private CatalogId catalogId;

    public ArchivedBookItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutResources.list_item_archived_book, this);
        thumbnail = findViewById(ViewIds.thumbnail);
        titleView = findViewById(ViewIds.title);
        issueInfoView = findViewById(ViewIds.issueInformation);
        unarchiveButton = findViewById(ViewIds.unarchive);
        unarchiveButton.setOnClickListener(view -> {
            onUnarchiveClicked(view);
        });


        setClickable(true);
        setOrientation(VERTICAL);
        // Starts with the theme's selectable background, the same drawable resetBackground
        // restores when a highlight ends.
        ViewUtil.setViewBackground(this, ThemeUtils.resolveDrawable(context, AttrResources.selectableItemBackground));

        // Horizontal padding comes from catalog_list_item_side_margin, cut to whole pixels by the
        // int cast; vertical padding is zero.
        final int margin = getSideMargin();
        setPadding(margin, 0, margin, 0);
    }

    // Public Methods //

    @Override
    public @Nullable CatalogId getItem() {
        return catalogId;
    }

    @Override
    public void bind(@NonNull CatalogId catalogId) {
        this.catalogId = catalogId;
        this.bookListener = results -> onBookLoaded(results);
        // A new lambda is built on each bind, so each fetch has its own callback, and every result
        // lands in onBookLoaded.
        CatalogRepository.getInstance(getContext()).fetchItem(catalogId, bookListener, FetchPolicy.ANY);
    }

    @Override
    public void reset() {
        bookListener = null;
        catalogId = null;
        thumbnail.clearImage();
        titleView.setText(null);
        issueInfoView.setText(null);
    }

    @Override
    public void setHighlighted(boolean selected) {
        // Highlighting reuses the view's selected state and swaps between colorControlHighlight
        // and the default selectable background.
        super.setSelected(selected);
        if (selected) {
            setHighlightBackground();
        } else {
            resetBackground();
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // Accessibility click requests are reported as not performed and never reach the
        // superclass, so they do not run the row's click handling.
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            return false;
        }

        return super.performAccessibilityAction(action, arguments);
    }

    // VisibilityAware Methods

    @Override
    public void setVisible(boolean isVisible) {
        final int visibility = isVisible ? View.GONE : View.VISIBLE;
        unarchiveButton.setVisibility(visibility);
    }

    // Private Methods //

    private void resetBackground() {
        ViewUtil.setViewBackground(this, ThemeUtils.resolveDrawable(getContext(), AttrResources.selectableItemBackground));
    }

    private void setHighlightBackground() {
        ViewUtil.setViewBackground(this, ThemeUtils.resolveDrawable(getContext(), AttrResources.colorControlHighlight));
    }

    private int getSideMargin() {
        return (int) getResources().getDimension(DimenResources.catalog_list_item_side_margin);
    }

    private void onBookLoaded(Collection<Book> results) {
        // Only the first book is used; an empty collection would make next() throw
        // NoSuchElementException.
        Book book = results.iterator().next();

        // A recycled row may be reset or bound to another id before this fetch returns, and such
        // stale results are dropped here.
        if (catalogId == null || !book.getCatalogId().equals(catalogId)) {
            return;
        }

        // The image URL is built from the thumbnail's layout-param width and height.
        final int width = thumbnail.getLayoutParams().width;
        final int height = thumbnail.getLayoutParams().height;
        String uri = book.image.getUrl(width, height);
        thumbnail.setImageUrl(uri, ImageUtils.getRequestQueue(getContext()));

        titleView.setText(book.title);
        String issueInfo = new TitleFormatter(getResources()).buildTitleLabel(book.issueNumber, book.volumeNumber, book.volumeTitle);
        // TextUtils.isEmpty treats null and empty alike. When the formatter yields nothing, the
        // line is removed with GONE instead of left blank.
        if (!TextUtils.isEmpty(issueInfo)) {
            issueInfoView.setVisibility(View.VISIBLE);
            issueInfoView.setText(issueInfo);
        } else {
            issueInfoView.setVisibility(View.GONE);
        }
    }

    private void onUnarchiveClicked(View view) {
        // Clicks before bind or after reset send nothing.
        if (catalogId != null) {
            sendUnarchiveRequest(catalogId);
        }
    }

    private void sendUnarchiveRequest(@NonNull CatalogId id) {
        Intent unarchiveIntent = new Intent("notifyUnarchiveRequestedSingle");
        unarchiveIntent.putExtra("id", id);
        // sendBroadcastSync runs every matching local receiver before it returns, so the request
        // is handled before the click listener finishes.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(unarchiveIntent);
    }
}
