package app.purchase.db;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import app.auth.TokenCredentials;
import app.database.DatabaseCrypto;
import app.util.AppLog;
import app.util.StringUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.elnovel.client.account.Account;
import com.elnovel.client.bookmarks.BookmarkType;
import com.elnovel.client.catalog.IssueFormats;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.purchases.Purchase;
import com.elnovel.library.archive.ArchiveStatus;
import com.elnovel.library.index.SortableItem;
import com.elnovel.purchase.AssociationState;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Encapsulates access to the properties of purchases that need to be stored locally.
 */
public class PurchaseDatabase extends DatabaseCrypto {

    /**
     * Performs a batch update against purchases, updating INSERT or REPLACEING all
     * the purchases with the account credentials specified.
     *
     * Use this method if you need to update the full list of purchases.
     *
     * @param purchases If null or empty, no database changes are made.
     * @param state will reject with a runtime exception if null
     * @param shouldInsertOrReplace if true, INSERT OR REPLACE into the purchase table,
     *                              else do a basic INSERT
     */
    public void savePurchases(Account loggedInAccount,
                              Collection<Purchase> purchases,
                              AssociationState state,
                              boolean shouldInsertOrReplace) {
        if (purchases == null || purchases.isEmpty()) {
            return;
        }

        final SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        String sql = "INSERT " + (shouldInsertOrReplace ? " or REPLACE " : "")
                + " into " + "purchase" + " ("
                + "merchant_type" + ","
                + "account_id" + ","
                + "comic_vid" + ","
                + "timestamp" + ","
                + "archived" + ","
                + "state" + ","
                + "purchase_token" + ","
                + "is_borrowed"
                + ") values(?,?,?,?,?,?,?,?)";
        final SQLiteStatement statement = db.compileStatement(sql);
        try  {
            String encryptedAccount =
                    DatabaseCrypto.encryptValue(helper, loggedInAccount.getUsername());
            String merchantType =
                    String.valueOf(loggedInAccount.getMerchant().getType().getCode());
            String transactionState = String.valueOf(state.getCode());

            for (Purchase purchase : purchases) {
                try {
                    statement.clearBindings();
                    statement.bindString(1, merchantType);
                    statement.bindString(2, encryptedAccount);
                    statement.bindString(3, purchase.getComicId());
                    statement.bindLong(4, purchase.getTimestamp());
                    statement.bindString(5, purchase.isArchived() ? "1" : "0");
                    statement.bindString(6, transactionState);

                    // Purchase token
                    if (TextUtils.isEmpty(purchase.getPurchaseToken())) {
                        statement.bindNull(7);
                    } else {
                        statement.bindString(7, encryptValue(helper, purchase.getPurchaseToken()));
                    }

                    statement.bindString(8, purchase.isBorrowed() ? "1" : "0");

                    statement.execute();
                } catch (Exception e) {
                    if (shouldInsertOrReplace) {
                        AppLog.debugWithThrowable("PurchaseDatabase",
                                "Failed to insert or replace transaction state record for comic ID= "
                                        + purchase.getComicId(), e);
                    } else {
                        if (!purchase.isBorrowed()) {
                            AppLog.error("PurchaseDatabase", "transaction state record for comic ID= "
                                    + purchase.getComicId() + "already exists", e);
                        }
                    }
                }
            }

            db.setTransactionSuccessful();
        } finally {
            statement.close();
            db.endTransaction();
        }
    }

    /**
     * Builds a list of SortableItems with the series titles and IDs of the purchased,
     * unarchived comics.
     * @param deviceAccount the account of the user requesting the comic ids; may be null
     * @param userCredentials the current user credentials; may be null
     * @return the list of series titles and IDs
     */
    public List<SortableItem<String>> getSeriesIds(@Nullable Account deviceAccount,
                                                   @Nullable TokenCredentials userCredentials) {
        List<SortableItem<String>> seriesIds = new ArrayList<>();

        if (deviceAccount == null && userCredentials == null) {
            // No home, no hope
            AppLog.info("PurchaseDatabase", "Cannot get series IDs for null device and user credentials, " +
                    "returning empty list.");
            return seriesIds;
        }

        List<String> accountArgs = new ArrayList<>();

        if (deviceAccount != null) {
            accountArgs.add(encryptValue(helper, deviceAccount.getUsername()));
            accountArgs.add(Integer.toString(ArchiveStatus.UNARCHIVED.value));
        }
        if (userCredentials != null) {
            accountArgs.add(encryptValue(helper, userCredentials.getUsername()));
            accountArgs.add(Integer.toString(ArchiveStatus.UNARCHIVED.value));
        }

        StringBuilder clause = new StringBuilder(" WHERE ");
        appendAccountClause(clause, deviceAccount != null, userCredentials != null,
                ArchiveStatus.UNARCHIVED);

        String query = "SELECT series.series_id, series.title FROM issue_summary issues"
                + " INNER JOIN purchase ON issues.issue_id = comic_vid"
                + " INNER JOIN series_summary series ON issues.series_id = series.series_id"
                + clause.toString() + " GROUP BY series.series_id";
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] queryArgs = new String[accountArgs.size()];
        queryArgs = accountArgs.toArray(queryArgs);
        Cursor c = db.rawQuery(query, queryArgs);
        try {
            int seriesIdIndex = c.getColumnIndexOrThrow("series_id");
            int titleIndex = c.getColumnIndexOrThrow("title");
            while (c.moveToNext()) {
                String seriesId = c.getString(seriesIdIndex);
                String summaryTitle = c.getString(titleIndex);
                seriesIds.add(new SortableItem<>(summaryTitle, seriesId, seriesId, 0));
            }
        } finally {
            c.close();
        }

        return seriesIds;
    }

    /**
     * Inserts or replaces a purchase record for a purchased comic ID with the specified user
     * credentials.
     * @return true if the purchase record was added
     */
    public boolean addTransactionState(Account userCredentials,
            Purchase purchaseTransaction,
            AssociationState transactionState) {
        checkNotNull(userCredentials, "Cannot add a transaction state with null account " +
                "credentials.");
        checkNotNull(purchaseTransaction, "Cannot add a transaction state with a " +
                "null purchase transaction.");
        checkNotNull(transactionState, "Cannot add a transaction state " +
                "with a null state.");
        ContentValues values = new ContentValues();
        values.put("merchant_type",
                userCredentials.getMerchant().getType().getCode());
        values.put("account_id",
                DatabaseCrypto.encryptValue(helper, userCredentials.getUsername()));
        values.put("comic_vid", purchaseTransaction.getComicId());
        values.put("timestamp", purchaseTransaction.getTimestamp());
        values.put("archived", purchaseTransaction.isArchived() ? 1 : 0);
        values.put("state", transactionState.getCode());

        if (TextUtils.isEmpty(purchaseTransaction.getPurchaseToken())) {
            values.put("purchase_token", (String) null);
        } else {
            values.put("purchase_token",
                    DatabaseCrypto.encryptValue(helper,
                            purchaseTransaction.getPurchaseToken()));
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        long result = -1;
        try {
            result = db.insertWithOnConflict("purchase", null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException e) {
            AppLog.verbose("PurchaseDatabase",
                    "Failed to insert or replace transaction state record for comic ID= "
                            + purchaseTransaction.getComicId() + ", state not modified");
        }

        boolean added = (result != -1);
        if (!added) {
            AppLog.warn("PurchaseDatabase", "Failed to update transaction state for "
                    + userCredentials.getUsername() + " and comic ID=" + purchaseTransaction.getComicId()
                    + ", state is unchanged!");
        } else {
            db.setTransactionSuccessful();
        }
        db.endTransaction();

        return added;
    }

    /**
     * Adds or replaces the SKU for a given comic ID.
     * @param comicId the non-null comic ID
     * @param sku the non-null or empty SKU
     * @return true if the SKU was added to the database successfully, false otherwise
     */
    public boolean addComicSku(String comicId, String sku) {
        checkArgument(!TextUtils.isEmpty(comicId), "Cannot add a SKU for a null or empty comic ID.");
        checkArgument(!TextUtils.isEmpty(sku), "Cannot add a null or empty SKU for a comic ID.");

        ContentValues values = new ContentValues();
        values.put("sku", sku);

        final String whereClause = "comic_vid" + "=?";
        final String[] whereArgs = new String[]{comicId};
        SQLiteDatabase db = helper.getWritableDatabase();
        int updated = db.update("comic_sku", values, whereClause, whereArgs);
        boolean inserted = updated > 0;
        if (updated > 0) {
            if (updated > 1) {
                AppLog.verbose("PurchaseDatabase", String.format(Locale.US,
                        "Updated %d rows with SKU %s for comic ID %s, multiple SKU entries may exist.",
                        updated, sku, comicId));
            }
        } else if (updated == 0) {
            ContentValues insertValues = new ContentValues(values);
            insertValues.put("comic_vid", comicId);
            inserted = db.insert("comic_sku", null, insertValues) != -1;
            if (!inserted) {
                AppLog.warn("PurchaseDatabase", String.format(
                        "Failed to insert comic SKU row for comic ID %s and SKU %s.",
                        comicId, sku));
            }
        }

        return inserted;
    }

    /**
     * Retrieves a list of comic IDs from purchases of a device account and user credentials
     * that aren't present in the issue summary table.
     *
     * @return a list of comic IDs missing from the issue summary table
     */
    public List<String> getUnlinkedComicIds(Account deviceAccount,
                                            TokenCredentials userCredentials) {
        List<String> uncachedIssues = Lists.newArrayList();
        if (deviceAccount == null && userCredentials == null) {
            // Nope...
            return uncachedIssues;
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" WHERE ")
                .append("issue_id")
                .append(" IS NULL AND (")
                    .append("state")
                    .append(" = ")
                    .append(AssociationState.ASSOCIATED.getCode())
                    .append(" OR ")
                    .append("(")
                        .append("state")
                        .append(" = ")
                        .append(AssociationState.NOT_ASSOCIATED.getCode())
                        .append(" AND ")
                        .append("is_borrowed")
                        .append(" = 1")
                    .append(") AND ")
                    .append("archived")
                    .append(" != 1")
                .append(")");

        StringBuilder accountSelection = new StringBuilder();
        if (deviceAccount != null && userCredentials != null) {
            accountSelection.append("(");
        }
        if (deviceAccount != null) {
            accountSelection.append("account_id");
            accountSelection.append(" = ?");
        }
        if (deviceAccount != null && userCredentials != null) {
            accountSelection.append(" OR ");
        }
        if (userCredentials != null) {
            accountSelection.append("account_id");
            accountSelection.append(" = ?");
        }
        if (deviceAccount != null && userCredentials != null) {
            accountSelection.append(")");
        }

        String query = stringBuilder.toString() + " AND " + accountSelection.toString();

        List<String> selectionArgs = Lists.newArrayList();
        if (deviceAccount != null) {
            selectionArgs.add(DatabaseCrypto.encryptValue(helper, deviceAccount.getUsername()));
        }
        if (userCredentials != null) {
            selectionArgs.add(DatabaseCrypto.encryptValue(helper, userCredentials.getUsername()));
        }

        String[] queryArgs = new String[selectionArgs.size()];
        queryArgs = selectionArgs.toArray(queryArgs);

        String completeQuery = "SELECT " + "comic_vid" +
                " FROM " + "purchase" +
                " LEFT OUTER JOIN " + "issue_summary" +
                " ON " + "comic_vid" +
                " = " + "issue_id" +
                query;

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery(completeQuery, queryArgs);
        try {
            int index = c.getColumnIndexOrThrow("comic_vid");
            while (c.moveToNext()) {
                uncachedIssues.add(c.getString(index));
            }
        } catch (SQLiteException e) {
            AppLog.debugWithThrowable("PurchaseDatabase",
                    "Failed to get comic_vid column for un-cached purchased issues query.", e);
        } finally {
            c.close();
        }

        return uncachedIssues;
    }

    /**
     * Adds {@link IssueSummary} objects to the shopping cart for a given device account, unless
     * they are already in the cart or associated.
     *
     * @return a set of {@link IssueSummary} that were added, will be empty if none were added
     */
    public Set<IssueSummary> addToShoppingCart(Collection<IssueSummary> issues,
                                               Account account,
                                               TokenCredentials currentUser) {
        checkNotNull(issues, "Cannot add a null item to the shopping cart.");
        checkNotNull(account, "Cannot add an item to the shopping cart " +
                "for null device account credentials");

        Set<IssueSummary> added = Sets.newHashSet();

        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (IssueSummary item : issues) {
                AssociationState issueState = getTransactionState(account, item.getId());
                boolean associatedWithUser =
                        currentUser != null &&
                                getTransactionState(currentUser, item.getId()) == AssociationState.ASSOCIATED;

                if (!associatedWithUser) {
                    if (issueState != AssociationState.CART_ADDED && issueState != AssociationState.ASSOCIATED) {
                        ContentValues values = new ContentValues();
                        values.put("issue_id", item.getId());
                        values.put("user",
                                DatabaseCrypto.encryptValue(helper, account.getUsername()));
                        values.put("series_id", item.getSeriesId());
                        values.put("title", item.getTitle());
                        values.put("issue_number", item.getIssueNumber());
                        values.put("volume_number", item.getVolumeNumber());
                        values.put("volume_title", item.getVolumeTitle());
                        values.put("collation_letter", item.getCollationLetter());
                        values.put("star_rating", item.getStarRating());
                        values.put("star_rating_count", item.getStarRatingCount());
                        values.put("sku", item.getSku());
                        values.put("price_in_cents", item.getPriceInCents());
                        values.put("age_rating", item.getAgeRating());
                        values.put("share_url", item.getShareUrl());
                        values.put("language", item.getLanguage());
                        values.put("formats",
                                IssueFormats.toFlags(item.getFormats()));
                        values.put("is_gvn",
                                item.isGvn() ? 1 : 0);
                        values.put("is_mff",
                                item.isMff() ? 1 : 0);
                        values.put("list_price",
                                item.getPricing().getListPrice());
                        values.put("sale_price",
                                item.getPricing().getSalePrice());
                        values.put("display_price",
                                item.getPricing().getDisplayPrice());
                        values.put("currency_code",
                                item.getPricing().getCurrencyCode());
                        values.put("display_list_price",
                                item.getPricing().getDisplayListPrice());
                        values.put("issue_position",
                                item.getIssuePosition());
                        values.put("seller_of_record", item.getSellerOfRecord());
                        values.put("page_count", item.getPageCount());
                        values.put("collected_issues",
                                rangeToString(item.getCollectedIssues()));
                        values.put("is_restricted",
                                item.isRestricted());
                        values.put("restriction_type",
                                item.getRestrictionType());
                        values.put("cu_memeber_price_in_micros",
                                item.getPricing().getCuMemberPriceInMicros());
                        values.put("cu_member_display_price",
                                item.getPricing().getCuMemberDisplayPrice());
                        values.put("cu_member_percent_saved",
                                item.getPricing().getCuMemberPercentSaved());
                        values.put("total_percent_saved",
                                item.getPricing().getTotalPercentSaved());
                        values.put("cu_member_total_percent_saved",
                                item.getPricing().getCuMemberTotalPercentSaved());

                        long result = db.insertWithOnConflict("shopping_cart", null,
                                        values, SQLiteDatabase.CONFLICT_REPLACE);

                        if (result == -1) {
                            AppLog.warn("PurchaseDatabase", "Failed to add item to shopping cart. " +
                                    "[itemId=" + item.getId() + " user=" +  StringUtils.maskEmail(account.getUsername()) + "]");
                        } else {
                            // The issue was inserted successfully into the shopping cart table,
                            // now mark its state in the local database
                            Purchase transaction = new Purchase(item.getId(), 0L, false,
                                    account.getMerchant());
                            boolean cartStateAdded = addTransactionState(account, transaction,
                                    AssociationState.CART_ADDED);
                            if (cartStateAdded && addIssueCover(item)) {
                                added.add(item);
                            }
                        }
                    }
                }
            }
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return added;
    }

    /**
     * Retrieves a list of series IDs of purchased issues for a device account and user
     * credentials that aren't present in the series summary table.
     *
     * @return a list of series IDs missing from the series summary table
     */
    public List<String> getUncachedSeriesIds(Account deviceAccount,
                                             TokenCredentials userCredentials) {
        List<String> uncachedSeriesIds = Lists.newArrayList();
        if (deviceAccount == null && userCredentials == null) {
            return uncachedSeriesIds;
        }

        StringBuilder accountSelection = new StringBuilder();
        if (deviceAccount != null && userCredentials != null) {
            accountSelection.append("(");
        }
        if (deviceAccount != null) {
            accountSelection.append("account_id");
            accountSelection.append(" = ?");
        }
        if (deviceAccount != null && userCredentials != null) {
            accountSelection.append(" OR ");
        }
        if (userCredentials != null) {
            accountSelection.append("account_id");
            accountSelection.append(" = ?");
        }
        if (deviceAccount != null && userCredentials != null) {
            accountSelection.append(")");
        }
        String accountOnlyQuery = " WHERE " + accountSelection.toString();

        List<String> selectionArgs = Lists.newArrayList();
        if (deviceAccount != null) {
            selectionArgs.add(DatabaseCrypto.encryptValue(helper, deviceAccount.getUsername()));
        }
        if (userCredentials != null) {
            selectionArgs.add(DatabaseCrypto.encryptValue(helper, userCredentials.getUsername()));
        }
        String[] queryArgs = new String[selectionArgs.size()];
        queryArgs = selectionArgs.toArray(queryArgs);

        String completeQuery = "SELECT DISTINCT(" + "series_id" + ")" + " FROM " +
                "purchase" + " INNER JOIN " + "issue_summary" + " ON " +
                "comic_vid" + " = " + "issue_id" +
                accountOnlyQuery + " AND " + "series_id" + " NOT IN " +
                "(SELECT " + "series_id" + " FROM " +
                "series_summary" + ")";

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery(completeQuery, queryArgs);
        try {
            int index = c.getColumnIndexOrThrow("series_id");
            while (c.moveToNext()) {
                uncachedSeriesIds.add(c.getString(index));
            }
        } catch (SQLiteException e) {
            AppLog.debugWithThrowable("PurchaseDatabase", "Failed to get un-cached series IDs.", e);
        } finally {
            c.close();
        }

        return uncachedSeriesIds;
    }

    /**
     * Retrieves a list of comic VIDs for associated and unread comics for the given {@code
     * userCredentials}.
     *
     * @param userCredentials the current user's token credentials
     *
     * @return a list of comic VIDs for associated and unread comics
     */
    public List<String> getUnreadComicIds(TokenCredentials userCredentials) {
        if (userCredentials == null) {
            return Lists.newArrayList();
        }

        String encryptedUsername =
                DatabaseCrypto.encryptValue(helper, userCredentials.getUsername());
        String query =
            " SELECT p.comic_vid FROM purchase AS p " +
            " LEFT JOIN markers AS m " +
            " ON        (m.account = ?" +
            "            AND m.comic_vid = p.comic_vid       ) OR m.comic_vid == 'unread' " +
            " WHERE account_id = ?" +
            " AND archived != 1" +
            "          AND (state == " +
            AssociationState.ASSOCIATED.getCode() +
            "         OR state == " +
            AssociationState.NOT_ASSOCIATED.getCode() +
            "                 AND is_borrowed = 1)" +
            " GROUP BY p.comic_vid" +
            " HAVING m.type = " + BookmarkType.UNREAD.value +
            "          OR m.comic_vid IS NULL" +
            " ORDER BY coalesce(m.timestamp , p.timestamp) DESC";

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery(query, new String[]{encryptedUsername, encryptedUsername});
        return readComicIds(c);
    }
}
