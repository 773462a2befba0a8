/*
 * Switches a tile between a Download button and a Read button according to whether the library
 * store holds the book. initialize must run before setComic so that both children exist, and
 * setReadButton must come before setComic, since only setComic applies it. While attached, the
 * view listens to the image cache manager and checks its book again when that book's download
 * completes.
 */
package com.elnovel.ui.smartlists.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ViewAnimator;

import app.comics.DownloadError;
import app.comics.ImageCacheManager;
import app.network2.AppServices;
import app.resources.StringResources2;
import app.util.DeviceUtils;

import java.util.Collections;

/**
 * A book tile's download control: child 0 is the Download button, child 1 the Read button that
 * takes its place once the book is on the device, where the tile shows one. It shows the book's
 * state again when its download ends; hidden (gone) by its tile, it stays hidden.
 */
public class DownloadControlView extends ViewAnimator
        implements ImageCacheManager.DownloadListener {
    private String comicId;
    private View.OnClickListener readListener;

    public DownloadControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize() {
        Button download = new Button(getContext());
        download.setText(StringResources2.download);
        download.setOnClickListener(v -> {
            if (comicId != null) {
                DeviceUtils.requestBooksDownload(getContext(), Collections.singleton(comicId), true);
            }
        });
        addView(download);
        Button read = new Button(getContext());
        read.setText(StringResources2.issue_action_button_read_now);
        read.setOnClickListener(v -> {
            if (readListener != null) {
                readListener.onClick(v);
            }
        });
        addView(read);
    }

    public void setReadButton(boolean shown, View.OnClickListener listener) {
        // The listener is null when the button is not shown, so a later setComic keeps a
        // downloaded book on child 0.
        readListener = shown ? listener : null;
    }

    public void setComic(String comicId, String title) {
        this.comicId = comicId;
        boolean downloaded = comicId != null
                && AppServices.getLibraryStore(getContext()).contains(comicId);
        setDisplayedChild(downloaded && readListener != null ? 1 : 0);
        // This applies only while the tile has not set GONE; a downloaded book with no Read button
        // goes INVISIBLE and keeps its space in the layout.
        if (getVisibility() != GONE) {
            setVisibility(downloaded && readListener == null ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    public void onDownloadComplete(String bookId, DownloadError error) {
        // Downloads of other books are ignored, and so is the error: the view asks the store again
        // and shows whatever it finds.
        if (bookId.equals(comicId)) {
            setComic(comicId, null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppServices.getImageCacheManager(getContext()).addDownloadListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach leaves the manager holding no reference to a view that has left
        // the window.
        AppServices.getImageCacheManager(getContext()).removeDownloadListener(this);
        super.onDetachedFromWindow();
    }
}
