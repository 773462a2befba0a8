/*
 * A SwipeRefreshLayout with forwarded constructors and a RefreshListener alias, so callers can
 * implement the app's own name and still pass it wherever OnRefreshListener is expected.
 */
package com.elnovel.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** The app's pull-to-refresh container. */
public class CXSwipeRefreshLayout extends SwipeRefreshLayout {

    /** Called when the user pulls to refresh. */
    public interface RefreshListener extends OnRefreshListener {
    }

    public CXSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CXSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
