/*
 * Defines the issue_summary table: one row per issue, keyed by issue_id, carrying its series_id,
 * title, numbering, ratings, pricing, restriction and savings fields. MetaDatabase joins
 * purchase.comic_vid to this table's issue_id to find the series_id of each purchased issue. The
 * singleton supplies only the create SQL; index and trigger SQL are null.
 */
package app.purchase.db;

import app.database.DatabaseTable;

/**
 * Database Table object for issues.
 * Note: this table DOES NOT contain cover information.
 */
public class IssueSummaryTable extends DatabaseTable {
    private static IssueSummaryTable instance;

    private IssueSummaryTable () {
        super("issue_summary");
    }

    public static IssueSummaryTable getInstance () {
        if (instance == null) {
            instance = new IssueSummaryTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        // Each column name sits in a local String, and queries elsewhere must use the quoted text,
        // which does not always match the variable's name.
        final String tableName = "issue_summary";

        // fields
        final String columnIssueId = "issue_id";
        // series_id is NOT NULL, so the inner join in MetaDatabase's series query yields a
        // series_id for every matching issue row.
        final String columnSeriesId = "series_id";
        final String columnTitle = "title";
        final String columnIssueNumber = "issue_number";
        final String columnVolumeNumber = "volume_number";
        final String columnVolumeTitle = "volume_title";
        final String columnCollationLetter = "collation_letter";
        final String columnStarRating = "star_rating";
        final String columnStarRatingCount = "star_rating_count";
        final String columnSku = "sku";
        final String columnPriceInCents = "price_in_cents";
        final String columnAgeRating = "age_rating";
        final String columnShareUrl = "share_url";
        final String columnLanguage = "language";
        final String columnFormats = "formats";
        final String columnIsGVN = "is_gvn";
        final String columnIsMFF = "is_mff";
        // The column texts are list_price and sale_price, without the in-cents wording of the
        // variable names.
        final String columnListPriceInCents = "list_price";
        final String columnSalePriceInCents = "sale_price";
        final String columnDisplayPrice = "display_price";
        final String columnCurrencyCode = "currency_code";
        final String columnDisplayListPrice = "display_list_price";
        final String columnIssuePosition = "issue_position";
        final String columnSellerOfRecord = "seller_of_record";
        final String columnCollectedIssues = "collected_issues";
        final String columnPageCount = "page_count";
        final String columnIsRestricted = "is_restricted";
        final String columnRestrictionType = "restriction_type";
        final String columnLastModified = "last_modified";
        // The column text is spelled cu_memeber_price_in_micros, while its sibling columns use
        // cu_member.
        final String columnPriceMicros = "cu_memeber_price_in_micros";
        final String columnDisplayPrice2 = "cu_member_display_price";
        final String columnCuMemberPercentSavings = "cu_member_percent_saved";
        final String columnTotalPercentSavings = "total_percent_saved";
        final String columnTotalCuMemberPercentSavings = "cu_member_total_percent_saved";

        // Of the 34 columns, only issue_id, series_id, title, list_price, sale_price,
        // display_price and currency_code are NOT NULL; an insert missing any of these fails.
        final StringBuilder sb = new StringBuilder();
        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName).append(" (")
				.append(columnIssueId).append(" TEXT NOT NULL PRIMARY KEY,")
				.append(columnSeriesId).append(" TEXT NOT NULL,")
				.append(columnTitle).append(" TEXT NOT NULL,")
				.append(columnIssueNumber).append(" TEXT,")
				.append(columnVolumeNumber).append(" TEXT,")
				.append(columnVolumeTitle).append(" TEXT,")
				.append(columnCollationLetter).append(" TEXT,")

				.append(columnStarRating).append(" INTEGER,")
				.append(columnStarRatingCount).append(" INTEGER,")
				.append(columnSku).append(" TEXT,")
				.append(columnPriceInCents).append(" INTEGER,")
				.append(columnAgeRating).append(" INTEGER,")
				.append(columnShareUrl).append(" TEXT,")
				.append(columnLanguage).append(" TEXT,")

				.append(columnFormats).append(" INTEGER,")
				.append(columnIsGVN).append(" INTEGER,")
				.append(columnIsMFF).append(" INTEGER,")
				.append(columnListPriceInCents).append(" INTEGER NOT NULL,")
				.append(columnSalePriceInCents).append(" INTEGER NOT NULL,")
				.append(columnDisplayPrice).append(" TEXT NOT NULL,")
				.append(columnCurrencyCode).append(" TEXT NOT NULL,")
				.append(columnDisplayListPrice).append(" TEXT,")
				.append(columnIssuePosition).append(" INTEGER,")
				.append(columnSellerOfRecord).append(" TEXT,")
				.append(columnCollectedIssues).append(" TEXT,")
				.append(columnPageCount).append(" INTEGER,")
				.append(columnIsRestricted).append(" INTEGER,")
				.append(columnRestrictionType).append(" INTEGER,")
				.append(columnLastModified).append(" INTEGER,")
				.append(columnPriceMicros).append(" INTEGER,")
				.append(columnDisplayPrice2).append(" TEXT,")
				.append(columnCuMemberPercentSavings).append(" INTEGER,")
				.append(columnTotalPercentSavings).append(" INTEGER,")
				.append(columnTotalCuMemberPercentSavings).append(" INTEGER")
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
