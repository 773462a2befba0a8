/*
 * Checks that Type.from turns an ordinal back into its type and gives UNKNOWN when the number is
 * out of range, and that CatalogId compares and hashes equal for a string id and an int id of the
 * same value.
 */
package com.elnovel.catalog.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CatalogIdTest {

    @Test
    public void typeFromInvertsOrdinalAndFallsBackToUnknown() {
        for (Type type : Type.values()) {
            // Every constant must survive a trip through its ordinal.
            assertEquals(type, Type.from(type.ordinal()));
        }
        // Both a number too large and a negative one must give UNKNOWN rather than an exception.
        assertEquals(Type.UNKNOWN, Type.from(1000));
        assertEquals(Type.UNKNOWN, Type.from(-1));
    }

    @Test
    public void idsAreEqualByTypeAndIdWhateverTheirForm() {
        assertEquals(new CatalogId(Type.BOOK, "7"), new CatalogId(Type.BOOK, 7));
        assertEquals(new CatalogId(Type.BOOK, "7").hashCode(), new CatalogId(Type.BOOK, 7).hashCode());
        assertNotEquals(new CatalogId(Type.BOOK, "7"), new CatalogId(Type.SERIES, "7"));
        // The id a Book builds for itself must equal a string-form BOOK id.
        assertEquals(new Book(7, null, null, null, null, null, null, false, null, null).getCatalogId(),
                new CatalogId(Type.BOOK, "7"));
    }
}
