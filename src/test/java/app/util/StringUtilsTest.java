/*
 * Pins the edge cases of three StringUtils helpers: masking an email, moving a leading article to
 * the end of a title, and comparing strings that may be null.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void maskEmailHidesTheLocalPartButItsFirstCharacter() {
        // The mask keeps the first character and writes three stars for both an eight- and a
        // four-character local part. A value without an at sign is masked whole, and an empty
        // local part leaves only the stars.
        assertEquals("j***@example.com", StringUtils.maskEmail("jane.doe@example.com"));
        assertEquals("j***", StringUtils.maskEmail("jane"));
        assertEquals("***@example.com", StringUtils.maskEmail("@example.com"));
        assertNull(StringUtils.maskEmail(null));
    }

    @Test
    public void moveArticleToEndMovesOnlyALeadingArticleWord() {
        assertEquals("Boys, The", StringUtils.moveArticleToEnd("The Boys"));
        assertEquals("Eternals, An", StringUtils.moveArticleToEnd("An Eternals"));
        // Theory starts with The, but not as a separate word, so it stays unchanged.
        assertEquals("Theory", StringUtils.moveArticleToEnd("Theory"));
        assertEquals("Avengers", StringUtils.moveArticleToEnd("Avengers"));
    }

    @Test
    public void compareNullablePutsNullFirstAndMatchesOnlyNull() {
        assertEquals(0, StringUtils.compareNullable(null, null));
        assertTrue(StringUtils.compareNullable(null, "a") < 0);
        assertTrue(StringUtils.compareNullable("a", null) > 0);
        assertEquals(0, StringUtils.compareNullable("$1", "$1"));
    }
}
