/*
 * Loads a cover through the inherited setImageUrl, taking the URI from the ImageDescriptor and the
 * loader from ImageUtils.getRequestQueue for this view's context.
 */
package com.elnovel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.network2.ConnectivityMonitor;
import app.util.ImageUtils;

import com.elnovel.client.image.ImageDescriptor;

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

    /** Shows the book's cover, or a blank one when it has none. */
    public void setCover(String comicId, ImageDescriptor cover, ConnectivityMonitor network) {
        // A null cover goes through reset, which clears the image, so a reused view doesn't keep
        // the previous book's picture.
        if (cover == null) {
            reset();
        } else {
            setImageUrl(cover.getUri(), ImageUtils.getRequestQueue(getContext()));
        }
    }
}
