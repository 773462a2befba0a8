package com.elnovel.reader.pages;

import android.support.annotation.NonNull;

import com.elnovel.comics.reader.Comic;
import com.elnovel.ui.ContextBinder;

/** Public APIs for a view to present the BrowsePages UI. */
public interface BrowsePagesView extends ContextBinder<BrowsePagesPresenter> {

    /** Show the pages of a comic, selecting the given page. */
    void showPage(@NonNull Comic comic, int index);

    /** Convert a view index to a page index. */
    int toPageIndex(int index, boolean isRightToLeft);

    /** Close the view. */
    void dismiss();
}
