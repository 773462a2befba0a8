/*
 * Defines comic_recommended_items, a list of (comic_id, item_id) pairs that are both required. Its
 * single instance, created on first use, gives DatabaseTable the CREATE statement and returns null
 * for indexes and triggers.
 */
package app.comics.db;

import app.database.DatabaseTable;

/**
 * Database table linking comics to the comics recommended with them.
 */
public class ComicRecommendedItemsTable extends DatabaseTable {
    private static ComicRecommendedItemsTable instance;

    private ComicRecommendedItemsTable () {
        super("comic_recommended_items");
    }

    public static ComicRecommendedItemsTable instance () {
        if (instance == null) {
            instance = new ComicRecommendedItemsTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        // Unlike comic_genres, this pair gets no index from createUniqueIndexSql, and the
        // statement declares no key, so the same pair can be stored twice for one comic.
        final String tableName = "comic_recommended_items";

        // fields
        final String columnComicId = "comic_id";
        final String columnItemId = "item_id";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnComicId).append(" INTEGER NOT NULL,")
				.append(columnItemId).append(" INTEGER NOT NULL")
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
