/*
 * Supplies the page_representations schema to DatabaseTable. Each row describes one stored form of
 * a page and points to its page through page_row_id. One lazily created instance is shared, and no
 * indexes or triggers are declared.
 */
package app.books.database;

import app.database.DatabaseTable;

/**
 * Database table holding the stored image representations (type, size, digest) of each page.
 */
public class PageRepresentationsTable extends DatabaseTable {
    private static PageRepresentationsTable instance;

    private PageRepresentationsTable () {
        super("page_representations");
    }

    /**
     * Created on the first call and reused after.
     */
    public static PageRepresentationsTable get () {
        if (instance == null) {
            instance = new PageRepresentationsTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        final String tableName = "page_representations";

        // fields
        final String columnRowId = "row_id";
        // page_row_id is a plain INTEGER with no foreign key clause, so the database does not
        // check it against the pages table.
        final String columnPageRowId = "page_row_id";
        final String columnWidth = "width";
        final String columnHeight = "height";
        final String columnType = "type";
        // digest is stored as BLOB bytes while encrypted_digest is TEXT; both, like the dimensions
        // and sizes, may be NULL.
        final String columnDigest = "digest";
        final String columnExpectedSize = "expected_size";
        final String columnSize = "size";
        final String columnEncryptedDigest = "encrypted_digest";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnRowId).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(columnPageRowId).append(" INTEGER NOT NULL,")
				.append(columnWidth).append(" INTEGER,")
				.append(columnHeight).append(" INTEGER,")
				.append(columnType).append(" INTEGER NOT NULL,")
				.append(columnDigest).append(" BLOB,")
				.append(columnExpectedSize).append(" INTEGER,")
				.append(columnSize).append(" INTEGER,")
				.append(columnEncryptedDigest).append(" TEXT")
				.append(");");
			// @formatter:on

        return sb.toString();
    }

    @Override
    protected String[] getIndexSql () {
        // No indexes are declared, so lookups by page_row_id have no index to use.
        return null;
    }

    @Override
    protected String[] getTriggerSql () {
        return null;
    }
}
