/*
 * Defines pending_transaction, which tracks purchase transactions per merchant type and account:
 * state, comic, SKU, prices, raw transaction data, signature, receipt, sandbox flag, attempt
 * count, completion flag and request time. The singleton supplies only the create SQL; index and
 * trigger SQL are null.
 */
package app.purchase.db;

import app.database.DatabaseTable;

/**
 * Table to track pending transactions.
 */
public class PendingTransactionTable
        extends DatabaseTable {

    private static PendingTransactionTable instance;

    private PendingTransactionTable () {
        super("pending_transaction");
    }

    public static PendingTransactionTable getInstance () {
        if (instance == null) {
            instance = new PendingTransactionTable();
        }
        return instance;
    }

    @Override
    protected String[] getIndexSql () {
        return null;
    }

    @Override
    protected String getCreateTableSql () {
        final String tableName = "pending_transaction";

        // The variable columnAccountType names the column merchant_type, and queries must use that
        // text.
        final String columnAccountType = "merchant_type";
        final String columnAccountId = "account_id";
        final String columnState = "transaction_state";
        final String columnComicId = "comic_vid";
        final String columnSku = "sku";
        final String columnListPriceInCents = "list_price_in_cents";
        final String columnSalePriceInCents = "sale_price_in_cents";
        final String columnSalePrice = "localized_sale_price";
        // The primary key is merchant type, account, state and transaction data together, so the
        // same transaction data for one account can be stored once per state.
        final String columnTransactionData = "transaction_data";

        final String columnSignature = "signature";
        final String columnReceipt = "receipt";
        // sandbox and complete default to 0 and are limited to 0 or 1 by CHECK, and attempts
        // defaults to 0, so an insert may leave all three out.
        final String columnIsSandbox = "sandbox";

        final String columnAttempts = "attempts";
        final String columnIsComplete = "complete";
        // request_date defaults to strftime('%s','now'), the current Unix time in seconds, when an
        // insert omits it.
        final String columnRequestDate = "request_date";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName).append(" (")
				.append(columnAccountType).append(" INTEGER NOT NULL,")
				.append(columnAccountId).append(" TEXT NOT NULL,")
				.append(columnState).append(" INTEGER NOT NULL,")
				.append(columnComicId).append(" TEXT,")
				.append(columnSku).append(" TEXT,")
				.append(columnListPriceInCents).append(" INTEGER,")
				.append(columnSalePriceInCents).append(" INTEGER,")
				.append(columnSalePrice).append(" TEXT,")
				.append(columnTransactionData).append(" TEXT,")
				.append(columnSignature).append(" TEXT,")
				.append(columnReceipt).append(" TEXT,")
				.append(columnIsSandbox).append(" BOOLEAN DEFAULT 0 NOT NULL CHECK (sandbox == 0 OR sandbox == 1),")
				.append(columnAttempts).append(" INTEGER DEFAULT 0 NOT NULL,")
				.append(columnIsComplete).append(" BOOLEAN DEFAULT 0 NOT NULL CHECK (complete == 0 OR complete == 1), ")
				.append(columnRequestDate).append(" DATETIME NOT NULL DEFAULT (strftime('%s','now')), PRIMARY KEY (")
				.append(columnAccountType).append(',')
				.append(columnAccountId).append(',')
				.append(columnState).append(',')
				.append(columnTransactionData)
				.append("));");
			// @formatter:on

        return sb.toString();
    }

    @Override
    protected String[] getTriggerSql () {
        return null;
    }
}
