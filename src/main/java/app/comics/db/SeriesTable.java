/*
 * Defines series, with one row per series_id primary key holding a title and a sort title, both
 * nullable. The single instance, created on the first call, gives DatabaseTable the CREATE
 * statement and null for indexes and triggers.
 */
package app.comics.db;

import app.database.DatabaseTable;

/**
 * Database table holding the title and sort title of each series.
 */
public class SeriesTable extends DatabaseTable {
    private static SeriesTable instance;

    private SeriesTable () {
        super("series");
    }

    public static SeriesTable instance () {
        if (instance == null) {
            instance = new SeriesTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        final String tableName = "series";

        // fields
        final String columnSeriesId = "series_id";
        final String columnTitle = "title";
        // sort_title is a column separate from title, the same pair that comics and storylines
        // hold; comic_series refers to rows here by series_id.
        final String columnSortTitle = "sort_title";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnSeriesId).append(" INTEGER NOT NULL PRIMARY KEY,")
				.append(columnTitle).append(" TEXT,")
				.append(columnSortTitle).append(" TEXT")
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
