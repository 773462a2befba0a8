/*
 * Defines the comic_creators schema, with one row per comic and creator holding the creator's full
 * name, role id and list position. The single instance is built lazily and overrides the
 * DatabaseTable hooks. Those hooks supply the CREATE statement and an index built by
 * createUniqueIndexSql over the comic and creator pair, with no triggers.
 */
package app.comics.db;

import app.database.DatabaseTable;

/**
 * Database table holding the creators of each comic in list order.
 */
public class ComicCreatorsTable extends DatabaseTable {
    private static ComicCreatorsTable instance;

    private ComicCreatorsTable () {
        super("comic_creators");
    }

    /**
     * Builds the one instance on the first call and returns it from then on; the private
     * constructor leaves no other way to get one.
     */
    public static ComicCreatorsTable instance () {
        if (instance == null) {
            instance = new ComicCreatorsTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        final String tableName = "comic_creators";

        // fields
        final String columnComicId = "comic_id";
        final String columnCreatorId = "creator_id";
        final String columnFullName = "full_name";
        final String columnRoleId = "role_id";
        final String columnListPosition = "list_position";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnComicId).append(" INTEGER NOT NULL,")
				.append(columnCreatorId).append(" INTEGER NOT NULL,")
				.append(columnFullName).append(" TEXT,")
				.append(columnRoleId).append(" INTEGER,")
				.append(columnListPosition).append(" INTEGER")
				.append(");");
			// @formatter:on

        return sb.toString();
    }

    @Override
    protected String[] getIndexSql () {
        return new String[] {createUniqueIndexSql("comic_id", "creator_id")};
    }

    @Override
    protected String[] getTriggerSql () {
        return null;
    }
}
