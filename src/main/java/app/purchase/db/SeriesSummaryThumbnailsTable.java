/*
 * Defines the series_summary_thumbnails table for the DatabaseTable base: a lazily made single
 * instance, its CREATE TABLE statement, and no index or trigger statements.
 */
package app.purchase.db;

import app.database.DatabaseTable;

/**
 * Additional table used to hold thumbnail information for series.
 */
public class SeriesSummaryThumbnailsTable extends DatabaseTable {
    private static SeriesSummaryThumbnailsTable instance;

    private SeriesSummaryThumbnailsTable () {
        // The name passed here and the literal in getCreateTableSql are separate strings; renaming
        // the table means changing both.
        super("series_summary_thumbnails");
    }

    public static SeriesSummaryThumbnailsTable getInstance () {
        if (instance == null) {
            instance = new SeriesSummaryThumbnailsTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        // One thumbnail row per series, kept apart from series_summary and linked by series_id.
        final String tableName = "series_summary_thumbnails";

        // fields
        final String columnSeriesId = "series_id";
        // Height and width are INTEGER columns and, like every column except series_id, may be
        // NULL.
        final String columnHeight = "thumbnail_height";
        final String columnWidth = "thumbnail_width";
        final String columnUri = "thumbnail_uri";
        // SQLite has no boolean type, so this flag is stored as an INTEGER.
        final String columnIsScalable = "is_scalable";

        // The statement has no IF NOT EXISTS, so running it where the table already exists fails.
        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnSeriesId).append(" TEXT NOT NULL PRIMARY KEY,")
				.append(columnHeight).append(" INTEGER,")
				.append(columnWidth).append(" INTEGER,")
				.append(columnUri).append(" TEXT,")
				.append(columnIsScalable).append(" INTEGER")
				.append(");");
			// @formatter:on

        return sb.toString();
    }

    @Override
    protected String[] getIndexSql () {
        // null here means the table declares no indexes beyond its primary key.
        return null;
    }

    @Override
    protected String[] getTriggerSql () {
        return null;
    }
}
