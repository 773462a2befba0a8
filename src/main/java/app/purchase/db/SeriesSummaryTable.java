/*
 * Defines series_summary, one row per series keyed by series_id, holding title, volume data,
 * collation letter, total comic count and star rating figures. The singleton supplies the create
 * SQL only; index and trigger SQL are null.
 */
package app.purchase.db;

import app.database.DatabaseTable;

/**
 * Database table holding series summaries.
 */
public class SeriesSummaryTable extends DatabaseTable {

    private static SeriesSummaryTable instance;


    private SeriesSummaryTable () {
        super("series_summary");
    }

    public static SeriesSummaryTable getInstance () {
        if (instance == null) {
            instance = new SeriesSummaryTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        final String tableName = "series_summary";

        // fields
        final String columnSeriesId = "series_id";
        // series_id, the key here, has the same name as the column issue_summary uses to tie each
        // issue to a series.
        final String columnTitle = "title";
        final String columnVolumeNumber = "volume_number";
        final String columnVolumeTitle = "volume_title";
        final String columnCollationLetter = "collation_letter";
        // total_comics is NOT NULL with no default, so every insert must supply a count; title is
        // the other required column besides the key.
        final String columnTotalComics = "total_comics";
        final String columnStarRating = "star_rating";
        final String columnStarRatingCount = "star_rating_count";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnSeriesId).append(" TEXT NOT NULL PRIMARY KEY,")
				.append(columnTitle).append(" TEXT NOT NULL,")
				.append(columnVolumeNumber).append(" TEXT,")
				.append(columnVolumeTitle).append(" TEXT,")
				.append(columnCollationLetter).append(" TEXT,")
				.append(columnTotalComics).append(" INTEGER NOT NULL,")
				.append(columnStarRating).append(" INTEGER,")
				.append(columnStarRatingCount).append(" INTEGER")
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
