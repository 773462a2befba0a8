/*
 * Drives the page browser. The constructor binds itself to the view, and readArguments stores the
 * starting page from "pageNumber", defaulting to -1. onContextAvailable asks the view to show the
 * comic at that page. selectPage closes the view, turns the clicked grid position into a page
 * index through the view, and passes it to the listener.
 */
package com.elnovel.reader.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnovel.comics.reader.Comic;

/**
 * Presenter implementation for the {@link BrowsePagesDialogFragment}.
 */
public class BrowsePagesPresenterImpl implements BrowsePagesPresenter {

    private BrowsePagesView view;
    private Comic comic;
    /**
     * Stays 0 if readArguments received a null bundle, and -1 if the bundle lacks "pageNumber".
     */
    private int page;
    private PageSelectionListener listener;

    BrowsePagesPresenterImpl (
            @NonNull BrowsePagesView view,
            @NonNull Comic comic,
            @NonNull PageSelectionListener listener) {
        this.view = view;
        this.comic = comic;
        this.listener = listener;
        view.bind(this);
    }

    @Override
    public void onContextAvailable(@NonNull Context context) {
        view.showPage(comic, page);
    }

    @Override
    public void onContextUnavailable(@NonNull Context context) {
        // No operation.
    }

    @Override
    public void readArguments(@Nullable Bundle arguments) {
        if (arguments != null) {
            page = arguments.getInt("pageNumber", -1);
        }
    }

    @Override
    public void selectPage(int pageIndex) {
        // The view is dismissed even when there is no listener to notify.
        view.dismiss();
        if (listener != null) {
            // For right-to-left comics a grid position is not the page index, so the view maps it
            // through its adapter's page order.
            int position = view.toPageIndex(pageIndex, comic.isRightToLeft());
            listener.onPageSelected(position);
        }
    }
}
