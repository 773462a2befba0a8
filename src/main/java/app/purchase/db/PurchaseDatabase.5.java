package app.purchase.db;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import app.util.SqlUtil;
import app.util.StringUtils;

import com.elnovel.client.account.Account;
import com.elnovel.client.account.MerchantAccount;
import com.elnovel.client.bookmarks.BookmarkType;
import com.elnovel.client.bookmarks.ComicBookmark;
import com.elnovel.client.bookmarks.Marker;
import com.elnovel.client.purchases.Purchase;
import com.elnovel.list.SortOrder;
import com.elnovel.purchase.AssociationState;
import com.elnovel.purchase.PurchaseTransaction;
import app.auth.TokenCredentials;
import app.database.DatabaseCrypto;
import com.google.common.collect.Lists;
import com.google.common.base.Preconditions;
import app.util.AppLog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Holds purchases, pending transactions and reading markers. Account IDs are stored encrypted, so
 * every lookup encrypts the plain ID and compares it with the stored column. That only matches if
 * the same ID always encrypts to the same text.
 */
public class PurchaseDatabase extends DatabaseCrypto {

    /**
     * Returns the decrypted token of an ASSOCIATED purchase for this comic and account, or null if
     * there is none. Unlike getTransactionState, it does not filter on merchant type.
     */
    public String findPurchaseToken(String comicVID, Account account) {
        String selection = "account_id = ? AND comic_vid = ? AND state = ? ";
        String[] selectionArgs = {
                DatabaseCrypto.encryptValue(helper, account.getAccountId()),
                comicVID,
                Integer.toString(AssociationState.ASSOCIATED.getCode())
        };
        String[] columns = {"purchase_token"};
        Cursor cursor = helper.getReadableDatabase()
                .query(
                        "purchase",
                        columns,
                        selection,
                        selectionArgs,
                        null, null, null);
        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor
                            .getColumnIndexOrThrow("purchase_token");
                    String purchaseToken = cursor.getString(columnIndex);
                    // An empty stored token is returned as null and never passed to decryptValue.
                    if (TextUtils.isEmpty(purchaseToken)) {
                        purchaseToken = null;
                    } else {
                        purchaseToken = decryptValue(helper, purchaseToken);
                    }
                    // Returns from inside the loop, so only the first row is read. With no ORDER
                    // BY, which row comes first is unspecified.
                    return purchaseToken;
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }


    /**
     * Get the current state of a transaction.
     *
     * @param account      The credentials associated with the transaction.
     * @param comicId      The comic ID associated with the transaction.
     * @return             The transaction state. If the transaction is not in the database, it will
     *                     return {@link AssociationState#NOT_ASSOCIATED}.
     */
    public AssociationState getTransactionState(Account account, String comicId) {
        // Throws for a null account or an empty comic ID instead of returning a default.
        Preconditions.checkNotNull(account,
                "Cannot get transaction state with null account credentials.");
        Preconditions.checkArgument(!TextUtils.isEmpty(comicId),
                "Cannot get transaction state with a null or empty comic ID.");

        // Returned unchanged when no row matches.
        AssociationState state = AssociationState.NOT_ASSOCIATED;

        // is_borrowed is fetched but never read below.
        String[] columns = new String[] {
                "state",
                "is_borrowed"
        };

        // Select by merchant type, account ID and comic VID.
        String selection = "merchant_type=? AND " +
                "account_id=? AND " +
                "comic_vid=?";

        // Order must match the placeholders: merchant code, encrypted account ID, comic ID.
        String[] selectionArgs = new String[] {
                Integer.toString(account.getMerchantAccount().getMerchant().getCode()),
                DatabaseCrypto.encryptValue(helper, account.getAccountId()),
                comicId
        };

        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.query(
                "purchase",                                         // table to query
                columns,                                            // columns to return
                selection,                                          // columns for WHERE clause
                selectionArgs,                                      // values for WHERE clause
                null,                                               // group by
                null,                                               // having
                null);                                              // order by

        try {
            // There should be no more than one row here; if there are more, only the first is used.
            if(cursor.getCount() > 1){
                AppLog.verbose("PurchaseDatabase",
                        String.format("Found multiple rows when getting transaction state, will use" +
                                " first row only. [account=%s] [comicId=%s]", account.getAccountId(), comicId));
            }

            // Looked up before the loop, so an empty cursor still needs the column. It is always
            // there because it is in the projection.
            int stateIdx = cursor
                    .getColumnIndexOrThrow("state");

            // Only take the first row. Ignore anything else.
            while (cursor.moveToNext()) {
                int stateCode = cursor.getInt(stateIdx);
                state = AssociationState.fromCode(stateCode);

                // Only loop over the first row.
                break;
            }
        } finally {
            cursor.close();
        }

        return state;
    }

    /**
     * Gets a list of all the comics associated with the particular credentials.
     *
     * @param account The credentials associated with the purchases.
     * @param borrowed The credentials associated with the borrowed purchases.
     * @param restrictToOrganizedDate The key which corresponds to a date to restrict all
     *                                purchases by date of
     *                                purchase. if null is given all dates are valid.
     * @param sortOrder The order in which the results should be displayed.
     * @return A list of purchases belonging to these credentials.
     */
    public List<Purchase> queryPurchases(
            Account account, TokenCredentials borrowed,
            String restrictToOrganizedDate,
            SortOrder sortOrder) {

        List<Purchase> purchases = Lists.newArrayList();
        if (account == null && borrowed == null) return purchases;

        StringBuilder query = new StringBuilder();

        // Selection arguments for purchases. The below code generates a query like the following
        // (assuming we're both an account and borrowed token):
        //
        // SELECT comic_vid, account_id, MAX(timestamp) AS timestamp, archived
        // FROM purchase
        // WHERE (account_id = ? OR account_id = ?) AND
        //       (state = ASSOCIATED OR state = NOT_ASSOCIATED AND is_borrowed = 1) AND
        //       archived != 1
        // GROUP BY comic_vid
        // ORDER BY timestamp ...

        if (account != null && borrowed != null) {
            // The parentheses are needed because AND binds tighter than OR. Without them, the
            // state and archived filters below would apply only to the borrowed account's rows.
            query.append("(");
        }
        if (account != null) {
            query.append("account_id");
            query.append(" = ?");
        }
        if (account != null && borrowed != null) {
            query.append(" OR ");
        }
        if (borrowed != null) {
            query.append("account_id");
            query.append(" = ?");
        }
        if (account != null && borrowed != null) {
            query.append(")");
        }

        // Inside this group AND also binds first. It reads as ASSOCIATED, or NOT_ASSOCIATED and
        // borrowed.
        query.append(" AND (");
        query.append("state");
        query.append(" = ");
        // State codes go in as literals rather than placeholders, so the argument list holds only
        // account IDs.
        query.append(AssociationState.ASSOCIATED.getCode());
        query.append(" OR ");
        query.append("state");
        query.append(" = ");
        query.append(AssociationState.NOT_ASSOCIATED.getCode());
        query.append(" AND ");
        query.append("is_borrowed");
        query.append(" = 1");
        query.append(")");

        query.append(" AND ");
        query.append("archived");
        query.append(" != 1");

        if (!TextUtils.isEmpty(restrictToOrganizedDate)) {
            // The key must be two digit-only fields separated by one space. "2024 5" passes. "2024
            // 5" (two spaces) splits into three parts and returns an empty list, as does any minus
            // sign.
            String arr[] = restrictToOrganizedDate.split(" ");

            if (arr.length != 2 || !TextUtils.isDigitsOnly(arr[0]) || !TextUtils.isDigitsOnly(arr[1])) {
                AppLog.warn("PurchaseDatabase", "Given key to restrict purchase date is not a valid year month " +
                        "key, returning empty list. [key=" + restrictToOrganizedDate + "]");
                return purchases;
            }

            // The key is in the form "year month".
            String year = arr[0];
            String month = arr[1];

            // Uses the device's default time zone, so the bounds are local midnight to local end
            // of month.
            Calendar calendar = Calendar.getInstance();

            // Time fields are zeroed first so the lower bound is the very start of the first day.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            calendar.set(Calendar.YEAR, Integer.parseInt(year));
            // The month number goes directly into Calendar.MONTH, which counts from 0. Key "2024
            // 1" selects February 2024. The calendar is lenient, so month 12 rolls into January of
            // the next year.
            calendar.set(Calendar.MONTH, Integer.parseInt(month));
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            long dateGreaterThanOrEqual = calendar.getTimeInMillis();
            // The day count depends on the year and month set above. For "2024 1" it is 29, and
            // the upper bound is Feb 29 23:59:59.999. Both bounds are inclusive.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
            calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
            long dateLessThanOrEqual = calendar.getTimeInMillis();

            query.append(" AND ");
            query.append("timestamp");
            query.append(" >= ");
            query.append(Long.toString(dateGreaterThanOrEqual));
            query.append(" AND ");
            query.append("timestamp");
            query.append(" <= ");
            query.append(Long.toString(dateLessThanOrEqual));
        }

        List<String> purchaseSelectionArgs = Lists.newArrayList();
        // Order must match the placeholders: the account first, then borrowed.
        if (account != null) {
            purchaseSelectionArgs.add(DatabaseCrypto.encryptValue(helper, account.getAccountId()));
        }
        if (borrowed != null) {
            purchaseSelectionArgs.add(DatabaseCrypto.encryptValue(helper, borrowed.getAccountId()));
        }

        // GROUP BY comic_vid with MAX(timestamp) gives one row per comic. SQLite takes account_id
        // and archived from the row with the latest timestamp.
        String purchasesQuery =
                "SELECT comic_vid, account_id, MAX(timestamp) AS timestamp, archived " +
                        "FROM purchase " +
                        "WHERE " + query.toString() + " " +
                        "GROUP BY comic_vid " +
                        "ORDER BY " +
                        SqlUtil.buildOrderBy(
                                "timestamp",
                                sortOrder);

        Cursor cursor = helper
                .getReadableDatabase()
                .rawQuery(
                        purchasesQuery,
                        purchaseSelectionArgs.toArray(new String[purchaseSelectionArgs.size()]));
        // These cache the last decryption across loop iterations. Consecutive rows with the same
        // stored ID skip decryptValue.
        String prevEncryptedAccountId = null;
        String accountId = null;
        try {
            int comicIdColumn = cursor
                    .getColumnIndexOrThrow("comic_vid");
            int accountIdColumn = cursor
                    .getColumnIndexOrThrow("account_id");
            int timestampColumn = cursor
                    .getColumnIndexOrThrow("timestamp");
            int archivedColumn = cursor
                    .getColumnIndexOrThrow("archived");

            while (cursor.moveToNext()) {
                String comicId = cursor.getString(comicIdColumn);
                long timestamp = cursor.getLong(timestampColumn);
                boolean archived = cursor.getInt(archivedColumn) == 1;
                String encryptedAccountId = cursor.getString(accountIdColumn);

                // If we have the same encrypted account ID from the last run of the loop, we can
                // assume the account ID decrypts to the same as well. This is a performance
                // optimization.
                if (TextUtils.isEmpty(prevEncryptedAccountId) ||
                        !prevEncryptedAccountId.equals(encryptedAccountId)) {
                    accountId = decryptValue(helper, encryptedAccountId);
                    prevEncryptedAccountId = encryptedAccountId;
                }

                MerchantAccount merchantAccount = null;
                // A row whose decrypted ID equals the borrowed ID is tagged with the borrowed
                // merchant account; every other row gets the main account's.
                if (borrowed != null && borrowed.getAccountId().equals(accountId)) {
                    merchantAccount = borrowed.getMerchantAccount();
                } else if (account != null) {
                    merchantAccount = account.getMerchantAccount();
                }

                Purchase purchase = new Purchase(comicId, timestamp, archived, merchantAccount);
                purchases.add(purchase);
            }
        } catch(SQLiteException e) {
            AppLog.warn("PurchaseDatabase", "Failed to get columns for comic ID and/or timestamp, " +
                    "results could not be generated.");
        } finally {
            cursor.close();
        }

        return purchases;
    }

    /**
     * Gets a list of the given comics associated with the particular credentials.
     *
     * @param comicIds The comic IDs to restrict the results to.
     * @param account The credentials associated with the purchases.
     * @param borrowed The credentials associated with the borrowed purchases.
     * @param restrictToOrganizedDate The key which corresponds to a date to restrict all
     *                                purchases by date of
     *                                purchase. if null is given all dates are valid.
     * @param sortOrder The order in which the results should be displayed.
     * @param showArchived Whether archived purchases are included.
     * @return A list of purchases belonging to these credentials.
     */
    public List<Purchase> queryPurchasesByComicIds(
            List<String> comicIds,
            Account account, TokenCredentials borrowed,
            String restrictToOrganizedDate,
            SortOrder sortOrder, boolean showArchived) {

        List<Purchase> purchases = Lists.newArrayList();
        // Returns empty, without querying, when there are no credentials or no comic IDs.
        if ((account == null && borrowed == null) || comicIds == null || comicIds.isEmpty()) {
            return purchases;
        }

        StringBuilder query = new StringBuilder();

        // Selection arguments for purchases. The below code generates a query like the following
        // (assuming we're both an account and borrowed token):
        //
        // SELECT comic_vid, account_id, MAX(timestamp) AS timestamp, archived
        // FROM purchase
        // WHERE (account_id = ? OR account_id = ?) AND
        //       (state = ASSOCIATED OR state = NOT_ASSOCIATED AND is_borrowed = 1) AND
        //       comic_vid IN (?, ?, ...)
        // GROUP BY comic_vid
        // ORDER BY timestamp ...

        if (account != null && borrowed != null) {
            query.append("(");
        }
        if (account != null) {
            query.append("account_id");
            query.append(" = ?");
        }
        if (account != null && borrowed != null) {
            query.append(" OR ");
        }
        if (borrowed != null) {
            query.append("account_id");
            query.append(" = ?");
        }
        if (account != null && borrowed != null) {
            query.append(")");
        }

        query.append(" AND (");
        query.append("state");
        query.append(" = ");
        query.append(AssociationState.ASSOCIATED.getCode());
        query.append(" OR ");
        query.append("state");
        query.append(" = ");
        query.append(AssociationState.NOT_ASSOCIATED.getCode());
        query.append(" AND ");
        query.append("is_borrowed");
        query.append(" = 1");
        query.append(")");

        if (!showArchived) {
            query.append(" AND ");
            query.append("archived");
            query.append(" != 1");
        }

        if (!TextUtils.isEmpty(restrictToOrganizedDate)) {
            String arr[] = restrictToOrganizedDate.split(" ");

            if (arr.length != 2 || !TextUtils.isDigitsOnly(arr[0]) || !TextUtils.isDigitsOnly(arr[1])) {
                AppLog.warn("PurchaseDatabase", "Given key to restrict purchase date is not a valid year month " +
                        "key, returning empty list. [key=" + restrictToOrganizedDate + "]");
                return purchases;
            }

            // The key is in the form "year month".
            String year = arr[0];
            String month = arr[1];

            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            calendar.set(Calendar.YEAR, Integer.parseInt(year));
            calendar.set(Calendar.MONTH, Integer.parseInt(month));
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            long dateGreaterThanOrEqual = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
            calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            long dateLessThanOrEqual = calendar.getTimeInMillis();

            query.append(" AND ");
            query.append("timestamp");
            query.append(" >= ");
            query.append(Long.toString(dateGreaterThanOrEqual));
            query.append(" AND ");
            query.append("timestamp");
            query.append(" <= ");
            query.append(Long.toString(dateLessThanOrEqual));
        }

        SQLiteDatabase readableDatabase = helper.getReadableDatabase();
        // Comic IDs are split so each statement stays within SQLite's placeholder limit. Each
        // partition is a separate query, so the account arguments are added again every time.
        List<List<String>> partitions = SqlUtil.partitionForQuery(comicIds);
        for (List<String> partition : partitions) {
            List<String> purchaseSelectionArgs = Lists.newArrayList();
            if (account != null) {
                purchaseSelectionArgs.add(DatabaseCrypto.encryptValue(helper, account.getAccountId()));
            }
            if (borrowed != null) {
                purchaseSelectionArgs.add(DatabaseCrypto.encryptValue(helper, borrowed.getAccountId()));
            }

            // Account IDs come first, then comic IDs, matching placeholder order: the WHERE
            // filters first, then IN (...).
            purchaseSelectionArgs.addAll(partition);
            String comicIdPlaceholders = SqlUtil.buildPlaceholders(partition.size());

            String purchasesQuery =
                    "SELECT comic_vid, account_id, MAX(timestamp) AS timestamp, archived " +
                            "FROM purchase " +
                            "WHERE " + query.toString() + " " + "AND " +
                            "comic_vid IN " +
                            "(" + comicIdPlaceholders + ") " +
                            "GROUP BY comic_vid " +
                            "ORDER BY " +
                            SqlUtil.buildOrderBy(
                                    "timestamp",
                                    sortOrder);

            Cursor cursor = readableDatabase
                    .rawQuery(
                            purchasesQuery,
                            purchaseSelectionArgs.toArray(new String[purchaseSelectionArgs.size()]));
            try {
                int comicIdColumn = cursor
                        .getColumnIndexOrThrow("comic_vid");
                int accountIdColumn = cursor
                        .getColumnIndexOrThrow("account_id");
                int timestampColumn = cursor
                        .getColumnIndexOrThrow("timestamp");
                int archivedColumn = cursor
                        .getColumnIndexOrThrow("archived");

                while (cursor.moveToNext()) {
                    String comicId = cursor.getString(comicIdColumn);
                    // Unlike queryPurchases, every row is decrypted here, with no cache.
                    String accountId = decryptValue(helper, cursor.getString(accountIdColumn));
                    long timestamp = cursor.getLong(timestampColumn);
                    boolean archived = cursor.getInt(archivedColumn) == 1;

                    MerchantAccount merchantAccount = null;
                    if (borrowed != null && borrowed.getAccountId().equals(accountId)) {
                        merchantAccount = borrowed.getMerchantAccount();
                    } else if (account != null) {
                        merchantAccount = account.getMerchantAccount();
                    }

                    Purchase purchase = new Purchase(comicId, timestamp, archived, merchantAccount);
                    purchases.add(purchase);
                }
            } catch(SQLiteException e) {
                AppLog.warn("PurchaseDatabase", "Failed to get columns for comic ID and/or timestamp, " +
                        "results could not be generated.");
            } finally {
                cursor.close();
            }
        }

        // If we have more than one partition, we will not have a completely sorted array.
        // We'll need to re-sort, using the natural ordering of Purchase.
        if (partitions.size() > 1) {
            if (sortOrder == SortOrder.ASCENDING) {
                Collections.sort(purchases);
            } else {
                Collections.sort(purchases, Collections.reverseOrder());
            }
        }

        return purchases;
    }

    /**
     * ORDER BY timestamp DESC with LIMIT 1 leaves only the newest marker for this comic and
     * account. Returns null when there is none.
     */
    public Marker getLatestMarker(TokenCredentials credentials, String comicVID) {
        Marker marker = null;
        Cursor cursor = helper.getReadableDatabase().query(
                false,
                "markers",
                MarkersTable.getColumnNames(),
                "comic_vid=? and account=?",
                new String[]{comicVID, DatabaseCrypto.encryptValue(helper, credentials.getAccountId())},
                null, null,
                "timestamp DESC ", "1");
        try {
            final int count = cursor.getCount();
            if (count > 0) {
                while (cursor.moveToNext()) {
                    marker = readMarker(cursor);
                }
            }
        } finally {
            cursor.close();
        }
        return marker;
    }

    /**
     * Inserts all markers in one transaction. If any delete or insert throws, endTransaction rolls
     * back every marker and the method returns false. An empty collection commits nothing and
     * returns true.
     */
    public boolean saveMarkers(final TokenCredentials credentials, final Collection<Marker> bookmarks, final boolean syncing) {
        boolean ok = false;
        SQLiteDatabase db = helper.getWritableDatabase();

        String account = credentials.getAccountId();
        String encryptedAccount = DatabaseCrypto.encryptValue(helper, account);
        final String value = syncing ? "1" : "0";
        // Compiled once and reused for every marker. clearBindings below keeps one marker's values
        // from carrying over to the next.
        SQLiteStatement bookmarkStmt = db.compileStatement("INSERT into markers (" +
                        "comic_vid,account,page_number,panel_number,timestamp,type,syncing,status," +
                        "bookVersion,clientTimezone,quality,label" +
                        ") values(" +
                        "?,?,?,?,?,?,?,?,?,?,?,?)");
        db.beginTransaction();
        try {
            for (Marker b : bookmarks) {
                bookmarkStmt.clearBindings();
                bookmarkStmt.bindString(1, b.comicId);
                bookmarkStmt.bindString(2, encryptedAccount);
                bookmarkStmt.bindString(3, String.valueOf(b.pageNumber));
                bookmarkStmt.bindString(4, String.valueOf(b.panelNumber));
                bookmarkStmt.bindLong(5, b.timestamp);
                bookmarkStmt.bindString(6, String.valueOf(b.type.code));
                bookmarkStmt.bindString(7, value);
                // Empty optional fields are stored as NULL, so readers can't tell an empty string
                // from a missing value.
                if (TextUtils.isEmpty(b.status)) {
                    bookmarkStmt.bindNull(8);
                } else {
                    bookmarkStmt.bindString(8, b.status);
                }
                if (TextUtils.isEmpty(b.bookVersion)) {
                    bookmarkStmt.bindNull(9);
                } else {
                    bookmarkStmt.bindString(9, b.bookVersion);
                }
                if (TextUtils.isEmpty(b.clientTimezone)) {
                    bookmarkStmt.bindNull(10);
                } else {
                    bookmarkStmt.bindString(10, b.clientTimezone);
                }
                if (TextUtils.isEmpty(b.quality)) {
                    bookmarkStmt.bindNull(11);
                } else {
                    bookmarkStmt.bindString(11, b.quality);
                }
                bookmarkStmt.bindString(12, "");

                // "<=" means a stored marker with exactly the same timestamp is also replaced, not
                // kept beside the new one.
                String queryString = "comic_vid = ?  AND account = ? AND timestamp <= ? ";

                String[] queryArgs = {
                        b.comicId,
                        encryptedAccount,
                        String.valueOf(b.timestamp)
                };

                String syncValCheck = null;
                // Which older rows get dropped before the insert: while syncing, any syncing rows
                // for this comic and account; otherwise only older POSITION markers. Other types
                // with syncing off are never deleted here, so they accumulate.
                if (syncing) {
                    // if in syncing stage, then remove bookmarks for same children that's older, otherwise remove last read bookmark
                    syncValCheck = " AND syncing = '1' ";
                } else if (b.type == BookmarkType.POSITION) {
                    syncValCheck = " AND type = " + BookmarkType.POSITION.code;
                }
                if (!TextUtils.isEmpty(syncValCheck)) {
                    db.delete("markers", queryString + syncValCheck, queryArgs);
                }

                bookmarkStmt.execute();
            }
            db.setTransactionSuccessful();
            ok = true;
        } catch (Exception e) {
            AppLog.debugWithThrowable("PurchaseDatabase", "Failed to insert " + bookmarks.size() + " " +
                    "bookmarks for account=" + StringUtils.maskEmail(account), e);
        } finally {
            // The statement is closed before endTransaction. endTransaction commits only if
            // setTransactionSuccessful was reached.
            bookmarkStmt.close();
            db.endTransaction();
        }

        return ok;
    }

    public List<Marker> getMarkers(TokenCredentials credentials, final boolean syncing, String limit) {
        final String encryptedAccount = DatabaseCrypto.encryptValue(helper, credentials.getAccountId());
        final String value = syncing ? "1" : "0";

        Cursor cursor = helper.getReadableDatabase().query(
                false,
                "markers",
                MarkersTable.getColumnNames(),
                "syncing=? and account=?",
                new String[]{value, encryptedAccount},
                null, null,
                "timestamp  ASC ", limit);
        List<Marker> markers = new ArrayList<>();
        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    markers.add(readMarker(cursor));
                }
            }
        } finally {
            cursor.close();
        }
        return markers;
    }

    /**
     * A null transaction, merchant account or transaction state throws rather than storing a
     * partial row.
     */
    public boolean addPendingTransaction(PurchaseTransaction transaction) {
        Preconditions.checkNotNull(transaction,
                "Cannot add a null transaction as a pending transaction.");
        Preconditions.checkNotNull(transaction.getMerchantAccount(),
                "Cannot add a transaction with no merchant account as a pending transaction.");
        Preconditions.checkNotNull(transaction.getTransactionState(),
                "Cannot add a transaction with no transaction state as a pending transaction.");

        Integer listPriceInCents = null;
        Integer salePriceInCents = null;
        String localizedSalePrice = null;

        PurchaseTransaction.ItemVersion itemVersion = transaction.getItemVersion();
        // Without an item version, the three price columns are stored as NULL.
        if (itemVersion != null) {
            listPriceInCents = itemVersion.getListPriceInCents();
            salePriceInCents = itemVersion.getSalePriceInCents();
            localizedSalePrice = itemVersion.getLocalizedSalePrice();
        }

        ContentValues values = new ContentValues();
        values.put("merchant_type",
                transaction.getMerchantAccount().getMerchant().getCode());
        values.put("account_id",
                DatabaseCrypto.encryptValue(helper,transaction.getMerchantAccount().getAccountId()));
        values.put("transaction_state",
                transaction.getTransactionState().getCode());
        values.put("comic_vid",
                transaction.getComicId());
        values.put("sku", transaction.getSku());
        values.put("list_price_in_cents",
                listPriceInCents);
        values.put("sale_price_in_cents",
                salePriceInCents);
        values.put("localized_sale_price",
                localizedSalePrice);
        values.put("transaction_data",
                transaction.getTransactionData());
        values.put("signature",
                transaction.getSignature());
        values.put("receipt",
                transaction.getReceipt());
        values.put("sandbox",
                transaction.isSandbox());

        SQLiteDatabase database = helper.getWritableDatabase();

        // insert returns -1 on failure. That is logged and reported as false, not thrown.
        boolean didInsert = database.insert(
                "pending_transaction", null, values) != -1;

        if(!didInsert) {
            AppLog.warn(
                    "PurchaseDatabase",
                    String.format("Failed to insert transaction into pending transactions " +
                            "table! merchant: %s comic ID: %s",
                            transaction.getMerchantAccount().toString(),
                            transaction.getComicId()));
        }

        return didInsert;
    }

    /**
     * One entry per borrowed purchase of this account, with its newest marker, or null when the
     * comic has none.
     */
    public List<ComicBookmark> getBookmarksForPurchases(TokenCredentials credentials) {
        List<ComicBookmark> bookmarks = Lists.newArrayList();
        if (credentials == null) return bookmarks;

        final String encryptedAccount = DatabaseCrypto.encryptValue(helper, credentials.getAccountId());

        SQLiteDatabase database = helper.getReadableDatabase();

        // The subquery groups markers by comic and takes MAX(timestamp). SQLite fills the bare
        // columns from the row holding that maximum, so bookmarks.* is the newest marker. The LEFT
        // OUTER JOIN keeps purchases without markers; their marker columns come back NULL.
        String SQL_GET_BOOKMARKS =
            // Bookmarks with the most recent timestamp
            "SELECT " +
                "bookmarks.*, " +
                "purchases.comic_vid AS purchasesComicId, " +
                "purchases.timestamp AS purchasesTimestamp " +

            "FROM " +
                // Purchases
                "purchase AS purchases " +

                // All possible markers
                "LEFT OUTER JOIN (" +
                    "SELECT " +
                        "*, " +
                        "MAX(timestamp) AS max " +
                    "FROM " +
                        "markers " +
                    "WHERE " +
                        "account = ? " +
                    "GROUP BY " +
                        "comic_vid" +
                ") AS bookmarks " +
                "ON " +
                    "purchases.comic_vid" +
                    " = " +
                    "bookmarks.comic_vid " +

            "WHERE " +
                "purchases.is_borrowed = 1 AND " +
                "purchases.account_id = ?";

        // The account is bound twice: first for the marker subquery, then for the outer purchase
        // filter, in placeholder order.
        Cursor cursor = database.rawQuery(SQL_GET_BOOKMARKS, new String[] {encryptedAccount, encryptedAccount });
        try {
            int comicIdColumn =
                cursor.getColumnIndexOrThrow("purchasesComicId");

            int purchasesTimestampIdColumn =
                cursor.getColumnIndexOrThrow("purchasesTimestamp");

            // Plain "comic_vid" is the marker's column from bookmarks.*. The purchase's ID is read
            // through the purchasesComicId alias, so a NULL here means no marker joined.
            int markerComicIdColumn =
                cursor.getColumnIndexOrThrow("comic_vid");

            while (cursor.moveToNext()) {
                String comicVid = cursor.getString(comicIdColumn);
                long purchaseTimestamp = cursor.getLong(purchasesTimestampIdColumn);

                // Check to see if there was a returned marker.
                // If there was, then put it in the bookmark.
                Marker marker = null;
                String markerComicVid = cursor.getString(markerComicIdColumn);
                if (!TextUtils.isEmpty(markerComicVid)) {
                    marker = readMarker(cursor);
                }

                ComicBookmark bookmark = new ComicBookmark(comicVid, purchaseTimestamp, marker);
                bookmarks.add(bookmark);
            }
        } finally {
            cursor.close();
        }

        return bookmarks;
    }
}
