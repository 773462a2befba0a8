/*
 * Defines ratings, which holds rows of comic_id, username and user_rating, with only comic_id
 * required. The lazily created single instance supplies the CREATE statement and returns null for
 * indexes and triggers.
 */
package app.comics.db;

import app.database.DatabaseTable;

/**
 * Database table holding the rating (0 to 100) each user gave a comic; the username is encrypted.
 */
public class RatingsTable extends DatabaseTable {
    private static RatingsTable instance;

    private RatingsTable () {
        super("ratings");
    }

    public static RatingsTable instance () {
        if (instance == null) {
            instance = new RatingsTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        final String tableName = "ratings";

        // fields
        final String columnComicId = "comic_id";
        final String columnUsername = "username";
        // Nothing in the CREATE statement checks the rating range or keeps one row per comic and
        // user, so callers must hold both rules themselves.
        final String columnUserRating = "user_rating";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnComicId).append(" INTEGER NOT NULL,")
				.append(columnUsername).append(" TEXT,")
				.append(columnUserRating).append(" INTEGER")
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
