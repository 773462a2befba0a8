/*
 * Subclasses Volley's NetworkImageView with its three constructors and adds clearImage. clearImage
 * passes a null URL and a null ImageLoader to setImageUrl.
 */
package com.elnovel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/** An image fetched from a URL through Volley's ImageLoader. */
public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Drops the image and any request in flight; the default image shows, if one is set. */
    public void clearImage() {
        setImageUrl(null, null);
    }
}
