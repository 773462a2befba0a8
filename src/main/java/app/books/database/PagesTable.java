/*
 * Supplies the pages table schema to DatabaseTable, with one row per page tied to a book by
 * book_row_id, through a single lazily created instance.
 */
package app.books.database;

import app.database.DatabaseTable;

/**
 * Database table holding the pages of each book in page order.
 */
public class PagesTable extends DatabaseTable {
    private static PagesTable instance;

    private PagesTable () {
        super("pages");
    }

    public static PagesTable get () {
        if (instance == null) {
            instance = new PagesTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        final String tableName = "pages";

        // fields
        final String columnRowId = "row_id";
        // book_row_id has no foreign key clause, and no UNIQUE covers book_row_id with
        // page_number, so the database accepts two rows with the same page number for one book.
        final String columnBookRowId = "book_row_id";
        final String columnPageNumber = "page_number";
        final String columnBgColor = "bg_color";
        final String columnMaskColor = "mask_color";
        final String columnFlow = "flow";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnRowId).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(columnBookRowId).append(" INTEGER NOT NULL,")
				.append(columnPageNumber).append(" INTEGER NOT NULL,")
				.append(columnBgColor).append(" INTEGER,")
				.append(columnMaskColor).append(" INTEGER,")
				.append(columnFlow).append(" INTEGER")
				.append(");");
			// @formatter:on

        return sb.toString();
    }

    @Override
    protected String[] getIndexSql () {
        // No indexes are declared, so no index covers book_row_id.
        return null;
    }

    @Override
    protected String[] getTriggerSql () {
        return null;
    }
}
