package app.purchase.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import app.auth.TokenCredentials;
import app.database.DatabaseCrypto;
import app.database.DatabaseTable;
import app.database.EncryptedDatabaseHelper;
import app.util.AppLog;
import com.google.common.collect.Maps;
import com.google.common.base.Preconditions;
import com.elnovel.client.account.Account;
import com.elnovel.library.archive.ArchiveStatus;
import com.elnovel.library.index.SortableItem;
import com.elnovel.protobuf.common.PriceDataProto;
import com.elnovel.protobuf.network.ItemProto;
import com.elnovel.purchase.AssociationState;
import com.squareup.wire.Wire;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Helper for reading and writing information related to previously
 * or currently purchased items.
 */
public class PurchaseDatabase extends DatabaseCrypto {

    /**
     * Encrypted helper for "purchases.db" at schema version 18. On construction it migrates the
     * legacy index file if that file exists.
     */
    private static class CacheDbHelper extends EncryptedDatabaseHelper {
        /* package */ CacheDbHelper(Context context) {
            super(context, "purchases.db", 18);

            File indexFile = getIndexFile(context);
            // A missing legacy file means there is nothing to migrate. A failed migration stops
            // construction with an exception.
            if (indexFile != null && indexFile.exists() && !migrateLegacyDatabase(indexFile)) {
                throw new IllegalStateException("Failed to migrate purchases database, purchases/books will no longer function.");
            }
        }

        private File getIndexFile(Context context) {
            // Mode 0 is the private mode. getDir creates the directory if it is missing.
            File cacheDir = context.getDir("purchases", 0);
            return new File(cacheDir, "index.sqlite3");
        }

        /**
         * Maps each table name to its table. It is built on the first call to getTables and reused
         * after that.
         */
        private Map<String, DatabaseTable> tables;

        @Override
        protected Map<String, DatabaseTable> getTables() {
            if (tables == null) {
                tables = Maps.newHashMap();

                tables.put("purchase", PurchaseTable.getInstance());
                tables.put("pending_transaction", PendingTransactionTable.getInstance());
                tables.put("comic_sku", ComicSkuTable.getInstance());
                tables.put("shopping_cart", ShoppingCartTable.getInstance());
                tables.put("issue_summary", IssueSummaryTable.getInstance());
                tables.put("issue_summary_covers", IssueSummaryCoversTable.getInstance());
                tables.put("series_summary", SeriesSummaryTable.getInstance());
                tables.put("series_summary_thumbnails", SeriesSummaryThumbnailsTable.getInstance());
                tables.put("markers", MarkersTable.getInstance());
            }
            return tables;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each step runs when the stored version is below the step's bound, so a database at
            // any older version runs every later step in order. For example, a database at 10 runs
            // the steps for 11 through 18. Later steps assume the tables and columns made by
            // earlier ones, so keep the steps in ascending order and add new ones at the end.
            if (oldVersion < 3) {
                ShoppingCartTable.getInstance().createTable(db);
                IssueSummaryCoversTable.getInstance().createTable(db);
            }

            // Both tables are dropped before they are recreated, so this also works for a database
            // that just created them in the step above.
            if (oldVersion < 4) {
                ShoppingCartTable.getInstance().dropTable(db);
                IssueSummaryCoversTable.getInstance().dropTable(db);

                ShoppingCartTable.getInstance().createTable(db);
                IssueSummaryCoversTable.getInstance().createTable(db);

                // Rows in state 4 are moved to state 1.
                db.execSQL("UPDATE purchase SET state=1 WHERE state=4");
            }

            if (oldVersion < 5) {
                // Existing purchase rows get a timestamp of 0.
                db.execSQL("ALTER TABLE purchase ADD COLUMN timestamp INTEGER NOT NULL DEFAULT 0;");

                IssueSummaryTable.getInstance().createTable(db);
                SeriesSummaryTable.getInstance().createTable(db);
                SeriesSummaryThumbnailsTable.getInstance().createTable(db);

                ShoppingCartTable.getInstance().dropTable(db);
                ShoppingCartTable.getInstance().createTable(db);

                // Purchase rows still in the CART_ADDED state are removed. shopping_cart was just
                // dropped and recreated empty.
                String whereClause = "state = ?";
                String[] whereArgs = { Integer.toString(AssociationState.CART_ADDED.getCode()) };
                db.delete("purchase", whereClause, whereArgs);

                MarkersTable.getInstance().createTable(db);

                if(oldVersion > 2) { // Some persons might be on version 1,2 when upgrading.
                    db.execSQL("ALTER TABLE shopping_cart_covers RENAME TO issue_summary_covers");
                }

                db.execSQL("ALTER TABLE purchase ADD COLUMN purchase_token BLOB;");
                db.execSQL("ALTER TABLE purchase ADD COLUMN archived INTEGER NOT NULL DEFAULT 0;");
            }

            // Only a database at exactly version 6 is altered here. Every other version skips this
            // step.
            if (oldVersion == 6) {
                db.execSQL("ALTER TABLE markers ADD COLUMN analytics TEXT;");
            }

            if (oldVersion < 7) {
                PurchaseTable.getInstance().createIndices(db);
            }

            // Account values in markers, purchase, shopping_cart and pending_transaction are
            // swapped for their encrypted form. The outer DISTINCT merges names that appear in
            // more than one table, so each name is encrypted once. The updates below use a
            // correlated subquery against that mapping. Every non-null name was collected from
            // these same tables, so each row finds its match. A NULL account stays NULL, because
            // "=" never matches NULL.
            if (oldVersion < 9) {
                // We need to save off the current account IDs in the database, and store their
                // encrypted equivalents for use in the purchases and markers tables.
                String queryString =
                        "SELECT DISTINCT account_name FROM (" +
                            "    SELECT DISTINCT account AS account_name" +
                            "         FROM markers" +
                            "    UNION ALL" +
                            "    SELECT DISTINCT account_id AS account_name" +
                            "         FROM purchase" +
                            "    UNION ALL" +
                            "    SELECT DISTINCT user AS account_name" +
                            "         FROM shopping_cart" +
                            "    UNION ALL" +
                            "    SELECT DISTINCT account_id AS account_name" +
                            "          FROM pending_transaction)";
                Cursor c = db.rawQuery(queryString, null);

                String tempUserMigrationTable = "temp_user_migration";
                String tempUserAccountName = "accountName";
                String tempUserMigrationDrop = "DROP TABLE IF EXISTS " + tempUserMigrationTable + ";";
                // This stays 0 when no account names exist. The updates are then skipped, but the
                // temp-table drop still runs.
                int accountCount = 0;

                try {
                    // We should still run the queries if the cursor has a count of at least 1
                    if (c.getCount() > 0) {
                        // There is at least one row to upgrade. Let's do some database work.
                        accountCount = c.getCount();
                        String tempUserMigrationCreate =
                                "CREATE TABLE \"" + tempUserMigrationTable + "\"(" +
                                        "  \"accountName\" Text," +
                                        "  \"newValue\" Text" +
                                        " );";

                        // Dropping first keeps CREATE from failing when a temp table is left over
                        // from an earlier attempt.
                        db.execSQL(tempUserMigrationDrop);
                        db.execSQL(tempUserMigrationCreate);

                        ContentValues tempUserValues = new ContentValues();
                        // Iterate through each row in the cursor. These are the account IDs that we need to save off.
                        while (c.moveToNext()) {
                            // The same ContentValues is reused for every row, so it is cleared
                            // first.
                            tempUserValues.clear();

                            String currentName = c.getString(c.getColumnIndexOrThrow("account_name"));
                            String encryptedName = encryptValue(this, currentName);

                            tempUserValues.put(tempUserAccountName, currentName);
                            tempUserValues.put("newValue", encryptedName);
                            db.insert(tempUserMigrationTable, null, tempUserValues);
                        }
                    }
                } finally {
                    // The cursor is closed before the updates run, even if encryption or an insert
                    // throws.
                    c.close();
                }

                if (accountCount > 0) {
                    String markersAccountID = "markers" + "." + "account";
                    String purchaseAccountID = "purchase" + "." + "account_id";
                    String pendingTransAccountName = "pending_transaction" + "." + "account_id";
                    String shoppingCartUser = "shopping_cart" + "." + "user";

                    String updateMarkers =
                            "UPDATE markers      " +
                                    "SET account      = " +
                                    "( " +
                                    "SELECT newValue " +
                                    "FROM " + tempUserMigrationTable + " " +
                                    "WHERE       " + tempUserMigrationTable + "." + tempUserAccountName + " " +
                                    "= " + markersAccountID + ")";

                    String updatePurchase =
                            "UPDATE purchase  " +
                                    "SET account_id      = " +
                                    "( " +
                                    "SELECT newValue " +
                                    "FROM " + tempUserMigrationTable + " " +
                                    "WHERE       " + tempUserMigrationTable + "." + tempUserAccountName + " " +
                                    "= " + purchaseAccountID + ")";

                    String updatePendingTransactions =
                            "UPDATE pending_transaction      " +
                                    "SET account_id      = " +
                                    "( " +
                                    "SELECT newValue " +
                                    "FROM " + tempUserMigrationTable + " " +
                                    "WHERE       " + tempUserMigrationTable + "." + tempUserAccountName + " " +
                                    "= " + pendingTransAccountName + ")";

                    String updateShoppingCart =
                            "UPDATE shopping_cart      " +
                                    "SET user      = " +
                                    "( " +
                                    "SELECT newValue " +
                                    "FROM " + tempUserMigrationTable + " " +
                                    "WHERE       " + tempUserMigrationTable + "." + tempUserAccountName + " " +
                                    "= " + shoppingCartUser + ")";
                    
                    db.execSQL(updateMarkers);
                    db.execSQL(updatePurchase);
                    db.execSQL(updatePendingTransactions);
                    db.execSQL(updateShoppingCart);
                }

                // Drop the temporary table if it still exists at this point. This should have
                //  no effect if the table does not exist.
                db.execSQL(tempUserMigrationDrop);
            }

            if (oldVersion < 10) {
                // For a database already at version 9, this removes any temp_user_migration table
                // left behind by the earlier migration.
                db.execSQL("DROP TABLE IF EXISTS " + "temp_user_migration" + ";");
            }

            if (oldVersion < 11) {
                PurchaseTable.getInstance().createIndices(db);

                IssueSummaryTable.getInstance().dropIndex(db, "issue_id");
                SeriesSummaryTable.getInstance().dropIndex(db, "series_id");
            }

            if (oldVersion < 12) {
                // The old purchase indices are dropped so that createIndices builds them again.
                PurchaseTable.getInstance().dropIndex(db, "account_id", "state",
                        "archived", "timestamp");
                PurchaseTable.getInstance().createIndices(db);
            }

            if (oldVersion < 13) {
                // SQLite rejects ADD COLUMN for a column that already exists. The hasColumn guards
                // let these steps run on a database that already has some of the columns.
                if (!hasColumn(db, "issue_summary", "is_restricted")) {
                    db.execSQL("ALTER TABLE issue_summary ADD COLUMN is_restricted INTEGER DEFAULT 0;");
                }
                if (!hasColumn(db, "issue_summary", "restriction_type")) {
                    db.execSQL("ALTER TABLE issue_summary ADD COLUMN restriction_type INTEGER DEFAULT 0;");
                }
                if (!hasColumn(db, "shopping_cart", "is_restricted")) {
                    db.execSQL("ALTER TABLE shopping_cart ADD COLUMN is_restricted INTEGER DEFAULT 0;");
                }
                if (!hasColumn(db, "shopping_cart", "restriction_type")) {
                    db.execSQL("ALTER TABLE shopping_cart ADD COLUMN restriction_type INTEGER DEFAULT 0;");
                }
            }

            if (oldVersion < 14) {
                db.execSQL("DROP TABLE IF EXISTS cached_series_summaries");
            }

            if (oldVersion < 15) {
                if (!hasColumn(db, "markers", "status")) {
                    db.execSQL("ALTER TABLE markers ADD COLUMN status TEXT;");
                }
                if (!hasColumn(db, "markers", "bookVersion")) {
                    db.execSQL("ALTER TABLE markers ADD COLUMN bookVersion TEXT;");
                }
                if (!hasColumn(db, "markers", "clientTimezone")) {
                    db.execSQL("ALTER TABLE markers ADD COLUMN clientTimezone TEXT;");
                }
                if (!hasColumn(db, "markers", "quality")) {
                    db.execSQL("ALTER TABLE markers ADD COLUMN quality TEXT;");
                }
            }
            if (oldVersion < 16) {
                if (!hasColumn(db, "purchase", "is_borrowed")) {
                    // SQLite has no real boolean type, so the CHECK limits the stored value to 0
                    // or 1.
                    db.execSQL("ALTER TABLE purchase ADD COLUMN is_borrowed BOOLEAN NOT NULL DEFAULT 0 "
                            + "CHECK (is_borrowed == 0 OR is_borrowed== 1)");
                }
                if (!hasColumn(db, "purchase", "asin")) {
                    db.execSQL("ALTER TABLE purchase ADD COLUMN asin TEXT ");
                }
            }
            if (oldVersion < 17) {
                if (!hasColumn(db, "issue_summary", "last_modified")) {
                    db.execSQL("ALTER TABLE issue_summary ADD COLUMN last_modified INTEGER DEFAULT 0");
                }
            }

            if (oldVersion < 18) {
                // The column name is spelled "cu_memeber_price_in_micros", and updatePrices writes
                // under that exact spelling. Renaming it here means changing that write and every
                // reader too.
                if (!hasColumn(db, "shopping_cart", "cu_memeber_price_in_micros")) {
                    db.execSQL("ALTER TABLE shopping_cart ADD COLUMN cu_memeber_price_in_micros INTEGER DEFAULT 0");
                }

                if (!hasColumn(db, "shopping_cart", "cu_member_display_price")) {
                    // SQLite only allows adding a NOT NULL column when it has a non-null default,
                    // so the empty-string default is required.
                    db.execSQL("ALTER TABLE shopping_cart ADD COLUMN cu_member_display_price TEXT NOT NULL DEFAULT ''");
                }

                if (!hasColumn(db, "shopping_cart", "cu_member_percent_saved")) {
                    db.execSQL("ALTER TABLE shopping_cart ADD COLUMN cu_member_percent_saved INTEGER DEFAULT 0");
                }

                if (!hasColumn(db, "shopping_cart", "total_percent_saved")) {
                    db.execSQL("ALTER TABLE shopping_cart ADD COLUMN total_percent_saved INTEGER DEFAULT 0");
                }

                if (!hasColumn(db, "shopping_cart", "cu_member_total_percent_saved")) {
                    db.execSQL("ALTER TABLE shopping_cart ADD COLUMN cu_member_total_percent_saved INTEGER DEFAULT 0");
                }

                if (!hasColumn(db, "issue_summary", "cu_memeber_price_in_micros")) {
                    db.execSQL("ALTER TABLE issue_summary ADD COLUMN cu_memeber_price_in_micros INTEGER DEFAULT 0");
                }

                if (!hasColumn(db, "issue_summary", "cu_member_display_price")) {
                    db.execSQL("ALTER TABLE issue_summary ADD COLUMN cu_member_display_price TEXT NOT NULL DEFAULT ''");
                }

                if (!hasColumn(db, "issue_summary", "cu_member_percent_saved")) {
                    db.execSQL("ALTER TABLE issue_summary ADD COLUMN cu_member_percent_saved INTEGER DEFAULT 0");
                }

                if (!hasColumn(db, "issue_summary", "total_percent_saved")) {
                    db.execSQL("ALTER TABLE issue_summary ADD COLUMN total_percent_saved INTEGER DEFAULT 0");
                }

                if (!hasColumn(db, "issue_summary", "cu_member_total_percent_saved")) {
                    db.execSQL("ALTER TABLE issue_summary ADD COLUMN cu_member_total_percent_saved INTEGER DEFAULT 0");
                }
            }
        }
    }

    /**
     * Returns the set of item IDs for issues in the database that the user
     * is considered to own.
     * @param account The account currently being used by the application, null if
     *                none is available.
     * @param credentials The user account credentials currently being used by the application.
     * @return The set of IDs for all issues being on and owned by the current user.
     */
    public List<SortableItem<Long>> getIssueIds(@Nullable Account account,
                                                @Nullable TokenCredentials credentials) {
        List<SortableItem<Long>> issueIds = new ArrayList<>();
        // With neither an account nor credentials there is nothing to match, so an empty list is
        // returned without querying.
        if (account == null && credentials == null) {
            AppLog.info("PurchaseDatabase", "Cannot get book IDs for null device and user credentials, returning empty list.");
            return issueIds;
        }

        ArrayList<String> params = new ArrayList<>();

        // Each identity adds two parameters: its encrypted id, then the unarchived status. They
        // are added account first, then credentials, and that order must match the ? placeholders
        // that appendAccountClause writes for the same two flags.
        if (account != null) {
            // Account ids are stored encrypted, so the plain id is encrypted before it is
            // compared. This only matches if the same id always encrypts to the same string.
            String tempEncAcctID = DatabaseCrypto.encryptValue(helper, account.getName());
            params.add(tempEncAcctID);
            params.add(Integer.toString(ArchiveStatus.UNARCHIVED.value));
        }

        if (credentials != null) {
            String tempEncCrdtID = DatabaseCrypto.encryptValue(helper, credentials.getAccountId());
            params.add(tempEncCrdtID);
            params.add(Integer.toString(ArchiveStatus.UNARCHIVED.value));
        }

        StringBuilder selection = new StringBuilder(" WHERE ");
        appendAccountClause(selection, account != null,
                credentials != null, ArchiveStatus.UNARCHIVED);

        // The inner join leaves out any purchase that has no issue_summary row.
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT comic_vid, timestamp, books.series_id, books.issue_position" +
                " FROM issue_summary books INNER JOIN purchase ON books.issue_id = comic_vid" +
                selection.toString(),
                params.toArray(new String[params.size()]));
        try {
            final int COMIC_VID_IDX = c.getColumnIndexOrThrow("comic_vid");
            final int PURCH_TIMESTAMP_IDX = c.getColumnIndexOrThrow("timestamp");
            final int SERIES_ID_IDX = c.getColumnIndexOrThrow("series_id");
            final int ISSUE_POSITION_IDX = c.getColumnIndexOrThrow("issue_position");
            while (c.moveToNext()) {
                long timestamp = c.getLong(PURCH_TIMESTAMP_IDX);
                String id = c.getString(COMIC_VID_IDX);
                String seriesId = c.getString(SERIES_ID_IDX);
                int issuePosition = c.getInt(ISSUE_POSITION_IDX);
                issueIds.add(new SortableItem<Long>(timestamp, id, seriesId, issuePosition));
            }
        } finally {
            c.close();
        }

        return issueIds;
    }

    /**
     * Writes the price data of each item onto the shopping_cart rows whose issue_id matches the
     * item id, all in one transaction. Returns true if any row changed. A null collection fails
     * the precondition. An empty collection returns false.
     */
    public boolean updatePrices(Collection<ItemProto> items) {
        Preconditions.checkNotNull(items, "Cannot update shopping cart item prices for a null set of items.");
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean updated = false;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (ItemProto item : items) {
                values.clear();
                PriceDataProto priceData = item.price_data;
                // Wire.get substitutes the proto default when the field is unset.
                values.put("list_price",
                        Wire.get(priceData.list_price_in_micros, PriceDataProto.DEFAULT_LIST_PRICE_IN_MICROS));
                values.put("sale_price",
                        Wire.get(priceData.sale_price_in_micros, PriceDataProto.DEFAULT_SALE_PRICE_IN_MICROS));
                values.put("display_price", priceData.display_price);
                values.put("currency_code", priceData.currency_code);

                values.put("display_list_price", priceData.list_price);
                // This key must match the column spelling created in onUpgrade.
                values.put("cu_memeber_price_in_micros", priceData.cu_member_price_in_micros);
                values.put("cu_member_display_price", priceData.cu_member_display_price);
                values.put("cu_member_percent_saved", priceData.cu_member_percent_saved);
                values.put("total_percent_saved", priceData.total_percent_saved);
                values.put("cu_member_total_percent_saved", priceData.cu_member_total_percent_saved);

                // issue_id is matched against the decimal text of the item id. An unset id falls
                // back to the proto default.
                int rowsUpdated = db.update("shopping_cart", values, "issue_id=?",
                        new String[] { Integer.toString(Wire.get(item.item_id, ItemProto.DEFAULT_ITEM_ID)) });

                // More than one matching row is only logged. All matching rows are still updated.
                if (rowsUpdated > 1) {
                    AppLog.verbose("PurchaseDatabase", "Updated more than 1 row when updating prices, only 1 row should be affected. " +
                            "[id=" + Wire.get(item.item_id, ItemProto.DEFAULT_ITEM_ID) + "]" +
                            " [updated=" + rowsUpdated + "]");
                }
                updated |= rowsUpdated > 0;
            }
            // The transaction is only marked successful when at least one row changed. When
            // nothing matched, it ends without being marked.
            if (updated) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
        return updated;
    }
}
