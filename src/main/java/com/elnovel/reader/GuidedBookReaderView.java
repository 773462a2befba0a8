/*
 * Opens FullPageBookReaderView with guided reading forced on, so it steps through each page's
 * panels from the start; only the argument order differs, and the guided toggle can still switch
 * it off.
 */
package com.elnovel.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.elnovel.comics.reader.ComicReaderDataSource;
import com.elnovel.ui.widget.CheckedImageView;

/** The reader opened in guided view: it steps through each page's panels. */
@SuppressLint("ViewConstructor")
public class GuidedBookReaderView extends FullPageBookReaderView {
    public GuidedBookReaderView(Context context, ComicReaderDataSource dataSource, int initialPage,
            int initialPanel, ReaderListener listener, View postComicView,
            CheckedImageView guidedToggle) {
        super(context, initialPage, initialPanel, true, dataSource, listener, postComicView,
                guidedToggle);
    }
}
