/*
 * Checks that a GuideSummary written to a Parcel and read back through its CREATOR keeps the
 * title, book count, link and image URL that a guide cell displays, both with an image and with
 * none.
 */
package com.elnovel.client.guides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.elnovel.client.image.ImageDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideSummaryTest {

    /**
     * Write at offset 0, rewind, then read through CREATOR, as the framework does when restoring
     * saved state; the Parcel is recycled once the copy exists.
     */
    private static GuideSummary roundTrip(GuideSummary guide) {
        Parcel parcel = Parcel.obtain();
        guide.writeToParcel(parcel, 0);
        // Without rewinding, reading would start at the end of the written data instead of at its
        // first field.
        parcel.setDataPosition(0);
        GuideSummary copy = GuideSummary.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void savedGuidesKeepWhatTheirCellsShow() {
        GuideSummary copy = roundTrip(new GuideSummary("g1", "app://guide/1", "Start here", 12,
                new ImageDescriptor("http://img/g1", 300, 400)));
        assertEquals("Start here", copy.getTitle());
        assertEquals(12, copy.getBookCount());
        assertEquals("app://guide/1", copy.getLink());
        assertEquals("http://img/g1", copy.getImageUrl(100, 100));

        // A null image must still survive the round trip, and getImageUrl then returns null rather
        // than a URL.
        GuideSummary bare = roundTrip(new GuideSummary("g2", "app://guide/2", "No image", 0, null));
        assertNull(bare.getImageUrl(100, 100));
        assertEquals("app://guide/2", bare.getLink());
    }
}
