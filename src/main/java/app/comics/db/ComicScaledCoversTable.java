/*
 * Defines comic_scaled_covers: for a comic id, an image URL together with the fit width, fit
 * height and scale method stored alongside it. The single instance is built on first use and
 * supplies only the CREATE statement; the index and trigger hooks return null.
 */
package app.comics.db;

import app.database.DatabaseTable;

/**
 * Database table holding the scaled cover images of each comic.
 */
public class ComicScaledCoversTable extends DatabaseTable {
    private static ComicScaledCoversTable instance;

    private ComicScaledCoversTable () {
        super("comic_scaled_covers");
    }

    public static ComicScaledCoversTable instance () {
        if (instance == null) {
            instance = new ComicScaledCoversTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        // Only comic_id is NOT NULL and nothing is declared unique, so a comic may have several
        // rows, and the URL and size columns may each be null.
        final String tableName = "comic_scaled_covers";

        // fields
        final String columnComicId = "comic_id";
        final String columnImageUrl = "image_url";
        final String columnFitWidth = "fit_width";
        final String columnFitHeight = "fit_height";
        final String columnScaleMethod = "scale_method";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnComicId).append(" INTEGER NOT NULL,")
				.append(columnImageUrl).append(" TEXT,")
				.append(columnFitWidth).append(" INTEGER,")
				.append(columnFitHeight).append(" INTEGER,")
				.append(columnScaleMethod).append(" INTEGER")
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
