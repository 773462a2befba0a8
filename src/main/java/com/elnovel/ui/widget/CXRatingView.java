/*
 * A RatingBar with one extra overload that ignores its animate flag and sets the rating directly.
 */
package com.elnovel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/** The star rating of a catalog cell. */
public class CXRatingView extends RatingBar {

    public CXRatingView(Context context) {
        super(context);
    }

    public CXRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the given rating at once; every caller passes false for {@code animate}. */
    public void setRating(float rating, boolean animate) {
        // The animate flag is never read.
        setRating(rating);
    }
}
