/*
 * Defines publishers, with one row per company_id and imprint_id pair holding the company name,
 * icon URL and site URL. Its single instance, created on first use, supplies the CREATE statement
 * to DatabaseTable and returns null for indexes and triggers.
 */
package app.comics.db;

import app.database.DatabaseTable;

/**
 * Database table holding publishers, keyed by company and imprint (-1 for none).
 */
public class PublishersTable extends DatabaseTable {
    private static PublishersTable instance;

    private PublishersTable () {
        super("publishers");
    }

    public static PublishersTable instance () {
        if (instance == null) {
            instance = new PublishersTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        final String tableName = "publishers";

        // fields
        final String columnCompanyId = "company_id";
        final String columnImprintId = "imprint_id";
        final String columnCompanyName = "company_name";
        final String columnIconUrl = "icon_url";
        final String columnSiteUrl = "site_url";

        // The primary key is written as a table constraint after the columns because it spans two
        // of them. Both key columns are NOT NULL, so a company without an imprint needs a
        // placeholder value such as -1 rather than null.
        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnCompanyId).append(" INTEGER NOT NULL,")
				.append(columnImprintId).append(" INTEGER NOT NULL,")
				.append(columnCompanyName).append(" TEXT,")
				.append(columnIconUrl).append(" TEXT,")
				.append(columnSiteUrl).append(" TEXT,")
				.append("PRIMARY KEY (")
				.append(columnCompanyId).append(',')
				.append(columnImprintId)
				.append("));");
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
