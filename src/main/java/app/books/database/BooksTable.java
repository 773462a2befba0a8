/*
 * Supplies the books table schema to the DatabaseTable base: one CREATE TABLE statement and no
 * indexes or triggers. A single lazily created instance is shared through get(), and the column
 * names appear as literals inside the CHECK clauses as well.
 */
package app.books.database;

import app.database.DatabaseTable;

/**
 * Database table holding one row per stored book: its version, reading flags and colours.
 */
public class BooksTable extends DatabaseTable {
    private static BooksTable instance;

    private BooksTable () {
        super("books");
    }

    /**
     * Builds the one instance on the first call; later calls return the same object.
     */
    public static BooksTable get () {
        if (instance == null) {
            instance = new BooksTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        // book_id is unique, so a second row for one book fails to insert.
        final String tableName = "books";

        // fields
        final String columnRowId = "row_id";
        // row_id is AUTOINCREMENT, so the database never reuses the id of a deleted row.
        final String columnBookId = "book_id";
        final String columnVersion = "version";
        final String columnRightToLeft = "right_to_left";
        final String columnForceGuided = "force_guided";
        final String columnMangaFormat = "manga_format";
        // hd_format allows only 0, 1 or -1 and defaults to -1, while manga_format and
        // has_shown_rtl accept only 0 or 1; right_to_left and force_guided have no NOT NULL or
        // CHECK and may hold NULL.
        final String columnHdFormat = "hd_format";
        final String columnHasShownRtl = "has_shown_rtl";
        // The colour columns and next_in_series have no default, so they are NULL unless written.
        final String columnBgColor = "bg_color";
        final String columnMaskColor = "mask_color";
        final String columnNextInSeries = "next_in_series";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnRowId).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(columnBookId).append(" TEXT NOT NULL UNIQUE,")
				.append(columnVersion).append(" TEXT,")
				.append(columnRightToLeft).append(" BOOLEAN DEFAULT 0,")
				.append(columnForceGuided).append(" BOOLEAN DEFAULT 0,")
				.append(columnMangaFormat).append(" BOOLEAN DEFAULT 0 NOT NULL CHECK (manga_format == 0 OR manga_format == 1),")
				.append(columnHdFormat).append(" INTEGER DEFAULT -1 NOT NULL CHECK (hd_format == 0 OR hd_format == 1 OR hd_format == -1),")
				.append(columnHasShownRtl).append(" BOOLEAN DEFAULT 0 NOT NULL CHECK (has_shown_rtl == 0 OR has_shown_rtl == 1),")
				.append(columnBgColor).append(" INTEGER,")
				.append(columnMaskColor).append(" INTEGER,")
				.append(columnNextInSeries).append(" TEXT")
				.append(");");
			// @formatter:on

        return sb.toString();
    }

    @Override
    protected String[] getIndexSql () {
        // No extra indexes are declared; book_id is still indexed through its UNIQUE constraint.
        return null;
    }

    @Override
    protected String[] getTriggerSql () {
        // No triggers are declared for this table.
        return null;
    }
}
