package app.purchase.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import app.util.SqlUtil;
import app.util.AppLog;
import com.google.common.collect.Lists;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import app.auth.TokenCredentials;
import app.database.DatabaseCrypto;

import com.elnovel.client.account.Account;
import com.elnovel.client.account.MerchantAccount;
import com.elnovel.client.catalog.IssueFormats;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.catalog.PriceData;
import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.client.image.ImageDescriptor;
import com.elnovel.library.archive.ArchiveStatus;
import com.elnovel.list.SortOrder;
import com.elnovel.model.IntRange;
import com.elnovel.purchase.AssociationState;
import com.elnovel.purchase.PurchaseTransaction;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Database access for purchases, shopping cart items, pending transactions and cached
 * catalog summaries.
 */
public class PurchaseDatabase extends DatabaseCrypto {

    /**
     * Gets any available summary info about the series with the given list of ID, in the given
     * order and packaged in a {@link List<SeriesSummary>}, from the database.
     * <p/>
     * Note: If there are SeriesSummaries available in local storage for some, but not all, of the
     * requested series IDs then that which is available will still be returned in the proper order.
     * If there are none available then the returned list will be empty.
     *
     * @param seriesIds The list of IDs of the series with summary information being requested.
     * @return A list of {@link SeriesSummary} containing any summary information in local storage
     *         for the requested series.
     */
    public List<SeriesSummary> getSeriesSummariesInOrder(List<String> seriesIds) {
        List<SeriesSummary> summaries = Lists.newArrayList();

        if (seriesIds == null || seriesIds.isEmpty()) {
            AppLog.warn("PurchaseDatabase", "getCachedSeriesSummariesInGivenOrder called " +
                    "with bad params, returning empty list");
            return summaries;
        }

        SQLiteDatabase db = helper.getReadableDatabase();

        // Query batches of series at a time
        for (List<String> resultIdBatch : SqlUtil.partitionForQuery(seriesIds)) {
            int numResultIds = resultIdBatch.size();
            String[] resultIdArray = new String[numResultIds];
            resultIdBatch.toArray(resultIdArray);
            String selection = "series_id";

            String query;
            if (numResultIds == 1) {
                query = "SELECT * FROM series_summary " + " WHERE " + selection + " = ? ";
            } else {
                // The IN list returns rows in storage order, so the ORDER BY CASE built from the
                // batch restores the requested order within the batch. A single ID needs no
                // ordering, which is why the one-ID query above uses a plain equality test.
                query = "SELECT * FROM series_summary " +
                        " WHERE " + selection
                        + " IN (" + SqlUtil.buildPlaceholders(numResultIds) + ") " +
                        SqlUtil.buildOrderByCase(resultIdBatch, selection);
            }
            Cursor c = db.rawQuery(query, resultIdArray);

            try {
                int seriesIdColumn = c.getColumnIndexOrThrow("series_id");
                int titleColumn = c.getColumnIndexOrThrow("title");
                int volumeTitleColumn = c.getColumnIndexOrThrow("volume_title");
                int volumeNumberColumn = c.getColumnIndexOrThrow("volume_number");
                int collationLetterColumn = c.getColumnIndexOrThrow("collation_letter");
                int totalComicsColumn = c.getColumnIndexOrThrow("total_comics");
                int starRatingColumn = c.getColumnIndexOrThrow("star_rating");
                int starRatingCountColumn = c.getColumnIndexOrThrow("star_rating_count");

                while (c.moveToNext()) {
                    String seriesId = c.getString(seriesIdColumn);
                    // A failure on one row, including the thumbnail lookup, drops only that
                    // series. The remaining rows of the batch are still read.
                    try {
                        ImageDescriptor image = loadSeriesThumbnail(seriesId);
                        String title = c.getString(titleColumn);
                        String volumeTitle = c.getString(volumeTitleColumn);
                        String volumeNumber = c.getString(volumeNumberColumn);
                        String collationLetter = c.getString(collationLetterColumn);
                        int totalComics = c.getInt(totalComicsColumn);
                        Integer starRating = c.getInt(starRatingColumn);
                        int starRatingCount = c.getInt(starRatingCountColumn);

                        summaries.add(new SeriesSummary(seriesId, title, volumeTitle,
                                volumeNumber, collationLetter, totalComics, starRating,
                                starRatingCount, image, 0));
                    } catch (Exception e) {
                        AppLog.debugWithThrowable("PurchaseDatabase", "Failed to get series " +
                                "summaries for " + seriesId, e);
                    }
                }

            } catch (Exception e) {
                AppLog.debugWithThrowable("PurchaseDatabase",
                        "Failed to get batch of series summaries", e);
            } finally {
                c.close();
            }
        }

        return summaries;
    }

    /**
     * Get the shopping cart issues for given account as an ordered set. The elements will be
     * returned in the order that their IDs were added.
     *
     * @param userAccount The user account to query by
     * @return The set of {@link IssueSummary} in the cart for the given account.
     */
    public Set<IssueSummary> getShoppingCartIssues(Account userAccount) {
        Set<IssueSummary> result = Sets.newLinkedHashSet();
        if (userAccount == null) {
            return result;
        }

        String[] selectionArgs = new String[1];
        // The user column holds the encrypted account ID. This lookup matches only if encryptValue
        // produces the same stored form that was written on insert.
        selectionArgs[0] = encryptValue(helper, userAccount.getId());

        SQLiteDatabase db = helper.getReadableDatabase();

        // ROWID ascending returns cart rows in insertion order. The LinkedHashSet keeps that
        // order, and it drops any later row whose IssueSummary is equal to one already added.
        Cursor c = db.query("shopping_cart", null, "user=?", selectionArgs, null, null, "ROWID ASC");

        try {
            int issueIdIndex = c.getColumnIndexOrThrow("issue_id");
            int seriesIdIndex = c.getColumnIndexOrThrow("series_id");
            int titleIndex = c.getColumnIndexOrThrow("title");
            int issueNumberIndex = c.getColumnIndexOrThrow("issue_number");
            int volumeNumberIndex = c.getColumnIndexOrThrow("volume_number");
            int volumeTitleIndex = c.getColumnIndexOrThrow("volume_title");
            int collationLetterIndex = c.getColumnIndexOrThrow("collation_letter");
            int starRatingIndex = c.getColumnIndexOrThrow("star_rating");
            int starRatingCountIndex = c.getColumnIndexOrThrow("star_rating_count");
            int skuIndex = c.getColumnIndexOrThrow("sku");
            int priceInCentsIndex = c.getColumnIndexOrThrow("price_in_cents");
            int ageRatingIndex = c.getColumnIndexOrThrow("age_rating");
            int isGvnIndex = c.getColumnIndexOrThrow("is_gvn");
            int formatsIndex = c.getColumnIndexOrThrow("formats");
            int shareUrlColumn = c.getColumnIndexOrThrow("share_url");
            int isMffIndex = c.getColumnIndexOrThrow("is_mff");
            int languageColumn = c.getColumnIndexOrThrow("language");
            int listPriceIndex = c.getColumnIndexOrThrow("list_price");
            int salePriceIndex = c.getColumnIndexOrThrow("sale_price");
            int displayPriceIndex = c.getColumnIndexOrThrow("display_price");
            int currencyCodeIndex = c.getColumnIndexOrThrow("currency_code");
            int displayListPriceIndex = c.getColumnIndexOrThrow("display_list_price");
            int issuePositionIndex = c.getColumnIndexOrThrow("issue_position");
            int sellerOfRecordIndex = c.getColumnIndexOrThrow("seller_of_record");
            int collectedIssuesIndex = c.getColumnIndexOrThrow("collected_issues");
            int pageCountIndex = c.getColumnIndexOrThrow("page_count");
            int isRestrictedIndex = c.getColumnIndexOrThrow("is_restricted");
            int restrictionTypeIndex = c.getColumnIndexOrThrow("restriction_type");
            int cuMemberPriceInMicrosColumn = c.getColumnIndexOrThrow("cu_memeber_price_in_micros");
            int cuMemberDisplayPriceColumn = c.getColumnIndexOrThrow("cu_member_display_price");
            int cuMemberPercentSavedColumn = c.getColumnIndexOrThrow("cu_member_percent_saved");
            int totalPercentSavedColumn = c.getColumnIndexOrThrow("total_percent_saved");
            int totalPercentSavedColumn2 = c.getColumnIndexOrThrow("total_percent_saved");
            while (c.moveToNext()) {
                String issueId = c.getString(issueIdIndex);

                String seriesId = c.getString(seriesIdIndex);
                String title = c.getString(titleIndex);
                String issueNumber = c.getString(issueNumberIndex);
                String volumeNumber = c.getString(volumeNumberIndex);
                String volumeTitle = c.getString(volumeTitleIndex);
                String collationLetter = c.getString(collationLetterIndex);
                int starRating = c.getInt(starRatingIndex);
                long starRatingCount = c.getLong(starRatingCountIndex);
                String sku = c.getString(skuIndex);
                int priceInCents = c.getInt(priceInCentsIndex);
                int ageRating = c.getInt(ageRatingIndex);
                boolean isGvn = (c.getInt(isGvnIndex) == 1);
                List<IssueFormats> formats =
                        IssueFormats.fromFlags(c.getInt(formatsIndex));

                String shareUrl = c.getString(shareUrlColumn);

                boolean isMff = (c.getInt(isMffIndex) == 1);
                String language = c.getString(languageColumn);

                int listPrice = c.getInt(listPriceIndex);
                int salePrice = c.getInt(salePriceIndex);
                String displayPrice = c.getString(displayPriceIndex);
                String currencyCode = c.getString(currencyCodeIndex);
                String displayListPrice = c.getString(displayListPriceIndex);
                int memberPriceInMicros = c.getInt(cuMemberPriceInMicrosColumn);
                String memberDisplayPrice = c.getString(cuMemberDisplayPriceColumn);
                int memberPercentSaved = c.getInt(cuMemberPercentSavedColumn);
                int totalPercentSaved = c.getInt(totalPercentSavedColumn);
                int totalPercentSaved2 = c.getInt(totalPercentSavedColumn2);
                PriceData priceData = new PriceData(listPrice, salePrice, displayPrice,
                        currencyCode, displayListPrice, memberPriceInMicros,
                        memberDisplayPrice, memberPercentSaved, totalPercentSaved,
                        totalPercentSaved2);

                int issuePosition = c.getInt(issuePositionIndex);
                String sellerOfRecord = c.getString(sellerOfRecordIndex);
                int pageCount = c.getInt(pageCountIndex);
                IntRange collectedIssues =
                        parseIntRange(c.getString(collectedIssuesIndex));

                ImageDescriptor cover = null;
                // A failed cover lookup does not drop the cart item; the summary is built with a
                // null cover.
                try {
                    cover = loadIssueCover(issueId);
                } catch (SQLException e) {
                    // Cover lookup failed; the cover stays null.
                }

                boolean isRestricted = (c.getInt(isRestrictedIndex) == 1);
                int restrictionType = c.getInt(restrictionTypeIndex);

                IssueSummary is = new IssueSummary(issueId, seriesId, title,
                        issueNumber, volumeNumber, volumeTitle, collationLetter, starRating,
                        starRatingCount, sku, priceInCents, cover, ageRating, isGvn,
                        formats, shareUrl, pageCount, isMff, language, priceData,
                        issuePosition, sellerOfRecord, collectedIssues, isRestricted,
                        restrictionType, false);
                result.add(is);
            }
        } catch (IllegalArgumentException e) {
            AppLog.debugWithThrowable("PurchaseDatabase",
                    "Failed to get all shopping cart items for " + userAccount, e);
            throwSqlError("Failed to read shopping_cart table items.", e);
        } finally {
            c.close();
        }

        return result;
    }

    /**
     * Counts the number of comics with a cart addition state for the given account.
     *
     * @param credentials The account to query by.
     * @return The number of cart addition entries found.
     */
    public int countCartAdded(Account credentials) {
        int result = 0;
        // A null account, or one with no merchant account, counts as 0 without touching the
        // database. The merchant account is only checked for presence and is not part of the
        // query.
        if (credentials != null && credentials.getMerchantAccount() != null) {
            String query = "select count(*) from purchase " +
                    "    where account_id = ? " +
                    "     and state = ?" +
                    " ";

            String[] selectionArgs = new String[2];
            selectionArgs[0] = encryptValue(helper, credentials.getId());
            // State is stored as its numeric code, so the code is passed as a string argument
            // rather than the enum name.
            selectionArgs[1] = String.valueOf(AssociationState.CART_ADDED.getCode());
            SQLiteDatabase db = helper.getReadableDatabase();

            Cursor c = db.rawQuery(query, selectionArgs);
            result = helper.getFirstInt(c);
        }
        return result;
    }

    /**
     * Gets the IDs of the issues in the shopping cart for the given account.
     *
     * @param userAccount The user account to query by
     * @return The set of issue IDs in the cart for the given account.
     */
    public Set<String> getShoppingCartIssueIds(Account userAccount) {
        // This is a plain HashSet, so the ROWID ordering of the query is not kept in the result.
        // Use getShoppingCartIssues when cart order matters.
        Set<String> result = Sets.newHashSet();
        if (userAccount == null) {
            return result;
        }

        String[] selectionArgs = new String[1];
        selectionArgs[0] = encryptValue(helper, userAccount.getId());

        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor c = db.query("shopping_cart", new String[]{"issue_id"}, "user=?", selectionArgs, null,
                null, "ROWID ASC");

        try {
            result.addAll(readColumnValues(c, "issue_id"));
        } catch (IllegalArgumentException e) {
            AppLog.debugWithThrowable("PurchaseDatabase", "Failed to get all shopping ids " +
                    userAccount, e);
            throwSqlError("Failed to read shopping_cart table items.", e);
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Look up comic ID from given sku.
     *
     * @param sku SKU for the comic being queried for
     * @return The comic ID or {@code null} if not found.
     */
    public String getComicIdForSku(String sku) {
        // A null or empty SKU is rejected before any query runs.
        Preconditions.checkArgument(!TextUtils.isEmpty(sku),
                "Cannot get comic ID for a null or empty SKU.");
        final SQLiteDatabase db = helper.getReadableDatabase();
        final String[] selectionArgs = new String[]{sku};
        // COLLATE NOCASE makes the SKU match case-insensitive. LIMIT 1 means at most one comic ID
        // is returned even if several rows share the SKU.
        final Cursor c = db.rawQuery("SELECT comic_vid FROM comic_sku WHERE sku=?" +
                " COLLATE NOCASE LIMIT 1;", selectionArgs);

        try {
            if (c.getCount() > 1) {
                AppLog.verbose("PurchaseDatabase",
                        String.format("Found multiple rows when fetching comic Id for " +
                                "sku %s, will use first row only.", sku));
            }
            int comicIdIndex = c.getColumnIndexOrThrow("comic_vid");
            if (c.moveToNext()) {
                return c.getString(comicIdIndex);
            }
        } finally {
            c.close();
        }
        return null;
    }

    /**
     * Returns the comic IDs associated with the given transaction state.
     *
     * @param credentials      The account of the user who wants to see their purchases.
     * @param transactionState The {@link AssociationState} to filter the purchases by.
     * @return The ordered list of comic IDs.
     */
    public List<String> getComicIdsByState(
            Account credentials,
            AssociationState transactionState) {

        Preconditions.checkNotNull(credentials,
                "Cannot get comic IDs with null account credentials.");
        Preconditions.checkNotNull(transactionState,
                "Cannot get comic IDs with a null transaction state.");

        List<String> comicIds = Lists.newArrayList();

        SQLiteDatabase db = helper.getReadableDatabase();

        String[] selectionArgs = new String[3];
        // The merchant account must be non-null here, because its merchant type is part of the
        // filter. Only purchases from that merchant type are returned.
        selectionArgs[0] = Integer.toString(
                credentials.getMerchantAccount().getMerchantType().getValue());
        selectionArgs[1] = encryptValue(helper, credentials.getId());
        selectionArgs[2] = Integer.toString(transactionState.getCode());
        // Ordering by timestamp with no direction gives ascending order, so the oldest purchase
        // comes first.
        Cursor c = db.query("purchase", new String[]{"comic_vid"},
                "merchant_type =? AND account_id =? AND state =? ", selectionArgs,
                null, null, "timestamp");

        try {
            int comicIdIndex = c.getColumnIndexOrThrow("comic_vid");
            while (c.moveToNext()) {
                String comicId = c.getString(comicIdIndex);
                // Rows with a null or empty comic_vid are skipped, so the list can be shorter than
                // the matching row count.
                if (!TextUtils.isEmpty(comicId)) {
                    comicIds.add(comicId);
                }
            }
        } finally {
            c.close();
        }

        return comicIds;
    }

    /**
     * Return a list of expired issue IDs.
     *
     * @return A list of expired IssueSummary Ids.
     */
    public List<String> getExpiredIssueIds() {
        List<String> expiredIssueIds = Lists.newArrayList();
        // look up issuesummary table for issues with a 0 last_modified timestamp, which is
        // treated as expired
        SQLiteDatabase db = helper.getReadableDatabase();
        // Only issue summaries whose last_modified is exactly 0 are treated as expired. Any other
        // value, however old, is not matched.
        Cursor c = db.query("issue_summary", new String[]{
                        "issue_id",
                        "strftime('%s', 'now') AS nowInMillis",
                },
                // get all expired issue summaries
                "last_modified = ?", new String[]{
                        Long.toString(0),
                }, null, null, null);

        try {
            // If reading fails, the method returns the empty list created above instead of
            // throwing.
            expiredIssueIds = readColumnValues(c, "issue_id");
        } catch (SQLiteException e) {
            AppLog.debugWithThrowable("PurchaseDatabase",
                    "Failed to get expired issue IDs.", e);
        } finally {
            c.close();
        }
        return expiredIssueIds;
    }

    /**
     * Gets all {@link PurchaseTransaction} entries in the {@code pending_transaction} table.
     *
     * @return The {@link PurchaseTransaction} models for any entries present. An empty list is
     * returned if there are not.
     */
    public List<PurchaseTransaction> getPendingTransactions() {
        List<PurchaseTransaction> pendingTransactions = Lists.newArrayList();

        SQLiteDatabase db = helper.getReadableDatabase();
        // Transactions come back oldest request first, so they can be replayed in the order they
        // were made.
        Cursor c = db.query("pending_transaction", new String[]{
                        "merchant_type",
                        "account_id",
                        "transaction_state",
                        "comic_vid",
                        "sku",
                        "list_price_in_cents",
                        "sale_price_in_cents",
                        "localized_sale_price",
                        "transaction_data",
                        "signature",
                        "receipt",
                        "sandbox"
                }, null,
                null, null, null,
                "request_date ASC");

        try {
            int merchantTypeIndex = c.getColumnIndexOrThrow("merchant_type");
            int accountIdIndex = c.getColumnIndexOrThrow("account_id");
            int transactionStateIndex = c.getColumnIndexOrThrow("transaction_state");
            int comicVidIndex = c.getColumnIndexOrThrow("comic_vid");
            int skuIndex = c.getColumnIndexOrThrow("sku");
            int listPriceIndex = c.getColumnIndexOrThrow("list_price_in_cents");
            int salePriceIndex = c.getColumnIndexOrThrow("sale_price_in_cents");
            int localizedSalePriceIndex = c.getColumnIndexOrThrow("localized_sale_price");
            int transactionDataIndex = c.getColumnIndexOrThrow("transaction_data");
            int signatureIndex = c.getColumnIndexOrThrow("signature");
            int receiptIndex = c.getColumnIndexOrThrow("receipt");
            int sandboxIndex = c.getColumnIndexOrThrow("sandbox");

            while (c.moveToNext()) {
                // Merchant account stuff
                int merchantTypeFlag = c.getInt(merchantTypeIndex);
                MerchantAccount.MerchantType merchantType =
                        MerchantAccount.MerchantType.fromValue(merchantTypeFlag);
                int transactionStateFlag = c.getInt(transactionStateIndex);
                PurchaseTransaction.TransactionState transactionState =
                        PurchaseTransaction.TransactionState
                                .fromValue(transactionStateFlag);

                // Rows whose stored merchant type or transaction state no longer maps to a known
                // value are skipped, not deleted. They stay in the table and are skipped again on
                // every call.
                if (merchantType == null) {
                    AppLog.verbose("PurchaseDatabase", String.format(Locale.US,
                            "Failed to get merchant type instance for raw type %d, skipping " +
                                    "transaction.", merchantTypeFlag));
                    continue;
                }

                // Transaction state
                if (transactionState == null) {
                    AppLog.verbose("PurchaseDatabase", String.format(Locale.US,
                            "Failed to get transaction state instance for raw state %d, " +
                                    "skipping transaction.", transactionStateFlag));
                    continue;
                }

                // Account ID
                String accountId = decryptValue(helper, c.getString(accountIdIndex));
                MerchantAccount merchantAccount = new MerchantAccount(merchantType, accountId);

                // Comic ID
                String comicId = c.isNull(comicVidIndex) ? null : c.getString(comicVidIndex);

                // Item version
                String sku = c.isNull(skuIndex) ? null : c.getString(skuIndex);
                // Price columns are read as null when NULL rather than 0, so a missing price stays
                // distinct from a zero price.
                Integer listPrice =
                        c.isNull(listPriceIndex) ? null : c.getInt(listPriceIndex);
                Integer salePrice =
                        c.isNull(salePriceIndex) ? null : c.getInt(salePriceIndex);
                String localizedSalePrice =
                        c.isNull(localizedSalePriceIndex)
                                ? null : c.getString(localizedSalePriceIndex);

                // itemVersion is null only when all three price fields are null. If any one is
                // present, an ItemVersion is built with the others left null.
                PurchaseTransaction.ItemVersion itemVersion =
                        (listPrice != null || salePrice != null || localizedSalePrice != null)
                                ? new PurchaseTransaction.ItemVersion(listPrice, salePrice,
                                localizedSalePrice)
                                : null;

                // Purchase data
                String data = c.isNull(transactionDataIndex)
                        ? null : c.getString(transactionDataIndex);
                String signature = c.isNull(signatureIndex)
                        ? null : c.getString(signatureIndex);
                String receipt = c.isNull(receiptIndex) ? null : c.getString(receiptIndex);

                // Sandbox
                boolean isSandboxEnabled = c.getInt(sandboxIndex) == 1;

                PurchaseTransaction transaction = new PurchaseTransaction(transactionState,
                        merchantAccount, comicId, sku, data, signature, receipt, itemVersion,
                        isSandboxEnabled);
                pendingTransactions.add(transaction);
            }
        } finally {
            c.close();
        }

        return pendingTransactions;
    }

    /**
     * Fetches the comic IDs of associated purchases with the given archive status for each of
     * the given accounts, newest first per account.
     *
     * @param account     The user account, may be {@code null}
     * @param credentials The token credentials, may be {@code null}
     * @param archived    The library filter
     * @return A list of matching comic external IDs.
     */
    public List<String> getComicIdsForAccounts(Account account,
                                               TokenCredentials credentials,
                                               @NonNull ArchiveStatus archived) {
        List<String> comicIds = Lists.newArrayList();

        SQLiteDatabase db = helper.getReadableDatabase();
        // The account ID and the token's account ID are each queried separately. With both null
        // the result is empty. If both refer to the same ID, that account is queried twice and its
        // comic IDs appear twice.
        List<String> accountIds = Lists.newArrayList();
        if (account != null) {
            accountIds.add(account.getId());
        }
        if (credentials != null) {
            accountIds.add(credentials.getAccountId());
        }

        for (String accountId : accountIds) {
            String[] selectionArgs = new String[]{
                    encryptValue(helper, accountId),
                    Integer.toString(AssociationState.ASSOCIATED.getCode()),
                    Integer.toString(archived.value)
            };
            // Results are newest first within each account, but the lists are concatenated account
            // by account rather than merged by timestamp.
            Cursor c = db.query("purchase", new String[]{"comic_vid"},
                    "account_id =? AND state =? AND archived = ?", selectionArgs, null, null,
                    SqlUtil.buildOrderBy("timestamp", SortOrder.DESCENDING));

            // comic_vid is added as read, so null values are not filtered out here.
            try {
                int comicIdIndex = c.getColumnIndexOrThrow("comic_vid");
                while (c.moveToNext()) {
                    comicIds.add(c.getString(comicIdIndex));
                }
            } finally {
                c.close();
            }
        }

        return comicIds;
    }
}
