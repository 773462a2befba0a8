/*
 * A grid cell that shows a page number label above a thumbnail decoded off the main thread.
 * bindPage sets the label and calls loadPage, which cancels any task still running for this cell
 * before starting a new ThumbnailTask. The task first shows a loading image. It then decodes the
 * page from the comic's page source, and if that gives no bitmap it tries the library's thumbnail
 * book. Finally it puts the resulting drawable into this cell's thumbnail and clears currentTask.
 */
package com.elnovel.reader.pages;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.DrawableResources;
import app.core.LayoutResources;
import app.resources.ViewIds;
import app.network2.AppServices;
import app.async.BackgroundTask;
import app.util.ImageUtils;

import com.elnovel.comics.reader.Comic;
import com.elnovel.library.Library;
import com.elnovel.library.model.Book2;

/**
 * Shows a view for a comic page in the grid of all pages.
 */
public class BrowsePagesGridItemView extends LinearLayout {

    private TextView pageNumberText;
    private ImageView thumbnail;
    /**
     * The task currently loading into this cell; null before the first load and again once a task
     * has posted its result.
     */
    private ThumbnailTask currentTask;

    public BrowsePagesGridItemView(Context context) {
        this(context, null);
    }

    private void setPageNumber(int pageNumber) {
        String text = "" + pageNumber;
        pageNumberText.setText(text);
    }

    /**
     * Loads the given page index from the given comic, storing the decoded bitmap in the thumbnail.
     * @param comic The comic to load page from.
     * @param index The page index to load.
     */
    public void loadPage(Comic comic, int index) {
        // When the grid reuses this view for another page, the earlier decode is asked to stop
        // rather than left running for a page this cell no longer shows.
        if (currentTask != null) {
            currentTask.cancelLoad();
        }

        currentTask = new ThumbnailTask(getContext(), comic, index, getResources());
        currentTask.execute();
    }

    public void bindPage(int index, Comic comic) {
        // An index of -1 skips both the label and the load, so the cell keeps whatever it showed
        // before.
        if (-1 != index) {
            // The label is 1-based: page index 0 is shown as "1".
            setPageNumber(index + 1);
            loadPage(comic, index);
        }
    }

    public BrowsePagesGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // AbsListView layout params are used because PageGridAdapter hands these views to a
        // GridView.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(LayoutResources.grid_item_page_browser, this);
        setBaselineAligned(false);

        thumbnail = (ImageView) findViewById(ViewIds.BrowsePagesGridItemView_thumbnail);
        pageNumberText = (TextView) findViewById(ViewIds.BrowsePagesGridItemView_pageNumber);
    }

    /**
     * The task for loading thumbnail bitmaps.
     */
    private class ThumbnailTask extends BackgroundTask<Void, Void, Drawable> {
        private final Comic comic;
        private final Resources resources;
        private final int pageIndex;
        private final Library library;
        private final BitmapFactory.Options decodeOptions;

        ThumbnailTask(Context context, Comic comic, int pageIndex, Resources resources) {
            this.comic = comic;
            this.pageIndex = pageIndex;
            this.resources = resources;
            library = AppServices.getLibrary(context);
            decodeOptions = ImageUtils.createDecodeOptions();
        }

        @Override
        protected void onPreExecute() {
            thumbnail.setImageResource(DrawableResources.loading_square_dark);
        }

        public void cancelLoad() {
            // requestCancelDecode signals an in-progress BitmapFactory decode that uses these
            // options to stop early; the task itself is then cancelled.
            decodeOptions.requestCancelDecode();
            cancel(true);
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            if (isCancelled()) return null;

            Drawable drawable = null;
            // The comic's own page source is tried first. Only if it gives null, and the task was
            // not cancelled meanwhile, is the same page index decoded from the library book named
            // by the comic's thumbnail id.
            Bitmap bitmap = comic.decodePage(comic.getPageSource(), pageIndex, decodeOptions);
            if (bitmap == null && !isCancelled()) {
                Book2 thumb = library.getBook(comic.getBook().getThumbnailId());
                bitmap = comic.decodePage(thumb, pageIndex, decodeOptions);
            }

            if (bitmap != null) {
                // A bitmap that finished decoding after cancellation is recycled right away
                // instead of being wrapped, so its memory is released.
                if (isCancelled()) {
                    bitmap.recycle();
                    return null;
                }

                drawable = new BitmapDrawable(resources, bitmap);
            }

            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // The result is null when both decodes gave nothing or the task was cancelled during
            // decoding, which leaves the thumbnail with no image.
            thumbnail.setImageDrawable(result);
            currentTask = null;
        }
    }
}
