/*
 * Defines issue_summary_covers, holding one row of cover data per issue keyed by issue_id: the
 * cover URI, pixel height and width, and a scalable flag. The singleton supplies the create SQL
 * and one index, and returns null for trigger SQL.
 */
package app.purchase.db;

import app.database.DatabaseTable;

/**
 * Additional table used to hold cover information for comic issues.
 */
public class IssueSummaryCoversTable extends DatabaseTable {
    private static IssueSummaryCoversTable instance;

    private IssueSummaryCoversTable () {
        super("issue_summary_covers");
    }

    public static IssueSummaryCoversTable getInstance () {
        if (instance == null) {
            instance = new IssueSummaryCoversTable();
        }
        return instance;
    }

    @Override
    protected String[] getIndexSql () {
        final String[] indices = new String[1];
        // An array of length one; the only index requested is on issue_id.
        indices[0] = createSingleColumnIndexSql("issue_id");
        return indices;
    }

    @Override
    protected String getCreateTableSql () {
        final String tableName = "issue_summary_covers";

        // fields
        final String columnIssueId = "issue_id";
        final String columnCoverUri = "cover_uri";
        // cover_is_scalable is a plain INTEGER with no CHECK clause, so the schema accepts values
        // other than 0 and 1.
        final String columnIsScalable = "cover_is_scalable";
        final String columnHeight = "cover_height";
        final String columnWidth = "cover_width";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnIssueId).append(" TEXT NOT NULL PRIMARY KEY,")
				.append(columnHeight).append(" INTEGER,")
				.append(columnWidth).append(" INTEGER,")
				.append(columnCoverUri).append(" TEXT,")
				.append(columnIsScalable).append(" INTEGER")
				.append(");");
			// @formatter:on

        return sb.toString();
    }

    @Override
    protected String[] getTriggerSql () {
        return null;
    }
}
