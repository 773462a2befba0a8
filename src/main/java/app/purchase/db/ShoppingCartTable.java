/*
 * Defines the shopping_cart table for the DatabaseTable base: a lazily made single instance, a
 * CREATE TABLE statement built from column-name strings, and no index or trigger statements. Each
 * row stores a denormalized summary of one issue for one user, prices and display strings
 * included, so the cart can be shown without joining other tables.
 */
package app.purchase.db;

import app.database.DatabaseTable;

/**
 * Database table holding a copy of the summary of each issue in a user's shopping cart.
 * Note: this table DOES NOT contain cover information.
 */
public class ShoppingCartTable extends DatabaseTable {
    private static ShoppingCartTable instance;

    private ShoppingCartTable () {
        // The name passed here and the literal in getCreateTableSql are separate strings; renaming
        // the table means changing both.
        super("shopping_cart");
    }

    public static ShoppingCartTable getInstance () {
        if (instance == null) {
            instance = new ShoppingCartTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        // One row per issue and user; the user column holds the encrypted account id.
        final String tableName = "shopping_cart";

        // fields
        final String columnIssueId = "issue_id";
        // Because user is part of the primary key, the same issue can sit in several users' carts,
        // but one user can hold it only once.
        final String columnUser = "user";
        final String columnSeriesId = "series_id";
        final String columnTitle = "title";
        // Issue and volume numbers are TEXT, not INTEGER, so SQL sorts them as strings: "10" comes
        // before "9".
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
        // Queries must use the column strings, not the variable names: columnListPriceInCents
        // names the column list_price, and columnSalePriceInCents names sale_price.
        final String columnListPriceInCents = "list_price";
        // list_price, sale_price, display_price and currency_code are NOT NULL, so an insert that
        // lacks any of them fails; most other price columns accept NULL.
        final String columnSalePriceInCents = "sale_price";
        final String columnDisplayPrice = "display_price";
        final String columnCurrencyCode = "currency_code";
        final String columnDisplayListPrice = "display_list_price";
        final String columnIssuePosition = "issue_position";
        final String columnSellerOfRecord = "seller_of_record";
        // collected_issues is a single TEXT column, so any list stored here has to be packed into
        // one string by the code that writes the row.
        final String columnCollectedIssues = "collected_issues";
        final String columnPageCount = "page_count";
        final String columnIsRestricted = "is_restricted";
        final String columnRestrictionType = "restriction_type";
        final String columnPriceMicros = "cu_memeber_price_in_micros";
        final String columnDisplayPrice2 = "cu_member_display_price";
        final String columnCuMemberPercentSavings = "cu_member_percent_saved";
        final String columnTotalPercentSavings = "total_percent_saved";
        final String columnTotalCuMemberPercentSavings = "cu_member_total_percent_saved";

        // Every column clause ends with a comma, the last one included, because the table
        // constraint PRIMARY KEY (issue_id,user) follows them in the same list.
        final StringBuilder sb = new StringBuilder();
        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName).append(" (")
				.append(columnIssueId).append(" TEXT NOT NULL,")
				.append(columnUser).append(" TEXT NOT NULL,")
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
				.append(columnPriceMicros).append(" INTEGER,")
				.append(columnDisplayPrice2).append(" TEXT,")
				.append(columnCuMemberPercentSavings).append(" INTEGER,")
				.append(columnTotalPercentSavings).append(" INTEGER,")
				.append(columnTotalCuMemberPercentSavings).append(" INTEGER,")
				.append("PRIMARY KEY (")
				.append(columnIssueId).append(',')
				.append(columnUser)
				.append("));");
			// @formatter:on

        return sb.toString();
    }

    @Override
    protected String[] getIndexSql () {
        // No extra indexes: lookups by issue_id, or by issue_id and user, can use the primary
        // key's own index.
        return null;
    }

    @Override
    protected String[] getTriggerSql () {
        // null here means no triggers are defined for this table.
        return null;
    }
}
