/*
 * Forwards both TextView constructors unchanged, so it behaves exactly like a TextView in code and
 * in inflated layouts.
 */
package com.elnovel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's text view; its callers use it as a plain TextView. */
public class CXTextView extends TextView {

    public CXTextView(Context context) {
        super(context);
    }

    public CXTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
