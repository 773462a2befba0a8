/*
 * Shows a promotional banner image that keeps the image's aspect ratio. bind stores the banner and
 * requests a square image sized to the screen width through the shared request queue. reset clears
 * the banner and the image so a recycled view shows nothing stale, and getItem returns the banner
 * currently bound.
 */
package com.elnovel.catalog.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import app.util.DisplayUtils;
import app.util.ImageUtils;

import com.elnovel.featured.model.Banner;
import com.elnovel.ui.Bindable;
import com.elnovel.ui.widget.NetworkImageView;

/**
 * Display a promotional banner.
 */
public class BannerView extends NetworkImageView implements Bindable<Banner> {

    private Banner banner;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAdjustViewBounds(true);
    }

    @Override
    public void reset() {
        this.banner = null;
        clearImage();
    }

    @Override
    public void bind(@NonNull Banner banner) {
        this.banner = banner;

        // Example: a screen 1080 pixels wide requests a 1080 by 1080 image, whatever the banner's
        // own proportions.
        int width = DisplayUtils.getScreenSize(getContext()).getWidth();
        int height = width;
        String imageUrl = banner.getImageUrl(width, height);
        setImageUrl(imageUrl, ImageUtils.getRequestQueue(getContext()));
    }

    @Nullable
    @Override
    public Banner getItem() {
        return banner;
    }
}
