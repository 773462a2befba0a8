package com.elnovel.featured.model;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void sectionsSavedInStateComeBackAsGalleries() {
        List<CatalogId> ids = Arrays.asList(new CatalogId(Type.BOOK, 5), new CatalogId(Type.BOOK, 9));
        ArrayList<FeatureSection> sections = new ArrayList<>();
        sections.add(new Gallery("Picks", ids, 20));
        Bundle state = new Bundle();
        state.putParcelableArrayList("featureSections", sections);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        restored.setClassLoader(Gallery.class.getClassLoader());
        parcel.recycle();

        List<FeatureSection> back = restored.getParcelableArrayList("featureSections");
        Gallery gallery = (Gallery) back.get(0);
        assertEquals(FeatureSection.SectionType.GALLERY, gallery.getType());
        assertEquals("Picks", gallery.title);
        assertEquals(ids, gallery.catalogIds);
        assertEquals(20, gallery.count);
    }
}
