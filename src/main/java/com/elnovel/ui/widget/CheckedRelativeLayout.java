/*
 * A RelativeLayout with only the two standard constructors. Unlike CheckedLinearLayout, it
 * implements no Checkable and keeps no checked state, so it adds nothing to its drawable state.
 */
package com.elnovel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The RelativeLayout base of the library list rows; no caller checks it. */
public class CheckedRelativeLayout extends RelativeLayout {

    public CheckedRelativeLayout(Context context) {
        super(context);
    }

    public CheckedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
