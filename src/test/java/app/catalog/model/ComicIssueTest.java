/*
 * Checks that ComicIssue's equals and hashCode take the last constructor argument into account.
 * Two issues built from the same values must be equal with equal hashes, and changing only that
 * argument makes them unequal.
 */
package app.catalog.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ComicIssueTest {

    private static ComicIssue issue(boolean flagged) {
        return new ComicIssue(7, false, 1000L, "Base", "Extra", "1", "2", 20, true, false,
                "Synopsis", 199, "notes", 0, 3, flagged);
    }

    @Test
    public void issuesDifferingOnlyInFlaggedAreNotEqual() {
        assertEquals(issue(true), issue(true));
        assertEquals(issue(true).hashCode(), issue(true).hashCode());
        assertNotEquals(issue(true), issue(false));
    }
}
