/*
 * Defines the purchase table: one row per merchant type, account and comic, with state, timestamp,
 * archived flag, purchase token, asin and borrowed flag. MetaDatabase reads it as pDB.purchase,
 * filtering on account_id and archived and ordering by timestamp.
 */
package app.purchase.db;

import app.database.DatabaseTable;

public class PurchaseTable extends DatabaseTable {

	private static PurchaseTable instance;

	private PurchaseTable() {
		super("purchase");
	}

	public static PurchaseTable getInstance () {
		if (instance == null) {
			instance = new PurchaseTable();
		}
		return instance;
	}

	@Override
	protected String[] getIndexSql () {
		// Two indexes: account with state, and account, timestamp, state and archived, the second
		// spanning the columns MetaDatabase's missing-book query filters and sorts on.
		String[] sql = {createIndexSql("account_id", "state"),
						createIndexSql("account_id", "timestamp", "state","archived")};
		return sql;
	}

	@Override
	protected String getCreateTableSql () {
		final String tableName = "purchase";
		final String columnAccountType = "merchant_type";
		final String columnAccountId = "account_id";
		final String columnComicId = "comic_vid";
		final String columnState = "state";
		final String columnTimestamp = "timestamp";
		// archived defaults to 0 and is_borrowed to 0 with a CHECK of 0 or 1, so a new row is
		// unarchived and unborrowed unless told otherwise.
		final String columnArchived = "archived";
		final String columnAsin = "asin";
		final String columnToken = "purchase_token";
		final String columnBorrowed ="is_borrowed";

		final StringBuilder sb = new StringBuilder();

		// @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnAccountType).append(" INTEGER NOT NULL,")
				.append(columnAccountId).append(" TEXT NOT NULL,")
				.append(columnComicId).append(" TEXT NOT NULL,")
				.append(columnState).append(" INTEGER NOT NULL, ")
				.append(columnTimestamp).append(" INTEGER NOT NULL, ")
				.append(columnArchived).append(" INTEGER NOT NULL DEFAULT 0, ")
				.append(columnToken).append(" BLOB, ")
				.append(columnAsin).append(" TEXT, ")
				.append(columnBorrowed).append(" BOOLEAN NOT NULL DEFAULT 0 CHECK (is_borrowed == 0 OR is_borrowed== 1),")
				.append("PRIMARY KEY (")
				.append(columnAccountType).append(',')
				.append(columnAccountId).append(',')
				.append(columnComicId)
				.append("));");
			// @formatter:on

		return sb.toString();
	}

	@Override
	protected String[] getTriggerSql () {
		return null;
	}
}
