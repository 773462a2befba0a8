package app.catalog.model;

/**
 * Represents entries in a Book List.
 */
public class BookListEntry {
    /**
     * Holds no fields, so equality is by object identity.
     */
    public BookListEntry(IssueSummary2 issueSummary, int position) {
    }
}
