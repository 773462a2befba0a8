package app.purchase.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import app.auth.TokenCredentials;
import app.database.DatabaseCrypto;
import app.util.AppLog;
import app.util.SqlUtil;
import com.google.common.collect.Lists;
import com.elnovel.client.account.Account;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.image.ImageDescriptor;
import com.elnovel.client.purchases.PurchasedSeriesSummary;
import com.elnovel.library.archive.ArchiveStatus;
import com.elnovel.list.SortOrder;
import java.util.Collections;
import java.util.List;

/**
 * A SQLite cache of a user's purchases and of the issue and series summaries
 * that belong to them.
 */
public class PurchaseDatabase extends DatabaseCrypto {

    /**
     * Gets the purchased issue summaries of a series.
     */
    public List<IssueSummary> getSeriesIssueSummaries(String seriesId,
            SortOrder sortOrder, String filterKeyword,
            Account account, TokenCredentials tca) {
        boolean usingAccount = account != null;
        boolean usingTca = tca != null;
        List<IssueSummary> results = Lists.newArrayList();

        // With no account of either kind, or an empty seriesId, an empty list is returned without
        // opening the database.
        if (!usingAccount && !usingTca || TextUtils.isEmpty(seriesId)) {
            return results;
        }

        StringBuilder accountQuery = new StringBuilder();
        ArchiveStatus status = ArchiveStatus.UNARCHIVED;
        appendAccountClause(accountQuery, usingAccount, usingTca, status);

        // The bound values are added per account as encrypted id, then archive status, with
        // account before tca. The "?" marks written by appendAccountClause take them in that
        // order, so reordering either side means reordering the other.
        List<String> args = Lists.newArrayList();
        if (usingAccount) {
            args.add(encryptValue(helper, account.getAccountId()));
            args.add(Integer.toString(status.value));
        }

        if (usingTca) {
            args.add(encryptValue(helper, tca.getAccountId()));
            args.add(Integer.toString(status.value));
        }

        StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT issue_id, series_id, title, issue_number, volume_number, volume_title, "
                        + "collation_letter, star_rating, star_rating_count, sku, price_in_cents, age_rating, "
                        + "is_gvn, formats, share_url, is_mff, language, list_price, sale_price, display_price, "
                        + "currency_code, display_list_price, issue_position, seller_of_record, collected_issues, "
                        + "page_count, is_restricted, restriction_type, cu_memeber_price_in_micros, "
                        + "cu_member_display_price, cu_member_percent_saved, total_percent_saved, "
                        + "cu_member_total_percent_saved")
                .append(" FROM issue_summary")
                .append(" INNER JOIN purchase")
                .append(" ON issue_id")
                .append(" = ")
                .append("comic_vid")
                .append(" WHERE ")
                .append(accountQuery)
                .append(" AND ")
                .append("series_id")
                .append(" = ")
                .append(DatabaseUtils.sqlEscapeString(seriesId));
        if (!TextUtils.isEmpty(filterKeyword)) {
            // The keyword is escaped and wrapped in "%", so it matches anywhere in title or
            // volume_title. SQLite's LIKE ignores ASCII case by default.
            query.append(" AND (")
                    .append("title")
                    .append(" LIKE ")
                    .append(DatabaseUtils.sqlEscapeString("%" + filterKeyword + "%"))
                    .append(" OR ")
                    .append("volume_title")
                    .append(" LIKE ")
                    .append(DatabaseUtils.sqlEscapeString("%" + filterKeyword + "%"))
                    .append(')');
        }

        query.append(" ORDER BY ")
                .append(SqlUtil.buildOrderBy("issue_position",
                        sortOrder));

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query.toString(), args.toArray(new String[args.size()]));
        // Only reading the cursor is guarded. On SQLiteException the empty list from above is
        // returned, and the cursor is always closed.
        try {
            results = readIssueSummaries(cursor);
        } catch (SQLiteException e) {
            AppLog.warn("PurchaseDatabase", "Failed to get issue summaries for "
                    + "series from cache: " + e.getMessage());
        } finally {
            cursor.close();
        }

        return results;
    }

    /**
     * Gets the purchased issue summaries of a series for a given list of comic ids.
     */
    public List<IssueSummary> getIssueSummariesForComics(String seriesId, List<String> comicVids,
            Account account, TokenCredentials tca,
            SortOrder sortOrder, String sortKeyword,
            String filterKeyword) {
        List<IssueSummary> result = Lists.newArrayList();
        if (account == null && tca == null) {
            return result;
        }

        // A null or empty id list returns an empty result before any query.
        if (comicVids == null || comicVids.isEmpty()) {
            return result;
        }

        StringBuilder accountQueryBuilder = new StringBuilder();
        if (account != null && tca != null) {
            accountQueryBuilder.append("(");
        }

        if (account != null) {
            accountQueryBuilder
                    .append("account_id")
                    .append(" = ?");
        }

        if (account != null && tca != null) {
            accountQueryBuilder.append(" OR ");
        }

        if (tca != null) {
            accountQueryBuilder
                    .append("account_id")
                    .append(" = ?");
        }

        if (account != null && tca != null) {
            accountQueryBuilder.append(")");
        }

        // With both accounts the clause reads "(account_id = ? OR account_id = ?)", with one it
        // reads "account_id = ?". The archived condition is written as text, not bound.
        String accountQuery = " WHERE " + accountQueryBuilder.toString();
        accountQuery += " AND archived != 1";

        StringBuilder seriesFilter = new StringBuilder();
        // A null seriesId yields "series_id = NULL", which is never true in SQL, so no rows match.
        seriesFilter.append(" WHERE ").append("series_id")
                .append(" = ")
                .append(seriesId == null ? "NULL" : DatabaseUtils.sqlEscapeString(seriesId));
        if (!TextUtils.isEmpty(sortKeyword)) {
            // "#" selects the titles whose collation letter is a digit
            if ("#".equals(sortKeyword)) {
                seriesFilter.append(" AND (")
                        .append("collation_letter")
                        .append(" = '0'")
                        .append(" OR ")
                        .append("collation_letter")
                        .append(" = '1'")
                        .append(" OR ")
                        .append("collation_letter")
                        .append(" = '2'")
                        .append(" OR ")
                        .append("collation_letter")
                        .append(" = '3'")
                        .append(" OR ")
                        .append("collation_letter")
                        .append(" = '4'")
                        .append(" OR ")
                        .append("collation_letter")
                        .append(" = '5'")
                        .append(" OR ")
                        .append("collation_letter")
                        .append(" = '6'")
                        .append(" OR ")
                        .append("collation_letter")
                        .append(" = '7'")
                        .append(" OR ")
                        .append("collation_letter")
                        .append(" = '8'")
                        .append(" OR ")
                        .append("collation_letter")
                        .append(" = '9')");
            } else {
                // Any other non-empty keyword must equal collation_letter exactly.
                seriesFilter.append(" AND ")
                        .append("collation_letter")
                        .append(" = ")
                        .append(DatabaseUtils.sqlEscapeString(sortKeyword));
            }
        }

        if (!TextUtils.isEmpty(filterKeyword)) {
            seriesFilter.append(" AND (")
                    .append("title")
                    .append(" LIKE ")
                    .append(DatabaseUtils.sqlEscapeString("%" + filterKeyword + "%"))
                    .append(" OR ")
                    .append("volume_title")
                    .append(" LIKE ")
                    .append(DatabaseUtils.sqlEscapeString("%" + filterKeyword + "%"))
                    .append(')');
        }

        SQLiteDatabase db = helper.getReadableDatabase();
        List<List<String>> batches = SqlUtil.partitionForQuery(comicVids);
        for (List<String> batch : batches) {
            List<String> args = Lists.newArrayList();
            if (account != null) {
                args.add(encryptValue(helper, account.getAccountId()));
            }

            if (tca != null) {
                args.add(encryptValue(helper, tca.getAccountId()));
            }
            args.addAll(batch);
            int size = batch.size();
            // The subquery yields each purchased comic once, even one bought under both accounts,
            // before the join to issue_summary. Series, collation and keyword conditions are
            // inlined, so args holds only account ids and batch ids.
            Cursor cursor = db.rawQuery("SELECT DISTINCT issue_id, series_id, title, issue_number, "
                            + "volume_number, volume_title, collation_letter, star_rating, star_rating_count, "
                            + "sku, price_in_cents, age_rating, is_gvn, formats, share_url, is_mff, language, "
                            + "list_price, sale_price, display_price, currency_code, display_list_price, "
                            + "issue_position, seller_of_record, collected_issues, page_count, is_restricted, "
                            + "restriction_type, cu_memeber_price_in_micros, cu_member_display_price, "
                            + "cu_member_percent_saved, total_percent_saved, cu_member_total_percent_saved"
                            + " FROM (SELECT DISTINCT comic_vid FROM purchase"
                            + accountQuery + " AND comic_vid IN ("
                            + SqlUtil.buildPlaceholders(size) + "))"
                            + " INNER JOIN issue_summary ON issue_id = comic_vid"
                            + seriesFilter.toString() + " ORDER BY "
                            + SqlUtil.buildOrderBy("issue_position",
                            sortOrder),
                    args.toArray(new String[args.size()]));

            // A batch whose cursor cannot be read is logged and left out; the other batches still
            // add their rows.
            try {
                result.addAll(readIssueSummaries(cursor));
            } catch (SQLiteException e) {
                AppLog.warn("PurchaseDatabase", "Failed to get column names when getting issue "
                        + "summaries, no results can be generated.");
            } finally {
                cursor.close();
            }
        }

        // SQL orders each batch only within itself. When more than one batch is concatenated, the
        // list is re-sorted by IssueSummary's natural ordering, reversed for any order other than
        // ASCENDING. With a single batch, the SQL order is kept.
        if (batches.size() > 1) {
            if (sortOrder == SortOrder.ASCENDING) {
                Collections.sort(result);
            } else {
                Collections.sort(result, Collections.reverseOrder());
            }
        }

        return result;
    }

    /**
     * Get issue summaries for a list of comic vids.
     *
     * @param issueIds  the issue ids for which to retrieve summary data
     * @param sortOrder how the result summaries should be sorted
     * @return list of issue summaries that are available in the cache.
     */
    public List<IssueSummary> getIssueSummariesByIds(List<String> issueIds, SortOrder sortOrder) {
        List<IssueSummary> result = Lists.newArrayList();

        // The SQL order is always title ascending, ignoring case and a leading article, then
        // issue_position ascending. sortOrder only takes effect in the in-memory re-sort, which
        // runs when more than one batch is returned.
        String orderBy = " ORDER BY "
                + SqlUtil.buildStripPrefixCase("title", "the", "an", "a")
                + " COLLATE NOCASE ASC, "
                + SqlUtil.buildOrderBy("issue_position",
                SortOrder.ASCENDING);

        SQLiteDatabase db = helper.getReadableDatabase();
        List<List<String>> batches = SqlUtil.partitionForQuery(issueIds);
        for (List<String> batch : batches) {
            String[] args = batch.toArray(new String[batch.size()]);
            int queryBatchSize = batch.size();
            // Only issue_summary is read, with no account or archive condition, so any cached
            // summary for the ids is returned.
            Cursor cursor = db.rawQuery("SELECT DISTINCT issue_id, series_id, title, issue_number, "
                            + "volume_number, volume_title, collation_letter, star_rating, star_rating_count, "
                            + "sku, price_in_cents, age_rating, is_gvn, formats, share_url, is_mff, language, "
                            + "list_price, sale_price, display_price, currency_code, display_list_price, "
                            + "issue_position, seller_of_record, collected_issues, page_count, is_restricted, "
                            + "restriction_type, cu_memeber_price_in_micros, cu_member_display_price, "
                            + "cu_member_percent_saved, total_percent_saved, cu_member_total_percent_saved"
                            + " FROM issue_summary"
                            + " WHERE issue_id IN ("
                            + SqlUtil.buildPlaceholders(queryBatchSize) + ")" + orderBy,
                    args);
            try {
                result.addAll(readIssueSummaries(cursor));
            } catch (SQLiteException e) {
                AppLog.warn("PurchaseDatabase", "Failed to get column names when getting issues summaries"
                        + ", batch will be skipped.");
            } finally {
                cursor.close();
            }
        }

        if (batches.size() > 1) {
            if (sortOrder == SortOrder.ASCENDING) {
                Collections.sort(result);
            } else {
                Collections.sort(result, Collections.reverseOrder());
            }
        }

        return result;
    }

    /**
     * Get issue summaries for a list of comic vids in the order in which
     * they appear in the list.
     *
     * @param issueIds the issue ids for which to retrieve summary data
     * @return list of issue summaries that are available in the cache.
     */
    public List<IssueSummary> getIssueSummariesInOrder(List<String> issueIds) {
        List<IssueSummary> result = Lists.newArrayList();

        SQLiteDatabase db = helper.getReadableDatabase();
        List<List<String>> batches = SqlUtil.partitionForQuery(issueIds);
        for (List<String> batch : batches) {
            String[] args = batch.toArray(new String[batch.size()]);
            int queryBatchSize = batch.size();
            // The ORDER BY CASE is built from this batch and inlined, so args binds only the IN
            // placeholders. No re-sort follows the loop: batches are appended in the order of
            // issueIds. Ids with no cached summary are simply absent.
            Cursor cursor = db.rawQuery("SELECT DISTINCT issue_id, series_id, title, issue_number, "
                            + "volume_number, volume_title, collation_letter, star_rating, star_rating_count, "
                            + "sku, price_in_cents, age_rating, is_gvn, formats, share_url, is_mff, language, "
                            + "list_price, sale_price, display_price, currency_code, display_list_price, "
                            + "issue_position, seller_of_record, collected_issues, page_count, is_restricted, "
                            + "restriction_type, cu_memeber_price_in_micros, cu_member_display_price, "
                            + "cu_member_percent_saved, total_percent_saved, cu_member_total_percent_saved"
                            + " FROM issue_summary"
                            + " WHERE issue_id IN ("
                            + SqlUtil.buildPlaceholders(queryBatchSize) + ") "
                            + SqlUtil.buildOrderByCase(batch, "issue_id"),
                    args);
            try {
                result.addAll(readIssueSummaries(cursor));
            } catch (SQLiteException e) {
                AppLog.debugWithThrowable("PurchaseDatabase", "Error parsing issue summaries in given order.", e);
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Get which of the given series ids have a series summary held in the cache.
     *
     * @return list of series ids that are available in the cache.
     */
    public List<String> getCachedSeriesIds(List<String> seriesIds) {
        List<String> result = Lists.newArrayList();

        SQLiteDatabase db = helper.getReadableDatabase();
        List<List<String>> batches = SqlUtil.partitionForQuery(seriesIds);
        for (List<String> batch : batches) {
            String[] args = batch.toArray(new String[batch.size()]);

            int queryBatchSize = batch.size();
            // Without ORDER BY, ids come back in whatever order SQLite yields, not the input
            // order. Ids with no series summary are left out.
            Cursor cursor = db.rawQuery("SELECT series_id FROM series_summary"
                    + " WHERE series_id IN ("
                    + SqlUtil.buildPlaceholders(queryBatchSize)
                    + ")", args);

            try {
                final int seriesCol = cursor.getColumnIndexOrThrow("series_id");

                while (cursor.moveToNext()) {
                    result.add(cursor.getString(seriesCol));
                }
            } catch (SQLiteException e) {
                AppLog.debugWithThrowable("PurchaseDatabase", "Failed to get column names when getting series "
                        + "summary IDs in the cache, batch will be skipped", e);
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Get summaries of all purchased series.
     *
     * @param account      indicate whether the request is made via an account
     * @param tca          indicate whether the request is made via TCA
     * @param sortOrder    sort order of the result
     * @param filterValue  optional keywords to filter the results by
     * @return list of summary objects for the purchased series
     */
    public List<PurchasedSeriesSummary> getPurchasedSeriesSummaries(Account account,
            TokenCredentials tca, SortOrder sortOrder,
            String filterValue) {
        boolean usingAccount = account != null;
        boolean usingTca = tca != null;
        List<PurchasedSeriesSummary> result = Lists.newArrayList();
        // Without any account there is nothing to match, so an empty list is returned before any
        // query.
        if (!usingAccount && !usingTca) {
            return result;
        }

        List<String> args = Lists.newArrayList();
        // Same order as the "?" marks from appendAccountClause: the id, then the UNARCHIVED value,
        // for account first and then tca.
        if (usingAccount) {
            args.add(encryptValue(helper, account.getAccountId()));
            args.add(Integer.toString(ArchiveStatus.UNARCHIVED.value));
        }

        if (usingTca) {
            args.add(encryptValue(helper, tca.getAccountId()));
            args.add(Integer.toString(ArchiveStatus.UNARCHIVED.value));
        }

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(" WHERE ");
        // " WHERE " is written first because the account condition is appended directly after it.
        appendAccountClause(queryBuilder, usingAccount, usingTca, ArchiveStatus.UNARCHIVED);

        if (!TextUtils.isEmpty(filterValue)) {
            queryBuilder.append(" AND (")
                    .append("series.title")
                    .append(" LIKE ")
                    .append(DatabaseUtils.sqlEscapeString("%" + filterValue + "%"))
                    .append(" OR ")
                    .append("series.volume_title")
                    .append(" LIKE ")
                    .append(DatabaseUtils.sqlEscapeString("%" + filterValue + "%"))
                    .append(')');
        }

        SQLiteDatabase db = helper.getReadableDatabase();
        // Titles sort with a leading "the", "an" or "a" stripped. Ties break on volume_number cast
        // to an integer, so volume "10" follows "9" instead of "1".
        Cursor cursor = db.rawQuery("SELECT series.series_id, series.title, series.volume_number, "
                + "series.volume_title, series.collation_letter, "
                + "GROUP_CONCAT(DISTINCT issues.issue_id) AS issue_ids"
                + " FROM issue_summary issues"
                + " INNER JOIN purchase ON issues.issue_id = comic_vid"
                + " INNER JOIN series_summary series ON issues.series_id = series.series_id"
                + queryBuilder.toString()
                + " GROUP BY issues.series_id"
                + " ORDER BY "
                + SqlUtil.buildOrderByDirection(
                SqlUtil.buildStripPrefixCase("series.title", "the", "an", "a"),
                sortOrder, true)
                + ", " + SqlUtil.buildOrderBy("CAST(series.volume_number AS INTEGER)", sortOrder),
                args.toArray(new String[args.size()]));
        // Only thumbnail loading is guarded here. Any other exception propagates after the cursor
        // is closed in finally.
        try {
            final int seriesCol = cursor.getColumnIndexOrThrow("series_id");
            final int titleCol = cursor.getColumnIndexOrThrow("title");
            final int volumeNumberCol = cursor.getColumnIndexOrThrow("volume_number");
            final int volumeTitleCol = cursor.getColumnIndexOrThrow("volume_title");
            final int letterCol = cursor.getColumnIndexOrThrow("collation_letter");
            final int idsCol = cursor.getColumnIndexOrThrow("issue_ids");
            while (cursor.moveToNext()) {
                PurchasedSeriesSummary summary;
                String seriesId = cursor.getString(seriesCol);
                String title = cursor.getString(titleCol);
                String volumeNumber = cursor.getString(volumeNumberCol);
                String volumeTitle = cursor.getString(volumeTitleCol);
                String collationLetter = cursor.getString(letterCol);
                ImageDescriptor thumbnail = null;
                try {
                    // SQLiteException extends SQLException, so database errors while loading the
                    // thumbnail are caught as well.
                    thumbnail = loadSeriesThumbnail(seriesId);
                } catch (SQLException ignored) {
                    // the summary is kept without a thumbnail
                }
                // GROUP_CONCAT joins the distinct issue ids with commas. For example, "i1,i2,i3"
                // becomes a list of three ids and a count of 3. The join on issue_id = comic_vid
                // excludes null ids, so every group has at least one id and the value is not null.
                List<String> issueIds = Lists.newArrayList(cursor.getString(idsCol).split(","));
                summary = new PurchasedSeriesSummary(seriesId, title,
                        volumeNumber, volumeTitle, collationLetter,
                        issueIds.size(), thumbnail, issueIds, 0);

                result.add(summary);
            }

        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Get summaries of purchased series for a list of ids of interest.
     *
     * @param comicVids    ids matched against the series id of each purchased issue
     * @param account      indicates whether the request is made via account token
     * @param tca          indicates whether the request is made via TCA token
     * @param sortOrder    sort order of the result
     * @param filterValue  optional keywords for refining the results
     * @return list of summary objects for the purchased series
     */
    public List<PurchasedSeriesSummary> getPurchasedSeriesSummariesForComics(List<String> comicVids,
            Account account, TokenCredentials tca, SortOrder sortOrder, String filterValue) {
        List<PurchasedSeriesSummary> result = Lists.newArrayList();

        // Without any account there is nothing to match, so an empty list is returned before any
        // query.
        if (account == null && tca == null) {
            return result;
        }

        StringBuilder accountQueryBuilder = new StringBuilder();
        if (account != null && tca != null) {
            accountQueryBuilder.append("(");
        }

        if (account != null) {
            accountQueryBuilder
                    .append("account_id")
                    .append(" = ?");
        }

        if (account != null && tca != null) {
            accountQueryBuilder.append(" OR ");
        }

        if (tca != null) {
            accountQueryBuilder
                    .append("account_id")
                    .append(" = ?");
        }

        if (account != null && tca != null) {
            accountQueryBuilder.append(")");
        }

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(" WHERE ").append(accountQueryBuilder);

        if (!TextUtils.isEmpty(filterValue)) {
            queryBuilder.append(" AND (")
                    .append("series.title")
                    .append(" LIKE ")
                    .append(DatabaseUtils.sqlEscapeString("%" + filterValue + "%"))
                    .append(" OR ")
                    .append("series.volume_title")
                    .append(" LIKE ")
                    .append(DatabaseUtils.sqlEscapeString("%" + filterValue + "%"))
                    .append(')');
        }

        SQLiteDatabase db = helper.getReadableDatabase();
        // Shared by all batches, so a series already added by an earlier batch is skipped later.
        List<String> seenSeriesIds = Lists.newArrayList();
        List<List<String>> batches = SqlUtil.partitionForQuery(comicVids);
        for (List<String> batch : batches) {
            List<String> args = Lists.newArrayList();
            if (account != null) {
                args.add(encryptValue(helper, account.getAccountId()));
            }

            if (tca != null) {
                args.add(encryptValue(helper, tca.getAccountId()));
            }
            args.addAll(batch);
            String placeholders = SqlUtil.buildPlaceholders(batch.size());
            // The ids in comicVids are matched against issues.series_id, not comic_vid. The bound
            // values must follow the order of the "?" marks: the encrypted account id(s) for the
            // account clause, then the batch ids for the IN list. Unlike
            // getPurchasedSeriesSummaries, this WHERE clause has no archive condition.
            Cursor cursor = db.rawQuery("SELECT series.series_id, series.title, series.volume_number, "
                    + "series.volume_title, series.collation_letter, "
                    + "GROUP_CONCAT(DISTINCT issues.issue_id) AS issue_ids"
                    + " FROM issue_summary issues"
                    + " INNER JOIN purchase ON issues.issue_id = comic_vid"
                    + " INNER JOIN series_summary series ON issues.series_id = series.series_id"
                    + queryBuilder.toString()
                    + " AND issues.series_id IN (" + placeholders + ")"
                    + " GROUP BY issues.series_id"
                    + " ORDER BY "
                    + SqlUtil.buildOrderByDirection(
                    SqlUtil.buildStripPrefixCase("series.title", "the", "an", "a"),
                    sortOrder,
                    true)
                    + ", " + SqlUtil.buildOrderBy("CAST(series.volume_number AS INTEGER)", sortOrder),
                    args.toArray(new String[args.size()]));
            try {
                final int seriesCol = cursor.getColumnIndexOrThrow("series_id");
                final int titleCol = cursor.getColumnIndexOrThrow("title");
                final int volumeNumberCol = cursor.getColumnIndexOrThrow("volume_number");
                final int volumeTitleCol = cursor.getColumnIndexOrThrow("volume_title");
                final int letterCol = cursor.getColumnIndexOrThrow("collation_letter");
                final int idsCol = cursor.getColumnIndexOrThrow("issue_ids");
                while (cursor.moveToNext()) {
                    PurchasedSeriesSummary summary;
                    String seriesId = cursor.getString(seriesCol);
                    String title = cursor.getString(titleCol);
                    String volumeNumber = cursor.getString(volumeNumberCol);
                    String volumeTitle = cursor.getString(volumeTitleCol);
                    String collationLetter = cursor.getString(letterCol);

                    // Because the batch filter is on issues.series_id, each group already holds
                    // every purchased issue of its series. Keeping only the first row for a series
                    // id therefore loses no issue ids. A series can only come back twice if its id
                    // appears in more than one batch.
                    if (seenSeriesIds.contains(seriesId)) {
                        // skip updating the result if we have already seen this series while
                        // processing prior batches
                        continue;
                    } else {
                        seenSeriesIds.add(seriesId);
                    }

                    ImageDescriptor thumbnail = null;
                    try {
                        thumbnail = loadSeriesThumbnail(seriesId);
                    } catch (SQLException ignored) {
                        // the summary is kept without a thumbnail
                    }
                    // Same comma split as in getPurchasedSeriesSummaries; the id count becomes the
                    // summary's issue count.
                    List<String> issueIds = Lists.newArrayList(cursor.getString(idsCol).split(","));
                    summary = new PurchasedSeriesSummary(seriesId, title,
                            volumeNumber, volumeTitle, collationLetter,
                            issueIds.size(), thumbnail, issueIds, 0);

                    result.add(summary);
                }

            } finally {
                cursor.close();
            }
        }

        // Rows are ordered only within each batch, so several batches are re-sorted by
        // PurchasedSeriesSummary's natural ordering, reversed for any order other than ASCENDING.
        if (batches.size() > 1) {
            if (sortOrder == SortOrder.ASCENDING) {
                Collections.sort(result);
            } else {
                Collections.sort(result, Collections.reverseOrder());
            }
        }

        return result;
    }
}
