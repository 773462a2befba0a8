/*
 * Lays out a featured page as one vertical LinearLayout inside the ScrollView, because a
 * ScrollView takes a single child. Each call to setFeatureSections rebuilds that layout from the
 * section list. Banners become BannerViews, and a brick set becomes a horizontal row of
 * BannerViews. A gallery becomes a header followed by one book view per item. All of these are
 * stacked in section order.
 */
package com.elnovel.featured.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Header;
import com.elnovel.catalog.model.Type;
import com.elnovel.catalog.ui.view.BannerView;
import com.elnovel.catalog.ui.view.BookCatalogItemView;
import com.elnovel.catalog.ui.view.HeaderCatalogItemView;
import com.elnovel.featured.model.Banner;
import com.elnovel.featured.model.BrickSet;
import com.elnovel.featured.model.FeatureSection;
import com.elnovel.featured.model.Gallery;

import java.util.List;

/** A featured page, top to bottom: banners, rows of bricks and the galleries with their books. */
public class FeaturedView extends ScrollView {

    /**
     * The ScrollView's only child; every section view is added here, never to the ScrollView
     * itself.
     */
    private final LinearLayout sectionsView;

    public FeaturedView(Context context) {
        this(context, null);
    }

    public FeaturedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sectionsView = new LinearLayout(context);
        sectionsView.setOrientation(LinearLayout.VERTICAL);
        addView(sectionsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFeatureSections(@NonNull List<FeatureSection> sections) {
        // Clears the previous sections first, so a second call replaces the page instead of
        // appending to it.
        sectionsView.removeAllViews();
        for (FeatureSection section : sections) {
            switch (section.getType()) {
                case BANNER:
                    sectionsView.addView(bannerView((Banner) section));
                    break;
                case BRICK_SET:
                    // A new LinearLayout is horizontal by default, so the bricks sit side by side.
                    LinearLayout row = new LinearLayout(getContext());
                    for (Banner brick : ((BrickSet) section).bricks) {
                        // Width 0 with weight 1 splits the row evenly, so three bricks get a third
                        // of the width each.
                        row.addView(bannerView(brick),
                                new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                    }
                    // A brick set with no bricks still adds an empty row.
                    sectionsView.addView(row);
                    break;
                case GALLERY:
                    addGallery((Gallery) section);
                    break;
            }
        }
    }

    private BannerView bannerView(Banner banner) {
        BannerView view = new BannerView(getContext());
        view.bind(banner);
        return view;
    }

    /**
     * A gallery's header (its title, how many items it has and "See all" when it lists fewer than
     * that), then a book cell for each of its items.
     */
    private void addGallery(Gallery gallery) {
        HeaderCatalogItemView header = new HeaderCatalogItemView(getContext());
        header.bind(new Header(Type.BOOK, gallery.catalogIds.size(), gallery.count, gallery.title,
                false));
        sectionsView.addView(header);
        // Book cells go straight into the vertical list, one per id, not into a row of their own.
        for (CatalogId id : gallery.catalogIds) {
            BookCatalogItemView book = new BookCatalogItemView(getContext());
            book.bind(id);
            sectionsView.addView(book);
        }
    }
}
