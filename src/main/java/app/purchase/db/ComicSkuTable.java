/*
 * Defines the comic_sku table, which maps each comic id to a required SKU string; the singleton
 * supplies only the create SQL, returning null for both index and trigger SQL.
 */
package app.purchase.db;

import app.database.DatabaseTable;

/**
 * Database table that stores the SKU associated with the comic id.
 */
public class ComicSkuTable extends DatabaseTable {
    private static ComicSkuTable instance;

    private ComicSkuTable () {
        super("comic_sku");
    }

    public static ComicSkuTable getInstance () {
        if (instance == null) {
            instance = new ComicSkuTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        final String tableName = "comic_sku";
        // comic_vid is the primary key, so a comic can have at most one SKU row, and sku may not
        // be NULL.
        final String columnComicId = "comic_vid";
        final String columnSku = "sku";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnComicId).append(" TEXT PRIMARY KEY,")
				.append(columnSku).append(" TEXT NOT NULL")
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
