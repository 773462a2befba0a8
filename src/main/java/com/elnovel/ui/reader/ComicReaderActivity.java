/*
 * Opens a stored book in the reader. onCreate checks that the book exists, has pages and has
 * stored content, records it as the last book read and applies the keep-awake setting. It then
 * works out the start page, panel and guided mode from the bookmark and settings, and builds a
 * ComicReaderLayout with a navigation bar and an end-of-book view. The bar's page browser button
 * opens a dialog tagged so that dismissOverlays can find and close it.
 */
package com.elnovel.ui.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import app.network2.AppServices;
import app.security.UserSettings;

import com.elnovel.R;
import com.elnovel.client.bookmarks.BookmarkType;
import com.elnovel.client.bookmarks.Marker;
import com.elnovel.comics.reader.ComicReaderDataSource;
import com.elnovel.comics.reader.ComicReaderLayout;
import com.elnovel.library.model.Book2;
import com.elnovel.reader.pages.BrowsePagesDialogFragment;
import com.elnovel.ui.BaseActivity;

/**
 * Reads a downloaded book: opens it where its bookmark left off, in guided view when the book
 * or the settings ask for it.
 */
public class ComicReaderActivity extends BaseActivity {
    /**
     * Extra keys shared by launch and onCreate.
     */
    private static final String EXTRA_COMIC_ID = "comicId";
    private static final String EXTRA_LOCATION = "location";
    private static final String TAG_BROWSE_PAGES = "browsePages";

    private ComicReaderLayout readerLayout;

    public static void launch(Context context, String comicId, String location) {
        Intent intent = new Intent(context, ComicReaderActivity.class);
        intent.putExtra(EXTRA_COMIC_ID, comicId);
        intent.putExtra(EXTRA_LOCATION, location);
        // A caller that is not an activity needs NEW_TASK to start one.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String comicId = getIntent().getStringExtra(EXTRA_COMIC_ID);
        // A missing id skips the lookup and leads to the finish below.
        Book2 book = comicId == null ? null : AppServices.getLibrary(this).getBook(comicId);
        // The book's record stays when its files are gone (a failed or removed download).
        if (book == null || book.getPageCount() == 0
                || !AppServices.getLibraryStore(this).contains(comicId)) {
            finish();
            // Returns right after finish, so nothing is built for a book that cannot be read.
            return;
        }
        UserSettings settings = AppServices.getUserSettings(this);
        settings.setReaderLastBookId(comicId);
        if (settings.isKeepScreenAwakeInReader()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The location extra is null when launch was given none.
        ComicReaderDataSource dataSource = new ComicReaderDataSource(book,
                AppServices.getBookStorage(this), getIntent().getStringExtra(EXTRA_LOCATION), false);

        // A finished or unread book starts again on its first page.
        Marker marker = AppServices.getBookmarkStore(this).getMarker(comicId);
        // A missing marker also means the book does not resume.
        boolean resume = marker != null && marker.type != BookmarkType.COMPLETE
                && marker.type != BookmarkType.UNREAD;
        int page = resume ? marker.pageNumber : 0;
        // forceGuided decides first. Otherwise a resumed book is guided when its saved panel is
        // not -1, and a new book follows the setting. For example, a marker on page 12 with panel
        // 3 gives page 12, guided, panel 3; with panel -1 it gives page 12, not guided, panel -1.
        boolean guided = book.forceGuided || (resume ? marker.panelNumber != -1
                : settings.isGuidedViewDefaultForNewBooks());
        // Reading that is not guided always gets panel -1, and guided reading gets at least 0. So
        // a forceGuided book whose marker panel is -1 starts at panel 0.
        int panel = guided ? Math.max(0, resume ? marker.panelNumber : 0) : -1;

        LayoutInflater inflater = LayoutInflater.from(this);
        // Both views are inflated with no parent and handed to the reader layout below.
        View navigationBar = inflater.inflate(R.layout.reader_navigation_bar, null);
        View postComicView = inflater.inflate(R.layout.reader_post_comic, null);
        readerLayout = new ComicReaderLayout(this, dataSource, settings, postComicView, page, panel,
                guided, navigationBar, null);
        // Opens the page browser at the reader's current page.
        navigationBar.findViewById(R.id.page_browser).setOnClickListener(v -> showPageBrowser());
        setContentView(readerLayout);
        readerLayout.applyUserSettings(false);
    }

    private void showPageBrowser() {
        BrowsePagesDialogFragment.newInstance(readerLayout.getDataSource(),
                readerLayout.getCurrentPage(), pageIndex -> readerLayout.goToPage(pageIndex, false))
                .show(getSupportFragmentManager(), TAG_BROWSE_PAGES);
    }

    /** Closes the page browser and any other dialog over the page. */
    public void dismissOverlays() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_BROWSE_PAGES);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
