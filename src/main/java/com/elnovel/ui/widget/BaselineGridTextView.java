/*
 * Adds nothing to TextView; it forwards the two constructors, the second of which layout inflation
 * uses with XML attributes.
 */
package com.elnovel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view of the catalog and archive cells; its callers use it as a plain TextView. */
public class BaselineGridTextView extends TextView {

    public BaselineGridTextView(Context context) {
        super(context);
    }

    public BaselineGridTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
