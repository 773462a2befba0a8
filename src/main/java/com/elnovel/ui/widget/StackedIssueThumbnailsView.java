/*
 * Rebuilds its children on every setIssues call. It removes the old covers, then adds one
 * SmartCoverNetworkImageView per issue in list order, each shifted further right. In a
 * FrameLayout, later issues draw on top of earlier ones.
 */
package com.elnovel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.network2.ConnectivityMonitor;

import com.elnovel.client.catalog.IssueSummary;

import java.util.List;

/** The stack of a group's first issue thumbnails in the My Books groups list. */
public class StackedIssueThumbnailsView extends FrameLayout {

    public StackedIssueThumbnailsView(Context context) {
        super(context);
    }

    public StackedIssueThumbnailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the issues' covers, each a little further right than the one before. */
    public void setIssues(List<IssueSummary> issues, ConnectivityMonitor network) {
        removeAllViews();
        // The step is the screen density divided by 20 in integer arithmetic. At 480 dpi each
        // cover sits 24 pixels right of the previous one; at 160 dpi the step is 8 pixels.
        int offset = getResources().getDisplayMetrics().densityDpi / 20;
        // An empty list leaves the stack empty. A null list throws NullPointerException after the
        // old covers have already been removed.
        for (int i = 0; i < issues.size(); i++) {
            SmartCoverNetworkImageView cover = new SmartCoverNetworkImageView(getContext());
            cover.setCover(issues.get(i).getId(), issues.get(i).getCover(), network);
            cover.setTranslationX(i * offset);
            addView(cover);
        }
    }
}
