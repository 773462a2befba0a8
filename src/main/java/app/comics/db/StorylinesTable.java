/*
 * Defines storylines, with one row per storyline_id primary key holding the title, sort title,
 * volume number and volume title, total comic count and synopsis. Its single instance, made
 * lazily, supplies the CREATE statement and returns null for indexes and triggers.
 */
package app.comics.db;

import app.database.DatabaseTable;

/**
 * Database table holding storyline summaries.
 */
public class StorylinesTable extends DatabaseTable {
    private static StorylinesTable instance;

    private StorylinesTable () {
        super("storylines");
    }

    public static StorylinesTable instance () {
        if (instance == null) {
            instance = new StorylinesTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        final String tableName = "storylines";

        // fields
        final String columnStorylineId = "storyline_id";
        final String columnTitle = "title";
        final String columnSortTitle = "sort_title";
        // volume_number is declared TEXT, not INTEGER, so values are kept as written rather than
        // as numbers.
        final String columnVolumeNumber = "volume_number";
        final String columnVolumeTitle = "volume_title";
        // total_comics is stored in its own column rather than counted from comic_storylines, and
        // no trigger updates it, so it can differ from the number of rows linked there.
        final String columnTotalComics = "total_comics";
        final String columnSynopsis = "synopsis";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnStorylineId).append(" INTEGER NOT NULL PRIMARY KEY,")
				.append(columnTitle).append(" TEXT,")
				.append(columnSortTitle).append(" TEXT,")
				.append(columnVolumeNumber).append(" TEXT,")
				.append(columnVolumeTitle).append(" TEXT,")
				.append(columnTotalComics).append(" INTEGER,")
				.append(columnSynopsis).append(" TEXT")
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
