/*
 * Defines comic_preview_images, with one row per preview image URL of a comic. The lazily created
 * single instance supplies only the CREATE statement to the DatabaseTable hooks; the index and
 * trigger hooks return null.
 */
package app.comics.db;

import app.database.DatabaseTable;

/**
 * Database table holding the preview image URLs of each comic.
 */
public class ComicPreviewImagesTable extends DatabaseTable {
    private static ComicPreviewImagesTable instance;

    private ComicPreviewImagesTable () {
        super("comic_preview_images");
    }

    public static ComicPreviewImagesTable instance () {
        if (instance == null) {
            instance = new ComicPreviewImagesTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        // The statement declares no key or unique column, so a comic can hold any number of URLs,
        // including the same URL twice, and image_url may be null.
        final String tableName = "comic_preview_images";

        // fields
        final String columnComicId = "comic_id";
        final String columnImageUrl = "image_url";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnComicId).append(" INTEGER NOT NULL,")
				.append(columnImageUrl).append(" TEXT")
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
