/*
 * Gives the end-of-book panel a back button that closes the hosting activity, and records which
 * page the reader shows beneath it.
 */
package com.elnovel.ui.reader;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elnovel.R;

/** The end-of-book panel that slides in over the last page; its button leaves the reader. */
public class PostComicView extends FrameLayout {
    private int currentPage;

    public PostComicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The cast needs the view to be inflated with an Activity as its context; with any other
        // context the tap throws ClassCastException.
        findViewById(R.id.end_of_comic_back_button).setOnClickListener(
                v -> ((Activity) getContext()).finish());
    }

    /** The page the reader shows under this panel. */
    public void setCurrentPage(int pageIndex) {
        currentPage = pageIndex;
    }
}
