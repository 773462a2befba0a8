package com.elnovel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A book or series cover in the My Books rows. */
public class SmartCoverNetworkImageView extends NetworkImageView {

    public SmartCoverNetworkImageView(Context context) {
        super(context);
    }

    public SmartCoverNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Blanks the cover while its row loads. */
    public void reset() {
        clearImage();
    }
}
