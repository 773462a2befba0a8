/*
 * Defines comic_series, which places a comic in a series by series_id with its comic_position. The
 * one lazily made instance hands DatabaseTable the CREATE statement; it supplies no index or
 * trigger.
 */
package app.comics.db;

import app.database.DatabaseTable;

/**
 * Database table holding the position of each comic in its series.
 */
public class ComicSeriesTable extends DatabaseTable {
    private static ComicSeriesTable instance;

    private ComicSeriesTable () {
        super("comic_series");
    }

    public static ComicSeriesTable instance () {
        if (instance == null) {
            instance = new ComicSeriesTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        // The statement puts no key on comic_id or on the pair, so the schema lets a comic appear
        // in several series, or more than once in one; comic_position may be null.
        final String tableName = "comic_series";

        // fields
        final String columnComicId = "comic_id";
        final String columnSeriesId = "series_id";
        final String columnComicPosition = "comic_position";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnComicId).append(" INTEGER NOT NULL,")
				.append(columnSeriesId).append(" INTEGER NOT NULL,")
				.append(columnComicPosition).append(" INTEGER")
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
