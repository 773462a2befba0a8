/*
 * Defines the comic_genres link table, which pairs comic ids with genre ids, both required. The
 * one lazily created instance gives DatabaseTable the CREATE statement and an index over the pair
 * from createUniqueIndexSql, and no triggers.
 */
package app.comics.db;

import app.database.DatabaseTable;

/**
 * Database table linking comics to their genres.
 */
public class ComicGenresTable extends DatabaseTable {
    private static ComicGenresTable instance;

    private ComicGenresTable () {
        super("comic_genres");
    }

    public static ComicGenresTable instance () {
        if (instance == null) {
            instance = new ComicGenresTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        // Only the two ids are stored, both NOT NULL; the genre names sit in the genres table
        // under the same genre_id column.
        final String tableName = "comic_genres";

        // fields
        final String columnComicId = "comic_id";
        final String columnGenreId = "genre_id";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnComicId).append(" INTEGER NOT NULL,")
				.append(columnGenreId).append(" INTEGER NOT NULL")
				.append(");");
			// @formatter:on

        return sb.toString();
    }

    @Override
    protected String[] getIndexSql () {
        return new String[] {createUniqueIndexSql("comic_id", "genre_id")};
    }

    @Override
    protected String[] getTriggerSql () {
        return null;
    }
}
