package app.purchase.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import app.util.AppLog;
import app.util.SqlUtil;
import com.google.common.collect.Lists;
import com.google.common.base.Preconditions;
import app.database.DatabaseCrypto;
import app.auth.TokenCredentials;
import com.elnovel.client.account.Account;
import com.elnovel.client.bookmarks.BookmarkType;
import com.elnovel.client.bookmarks.Marker;
import com.elnovel.client.catalog.IssueFormats;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.purchase.AssociationState;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Account ids are stored encrypted in the account_id, user and account columns, so every lookup by
 * user encrypts the id with encryptValue first and compares the encrypted text.
 */
public class PurchaseDatabase extends DatabaseCrypto {

    /**
     * Caches a list of {@link IssueSummary}.
     *
     * @param issueSummaries the issue summaries to be cached.
     */
    public int cacheIssues(List<IssueSummary> issueSummaries) {
        // The method returns the number of issues processed. Null or empty input returns 0 without
        // opening the database.
        int rowsAdded = 0;
        if (issueSummaries != null && !issueSummaries.isEmpty()) {
            // INSERT OR REPLACE replaces an existing row with the same key, so caching an issue
            // again refreshes it instead of duplicating it. The 34 placeholders map one-to-one, in
            // order, to the listed columns, and bind indexes 1 to 34 must follow that column
            // order.
            String sql = "INSERT or REPLACE into issue_summary ("
                    + "issue_id,series_id,title,issue_number,volume_number,volume_title,"
                    +
                    "collation_letter,star_rating,star_rating_count,sku,price_in_cents,age_rating," +
                    "share_url,language,formats,is_gvn,is_mff," +
                    "list_price,sale_price,display_price,currency_code,display_list_price,"
                    + "issue_position,seller_of_record,page_count,collected_issues,is_restricted," +
                    "restriction_type,last_modified,"
                    + "cu_memeber_price_in_micros,cu_member_display_price,cu_member_percent_saved,"
                    + "total_percent_saved,cu_member_total_percent_saved) "
                    + "values("
                    + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
                    + "?,?,?,?,?,?,?,?)";

            SQLiteDatabase db = helper.getWritableDatabase();
            // The whole batch runs in one transaction. If any row throws, endTransaction rolls
            // back every row of this call. The statement is compiled once and reused for each
            // issue.
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement(sql);
            try {
                for (IssueSummary issueSummary : issueSummaries) {
                    // This clears the previous issue's values so nothing carries over to a column
                    // left unbound.
                    statement.clearBindings();
                    statement.bindString(1, issueSummary.getIssueId());
                    statement.bindString(2, issueSummary.getSeriesId());
                    statement.bindString(3, issueSummary.getTitle());
                    // Nullable fields are bound with bindNull, because bindString throws
                    // IllegalArgumentException on null. The fields bound unconditionally (such as
                    // id, title and collation letter) must be non-null, or the exception aborts
                    // the whole batch.
                    if (issueSummary.getIssueNumber() != null) {
                        statement.bindString(4, issueSummary.getIssueNumber());
                    } else {
                        statement.bindNull(4);
                    }
                    if (issueSummary.getVolumeNumber() != null) {
                        statement.bindString(5, issueSummary.getVolumeNumber());
                    } else {
                        statement.bindNull(5);
                    }
                    if (issueSummary.getVolumeTitle() != null) {
                        statement.bindString(6, issueSummary.getVolumeTitle());
                    } else {
                        statement.bindNull(6);
                    }
                    statement.bindString(7, issueSummary.getCollationLetter());
                    if (issueSummary.getStarRating() != null) {
                        statement.bindString(8, String.valueOf(issueSummary.getStarRating()));
                    } else {
                        statement.bindNull(8);
                    }
                    statement.bindLong(9, issueSummary.getStarRatingCount());
                    if (issueSummary.getSku() != null) {
                        statement.bindString(10, issueSummary.getSku());
                    } else {
                        statement.bindNull(10);
                    }
                    if (issueSummary.getPriceInCents() != null) {
                        statement.bindString(11, String.valueOf(issueSummary.getPriceInCents()));
                    } else {
                        statement.bindNull(11);
                    }
                    if (issueSummary.getAgeRating() != null) {
                        statement.bindString(12, String.valueOf(issueSummary.getAgeRating()));
                    } else {
                        statement.bindNull(12);
                    }
                    statement.bindString(13, issueSummary.getShareUrl());
                    statement.bindString(14, issueSummary.getLanguage());
                    statement.bindString(15, String.valueOf(IssueFormats.encode(issueSummary.getFormats())));
                    statement.bindString(16, issueSummary.isGvn() ? "1" : "0");
                    statement.bindString(17, issueSummary.isMff() ? "1" : "0");
                    statement.bindString(18, String.valueOf(issueSummary.getPricing().getListPrice()));
                    statement.bindString(19, String.valueOf(issueSummary.getPricing().getSalePrice()));
                    statement.bindString(20, issueSummary.getPricing().getDisplayPrice());
                    statement.bindString(21, issueSummary.getPricing().getDisplayPrice());
                    statement.bindString(22, issueSummary.getPricing().getDisplayListPrice());
                    if (issueSummary.getIssuePosition() != null) {
                        statement.bindString(23, String.valueOf(issueSummary.getIssuePosition()));
                    } else {
                        statement.bindNull(23);
                    }
                    if (issueSummary.getSellerOfRecord() != null) {
                        statement.bindString(24, String.valueOf(issueSummary.getSellerOfRecord()));
                    } else {
                        statement.bindNull(24);
                    }
                    if (issueSummary.getPageCount() != null) {
                        statement.bindString(25, String.valueOf(issueSummary.getPageCount()));
                    } else {
                        statement.bindNull(25);
                    }
                    if (issueSummary.getCollectedIssues() != null) {
                        statement.bindString(26, rangeToString(issueSummary.getCollectedIssues()));
                    } else {
                        statement.bindNull(26);
                    }
                    statement.bindString(27, issueSummary.isRestricted() ? "1" : "0");
                    statement.bindString(28, Integer.toString(issueSummary.getRestrictionType()));
                    // last_modified is set to the current time on every cache. expireIssueSummary
                    // sets it back to 0 to mark the row stale.
                    statement.bindLong(29, System.currentTimeMillis());
                    statement.bindString(30, String.valueOf(issueSummary.getPricing().getMemberPriceInMicros()));
                    statement.bindString(31, issueSummary.getPricing().getDisplayListPrice());
                    statement.bindString(32, String.valueOf(issueSummary.getPricing().getMemberPercentSaved()));
                    statement.bindString(33, String.valueOf(issueSummary.getPricing().getTotalPercentSaved()));
                    statement.bindString(34, String.valueOf(issueSummary.getPricing().getMemberTotalPercentSaved()));
                    statement.execute();
                    // addIssueCover runs once per row inside the loop, so an exception there also
                    // aborts the batch.
                    addIssueCover(issueSummary);
                    rowsAdded++;
                }
                // This is reached only if every issue was executed. Any exception skips it, and
                // the catch below only logs it.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLog.debugWithThrowable("PurchaseDatabase", "Error caching issue summaries", e);
            } finally {
                if (statement != null) {
                    statement.close();
                }
                db.endTransaction();
            }
        }

        return rowsAdded;
    }

    public boolean isBookBorrowed(Account account, String comicId) {
        boolean result = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            String accountId = encryptValue(helper, account.getUserId());
            String[] selectionArgs = new String[]{
                    accountId,
                    comicId
            };
            // The query is limited to one row and already filters on is_borrowed = 1, so finding a
            // row means the book is borrowed. Any exception, including one from encryption, yields
            // false.
            Cursor cursor = db.query(
                    "purchase",
                    new String[]{"is_borrowed"},
                    "account_id = ? AND comic_vid = ? AND is_borrowed = 1",
                    selectionArgs,
                    null,
                    null,
                    null,
                    "1");
            try {
                int borrowedColumnIndex = cursor.getColumnIndexOrThrow("is_borrowed");
                if (cursor.moveToNext()) {
                    result = "1".equals(cursor.getString(borrowedColumnIndex));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            AppLog.debugWithThrowable("PurchaseDatabase", "isBookBorrowed failed ", e);
        }
        return result;
    }

    public boolean isInCart(String issueId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        int count = 0;
        // count(1) always returns exactly one row. The match is on issue_id alone, so a cart row
        // belonging to any user counts.
        final String query = "select count(1) from shopping_cart where issue_id = ?";
        Cursor cursor = db.rawQuery(query, new String[]{issueId});

        try {
            cursor.moveToFirst();
            if (cursor.getCount() > 0
                    && cursor.getColumnCount() > 0) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }

        return count != 0;
    }

    //-------------------------------- SeriesSummary caching methods--------------------------------//

    /**
     * Caches a list of {@link SeriesSummary}.
     *
     * @param seriesSummaries the series summaries to be cached to this device.
     */
    public int cacheSeriesSummaries(List<? extends SeriesSummary> seriesSummaries) {
        int rowsAdded = 0;
        if (seriesSummaries != null && !seriesSummaries.isEmpty()) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                String tableName = "series_summary";
                ContentValues values = new ContentValues();
                for (SeriesSummary item : seriesSummaries) {
                    values.clear();
                    values.put("series_id", item.getSeriesId());
                    values.put("title", item.getTitle());
                    values.put("volume_number", item.getVolumeNumber());
                    values.put("volume_title", item.getVolumeTitle());
                    values.put("collation_letter", item.getCollationLetter());
                    values.put("total_comics", item.getTotalComics());
                    values.put("star_rating", item.getStarRating());
                    values.put("star_rating_count", item.getStarRatingCount());

                    // Overwrite any current data for this series summary.
                    long numRowsCached = db.insertWithOnConflict(
                            tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);

                    // insertWithOnConflict returns -1 on failure. That item is skipped and not
                    // counted, and it gets no thumbnail. The loop continues, and there is no catch
                    // here, so a thrown exception rolls back the whole batch and propagates.
                    if (numRowsCached == -1) {
                        AppLog.warn("PurchaseDatabase", "Failed to add series to cache, " + item.toString());
                        continue;
                    }

                    rowsAdded++;
                    addSeriesThumbnail(item.getSeriesId(), item.getImageDescriptor());
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return rowsAdded;
    }

    /**
     * Checks to see if a transaction is archived.
     *
     * @param comicVid The id of the comic.
     * @param account The user account that completed the transaction.
     * @return True if the comic has been archived, false otherwise.
     */
    public boolean isArchived(String comicVid, Account account) {
        final String accountId = encryptValue(helper, account.getUserId());
        boolean archived = false;

        SQLiteDatabase db = helper.getReadableDatabase();
        final String[] projection = {"archived"};
        final String selection = "comic_vid = ? AND account_id = ?";
        final String[] selectionArgs = new String[]{
                comicVid,
                accountId
        };

        Cursor cursor = db.query(
                "purchase", projection, selection, selectionArgs, null, null, null);

        try {
            final int archivedColumnIndex = cursor.getColumnIndexOrThrow("archived");
            // Only the first matching purchase row is read. No row, or any value other than 1,
            // means not archived.
            if (cursor.moveToNext()) {
                final int archivedValue = cursor.getInt(archivedColumnIndex);
                archived = archivedValue == 1;
            }
        } catch(SQLiteException e) {
            // If for some reason we can't get a hold of the archived value, let's just treat it
            // as unarchived.
            AppLog.verbose("PurchaseDatabase",
                    "Failed to get archived status, transaction will be indicated as unarchived. "
                            + "[comicId=" + comicVid + ", accountId = " + accountId + "]");
        } finally {
            cursor.close();
        }

        return archived;
    }

    /**
     * Migrates all user data from the oldUserId to the newUserId
     *
     * @param newUserId
     * @param oldUserId
     * @return true if migration succeeded, false otherwise.
     */
    public boolean migrateUser(String newUserId, String oldUserId) {

        boolean migrationSuccess = false;
        // Migration runs only when isEmpty(newUserId, oldUserId, ...) returns true. Otherwise it
        // returns false without touching the database.
        if (!isEmpty(newUserId, oldUserId, "PurchaseDatabase")) {
            return migrationSuccess;
        }

        String tablename;

        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Users must be encrypted to be inserted into the database, we must first encrypt
            // so we can perform comparisons using the encrypted value.
            String encryptedNewUserId = encryptValue(helper, newUserId);
            String encryptedOldUserId = encryptValue(helper, oldUserId);

            // Build the common argument list for where statements.
            String[] migrationArgs = new String[] {
                    encryptedOldUserId,
                    encryptedNewUserId
            };

            // Start a transaction to ensure all database operations are performed before leaving
            // this method.
            db.beginTransaction();

            // With the old user data, if the current user has a transaction for
            // the same comic, it would prevent this user from downloading another
            // since the comic_vid's are the same, so... delete any old user transactions for
            // comic_vids that the current user already has.
            tablename = "purchase";
            String whereToRemove =
                    "account_id = ? AND comic_vid     IN ("
                            + "SELECT comic_vid         FROM "
                            + tablename + "         WHERE account_id = ?)";
            // migrationArgs order matters. The first ? is the old user, whose rows are deleted,
            // and the second is the new user in the subquery. Swapping them would delete the new
            // user's rows instead. These deletes must run before the updates below, or the
            // transferred rows would give the new user two purchase rows for one comic_vid.
            int purchaseRecordsRemoved = db.delete(tablename, whereToRemove, migrationArgs);

            tablename = "shopping_cart";
            whereToRemove = "user = ? AND "
                    + "issue_id     IN ("
                    + "SELECT issue_id         FROM " + tablename
                    + "         WHERE user = ?)";
            int shoppingCartRecordsRemoved = db.delete(tablename, whereToRemove, migrationArgs);

            // Step 2 - Migrate old user data.
            String whereToUpdate;
            String[] whereArgs = new String[] {encryptedOldUserId};
            ContentValues args = new ContentValues();

            // Transfer purchases to this new user
            tablename = "purchase";
            args.clear();
            args.put("account_id", encryptedNewUserId);
            whereToUpdate = "account_id = ?";
            int purchaseRecordsUpdated = db.update(tablename, args, whereToUpdate, whereArgs);

            // Step 3 - Migrate shopping cart data.
            tablename = "shopping_cart";
            args.clear();
            args.put("user", encryptedNewUserId);
            whereToUpdate = "user = ?";
            int shoppingCartRecordsUpdated = db.update(tablename, args, whereToUpdate, whereArgs);

            // Step 4 - Migrate bookmark data.
            tablename = "markers";
            args.clear();
            args.put("account", encryptedNewUserId);
            whereToUpdate = "account = ?";
            // Bookmarks are moved without removing duplicates, unlike the purchase and
            // shopping_cart tables above.
            int bookmarksRowsUpdated = db.update(tablename, args, whereToUpdate, whereArgs);

            // The deletes and all three updates commit together. Any exception rolls back every
            // step, and the method returns false.
            db.setTransactionSuccessful();
            migrationSuccess = true;

            AppLog.debug("PurchaseDatabase", "migration finished, PurchaseTable"
                    + " (deleted=" + purchaseRecordsRemoved +
                    ", updated=" + purchaseRecordsUpdated + ")" +
                    " ShoppingCartTable" +
                    " (deleted=" + shoppingCartRecordsRemoved +
                    ", updated=" + shoppingCartRecordsUpdated + ")" +
                    ", bookmarksRowsUpdated=" + bookmarksRowsUpdated);
        } catch (Exception e) {
            AppLog.debugWithThrowable("PurchaseDatabase", "error migrating user", e);
        } finally {
            db.endTransaction();
        }

        return migrationSuccess;
    }

    //------------------------------- BookmarkHandler methods ---------------------------------//

    /**
     * Syncs the local markers with the remote markers
     *
     * @param markers the list of remote {@link Marker}s
     * @return the row count of the last update or delete
     */
    public int syncBookmarks(String accountId, Collection<Marker> markers) {
        SQLiteDatabase db = helper.getWritableDatabase();
        final String TABLE_NAME = "markers";
        int numRowsUpdated = 0;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // With no remote markers, every local marker for this account that is not flagged as
            // syncing is deleted. The account id is encrypted to match the stored column.
            if (markers == null || markers.isEmpty()) {
                // if there are no remote markers, delete all non-syncing, local markers
                String whereClause = "account = ? AND syncing = 0";
                String[] whereArgs = new String[]{encryptValue(helper, accountId)};
                numRowsUpdated = db.delete(TABLE_NAME, whereClause, whereArgs);
            } else {
                // we have remote markers, flag the matching local markers as syncing
                for (Marker marker : markers) {
                    values.clear();
                    // The Boolean is stored as 1. The update matches on marker id only, with no
                    // account filter. numRowsUpdated keeps only the last marker's count, not the
                    // total.
                    values.put("syncing", true);
                    String whereClause = "id = ?";
                    String[] whereArgs = new String[]{String.valueOf(marker.id)};
                    numRowsUpdated = db.update(TABLE_NAME, values, whereClause, whereArgs);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.debugWithThrowable("PurchaseDatabase", e.getMessage(), e);
        } finally {
            db.endTransaction();
        }

        return numRowsUpdated;
    }

    /**
     * Clears out all the local bookmarks
     *
     * @return number of bookmarks deleted
     */
    public int clearBookmarks() {
        SQLiteDatabase db = helper.getWritableDatabase();
        final String TABLE_NAME = "markers";
        int numRowsUpdated = 0;
        db.beginTransaction();

        try {
            // A null where clause deletes every marker row for every account.
            numRowsUpdated = db.delete(TABLE_NAME, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.debugWithThrowable("PurchaseDatabase", "Error deleting bookmarks", e);
        } finally {
            db.endTransaction();
        }

        return numRowsUpdated;
    }

    /**
     * Deletes the supplied book ids from the Purchase Database
     *
     * @param credentials credentials
     * @param bookIds     ids
     */
    public void removeBorrowedBooks(TokenCredentials credentials, String... bookIds) {

        if (bookIds == null || bookIds.length == 0) {
            AppLog.verbose("PurchaseDatabase", "removeBorrowedBookRecords called with no book ids ");
            return;
        }

        if (credentials == null) {
            AppLog.verbose("PurchaseDatabase", "removeBorrowedBookRecords called with no credentials");
            return;
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();

        try {
            // The association state code is concatenated into the SQL; the other values are bound.
            // One delete runs per book id, all in a single transaction, so a failure keeps none of
            // them.
            String where = "account_id = ? AND "
                    + "state = " + AssociationState.NOT_ASSOCIATED.getCode() + " AND "
                    + "comic_vid = ? AND "
                    + "is_borrowed = 1";

            int deleteCount = 0;
            // The account id compared here is the encrypted auth token from the credentials.
            String accountId = encryptValue(helper, credentials.getAuthToken());

            for (String bookId : bookIds) {
                String[] whereArgs = new String[]{accountId, bookId};
                deleteCount += db.delete("purchase", where, whereArgs);
            }

            AppLog.debug("PurchaseDatabase", "removeBorrowedBookRecords removed " + deleteCount + " records");

            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.debugWithThrowable("PurchaseDatabase", "removeBorrowedBookRecords failed ", e);
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Deletes the cached issue summaries that have no cover entry.
     */
    public int removeUncoveredIssues() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // This is not wrapped in a transaction. Under SQL NOT IN rules, a NULL issue_id in
        // issue_summary_covers makes the subquery match nothing, so no rows are deleted.
        return db.delete("issue_summary",
                "issue_id NOT IN (SELECT issue_id FROM issue_summary_covers)",
                null);
    }

    /**
     * Clears the shopping cart by deleting all items currently in it.
     *
     * @param account The Account containing the shopping cart to be cleared.
     */
    public boolean clearShoppingCart(Account account) {
        if (account == null) {
            return true;
        }
        // The cart contents are read before the delete, because after it the issues can no longer
        // be looked up to clean up purchases and covers.
        Set<IssueSummary> issuesInCart = getShoppingCartIssues(account);

        SQLiteDatabase db = helper.getWritableDatabase();
        String whereClause = "user=?";
        String[] whereArgs = new String[]{encryptValue(helper, account.getUserId())};
        boolean success = true;
        db.beginTransaction();
        try {
            // An empty cart deletes nothing, so the method returns false and the transaction is
            // not marked successful.
            success = db.delete("shopping_cart", whereClause, whereArgs) > 0;

            if (success) {
                for(IssueSummary issueSummary : issuesInCart) {
                    // The results of removePurchase and removeIssueCover are not checked. Only an
                    // exception would roll back the cart delete.
                    removePurchase(account, issueSummary.getIssueId());
                    removeIssueCover(issueSummary);
                }
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }

        return success;
    }

    /**
     * Removes an item from the user's shopping cart. Removing items from the shopping cart is intended to be an atomic operation. That is,
     * technically when removing an item from the shopping cart, one should also remove it from the other tables in this database (such as
     * whether it has been or is in the process of being purchased).
     *
     * @param issue   The issue to be removed from the shopping cart.
     * @param account The Account that is removing the item from the shopping cart.
     * @return If the item was present in the shopping cart, and successfully removed.
     * @throws NullPointerException     if the issue or account is null.
     */
    public boolean removeFromCart(IssueSummary issue, Account account) {
        Preconditions.checkNotNull(issue, "Cannot remove a null issue from the shopping cart.");
        Preconditions.checkNotNull(account, "Cannot remove an item from the shopping cart for null account credentials.");

        SQLiteDatabase db = helper.getWritableDatabase();

        db.beginTransaction();
        final String table = "shopping_cart";
        final String whereClause = "issue_id=? AND user=?";
        String[] whereArgs = new String[]{issue.getIssueId(), encryptValue(helper, account.getUserId())};

        boolean modified;
        try {
            int modCount = db.delete(table, whereClause, whereArgs);
            modified = modCount > 0;
            if (!modified) {
                // We do not need to perform these operations if the item was not present in the shopping cart.
                AppLog.warn("PurchaseDatabase", String.format("Failed to remove item from the shopping cart. [itemId=%s] [user=%s]", issue.getIssueId(),
                        account.getUserId()));
            } else {
                if (modCount > 1) {
                    AppLog.verbose("PurchaseDatabase", String.format(Locale.US, "Multiple rows deleted when removing issue from cart. "
                            + "[itemId=%s] [user=%s] [removed=%d]", issue.getIssueId(), account.getUserId(), modCount));
                }

                // The cart delete is committed only if removePurchase returns true. Otherwise
                // endTransaction rolls the delete back.
                if (removePurchase(account, issue.getIssueId())) {
                    db.setTransactionSuccessful();
                }
            }
        } finally {
            db.endTransaction();
        }
        return modified;
    }

    /**
     * Resets the last modified time of an issue summary that is older than the given age.
     *
     * @param id The id of the issue to look for
     */
    public boolean expireIssueSummary(String id, long olderThanMs) {
        // An empty id or a negative age returns false without querying.
        if (TextUtils.isEmpty(id) || olderThanMs < 0) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("last_modified", 0);
        String whereClause = "issue_id = ? AND last_modified < ?";
        // The cutoff is now minus the age. For example, with now = 1,000,000 and olderThanMs =
        // 60,000, a matching row with last_modified below 940,000 is reset to 0.
        long time = System.currentTimeMillis() - olderThanMs;
        String[] whereArgs = new String[] { id, Long.toString(time) };

        SQLiteDatabase db = helper.getReadableDatabase();
        return db.update("issue_summary",
                values,
                whereClause,
                whereArgs) > 0;
    }

    /**
     * Removes a group of items from the user's shopping cart. Removing items from the shopping cart is intended to be an atomic operation. That is,
     * technically when removing items from the shopping cart, one should also remove it from the other tables in this database (such as whether it
     * has been or is in the process of being purchased).
     *
     * @param issuesToBeRemoved The issues to be removed from the shopping cart.
     * @param account           The Account that is removing the items from the shopping cart.
     * @return True if as least one item has successfully been removed from the shopping cart.
     * @throws NullPointerException if removed or account is null.
     */
    public boolean removeAllFromCart(Collection<IssueSummary> issuesToBeRemoved, Account account) {
        Preconditions.checkNotNull(issuesToBeRemoved, "Cannot remove items from the shopping cart for a null set of issues.");
        Preconditions.checkNotNull(account, "Cannot remove items from the shopping cart for null account credentials.");

        boolean hasRemovedIssue = false;
        // Each issue is removed in its own transaction through removeFromCart. The loop continues
        // past items that were not in the cart, and the result is true if any one was removed.
        for (IssueSummary issue : issuesToBeRemoved) {
            boolean hasRemovedCurrent = removeFromCart(issue, account);
            if (hasRemovedCurrent || hasRemovedIssue) {
                hasRemovedIssue = true;
            }
        }
        return hasRemovedIssue;
    }

    public List<String> getBookmarkedComicIds(TokenCredentials credentials, String limit, BookmarkType... types) {
        // Short-circuit if there are no marker types.
        final int typeCount = types.length;
        if (credentials == null
                || typeCount == 0) {
            return Lists.newArrayList();
        }

        try {
            // Build the query and permission arguments.
            final String encryptedAccountId = encryptValue(helper, credentials.getAuthToken());

            // The first two arguments fill the m.account and account_id placeholders, and one
            // argument follows per type for HAVING TYPE IN. With two types the array holds 4
            // strings: id, id, type1, type2. The argument order must match the placeholder order
            // in queryString.
            final int permissionArgCount = 2;
            String[] permissionArgs = new String[permissionArgCount + typeCount];
            permissionArgs[0] = encryptedAccountId;
            permissionArgs[1] = encryptedAccountId;

            int argIndex = permissionArgCount;
            for (BookmarkType type : types) {
                permissionArgs[argIndex] = String.valueOf(type.value);
                argIndex++;
            }

            String queryString =
                    "SELECT p.comic_vid FROM purchase AS p   JOIN markers AS m ON m.account = ?  "
                            + "AND m.comic_vid = p.comic_vid  WHERE account_id = ? AND archived != 1          "
                            + "AND (state == " + AssociationState.ASSOCIATED.getCode()
                            + "         OR state == " + AssociationState.NOT_ASSOCIATED.getCode()
                            + "                 AND is_borrowed = 1) GROUP BY p.comic_vid  "
                            + "HAVING TYPE IN (" + SqlUtil.buildPlaceholders(types.length) + ") "
                            + "ORDER BY m.timestamp DESC";

            // The limit is appended as raw SQL text, not bound, so it must be a plain number
            // string. A null limit returns every match.
            if (limit != null) {
                queryString += " limit " + limit;
            }

            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery(queryString, permissionArgs);

            // Any exception, including one from encryption or the query, falls through to the
            // empty list below.
            return readComicIds(cursor);

        } catch (Exception e) {
            AppLog.debugWithThrowable("PurchaseDatabase", "exception getting bookmarks", e);
        }

        return Lists.newArrayList();
    }

}
