/*
 * Defines genres, which maps each genre_id, the primary key, to a name that may be null. The
 * lazily made single instance supplies the CREATE statement and no indexes or triggers.
 */
package app.comics.db;

import app.database.DatabaseTable;

/**
 * Database table holding the name of each genre.
 */
public class GenresTable extends DatabaseTable {
    private static GenresTable instance;

    private GenresTable () {
        super("genres");
    }

    public static GenresTable instance () {
        if (instance == null) {
            instance = new GenresTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        // genre_id here is the same column that comic_genres stores for each comic, so this table
        // gives names to the ids held in that link table.
        final String tableName = "genres";

        // fields
        final String columnGenreId = "genre_id";
        final String columnName = "name";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnGenreId).append(" INTEGER NOT NULL PRIMARY KEY,")
				.append(columnName).append(" TEXT")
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
