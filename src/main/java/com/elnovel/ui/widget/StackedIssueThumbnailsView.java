package com.elnovel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The stack of a group's first issue thumbnails in the My Books groups list. */
public class StackedIssueThumbnailsView extends FrameLayout {

    public StackedIssueThumbnailsView(Context context) {
        super(context);
    }

    public StackedIssueThumbnailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
