package app.purchase.db;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import app.auth.TokenCredentials;
import app.database.DatabaseCrypto;
import app.util.AppLog;
import app.util.SqlUtil;
import app.util.TitleUtil;
import com.google.common.collect.Lists;
import com.elnovel.client.account.Account;
import com.elnovel.client.catalog.IssueBadgeInfo;
import com.elnovel.client.catalog.IssueFormats;
import com.elnovel.client.image.ImageDescriptor;
import com.elnovel.library.archive.ArchiveStatus;
import com.elnovel.list.SortOrder;
import com.elnovel.purchase.AssociationState;
import com.elnovel.ui.mybooks.tasks.SortableItem;
import com.elnovel.ui.smartlists.models.BookItem;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Account ids, auth tokens and receipts are written through encryptValue, so every lookup on
 * account_id must encrypt its argument the same way first. A plain id passed as a where argument
 * matches no row.
 */
public class PurchaseDatabase extends DatabaseCrypto {

    /**
     * With an empty comicVids, or only empty entries, nothing is updated, result stays true and
     * the empty transaction is committed.
     */
    public boolean setArchived(boolean isArchived, Account user,
                               String... comicVids) {
        String details = "isArchived=[" + isArchived + "] & user=["
                + (user != null ? user.getAccountId() : null) + "]";
        boolean result = true;
        // With no user nothing is touched. The method only logs a warning and returns the initial
        // value of result.
        if (user != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("archived", isArchived);
                for (final String comicVid : comicVids) {
                    // Empty vids are skipped and do not affect result.
                    if (!TextUtils.isEmpty(comicVid)) {
                        int n = db.update(
                                "purchase", values, "merchant_type=? AND account_id=? AND comic_vid=?",
                                new String[]{String.valueOf(user.getMerchant().getType().getCode()),
                                        encryptValue(helper, user.getAccountId()), comicVid}
                        );
                        // Each vid must match exactly one row. A missing row or a duplicate row
                        // clears result, and then the whole transaction is left uncommitted.
                        result &= (n == 1);
                    }
                }
                // The commit is all or nothing. Updates already made in this loop are rolled back
                // by endTransaction when any vid did not match exactly one row.
                if (result) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // An exception ends the loop early. The transaction is not marked successful, so
                // endTransaction rolls back any updates made so far.
                AppLog.debugWithThrowable("PurchaseDatabase", "Failed to set archive " + details, e);
            } finally {
                db.endTransaction();
            }
        } else {
            String warnMsg = "Archive flag called with bad data, " + details;
            AppLog.warn("PurchaseDatabase", warnMsg);
        }
        // The result is also returned when an exception was caught, so callers should not treat
        // true as proof that the rows changed.
        return result;
    }

    public List<String> getBorrowedIssueIds(TokenCredentials authToken) {
        if (null == authToken) {
            return Lists.newArrayList();
        }

        // The token is matched against account_id, the same column that holds encrypted account
        // ids. Only rows flagged as borrowed are returned, newest first.
        final String token = encryptValue(helper, authToken.getAuthToken());
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(
                "purchase",
                new String[]{"comic_vid"},
                "account_id = ? AND is_borrowed = 1",
                new String[]{token},
                null, null, "timestamp DESC");
        return readComicIds(cursor);
    }

    /**
     * Upsert per record: first try an update keyed on account, vid and merchant type, and insert
     * only when no row matched. The loop runs in one transaction, so a failure part way leaves the
     * table unchanged and the exception reaches the caller.
     */
    public void upsertPurchases(Collection<PurchaseRecord> purchases) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues constraintValues = new ContentValues();
            String[] whereArgs = new String[3];
            SQLiteStatement insert = db.compileStatement(
                    "INSERT into " +
                            "purchase " +
                            "(merchant_type," +
                            "account_id," +
                            "comic_vid," +
                            "timestamp," +
                            "archived," +
                            "state," +
                            "purchase_token," +
                            "is_borrowed) values(?,?,?,?,?,?,?,?)");
            for (PurchaseRecord purchase : purchases) {
                final String purchaseToken = encryptValue(helper, purchase.receipt);
                final String userId = encryptValue(helper, purchase.accountId);

                constraintValues.clear();
                // An existing row only has state, purchase_token and timestamp refreshed. Its
                // archived and is_borrowed values are kept as stored.
                constraintValues.put("state", purchase.state);
                constraintValues.put("purchase_token", purchaseToken);
                constraintValues.put("timestamp", purchase.timestamp);

                // This order must follow the placeholders in the update where clause below:
                // account, then vid, then merchant type. It differs from the column order of the
                // insert.
                whereArgs[0] = userId;
                whereArgs[1] = purchase.comicVid;
                whereArgs[2] = purchase.merchantType;

                int rowsUpdated = db.update(
                        "purchase",
                        constraintValues,
                        "account_id=? AND comic_vid=? AND merchant_type=?",
                        whereArgs
                );
                if (rowsUpdated == 0) {
                    // The statement is compiled once and reused for every record. Clearing
                    // bindings keeps one record's values from leaking into the next.
                    insert.clearBindings();
                    insert.bindString(1, purchase.merchantType);
                    insert.bindString(2, userId);
                    insert.bindString(3, purchase.comicVid);
                    insert.bindLong(4, purchase.timestamp);
                    insert.bindString(5, purchase.archived ? "1" : "0");
                    insert.bindString(6, purchase.state);
                    insert.bindString(7, purchaseToken);
                    insert.bindString(8, purchase.sandbox ? "1" : "0");
                    insert.execute();
                }
            }
            // This is reached only when every record was updated or inserted without throwing.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Gets info to show a book item:
     * title, volume number, volume title, issue number and cover.
     *
     * @param bookId book item Id or comic vid.
     * @return the book item, null if it was not found or something went wrong.
     */
    public BookItem getBookItem(String bookId, Resources res) {
        // A null or empty id returns null without opening the database.
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }

        final String SQL =
                "SELECT " +
                        "title, " +
                        "volume_number, " +
                        "volume_title, " +
                        "issue_number " +
                        "FROM issue_summary " +
                        "WHERE issue_id = ?";

        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.rawQuery(SQL, new String[]{bookId});

        BookItem bookItem = null;
        try {
            // Column indexes are resolved before reading. A missing column throws into the catch
            // below and the method returns null.
            final int titleIdx = cursor.getColumnIndexOrThrow("title");
            final int volumeNumberIdx = cursor.getColumnIndexOrThrow("volume_number");
            final int volumeTitleIdx = cursor.getColumnIndexOrThrow("volume_title");
            final int issueNumberIdx = cursor.getColumnIndexOrThrow("issue_number");

            // Only the first matching summary row is used.
            if (cursor.moveToNext()) {
                String title = cursor.getString(titleIdx);
                String volumeNumber = cursor.getString(volumeNumberIdx);
                String volumeTitle = cursor.getString(volumeTitleIdx);
                String issueNumber = cursor.getString(issueNumberIdx);

                // A cover that fails to load does not drop the item. The item is built with a null
                // image descriptor instead.
                ImageDescriptor imageDescriptor = null;
                try {
                    imageDescriptor = loadIssueCover(bookId);
                } catch (Exception e) {
                    AppLog.warnWithThrowable("PurchaseDatabase",
                            "Failed to get cover image for book item. " +
                                    "[bookId=" + bookId + "]", e);
                }

                title = TitleUtil.formatTitleWithIssue(
                        res,
                        title,
                        volumeNumber,
                        volumeTitle,
                        issueNumber);
                bookItem = new BookItem(title, imageDescriptor, bookId, 0, false);
            }
        } catch (Exception e) {
         AppLog.debugWithThrowable("PurchaseDatabase",
                    "Error getting BookItem for [bookId=" + bookId + "]", e);
        } finally {
            // The cursor is closed on every path, including the early catch.
            cursor.close();
        }
        return bookItem;
    }

    /**
     * Gets an IssueBadgeInfo object for an issue.
     *
     * @param bookId book item Id or comic vid.
     * @return an IssueBadgeInfo object for issue.
     */
    public IssueBadgeInfo getIssueBadgeInfo(String bookId) {
        // A null or empty id returns null without a query.
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }

        final String SQL =
                "SELECT " +
                        "is_gvn, " +
                        "is_mff, " +
                        "formats, " +
                        "age_rating, " +
                        "language " +
                        "FROM issue_summary " +
                        "WHERE issue_id = ?";

        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.rawQuery(SQL, new String[]{bookId});

        IssueBadgeInfo issueBadgeInfo = null;
        try {
            final int isGvnIdx = cursor.getColumnIndexOrThrow("is_gvn");
            final int formatsIdx = cursor.getColumnIndexOrThrow("formats");
            final int isMffIdx = cursor.getColumnIndexOrThrow("is_mff");
            final int ageRatingIdx = cursor.getColumnIndexOrThrow("age_rating");
            final int languageIdx = cursor.getColumnIndexOrThrow("language");

            if (cursor.moveToNext()) {
                // A null column reads as 0 through getInt, so the flag is false.
                boolean showGVNbadge = cursor.getInt(isGvnIdx) == 1;
                int formatsInt = cursor.getInt(formatsIdx);
                // formats is a bit set. The HD reader flag is true only when fromFlags yields
                // IPAD_PROVISIONAL_HD.
                List<IssueFormats> formats = IssueFormats.fromFlags(formatsInt);
                boolean hasHdReader = formats.contains(IssueFormats.IPAD_PROVISIONAL_HD);
                boolean isMagazine = (cursor.getInt(isMffIdx) == 1);
                int ageRating = cursor.getInt(ageRatingIdx);
                String language = cursor.getString(languageIdx);

                issueBadgeInfo = new IssueBadgeInfo(showGVNbadge, hasHdReader, isMagazine, ageRating, language);
            }
        } catch (SQLiteException exception) {
            AppLog.debugWithThrowable("PurchaseDatabase",
                    "Error getting IssueBadgeInfo for [bookId=" + bookId + "]", exception);
        } finally {
            cursor.close();
        }
        return issueBadgeInfo;
    }

    /**
     * Returns the ids of the unarchived issues of a series that belong to the account
     * or the auth token, ordered by issue position.
     *
     * @param seriesId   the series to match
     * @param user       the account attached to the issues
     * @param authToken  the auth token attached to the issues.
     * @return the ordered list of issue ids in the series.
     */
    public List<String> getIssueIdsInSeries(
            String seriesId,
            final Account user,
            final TokenCredentials authToken
    ) {
        // Without either id, or without a series id, an empty list is returned and no query runs.
        if (user == null && authToken == null) {
            return Lists.newArrayList();
        } else if (TextUtils.isEmpty(seriesId)) {
            return Lists.newArrayList();
        }

        StringBuilder wherePurchaseClause = new StringBuilder();
        // When both ids are present, the two account tests are wrapped in parentheses. Otherwise
        // AND would bind tighter than OR and the series and archived tests would apply to only one
        // side. Example with both: "(account_id = ? OR account_id = ?)" with args [enc(user id),
        // enc(token), seriesId].
        if (user != null && authToken != null) {
            wherePurchaseClause.append("(");
        }

        if (user != null) {
            wherePurchaseClause.append("account_id");
            wherePurchaseClause.append(" = ?");
        }

        if (user != null && authToken != null) {
            wherePurchaseClause.append(" OR ");
        }

        if (authToken != null) {
            wherePurchaseClause.append("account_id");
            wherePurchaseClause.append(" = ?");
        }

        if (user != null && authToken != null) {
            wherePurchaseClause.append(")");
        }


        // Args must follow placeholder order: the encrypted account id, then the encrypted token,
        // then the series id last.
        List<String> accountIdArgs = Lists.newArrayList();
        if (user != null) {
            accountIdArgs.add(encryptValue(helper, user.getAccountId()));
        }
        if (authToken != null) {
            accountIdArgs.add(encryptValue(helper, authToken.getAuthToken()));
        }
        accountIdArgs.add(seriesId);

        SQLiteDatabase db = helper.getReadableDatabase();

        // DISTINCT collapses an issue that has several matching purchase rows, such as one under
        // the account and one under the token, into a single id.
        Cursor cursor = db.rawQuery("SELECT DISTINCT issue_id " +
                        "FROM issue_summary INNER JOIN purchase ON issue_id = comic_vid " +
                        "WHERE " + wherePurchaseClause.toString() + " AND " +
                        "series_id = ? AND " +
                        "archived = 0 " +
                        "ORDER BY " +
                        SqlUtil.buildOrderBy("issue_position", SortOrder.ASCENDING),
                accountIdArgs.toArray(new String[accountIdArgs.size()]));

        try {
            return readColumnValues(cursor, "issue_id");
        } finally {
            cursor.close();
        }
    }

    /**
     *  Returns the ids for the issues that are in the cache's issue_summary table.
     *  This allows callers to determine which issues need to be cached and which
     *      issues are already available.
     *
     * @param issueIds ids of issues to check for cache existence
     * @return the ids of issues in the cache table.
     */
    public List<String> getIssueSummaryIds(List<String> issueIds) {
        List<String> results = Lists.newArrayList();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Each batch runs its own IN query with one placeholder per id. The returned ids follow
        // batch order, not input order, and ids missing from the table are omitted.
        Collection<List<String>> issueIdBatches = SqlUtil.partitionForQuery(issueIds);
        for (List<String> batch : issueIdBatches) {
            String[] batchArray = batch.toArray(new String[batch.size()]);
            Cursor results_cursor = db.rawQuery(
                    "SELECT issue_id FROM issue_summary WHERE issue_id IN (" +
                            SqlUtil.buildPlaceholders(batch.size()) +
                            ")",
                    batchArray
            );
            try {
                results.addAll(readColumnValues(results_cursor, "issue_id"));
            } catch (SQLException e) {
                AppLog.debugWithThrowable(
                        "PurchaseDatabase",
                        "Failed to get column names when getting issue summary IDs in the cache, " +
                                "batch will be skipped.",
                        e);
            } finally {
                results_cursor.close();
            }
        }
        return results;
    }

    /**
     * Gets a list of everything in a user or authtoken's MyBooks.
     *
     * @param user    the account to get My Books for
     * @param authToken    the token credentials for the account
     * @param sortOrder    the method to sort the issue summaries
     * @param letterFilter   letter to filter the results by
     * @param searchText     text to search for
     * @return a list of everything in a user or authtoken's MyBooks
     */
    public List<SortableItem> getMyBooksIssues(
            final Account user,
            final TokenCredentials authToken,
            SortOrder sortOrder,
            String letterFilter,
            String searchText
    ) {
        List<SortableItem> myBooks = Lists.newArrayList();

        // A token alone is enough to list books, even with no account.
        final boolean hasAccount = (user != null);
        final boolean hasFabric = (authToken != null);

        // Without an account or a token there is nothing to match, so the empty list is returned.
        if (!hasAccount && !hasFabric) {
            return myBooks;
        }

        StringBuilder wherePurchaseClause = new StringBuilder();
        appendAccountClause(
                wherePurchaseClause, hasAccount, hasFabric, ArchiveStatus.UNARCHIVED);

        // Each present id adds two args, the encrypted id and the unarchived value. The pairs must
        // appear in the same order as the placeholders written by appendAccountClause: account
        // first, then token.
        final List<String> args = Lists.newArrayList();
        if (user != null) {
            String userId = encryptValue(helper, user.getAccountId());
            args.add(userId);
            args.add(Integer.toString(ArchiveStatus.UNARCHIVED.value));
        }

        if (authToken != null) {
            String authTokenString = encryptValue(helper, authToken.getAuthToken());
            args.add(authTokenString);
            args.add(Integer.toString(ArchiveStatus.UNARCHIVED.value));
        }

        StringBuilder whereClauseBuilder = new StringBuilder(" WHERE ");
        whereClauseBuilder.append(wherePurchaseClause.toString());
        String whereClause = whereClauseBuilder.toString();

        StringBuilder filterBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(letterFilter)) {
            // "#" selects titles whose collation letter is a digit 0 through 9. Any other value is
            // compared as a single escaped literal.
            if ("#".equals(letterFilter)) {
                // The filter applies to the outer joined query, outside the purchase subquery, so
                // it opens its own WHERE.
                filterBuilder.append(" WHERE (");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '0'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '1'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '2'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '3'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '4'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '5'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '6'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '7'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '8'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '9')");
            } else {
                filterBuilder.append(" WHERE ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = ");
                filterBuilder.append(DatabaseUtils.sqlEscapeString(letterFilter));
            }
        }

        // The search joins a letter filter with AND, or starts the WHERE itself when there is
        // none. It matches the text anywhere in the title or the volume title.
        if (!TextUtils.isEmpty(searchText)) {
            if (filterBuilder.length() > 0) {
                filterBuilder.append(" AND (");
            } else {
                filterBuilder.append(" WHERE (");
            }
            filterBuilder.append("title");
            filterBuilder.append(" LIKE ");
            filterBuilder.append(DatabaseUtils.sqlEscapeString("%" + searchText + "%"));
            filterBuilder.append(" OR ");
            filterBuilder.append("volume_title");
            filterBuilder.append(" LIKE ");
            filterBuilder.append(DatabaseUtils.sqlEscapeString("%" + searchText + "%"));
            filterBuilder.append(")");
        }
        String filterClause = filterBuilder.toString();

        StringBuilder orderByBuilder = new StringBuilder(" ORDER BY ");
        // Primary sort is the title expression from buildStripPrefixCase with "the", "an" and "a".
        // issue_position breaks ties within a title, in the same direction.
        orderByBuilder.append(
                SqlUtil.buildOrderByDirection(
                        SqlUtil.buildStripPrefixCase("title", "the", "an", "a"),
                        sortOrder,
                        true));
        orderByBuilder.append(", ");
        orderByBuilder.append(
                SqlUtil.buildOrderBy("issue_position", sortOrder)
        );
        String orderByClause = orderByBuilder.toString();

        SQLiteDatabase db = helper.getReadableDatabase();
        // The subquery picks distinct vids owned by the account or token. An issue owned under
        // both ids is therefore joined to issue_summary only once.
        String query = "SELECT " +
                "issue_id, " +
                "collation_letter, " +
                "title, " +
                "issue_position " +
                "FROM (" +
                "     SELECT DISTINCT comic_vid" +
                "     FROM purchase" +
                whereClause + ") " +
                "INNER JOIN issue_summary " +
                "ON issue_id = comic_vid" +
                filterClause +
                orderByClause;
        Cursor cursor = db.rawQuery(query, args.toArray(new String[args.size()]));
        try {
            int issueIdIndex = cursor.getColumnIndexOrThrow("issue_id");
            int letterIndex = cursor.getColumnIndexOrThrow("collation_letter");
            int titleIndex = cursor.getColumnIndex("title");
            int issuePosIndex = cursor.getColumnIndexOrThrow("issue_position");
            while (cursor.moveToNext()) {
                String issueId = cursor.getString(issueIdIndex);
                String collationLetter = cursor.getString(letterIndex);
                String title = cursor.getString(titleIndex);
                int issuePos = cursor.getInt(issuePosIndex);
                myBooks.add(new SortableItem(issueId, title, collationLetter, issuePos));
            }
        } catch (SQLiteException ex) {
            String message = "Failed to get column names when getting issue summaries, " +
                    "no results can be generated.";
            AppLog.warn("PurchaseDatabase", message);
        } finally {
            cursor.close();
        }
        return myBooks;
    }

    /**
     * Given a list of issue ids and a user or fabric account, gets a sorted list of sortable items
     * representing My Books
     *
     * @param comicVids   the issue ids to match for; an empty list is returned when null or empty.
     * @param user    the account to get My Books for
     * @param authToken    the token credentials for the account
     * @param sortOrder    the method to sort the issue summaries
     * @param letterFilter   letter to filter the results by
     * @param searchText     text to search for
     * @return a list of sortable items representing My Books
     */
    public List<SortableItem> getIssueSummariesByIds(
            List<String> comicVids,
            final Account user,
            final TokenCredentials authToken,
            SortOrder sortOrder,
            String letterFilter,
            String searchText
    ) {
        List<SortableItem> myBooks = Lists.newArrayList();

        // The empty list is returned when there is no owner to match or no ids to look up.
        if (user == null && authToken == null) {
            return myBooks;
        }

        // Returning here also keeps an empty IN () list out of the query.
        if (comicVids == null || comicVids.isEmpty()) {
            return myBooks;
        }

        StringBuilder wherePurchaseClause = new StringBuilder();
        // The outer parentheses keep the OR between the account and token tests from mixing with
        // the AND comic_vid IN test appended later.
        if (user != null && authToken != null) {
            wherePurchaseClause.append("(");
        }

        // Account rows in the cart-added state are excluded. Rows matched through the auth token
        // are not filtered by state.
        if (user != null) {
            wherePurchaseClause.append("(");
            wherePurchaseClause.append("account_id");
            wherePurchaseClause.append(" = ? AND ");
            wherePurchaseClause.append("state");
            wherePurchaseClause.append(" != ");
            wherePurchaseClause.append(AssociationState.CART_ADDED.getCode());
            wherePurchaseClause.append(" )");
        }

        if (user != null && authToken != null) {
            wherePurchaseClause.append(" OR ");
        }

        if (authToken != null) {
            wherePurchaseClause.append("account_id");
            wherePurchaseClause.append(" = ?");
        }

        if (user != null && authToken != null) {
            wherePurchaseClause.append(")");
        }

        StringBuilder whereClauseBuilder = new StringBuilder(" WHERE ");
        whereClauseBuilder.append(wherePurchaseClause.toString());
        String whereClause = whereClauseBuilder.toString();

        StringBuilder filterBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(letterFilter)) {
            // The same digit and letter filter rules as getMyBooksIssues apply here.
            if ("#".equals(letterFilter)) {
                filterBuilder.append(" WHERE (");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '0'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '1'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '2'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '3'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '4'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '5'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '6'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '7'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '8'");
                filterBuilder.append(" OR ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = '9')");
            } else {
                filterBuilder.append(" WHERE ");
                filterBuilder.append("collation_letter");
                filterBuilder.append(" = ");
                filterBuilder.append(DatabaseUtils.sqlEscapeString(letterFilter));
            }
        }

        if (!TextUtils.isEmpty(searchText)) {
            if (filterBuilder.length() > 0) {
                filterBuilder.append(" AND (");
            } else {
                filterBuilder.append(" WHERE (");
            }
            filterBuilder.append("title");
            filterBuilder.append(" LIKE ");
            filterBuilder.append(DatabaseUtils.sqlEscapeString("%" + searchText + "%"));
            filterBuilder.append(" OR ");
            filterBuilder.append("volume_title");
            filterBuilder.append(" LIKE ");
            filterBuilder.append(DatabaseUtils.sqlEscapeString("%" + searchText + "%"));
            filterBuilder.append(")");
        }
        String filterClause = filterBuilder.toString();

        StringBuilder orderByBuilder = new StringBuilder(" ORDER BY ");
        orderByBuilder.append(SqlUtil.buildOrderByDirection(
                    SqlUtil.buildStripPrefixCase("title", "the", "an", "a"),
                    sortOrder,
                    true));
        orderByBuilder.append(", ");
        orderByBuilder.append(SqlUtil.buildOrderBy("issue_position", sortOrder));
        String orderByClause = orderByBuilder.toString();

        SQLiteDatabase db = helper.getReadableDatabase();

        // The ids are queried in partitions, each with its own IN list. The account args are
        // rebuilt for every partition and must stay ahead of the partition ids to match
        // placeholder order.
        Collection<List<String>> issuePartitions = SqlUtil.partitionForQuery(comicVids);

        for (List<String> partition : issuePartitions) {
            List<String> args = Lists.newArrayList();
            if (user != null) {
                String userId = encryptValue(helper, user.getAccountId());
                args.add(userId);
            }

            if (authToken != null) {
                String authTokenString = encryptValue(helper, authToken.getAuthToken());
                args.add(authTokenString);
            }
            // Partition ids go last, after the account args, matching the IN placeholders that
            // follow the account clause.
            args.addAll(partition);

            String query = "SELECT " +
                    "issue_id, " +
                    "collation_letter, " +
                    "title, " +
                    "issue_position " +
                    "FROM (" +
                    "SELECT DISTINCT comic_vid" +
                    " FROM purchase" +
                    whereClause +
                    " AND comic_vid IN (" +
                    SqlUtil.buildPlaceholders(partition.size()) +
                    ")) " +
                    "INNER JOIN issue_summary " +
                    "ON issue_id = comic_vid" +
                    filterClause +
                    orderByClause;
            Cursor cursor = db.rawQuery(query, args.toArray(new String[args.size()]));

            try {
                int issueIdIndex = cursor.getColumnIndexOrThrow("issue_id");
                int letterIndex = cursor.getColumnIndexOrThrow("collation_letter");
                int titleIndex = cursor.getColumnIndex("title");
                int issuePosIndex = cursor.getColumnIndexOrThrow("issue_position");
                while (cursor.moveToNext()) {
                    String issueId = cursor.getString(issueIdIndex);
                    String collationLetter = cursor.getString(letterIndex);
                    String title = cursor.getString(titleIndex);
                    int issuePos = cursor.getInt(issuePosIndex);
                    myBooks.add(new SortableItem(issueId, title, collationLetter, issuePos));
                }
            } catch (SQLiteException ex) {
                String message = "Failed to get column names when getting issue summaries, " +
                        "no results can be generated.";
                AppLog.warn("PurchaseDatabase", message);
            } finally {
                cursor.close();
            }
        }

        // A single partition is already ordered by the query; only results
        // combined from several partitions need sorting.
        if (issuePartitions.size() > 1) {
            // sort the combined list of sortable items.
            if (sortOrder == SortOrder.ASCENDING) {
                Collections.sort(myBooks);
            } else {
                Collections.sort(myBooks, Collections.reverseOrder());
            }
        }

        return myBooks;
    }

}
