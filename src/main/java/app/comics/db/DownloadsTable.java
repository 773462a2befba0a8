/*
 * Defines downloads, with one row per book_id holding a required state code, the time it was added
 * and a sort order. The single instance, built on the first call, gives DatabaseTable the CREATE
 * statement and null for indexes and triggers.
 */
package app.comics.db;

import app.database.DatabaseTable;

/**
 * Database table holding the download state of each book, with the time it was added.
 */
public class DownloadsTable extends DatabaseTable {
    private static DownloadsTable instance;

    private DownloadsTable () {
        super("downloads");
    }

    public static DownloadsTable instance () {
        if (instance == null) {
            instance = new DownloadsTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        final String tableName = "downloads";

        // fields
        final String columnBookId = "book_id";
        // state is NOT NULL, so every insert must supply it, while added and sort_order may be
        // left null; book_id is the primary key, which allows only one row per book.
        final String columnState = "state";
        final String columnAdded = "added";
        final String columnSortOrder = "sort_order";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnBookId).append(" INTEGER NOT NULL PRIMARY KEY,")
				.append(columnState).append(" INTEGER NOT NULL,")
				.append(columnAdded).append(" INTEGER,")
				.append(columnSortOrder).append(" INTEGER")
				.append(");");
			// @formatter:on

        return sb.toString();
    }

    @Override
    protected String[] getIndexSql () {
        return null;
    }

    @Override
    protected String[] getTriggerSql () {
        return null;
    }
}
