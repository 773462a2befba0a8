/*
 * Defines comic_storylines, which places a comic in a storyline by storyline_id with its
 * comic_position. Its single instance, made on the first call, supplies the CREATE statement and a
 * createUniqueIndexSql index over comic and storyline, with no triggers.
 */
package app.comics.db;

import app.database.DatabaseTable;

/**
 * Database table holding the position of each comic in its storylines.
 */
public class ComicStorylinesTable extends DatabaseTable {
    private static ComicStorylinesTable instance;

    private ComicStorylinesTable () {
        super("comic_storylines");
    }

    public static ComicStorylinesTable instance () {
        if (instance == null) {
            instance = new ComicStorylinesTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        // Mirrors comic_series but uses storyline_id; the storyline titles and synopses sit in the
        // storylines table under the same storyline_id column.
        final String tableName = "comic_storylines";

        // fields
        final String columnComicId = "comic_id";
        final String columnStorylineId = "storyline_id";
        final String columnComicPosition = "comic_position";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnComicId).append(" INTEGER NOT NULL,")
				.append(columnStorylineId).append(" INTEGER NOT NULL,")
				.append(columnComicPosition).append(" INTEGER")
				.append(");");
			// @formatter:on

        return sb.toString();
    }

    @Override
    protected String[] getIndexSql () {
        return new String[] {createUniqueIndexSql("comic_id", "storyline_id")};
    }

    @Override
    protected String[] getTriggerSql () {
        return null;
    }
}
