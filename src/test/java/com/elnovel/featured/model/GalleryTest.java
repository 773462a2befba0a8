/*
 * Builds a featured page message, encodes and decodes it so the sections are made from a served
 * page, and wraps three sections (Banner, BrickSet, Gallery) in a Bundle. The Bundle goes through
 * a Parcel and back, the way saved instance state does. The test then checks each restored section
 * by its position in the list and by its fields: image URLs, brick count, gallery title, catalog
 * ids and total count.
 */
package com.elnovel.featured.model;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Type;
import com.elnovel.protobuf.network.BannerAdvertisementProto;
import com.elnovel.protobuf.network.FeaturedPageProto;
import com.elnovel.protobuf.network.ImageAlignmentProto;
import com.elnovel.protobuf.network.ImageRepresentationProto;
import com.elnovel.protobuf.network.ImageSetProto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * An image set with only a scalable representation of size 10 by 10; the test asserts on the
     * URL alone.
     */
    private static ImageSetProto image(String url) {
        return new ImageSetProto.Builder().scalable_representation(
                new ImageRepresentationProto.Builder().url(url).width(10).height(10).build()).build();
    }

    @Test
    public void sectionsOfAServedPageSavedInStateComeBack() throws Exception {
        FeaturedPageProto sent = new FeaturedPageProto.Builder()
                .banner_image(image("http://img/banner"))
                .brick(Arrays.asList(new BannerAdvertisementProto("app://b", image("http://img/brick"),
                        ImageAlignmentProto.UNKNOWN)))
                .cover_gallery(Arrays.asList(new FeaturedPageProto.Gallery.Builder().title("Picks")
                        .item_id(Arrays.asList(5, 9)).total_count(20).build()))
                .build();
        // Decoding the encoded bytes gives the sections a message in the same form the network
        // layer would hand them.
        FeaturedPageProto page = FeaturedPageProto.ADAPTER.decode(sent.encode());
        List<CatalogId> ids = Arrays.asList(new CatalogId(Type.BOOK, 5), new CatalogId(Type.BOOK, 9));
        ArrayList<FeatureSection> sections = new ArrayList<>();
        sections.add(new Banner(page));
        sections.add(new BrickSet(page));
        // Gallery is built from a single gallery message, while Banner and BrickSet take the whole
        // page.
        sections.add(new Gallery(page.cover_gallery.get(0)));
        Bundle state = new Bundle();
        state.putParcelableArrayList("featureSections", sections);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // The restored Bundle unparcels its contents lazily, so it needs a class loader that can
        // find the app's section classes before getParcelableArrayList is called.
        restored.setClassLoader(Gallery.class.getClassLoader());
        parcel.recycle();

        // The list keeps insertion order, so indexes 0, 1 and 2 are the banner, brick set and
        // gallery added above.
        List<FeatureSection> back = restored.getParcelableArrayList("featureSections");
        assertEquals("http://img/banner", ((Banner) back.get(0)).getImageUrl(100, 100));
        BrickSet bricks = (BrickSet) back.get(1);
        assertEquals(1, bricks.bricks.size());
        assertEquals("http://img/brick", bricks.bricks.get(0).getImageUrl(100, 100));
        Gallery gallery = (Gallery) back.get(2);
        assertEquals(FeatureSection.SectionType.GALLERY, gallery.getType());
        assertEquals("Picks", gallery.title);
        // The gallery's item ids 5 and 9 come back as BOOK catalog ids with the same numbers, in
        // the same order.
        assertEquals(ids, gallery.catalogIds);
        assertEquals(20, gallery.count);
    }
}
