/*
 * Stores a user's purchases, shopping cart, pending purchase transactions and reading markers in
 * one SQLite database, together with cached issue and series summaries and their cover and
 * thumbnail side tables. The nested helper creates and upgrades the schema. Each public method
 * opens that database through the shared helper, builds a selection whose account placeholders are
 * filled with encryptValue output, and maps cursor rows back into client models. Queries that
 * accept both an account and token credentials join the two identities with OR, often through
 * appendAccountClause. Long id lists are split into batches by SqlUtil.partitionForQuery, and the
 * results are sorted again in Java when more than one batch ran. Write paths such as cacheIssues,
 * savePurchases and addToShoppingCart group their statements in a transaction and also write the
 * cover or thumbnail rows that the summary readers later load one row at a time.
 */
package app.purchase.db;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import app.auth.TokenCredentials;
import app.database.DatabaseCrypto;
import app.util.AppLog;
import app.util.TitleFormatter;
import app.util.VersionUtils;
import app.database.DatabaseTable;
import app.database.EncryptedDatabaseHelper;
import app.util.SqlUtil;
import app.util.StringUtils;
import app.util.TitleUtil;
import com.google.common.collect.Lists;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elnovel.client.account.Account;
import com.elnovel.client.bookmarks.BookmarkType;
import com.elnovel.client.bookmarks.Marker;
import com.elnovel.client.catalog.IssueFormats;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.catalog.PriceData;
import com.elnovel.client.image.ImageDescriptor;
import com.elnovel.library.archive.ArchiveStatus;
import com.elnovel.library.index.SortableItem;
import com.elnovel.model.IntRange;
import com.elnovel.purchase.AssociationState;
import com.elnovel.client.account.MerchantAccount;
import com.elnovel.client.bookmarks.ComicBookmark;
import com.elnovel.client.catalog.IssueBadgeInfo;
import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.client.purchases.Purchase;
import com.elnovel.client.purchases.PurchasedSeriesSummary;
import com.elnovel.list.SortOrder;
import com.elnovel.protobuf.common.PriceDataProto;
import com.elnovel.protobuf.network.ItemProto;
import com.elnovel.purchase.PurchaseTransaction;
import com.elnovel.ui.smartlists.models.BookItem;
import com.squareup.wire.Wire;
import java.util.ArrayList;
import java.util.List;
import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The PurchaseDatabase class manages a sqlite database for persisting
 * information about a user's purchased issues. This class offers functionality
 * for querying purchased content based on user and device credentials.
 *
 * Account ids, auth tokens and receipts are written through encryptValue, so every lookup on
 * account_id must encrypt its argument the same way first. A plain id passed as a where argument
 * matches no row.
 *
 * A SQLite cache of a user's purchases and of the issue and series summaries
 * that belong to them.
 *
 * Database access for purchases, shopping cart items, pending transactions and cached
 * catalog summaries.
 *
 * Holds purchases, pending transactions and reading markers. Account IDs are stored encrypted, so
 * every lookup encrypts the plain ID and compares it with the stored column. That only matches if
 * the same ID always encrypts to the same text.
 *
 * Encapsulates access to the properties of purchases that need to be stored locally.
 *
 * Account ids are stored encrypted in the account_id, user and account columns, so every lookup by
 * user encrypts the id with encryptValue first and compares the encrypted text.
 *
 * Helper for reading and writing information related to previously
 * or currently purchased items.
 */
public class PurchaseDatabase extends DatabaseCrypto {

    /**
     * The CacheDbHelper argument is constructed before the parent constructor runs, and its own
     * constructor migrates a legacy index file when one exists. Creating this object can therefore
     * fail with IllegalStateException before the parent ever receives the helper.
     */
    public PurchaseDatabase(Context context) {
    	super(context, new CacheDbHelper(context));
    }

    /**
     * Get the cover image and its scalability for an issue id.
     * 
     * @param itemId
     *            The itemId to get cover image info for.
     * 
     * @return An ImageDescriptor representing the cover image info, or null if
     *         no cover image info could be found.
     */
    private ImageDescriptor loadIssueCover(String itemId) {
        // A null or empty id returns null without opening the database. This lets callers such as
        // readIssueSummary and getShoppingCartIssues pass an id straight from a row without
        // checking it first.
        if (TextUtils.isEmpty(itemId)) {
            return null;
        }
        ImageDescriptor imageDescriptor = null;

        SQLiteDatabase db = helper.getReadableDatabase();

        final String[] columns = new String[] { "cover_height", "cover_width", "cover_uri" };
        // Only rows flagged scalable are read. addIssueCover writes that flag as 1 on each row it
        // inserts, so covers stored by this class match; a row holding any other flag value is not
        // visible here.
        final String whereClause = "issue_id = ? AND cover_is_scalable = ?";
        final String[] whereArgs = new String[] { itemId, "1" };
        Cursor query = db.query("issue_summary_covers", columns , whereClause, whereArgs, null, null, null);

        try {
            int heightIdx = query.getColumnIndexOrThrow("cover_height");
            int widthIdx = query.getColumnIndexOrThrow("cover_width");
            int uriIdx = query.getColumnIndexOrThrow("cover_uri");

            // When several rows match, each pass replaces imageDescriptor, so the last row the
            // cursor yields wins. When no row matches, the initial null is returned.
            while(query.moveToNext()) {
                int height = query.getInt(heightIdx);
                int width = query.getInt(widthIdx);
                String uri = query.getString(uriIdx);
                imageDescriptor = new ImageDescriptor(uri, width, height);
            }
        } catch (IllegalArgumentException e) {
            // getColumnIndexOrThrow raises IllegalArgumentException when the projection lacks a
            // column. The failure is logged here, and throwSqlError rethrows it as
            // SQLiteException. readIssueSummary and getShoppingCartIssues catch that as
            // SQLException and keep the summary with a null cover; getBookItem catches any
            // exception and does the same.
            AppLog.debugWithThrowable("PurchaseDatabase", String.format("Failed to get cover image descriptors. [itemId=%s]", itemId), e);
            throwSqlError("Failed to read + issue_summary_covers items.", e);
        } finally {
            // Closing in finally also runs when throwSqlError throws, so a failed read does not
            // leave the cursor open.
            query.close();
        }
        return imageDescriptor;
    }

    /**
     * Collects comic_vid from every row and closes the cursor itself, which readColumnValues does
     * not. Callers pass a fresh query result straight in and must not use the cursor afterwards. A
     * null cursor yields an empty list.
     */
    private List<String> readComicIds(Cursor result) {
        List<String> comicIds = Lists.newArrayList();
        if (result == null) {
            return comicIds;
        }
        try {
            // The row count is checked before the column lookup. An empty result therefore returns
            // an empty list even if the projection lacks comic_vid, and a missing column only
            // throws when there are rows to read.
            if (result.getCount() > 0) {
                int idIndex = result.getColumnIndexOrThrow("comic_vid");
                while (result.moveToNext()) {
                    comicIds.add(result.getString(idIndex));
                }
            }
        } finally {
            result.close();
        }
        return comicIds;
    }

    /**
     * Get the thumbnail image and its scalability for a series id.
     *
     * @param seriesId
     *            The seriesId to get thumbnail image for.
     *
     * @return An ImageDescriptor representing the thumbnail image info, or null if
     *         no thumbnail image info could be found.
     */
    private ImageDescriptor loadSeriesThumbnail(String seriesId) {
        // Series counterpart of loadIssueCover: a null or empty series id returns null without
        // running a query.
        if (TextUtils.isEmpty(seriesId)) {
            return null;
        }
        ImageDescriptor imageDescriptor = null;

        SQLiteDatabase db = helper.getReadableDatabase();

        final String[] columns = { "thumbnail_height",
                "thumbnail_width", "thumbnail_uri" };
        // Only thumbnails stored with is_scalable = 1 are found. addSeriesThumbnail writes 1 on
        // each row it inserts.
        final String whereClause = "series_id = ? AND is_scalable = ?";
        final String[] whereArgs = new String[] { seriesId, "1" };
        Cursor query = db.query("series_summary_thumbnails", columns, whereClause, whereArgs, null, null, null);

        try {
            int heightIdx = query.getColumnIndexOrThrow("thumbnail_height");
            int widthIdx = query.getColumnIndexOrThrow("thumbnail_width");
            int uriIdx = query.getColumnIndexOrThrow("thumbnail_uri");

            // As with issue covers, the last matching row wins, and no match leaves the result
            // null.
            while (query.moveToNext()) {
                int height = query.getInt(heightIdx);
                int width = query.getInt(widthIdx);
                String uri = query.getString(uriIdx);
                imageDescriptor = new ImageDescriptor(uri, width, height);
            }
        } catch (SQLiteException e) {
            // A SQLite failure while stepping the cursor is logged with the series id and rethrown
            // through throwSqlError. The summary builders catch it as SQLException and keep the
            // series without a thumbnail.
            AppLog.debugWithThrowable("PurchaseDatabase", String.format("Failed to get series thumbnail descriptors. [seriesId=%s]", seriesId), e);
            throwSqlError("Failed to read + series_summary_thumbnails items.", e);
        } finally {
            query.close();
        }
        return imageDescriptor;
    }

    /**
     * Appends the account part of a WHERE clause to queryBuilder and returns the same builder.
     * Each requested side adds two placeholders, account_id first and archived second. Callers
     * must therefore add their arguments as account id, archive value, credential id, archive
     * value, in that order. The credential side also admits not-associated rows that are borrowed,
     * whatever their archive flag. With both flags false nothing is appended, which is why every
     * caller returns early when both identities are null.
     */
    private static StringBuilder appendAccountClause(StringBuilder queryBuilder, boolean hasAccount,
                                              boolean hasCredentials, ArchiveStatus archiveStatus) {
        // When both sides are present, the whole OR gets one extra pair of parentheses. Without
        // it, a clause that callers append afterwards with AND would bind only to the credential
        // branch, because SQL evaluates AND before OR.
        boolean hasAll = hasAccount && hasCredentials;
        if (hasAll) {
            queryBuilder.append(" ( ");
        }

        // if we have the account id, match rows that are associated
        // with that account and in the correct "archive state"
        if (hasAccount) {
            // Traced output of the account branch: ( account_id = ? AND ( ( state = <ASSOCIATED
            // code> AND archived = ? ) ) ). Only associated rows carrying the bound archive value
            // match.
            queryBuilder.append(" ( ");
            queryBuilder.append("account_id").append(" = ? AND ");
            queryBuilder.append(" ( ( ");

                // select rows that are associated
                queryBuilder.append("state").append(" = ").append(AssociationState.ASSOCIATED.getCode());
                queryBuilder.append(" AND ");
                queryBuilder.append("archived").append(" = ?");

            queryBuilder.append(" ) )");

            queryBuilder.append(" ) ");
        }

        if (hasAll) {
            queryBuilder.append(" OR ");
        }

        // Traced output of the credential branch: ( account_id = ? AND ( ( state = <ASSOCIATED
        // code> AND archived = ? ) OR ( state = <NOT_ASSOCIATED code> AND is_borrowed = 1 ) ) ).
        // The state codes are written into the SQL text as literals rather than bound.
        if (hasCredentials) {
            queryBuilder.append(" ( ");
            queryBuilder.append("account_id").append(" = ? AND ");
            queryBuilder.append(" ( ( ");

                // select rows that are associated
                queryBuilder.append("state").append(" = ").append(AssociationState.ASSOCIATED.getCode());
                queryBuilder.append(" AND ");
                queryBuilder.append("archived").append(" = ? ) OR ");

                // select rows that aren't associated and are borrowed content
                queryBuilder.append(" ( ");
                queryBuilder.append("state").append(" = ").append(AssociationState.NOT_ASSOCIATED.getCode());
                queryBuilder.append(" AND ");
                queryBuilder.append("is_borrowed").append(" = 1");

            queryBuilder.append(" ) )");

            queryBuilder.append(" ) ");
        }

        if (hasAll) {
            queryBuilder.append(" ) ");
        }

        return queryBuilder;
    }

    /**
     * Adds an issue's cover image and its scalability to the issue_summary_covers table.
     * 
     * @param issue The issue to persist the cover image info for.
     * 
     * @return true if the cover image info was added, false otherwise
     */
    private boolean addIssueCover(IssueSummary issue) {
        // A null issue, or an issue without a cover, is logged and answered with false. No row is
        // written in either case.
        if (issue == null) {
            AppLog.warn("PurchaseDatabase", "failed to add cover info for a null IssueSummary");
            return false;
        }
        ImageDescriptor cover = issue.getCover();
        if (cover == null) {
           AppLog.warn("PurchaseDatabase", "failed to add cover info. id=" + issue.getId() + " has a null cover ");
           return false;
        }
        boolean isSuccess = true;

        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
	        values.put("issue_id", issue.getId());
	        values.put("cover_height", cover.getHeight());
	        values.put("cover_width", cover.getWidth());
	        values.put("cover_uri", cover.getUri());
	        // The scalable flag is set to 1 because loadIssueCover filters on cover_is_scalable =
	        // 1. A row written with any other value would never be read back.
	        values.put("cover_is_scalable", 1);
	        // insertWithOnConflict returns -1 when the row cannot be written. With
	        // CONFLICT_REPLACE, a row that collides with a uniqueness constraint of the table
	        // replaces the existing row instead of failing.
	        isSuccess = db.insertWithOnConflict("issue_summary_covers", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	    } catch (Exception e) {
	        // Any exception becomes a false result and a log line. cacheIssues ignores the result.
	        // addToShoppingCart leaves an item out of its returned set when this returns false.
	        isSuccess = false;
	        AppLog.debugWithThrowable("PurchaseDatabase", "failed to add cover info for id=" + issue.getId(), e);
	    }
	     
        return isSuccess;
    }

    /**
     * Adds a series thumbnail and its scalability to the series_summary_thumbnails table.
     *
     * @param seriesId The seriesId to persist the cover image info for.
     *
     * @return true if the series cover image info was added, false otherwise
     */
    private boolean addSeriesThumbnail(String seriesId, ImageDescriptor thumbnail) {
        // A null or empty series id, or a missing thumbnail, returns false. There is no try block
        // here, so a database exception reaches the caller.
        if (TextUtils.isEmpty(seriesId) || thumbnail == null) {
            return false;
        }

        boolean isSuccess = true;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("series_id", seriesId);
        values.put("thumbnail_height", thumbnail.getHeight());
        values.put("thumbnail_width", thumbnail.getWidth());
        values.put("thumbnail_uri", thumbnail.getUri());
        // Set to 1 so that loadSeriesThumbnail, which filters on is_scalable = 1, returns this
        // row.
        values.put("is_scalable", 1);
        isSuccess = db.insertWithOnConflict("series_summary_thumbnails", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1L;

        return isSuccess;
    }

    /**
     * Maps every remaining row, starting after the cursor's current position, through
     * readIssueSummary. The cursor is not closed here; each caller closes it in its own finally
     * block.
     */
    private List<IssueSummary> readIssueSummaries(Cursor result) {
        List<IssueSummary> issueSummaries = Lists.newArrayList();
        try {
            while (result.moveToNext()) {
                IssueSummary issueSummary = readIssueSummary(result);
                issueSummaries.add(issueSummary);
            }
        } catch (IllegalArgumentException e) {
            // A missing column surfaces through throwSqlError as SQLiteException, which the
            // list-returning callers catch and log.
            AppLog.verbose("PurchaseDatabase", "Failed to get cached issue summaries from cursor.");
            throwSqlError("Failed to get cached issue summaries from cursor.", e);
        }
        return issueSummaries;
    }

    /**
     * Serializes a range for the collected_issues column as "start,end", and parseIntRange
     * reverses it. Example: a range from 3 to 7 is stored as "3,7". A null range returns null,
     * which is stored as SQL NULL.
     */
    private static String rangeToString(IntRange range) {
        if (range == null) {
            return null;
        } else {
            return range.getStart() + "," + range.getEnd();
        }
    }

    /**
     * Builds one IssueSummary from the row under the cursor. The cursor must project every column
     * looked up below. The SELECT lists in getSeriesIssueSummaries, getIssueSummariesForComics and
     * both issue-id readers therefore name the same thirty-three columns. Adding a field means
     * changing those lists, this reader and the INSERT in cacheIssues together. Column indices are
     * looked up again for each row.
     */
    private IssueSummary readIssueSummary(Cursor result) {
        try {
            int idIndex = result.getColumnIndexOrThrow("issue_id");
            int seriesIdIndex = result.getColumnIndexOrThrow("series_id");
            int titleIndex = result.getColumnIndexOrThrow("title");
            int issueNumberIndex = result.getColumnIndexOrThrow("issue_number");
            int volumeNumberIndex = result.getColumnIndexOrThrow("volume_number");
            int volumeTitleIndex = result.getColumnIndexOrThrow("volume_title");
            int collationLetterIndex = result.getColumnIndexOrThrow("collation_letter");
            int averageStarRatingIndex = result.getColumnIndexOrThrow("star_rating");
            int ratingCountIndex = result.getColumnIndexOrThrow("star_rating_count");
            int skuIndex = result.getColumnIndexOrThrow("sku");
            int priceInIndex = result.getColumnIndexOrThrow("price_in_cents");
            int ageRatingIndex = result.getColumnIndexOrThrow("age_rating");
            int isGvnIndex = result.getColumnIndexOrThrow("is_gvn");
            int formatsIndex = result.getColumnIndexOrThrow("formats");
            int shareUrlIndex = result.getColumnIndexOrThrow("share_url");
            int isMffIndex = result.getColumnIndexOrThrow("is_mff");
            int languageIndex = result.getColumnIndexOrThrow("language");
            int listPriceIndex = result.getColumnIndexOrThrow("list_price");
            int salePriceIndex = result.getColumnIndexOrThrow("sale_price");
            int displayPriceIndex = result.getColumnIndexOrThrow("display_price");
            int CurrencyCodeIndex = result.getColumnIndexOrThrow("currency_code");
            int displayListPriceIndex = result.getColumnIndexOrThrow("display_list_price");
            int issuePositionIndex = result.getColumnIndexOrThrow("issue_position");
            int sellerOfRecordIndex = result.getColumnIndexOrThrow("seller_of_record");
            int collectedIssuesIndex = result.getColumnIndexOrThrow("collected_issues");
            int pageCountIndex = result.getColumnIndexOrThrow("page_count");
            int isRestrictedIndex = result.getColumnIndexOrThrow("is_restricted");
            int restrictionTypeIndex = result.getColumnIndexOrThrow("restriction_type");
            int cuPriceInMicrosIndex = result.getColumnIndexOrThrow("cu_memeber_price_in_micros");
            int cuMemberDisplayPriceIndex = result.getColumnIndexOrThrow("cu_member_display_price");
            int cuMemberPercentSavedIndex = result.getColumnIndexOrThrow("cu_member_percent_saved");
            int totalPercentSavedIndex = result.getColumnIndexOrThrow("total_percent_saved");
            int totalPercentSavedIndex2 =result.getColumnIndexOrThrow("cu_member_total_percent_saved");

            String issueId = result.getString(idIndex);
            String seriesId = result.getString(seriesIdIndex);
            String title = result.getString(titleIndex);
            String issueNumber = result.getString(issueNumberIndex);
            String volumeNumber = result.getString(volumeNumberIndex);
            String volumeTitle = result.getString(volumeTitleIndex);
            String collationLetter = result.getString(collationLetterIndex);
            int averageStarRating = result.getInt(averageStarRatingIndex);
            long ratingCount = result.getLong(ratingCountIndex);
            String sku = result.getString(skuIndex);
            int priceInCents = result.getInt(priceInIndex);
            int ageRating = result.getInt(ageRatingIndex);
            // Flags are stored as integers. Only the value 1 reads as true; any other stored
            // number reads as false.
            boolean isGvn = result.getInt(isGvnIndex) == 1;
            // formats holds an integer bit field, which IssueFormats.fromMask decodes when the
            // summary is built below.
            int formats = result.getInt(formatsIndex);
            String shareUrl = result.getString(shareUrlIndex);
            boolean isMff = result.getInt(isMffIndex) == 1;
            String language = result.getString(languageIndex);
            String displayListPrice = result.getString(displayListPriceIndex);
            String displayPrice = result.getString(displayPriceIndex);
            String CurrencyCode = result.getString(CurrencyCodeIndex);
            int issuePosition = result.getInt(issuePositionIndex);
            String sellerOfRecord = result.getString(sellerOfRecordIndex);
            String collectedIssues = result.getString(collectedIssuesIndex);

            int pageCount = result.getInt(pageCountIndex);

            int listPrice = result.getInt(listPriceIndex);
            int salePrice = result.getInt(salePriceIndex);

            int cuMemberPriceInMicros = result.getInt(cuPriceInMicrosIndex);
            String cuMemberDisplayPrice = result.getString(cuMemberDisplayPriceIndex);
            int cuMemberPercentSaved = result.getInt(cuMemberPercentSavedIndex);
            int totalPercentSaved = result.getInt(totalPercentSavedIndex);
            int totalPercentSaved2 = result.getInt(totalPercentSavedIndex2);

            // PriceData takes the list price and sale price first, then the display price,
            // currency code and display list price, then the five member and savings values in the
            // order their columns were read. getShoppingCartIssues builds the same object and must
            // use the same argument order.
            PriceData priceData = new PriceData(listPrice, salePrice, displayPrice, CurrencyCode, displayListPrice, cuMemberPriceInMicros, cuMemberDisplayPrice, cuMemberPercentSaved, totalPercentSaved, totalPercentSaved2);
            // A null or empty collected_issues value yields a null range; see parseIntRange for
            // the stored text format.
            IntRange collectedIssuesRange = parseIntRange(collectedIssues);

            // The cover comes from a separate query on issue_summary_covers for every row, so
            // reading n summaries costs n extra queries. A SQLException from that lookup is
            // swallowed and the summary is kept with a null cover.
            ImageDescriptor cover = null;
            try {
	            cover = loadIssueCover(issueId);
            } catch (SQLException e) { 
	            // Do nothing. The cover returned will simply be null
            }

            boolean isRestricted = result.getInt(isRestrictedIndex) == 1;

            int restrictionType = result.getInt(restrictionTypeIndex);


            return new IssueSummary(
                    issueId,
                    seriesId,
                    title,
                    issueNumber,
                    volumeNumber,
                    volumeTitle,
                    collationLetter,
                    averageStarRating,
                    ratingCount,
                    sku,
                    priceInCents,
                    cover,
                    ageRating, 
                    isGvn,
                    IssueFormats.fromMask(formats), 
                    shareUrl,
                    pageCount,
                    isMff, 
                    language, 
                    priceData,
                    issuePosition,
                    sellerOfRecord,
                    collectedIssuesRange,
                    isRestricted,
                    restrictionType,
                    false
            );

       } catch (IllegalArgumentException e) {
           // A missing column is converted to SQLiteException by throwSqlError. The callers of
           // readIssueSummaries catch it.
           throwSqlError("Failed to get cached issue summary from cursor.", e);
       }
       return null;
    }

    /**
     * Parses the "start,end" text written by rangeToString. Example: "12,18" gives a range from 12
     * to 18. Null or empty text returns null. Text without a comma throws
     * ArrayIndexOutOfBoundsException, non-numeric parts throw NumberFormatException, and neither
     * is caught here.
     */
    private IntRange parseIntRange(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] split = value.split(",");
        return new IntRange(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
    }

    /**
     * Reads one named column from every remaining row into a list. The cursor is left open for the
     * caller to close. A null cursor yields an empty list, and a missing column throws
     * IllegalArgumentException.
     */
    private List<String> readColumnValues(Cursor cursor, String column) {
    	List<String> results = Lists.newArrayList();
        if (cursor != null) {
        	int colIndex = cursor.getColumnIndexOrThrow(column);
        	while (cursor.moveToNext()) {
        		String val = cursor.getString(colIndex);
        		results.add(val);
        	}
        }
        return results;
    }

    /**
     * Removes the cart entry of a comic for the given account.
     * 
     * @param account The account the comic was added to the cart for.
     * @param comicVid The comic VID of the entry to erase.
     * 
     * @return True if the entry was removed successfully, false
     *         otherwise
     */
    private boolean removePurchase(Account account, String comicVid) {
        // Deletes only rows in the CART_ADDED state for this account and comic. An owned or
        // borrowed purchase of the same comic therefore survives a cart removal. The account id is
        // encrypted before matching, and true means at least one row was deleted.
        final String[] whereArgs = { encryptValue(helper, account.getId()), comicVid, Integer.toString(AssociationState.CART_ADDED.getCode()) };
        return helper.getWritableDatabase().delete("purchase", "account_id=? AND comic_vid=? AND state= ?", whereArgs) > 0;
    }

    /**
     * Builds a Marker from the row under the cursor. Each column is looked up by name, so this
     * works on a plain markers query and on the joined rows of getBookmarksForPurchases as long as
     * the marker columns keep their names. The stored account is decrypted back to the plain id.
     */
    private Marker readMarker(Cursor result) {
        long id = result.getLong(result.getColumnIndexOrThrow("id"));
        String bookId = result.getString(result.getColumnIndexOrThrow("comic_vid"));
        int page = result.getInt(result.getColumnIndexOrThrow("page_number"));
        int panel = result.getInt(result.getColumnIndexOrThrow("panel_number"));
        long timestamp = result.getLong(result.getColumnIndexOrThrow("timestamp"));
        String timezone = result.getString(result.getColumnIndexOrThrow("clientTimezone"));
        String statusStr = result.getString(result.getColumnIndexOrThrow("status"));
        String quality = result.getString(result.getColumnIndexOrThrow("quality"));
        String bookVersion = result.getString(result.getColumnIndexOrThrow("bookVersion"));

        int typeInt =  result.getInt(result.getColumnIndexOrThrow("type"));
        final BookmarkType bookmarkType = BookmarkType.fromValue(typeInt);
        
        String accountId = decryptValue(helper, result.getString(result.getColumnIndexOrThrow("account")));
        String syncingStr = result.getString(result.getColumnIndexOrThrow("syncing"));
        // syncing is compared with the text "1". saveMarkers binds "1" or "0", and syncBookmarks
        // stores true, which reads back as "1" through getString. A NULL syncing value makes this
        // line throw NullPointerException.
        boolean syncing = syncingStr.equals("1");
        Marker marker = new Marker(id, accountId, bookId, statusStr, timestamp, timezone, page, panel, quality, bookmarkType, bookVersion, syncing);
        return marker;
    }

    /**
     * Removes a cover image and its scalability for an issue id from the issue_summary_covers table.
     * 
     * @param issue The issue to remove the cover image info for.
     * 
     * @return true if the cover image info was removed, false otherwise
     */
    private boolean removeIssueCover(IssueSummary issue) {
        // A null issue throws NullPointerException through checkNotNull. clearShoppingCart, the
        // caller here, passes only issues it has just read from the cart.
        Preconditions.checkNotNull(issue, "Cannot remove cover image info for a null issue.");
        final String whereArgs = "issue_id=?";
        // Every cover row for the issue id is deleted. Zero deletions return false with a warning,
        // and clearShoppingCart ignores the result.
        int rowsDeleted = helper.getWritableDatabase().delete("issue_summary_covers", whereArgs, new String[] { issue.getId() });
        
        boolean result = rowsDeleted > 0;
        if (!result) {
            AppLog.warn("PurchaseDatabase", String.format("Failed to remove cover image descriptors. [itemId=%s]", issue.getId()));
        }
        
        return result;
    }

    /**
     * Logs msg and then throws SQLiteException on both branches, so no code after a call to it
     * runs. The constructor that keeps the cause exists only from Jelly Bean on. Older releases
     * get the cause's message appended after a newline instead, and the SuppressLint annotation
     * silences the API-level check on the guarded call.
     */
    @SuppressLint("NewApi")
    private static void throwSqlError(String msg, Exception cause) {
        AppLog.warn("PurchaseDatabase", msg);
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            throw new SQLiteException(msg, cause);
        } else {
            throw new SQLiteException(msg + "\n" + cause.getMessage());
        }
    }

    /**
     * Gets sortable items for the books owned by the given account and/or credentials
     * that are in the given archive state.
     */
    public List<SortableItem<String>> getBookItems(@Nullable Account account,
            @Nullable TokenCredentials credentials, @NonNull ArchiveStatus archiveStatus,
            @NonNull TitleFormatter titleFormatter) {
        // With neither identity supplied an empty list is returned, because appendAccountClause
        // would otherwise leave an empty WHERE.
        List<SortableItem<String>> items = new ArrayList<>();
        if (account == null && credentials == null) {
            AppLog.info("PurchaseDatabase",
                    "Cannot get book IDs for null device and user credentials, returning empty list.");
            return items;
        }
        // Arguments are added in the order appendAccountClause lays out its placeholders: account
        // id and archive value, then credential id and archive value. Both ids are encrypted so
        // they match the stored column.
        List<String> selectionArgs = new ArrayList<>();
        if (account != null) {
            selectionArgs.add(encryptValue(helper, account.getId()));
            selectionArgs.add(Integer.toString(archiveStatus.value));
        }
        if (credentials != null) {
            selectionArgs.add(encryptValue(helper, credentials.getId()));
            selectionArgs.add(Integer.toString(archiveStatus.value));
        }
        StringBuilder whereBuilder = new StringBuilder(" WHERE ");
        appendAccountClause(whereBuilder, account != null, credentials != null, archiveStatus);
        // The INNER JOIN drops purchases whose issue has no cached issue_summary row. There is no
        // DISTINCT, so an issue matched by more than one purchase row produces one item per row.
        Cursor cursor = helper.getReadableDatabase()
                .rawQuery("SELECT books.issue_id, books.title, books.issue_number, books.volume_title, books.volume_number, books.series_id, books.issue_position FROM issue_summary books INNER JOIN purchase ON books.issue_id = comic_vid"
                + whereBuilder.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
        try {
            int idIndex = cursor.getColumnIndexOrThrow("issue_id");
            int titleIndex = cursor.getColumnIndexOrThrow("title");
            int issueNumberIndex = cursor.getColumnIndexOrThrow("issue_number");
            int volumeTitleIndex = cursor.getColumnIndexOrThrow("volume_title");
            int volumeNumberIndex = cursor.getColumnIndexOrThrow("volume_number");
            int seriesIdIndex = cursor.getColumnIndexOrThrow("series_id");
            int issuePositionIndex = cursor.getColumnIndexOrThrow("issue_position");
            while (cursor.moveToNext()) {
                String title = cursor.getString(titleIndex);
                String issueNumber = cursor.getString(issueNumberIndex);
                String volumeTitle = cursor.getString(volumeTitleIndex);
                String volumeNumber = cursor.getString(volumeNumberIndex);
                String issueId = cursor.getString(idIndex);
                String seriesId = cursor.getString(seriesIdIndex);
                int issuePosition = cursor.getInt(issuePositionIndex);
                // The sort key is the full title produced by titleFormatter from the title, issue
                // number and volume fields. Ordering these items therefore follows the displayed
                // title rather than the raw title column.
                String sortTitle = titleFormatter.formatFullTitle(title, issueNumber, volumeNumber, volumeTitle);
                items.add(new SortableItem<>(sortTitle, issueId, seriesId, issuePosition));
            }
        } catch (SQLiteException e) {
            // A SQLiteException while reading is logged, and the items read up to that point are
            // returned. The cursor is still closed in finally.
            AppLog.warn("PurchaseDatabase",
                    "Failed to get column names when getting issue summaries, no results can be generated.");
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Sets or clears the archived flag on each named purchase of the user. All updates run in one
     * transaction, which is committed only when every non-empty id updated exactly one row.
     */
    public boolean setArchived(boolean isArchived, Account user,
                               String... comicVids) {
        // details is only used in log messages.
        String details = "isArchived=[" + isArchived + "] & user=["
                + (user != null ? user.getAccountId() : null) + "]";
        boolean result = true;
        // With a null user nothing is written; a warning is logged and the initial true is
        // returned.
        if (user != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                // A boolean put into ContentValues is stored by SQLite as 1 or 0, and the readers
                // compare that value with 1.
                values.put("archived", isArchived);
                // Empty ids are skipped and do not change the result.
                for (final String comicVid : comicVids) {
                    if (!TextUtils.isEmpty(comicVid)) {
                        // The row is matched by merchant type code, encrypted account id and comic
                        // id together.
                        int n = db.update(
                                "purchase", values, "merchant_type=? AND account_id=? AND comic_vid=?",
                                new String[]{String.valueOf(user.getMerchantAccount().getMerchantType().getCode()),
                                        encryptValue(helper, user.getAccountId()), comicVid}
                        );
                        // result becomes false as soon as any update touches zero rows or more
                        // than one. Example: with ids A and B, if A updates one row and B updates
                        // none, result is false. setTransactionSuccessful is then skipped, and
                        // endTransaction rolls back A's change as well.
                        result &= (n == 1);
                    }
                }
                if (result) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // An exception is logged. The transaction has not been marked successful at that
                // point, so endTransaction in finally rolls the updates back.
                AppLog.debugWithThrowable("PurchaseDatabase", "Failed to set archive " + details, e);
            } finally {
                db.endTransaction();
            }
        } else {
            String warnMsg = "Archive flag called with bad data, " + details;
            AppLog.warn("PurchaseDatabase", warnMsg);
        }
        return result;
    }

    public List<String> getBorrowedIssueIds(TokenCredentials authToken) {
        if (null == authToken) {
            return Lists.newArrayList();
        }

        // The account id is matched against account_id, the column that holds encrypted account
        // ids. Only rows flagged as borrowed are returned, newest first.
        final String token = encryptValue(helper, authToken.getAccountId());
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(
                "purchase",
                new String[]{"comic_vid"},
                "account_id = ? AND is_borrowed = 1",
                new String[]{token},
                null, null, "timestamp DESC");
        // readComicIds closes the cursor, so this method needs no finally block.
        return readComicIds(cursor);
    }

    /**
     * Merges purchase records into the purchase table inside one transaction. Each record first
     * tries an UPDATE on account, comic and merchant type, and the precompiled INSERT runs only
     * when no row matched. There is no catch, so any exception rolls back the whole batch and
     * reaches the caller.
     */
    public void upsertPurchases(Collection<PurchaseRecord> purchases) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues constraintValues = new ContentValues();
            // The ContentValues and the whereArgs array are reused for every record. clear() and
            // reassignment of all three slots keep one record's values out of the next.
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
                // The receipt is stored encrypted in purchase_token and the account id encrypted
                // in account_id. The UPDATE match and the INSERT both use these encrypted forms.
                final String purchaseToken = encryptValue(helper, purchase.receipt);
                final String userId = encryptValue(helper, purchase.accountId);

                // An update changes only state, purchase_token and timestamp. An existing row
                // keeps its stored archived and is_borrowed values.
                constraintValues.clear();
                constraintValues.put("state", purchase.state);
                constraintValues.put("purchase_token", purchaseToken);
                constraintValues.put("timestamp", purchase.timestamp);

                whereArgs[0] = userId;
                whereArgs[1] = purchase.comicVid;
                whereArgs[2] = purchase.merchantType;

                int rowsUpdated = db.update(
                        "purchase",
                        constraintValues,
                        "account_id=? AND comic_vid=? AND merchant_type=?",
                        whereArgs
                );
                // Zero updated rows means no purchase exists yet for this account, comic and
                // merchant type, so one is inserted. clearBindings keeps the previous record's
                // values out of the statement.
                if (rowsUpdated == 0) {
                    insert.clearBindings();
                    insert.bindString(1, purchase.merchantType);
                    insert.bindString(2, userId);
                    insert.bindString(3, purchase.comicVid);
                    insert.bindLong(4, purchase.timestamp);
                    // archived is bound as the text "1" or "0".
                    insert.bindString(5, purchase.archived ? "1" : "0");
                    insert.bindString(6, purchase.state);
                    insert.bindString(7, purchaseToken);
                    insert.bindString(8, purchase.sandbox ? "1" : "0");
                    insert.execute();
                }
            }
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
        // A null or empty id returns null without running a query.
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

        // Only the first matching row is used. If the issue is not cached, bookItem stays null.
        Cursor cursor = db.rawQuery(SQL, new String[]{bookId});

        BookItem bookItem = null;
        try {
            final int titleIdx = cursor.getColumnIndexOrThrow("title");
            final int volumeNumberIdx = cursor.getColumnIndexOrThrow("volume_number");
            final int volumeTitleIdx = cursor.getColumnIndexOrThrow("volume_title");
            final int issueNumberIdx = cursor.getColumnIndexOrThrow("issue_number");

            if (cursor.moveToNext()) {
                String title = cursor.getString(titleIdx);
                String volumeNumber = cursor.getString(volumeNumberIdx);
                String volumeTitle = cursor.getString(volumeTitleIdx);
                String issueNumber = cursor.getString(issueNumberIdx);

                // A failed cover lookup is logged, and the item is still built with a null image.
                ImageDescriptor imageDescriptor = null;
                try {
                    imageDescriptor = loadIssueCover(bookId);
                } catch (Exception e) {
                    AppLog.warnWithThrowable("PurchaseDatabase",
                            "Failed to get cover image for book item. " +
                                    "[bookId=" + bookId + "]", e);
                }

                // The raw title is replaced with the text from TitleUtil.formatTitleWithIssue,
                // built from the localized resources and the volume and issue fields.
                title = TitleUtil.formatTitleWithIssue(
                        res,
                        title,
                        volumeNumber,
                        volumeTitle,
                        issueNumber);
                bookItem = new BookItem(title, imageDescriptor, bookId, 0, false);
            }
        } catch (Exception e) {
         // Any other failure is logged and null is returned. The cursor is closed in finally.
         AppLog.debugWithThrowable("PurchaseDatabase",
                    "Error getting BookItem for [bookId=" + bookId + "]", e);
        } finally {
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
        // A null or empty id returns null without running a query.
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
                boolean showGVNbadge = cursor.getInt(isGvnIdx) == 1;
                int formatsInt = cursor.getInt(formatsIdx);
                // formats is stored as a bit field. The HD reader flag is set when the decoded
                // list contains IPAD_PROVISIONAL_HD.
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
        // Returns an empty list when neither identity is given, or when the series id is null or
        // empty.
        if (user == null && authToken == null) {
            return Lists.newArrayList();
        } else if (TextUtils.isEmpty(seriesId)) {
            return Lists.newArrayList();
        }

        // Builds "(account_id = ? OR account_id = ?)" when both identities are present, and a
        // single comparison otherwise. The parentheses stop the OR from swallowing the series and
        // archive conditions appended with AND.
        StringBuilder wherePurchaseClause = new StringBuilder();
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


        // Argument order must match the placeholders: user id, token id, then the series id. Both
        // ids are encrypted.
        List<String> accountIdArgs = Lists.newArrayList();
        if (user != null) {
            accountIdArgs.add(encryptValue(helper, user.getAccountId()));
        }
        if (authToken != null) {
            accountIdArgs.add(encryptValue(helper, authToken.getAccountId()));
        }
        accountIdArgs.add(seriesId);

        SQLiteDatabase db = helper.getReadableDatabase();

        // DISTINCT collapses an issue purchased under both identities into one id. Only rows with
        // archived = 0 are returned, ordered by issue_position ascending.
        Cursor cursor = db.rawQuery("SELECT DISTINCT issue_id " +
                        "FROM issue_summary INNER JOIN purchase ON issue_id = comic_vid " +
                        "WHERE " + wherePurchaseClause.toString() + " AND " +
                        "series_id = ? AND " +
                        "archived = 0 " +
                        "ORDER BY " +
                        SqlUtil.buildOrderBy("issue_position", SortOrder.ASCENDING),
                accountIdArgs.toArray(new String[accountIdArgs.size()]));

        try {
            // readColumnValues leaves the cursor open, so it is closed here, including when
            // reading throws.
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
        // Checks the cache in batches from SqlUtil.partitionForQuery, running one IN query per
        // batch and appending the ids each batch finds. Ids that have no issue_summary row are
        // simply absent from the result.
        List<String> results = Lists.newArrayList();
        SQLiteDatabase db = helper.getReadableDatabase();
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
                // A failing batch is logged and skipped; ids found by the other batches are still
                // returned.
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
    public List<com.elnovel.ui.mybooks.tasks.SortableItem> getMyBooksIssues(
            final Account user,
            final TokenCredentials authToken,
            SortOrder sortOrder,
            String letterFilter,
            String searchText
    ) {
        // Builds the My Books list. It takes distinct comics from the purchase table for either
        // identity, joins them to cached summaries, can narrow them by collation letter and title
        // search, and orders them by title and then issue position.
        List<com.elnovel.ui.mybooks.tasks.SortableItem> myBooks = Lists.newArrayList();

        final boolean hasAccount = (user != null);
        final boolean hasFabric = (authToken != null);

        // With neither identity there is nothing to match, and appendAccountClause would append
        // nothing to the WHERE.
        if (!hasAccount && !hasFabric) {
            return myBooks;
        }

        StringBuilder wherePurchaseClause = new StringBuilder();
        // For the account, only unarchived associated rows match. The token side also admits
        // borrowed rows, as laid out in appendAccountClause.
        appendAccountClause(
                wherePurchaseClause, hasAccount, hasFabric, ArchiveStatus.UNARCHIVED);

        // Arguments follow appendAccountClause's placeholder order: account id and archive value,
        // then token id and archive value.
        final List<String> args = Lists.newArrayList();
        if (user != null) {
            String userId = encryptValue(helper, user.getAccountId());
            args.add(userId);
            args.add(Integer.toString(ArchiveStatus.UNARCHIVED.value));
        }

        if (authToken != null) {
            String authTokenString = encryptValue(helper, authToken.getAccountId());
            args.add(authTokenString);
            args.add(Integer.toString(ArchiveStatus.UNARCHIVED.value));
        }

        // This WHERE goes inside the purchase subquery, so it filters purchase rows before they
        // are joined to issue_summary.
        StringBuilder whereClauseBuilder = new StringBuilder(" WHERE ");
        whereClauseBuilder.append(wherePurchaseClause.toString());
        String whereClause = whereClauseBuilder.toString();

        StringBuilder filterBuilder = new StringBuilder();
        // The letter filter applies to the joined issue_summary rows. "#" expands to collation
        // letters '0' through '9'. Any other value must equal collation_letter exactly and is
        // quoted with sqlEscapeString, so a quote in the input stays inside the literal.
        if (!TextUtils.isEmpty(letterFilter)) {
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

        // The search text is matched against title or volume_title with LIKE and % on both sides.
        // It is joined to a letter filter with AND, or starts the WHERE when there is none.
        // Example: "bat" with letter "B" gives WHERE collation_letter = 'B' AND (title LIKE
        // '%bat%' OR volume_title LIKE '%bat%'). A % or _ typed into the search still acts as a
        // wildcard.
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

        // Rows are ordered first by the title expression SqlUtil.buildStripPrefixCase builds for
        // the prefixes the, an and a, in sortOrder's direction. issue_position breaks ties in the
        // same direction.
        StringBuilder orderByBuilder = new StringBuilder(" ORDER BY ");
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
        // The subquery selects DISTINCT comic_vid, so a comic owned under both identities becomes
        // one row before the join. Purchases without a cached summary drop out at the INNER JOIN,
        // and the letter and search filter then apply to the joined rows.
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
            // title is looked up with getColumnIndex, which returns -1 when the column is absent
            // instead of throwing.
            int titleIndex = cursor.getColumnIndex("title");
            int issuePosIndex = cursor.getColumnIndexOrThrow("issue_position");
            while (cursor.moveToNext()) {
                String issueId = cursor.getString(issueIdIndex);
                String collationLetter = cursor.getString(letterIndex);
                String title = cursor.getString(titleIndex);
                int issuePos = cursor.getInt(issuePosIndex);
                myBooks.add(new com.elnovel.ui.mybooks.tasks.SortableItem(issueId, title, collationLetter, issuePos));
            }
        } catch (SQLiteException ex) {
            // A read failure is logged, and the items collected up to that point are returned.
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
    public List<com.elnovel.ui.mybooks.tasks.SortableItem> getIssueSummariesByIds(
            List<String> comicVids,
            final Account user,
            final TokenCredentials authToken,
            SortOrder sortOrder,
            String letterFilter,
            String searchText
    ) {
        // Same result shape as getMyBooksIssues, but limited to the given comic ids, which are
        // bound in batches.
        List<com.elnovel.ui.mybooks.tasks.SortableItem> myBooks = Lists.newArrayList();

        if (user == null && authToken == null) {
            return myBooks;
        }

        // A null or empty id list returns before any SQL is built.
        if (comicVids == null || comicVids.isEmpty()) {
            return myBooks;
        }

        StringBuilder wherePurchaseClause = new StringBuilder();
        if (user != null && authToken != null) {
            wherePurchaseClause.append("(");
        }

        // The account branch excludes rows in the CART_ADDED state. The token branch below matches
        // any row holding that account id.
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

        // This WHERE is shared by all batches. Each batch completes it with an IN list over that
        // batch's ids.
        StringBuilder whereClauseBuilder = new StringBuilder(" WHERE ");
        whereClauseBuilder.append(wherePurchaseClause.toString());
        String whereClause = whereClauseBuilder.toString();

        StringBuilder filterBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(letterFilter)) {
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

        Collection<List<String>> issuePartitions = SqlUtil.partitionForQuery(comicVids);

        for (List<String> partition : issuePartitions) {
            // Arguments are rebuilt for each batch in placeholder order: encrypted user id,
            // encrypted token id, then the batch's comic ids for the IN list.
            List<String> args = Lists.newArrayList();
            if (user != null) {
                String userId = encryptValue(helper, user.getAccountId());
                args.add(userId);
            }

            if (authToken != null) {
                String authTokenString = encryptValue(helper, authToken.getAccountId());
                args.add(authTokenString);
            }
            args.addAll(partition);

            // Each batch runs the full query, so rows are sorted by SQL within a batch, while
            // batches are only appended one after another.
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
                    myBooks.add(new com.elnovel.ui.mybooks.tasks.SortableItem(issueId, title, collationLetter, issuePos));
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
                // The combined list is sorted by the items' own natural order, reversed for any
                // sortOrder other than ASCENDING.
                Collections.sort(myBooks);
            } else {
                Collections.sort(myBooks, Collections.reverseOrder());
            }
        }

        return myBooks;
    }

    /**
     * Gets the purchased issue summaries of a series.
     */
    public List<IssueSummary> getSeriesIssueSummaries(String seriesId,
            SortOrder sortOrder, String filterKeyword,
            Account account, TokenCredentials tca) {
        // Returns the full cached summaries of the purchased issues of one series, for either
        // identity.
        boolean usingAccount = account != null;
        boolean usingTca = tca != null;
        List<IssueSummary> results = Lists.newArrayList();

        // && binds tighter than ||, so this reads as (no account and no token) or an empty series
        // id. Either case returns the empty list.
        if (!usingAccount && !usingTca || TextUtils.isEmpty(seriesId)) {
            return results;
        }

        StringBuilder accountQuery = new StringBuilder();
        ArchiveStatus status = ArchiveStatus.UNARCHIVED;
        // Both sides are limited to unarchived rows. The arguments below follow
        // appendAccountClause's placeholder order.
        appendAccountClause(accountQuery, usingAccount, usingTca, status);

        // args holds only the account placeholders. The series id is written into the SQL below as
        // a literal quoted by sqlEscapeString rather than bound.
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
        // The selected columns are exactly those readIssueSummary requires. DISTINCT removes the
        // duplicate that appears when an issue has purchase rows under both identities.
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
        // The keyword is matched anywhere in title or volume_title and quoted through
        // sqlEscapeString.
        if (!TextUtils.isEmpty(filterKeyword)) {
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

        // Results are ordered only by issue_position, in the requested direction; title plays no
        // part.
        query.append(" ORDER BY ")
                .append(SqlUtil.buildOrderBy("issue_position",
                        sortOrder));

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query.toString(), args.toArray(new String[args.size()]));
        try {
            // readIssueSummaries leaves the cursor open, and finally closes it. On a
            // SQLiteException the assignment does not happen, so the earlier empty list is
            // returned.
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
        // Returns summaries of the given comics that belong to one series and to either identity.
        // Results can be narrowed by collation letter and keyword.
        List<IssueSummary> result = Lists.newArrayList();
        if (account == null && tca == null) {
            return result;
        }

        if (comicVids == null || comicVids.isEmpty()) {
            return result;
        }

        StringBuilder accountQueryBuilder = new StringBuilder();
        // Builds "(account_id = ? OR account_id = ?)" for two identities and a single comparison
        // for one. No state condition is applied on either side.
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

        String accountQuery = " WHERE " + accountQueryBuilder.toString();
        // Archived purchases are excluded; any archived value other than 1 passes.
        accountQuery += " AND archived != 1";

        // This WHERE applies after the join to issue_summary. A null seriesId becomes "series_id =
        // NULL", which SQL evaluates as unknown for every row, so the result is empty.
        StringBuilder seriesFilter = new StringBuilder();
        seriesFilter.append(" WHERE ").append("series_id")
                .append(" = ")
                .append(seriesId == null ? "NULL" : DatabaseUtils.sqlEscapeString(seriesId));
        // sortKeyword filters on collation_letter with the same rules as letterFilter in
        // getMyBooksIssues. A value other than "#" is quoted with sqlEscapeString.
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
            // Arguments for each batch are the encrypted account id, the encrypted token id and
            // then the batch ids, in the order their placeholders appear in the subquery.
            List<String> args = Lists.newArrayList();
            if (account != null) {
                args.add(encryptValue(helper, account.getAccountId()));
            }

            if (tca != null) {
                args.add(encryptValue(helper, tca.getAccountId()));
            }
            args.addAll(batch);
            int size = batch.size();
            // Each batch selects DISTINCT comic ids from matching purchases, joins them to
            // issue_summary, applies the series filter and orders by issue_position.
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

            try {
                result.addAll(readIssueSummaries(cursor));
            } catch (SQLiteException e) {
                AppLog.warn("PurchaseDatabase", "Failed to get column names when getting issue "
                        + "summaries, no results can be generated.");
            } finally {
                cursor.close();
            }
        }

        // Only a result built from several batches needs the Java sort. It uses IssueSummary's
        // natural order, reversed unless sortOrder is ASCENDING.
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
        // Reads cached summaries by id with no account or purchase condition. It returns whatever
        // issue_summary holds for those ids, purchased or not.
        List<IssueSummary> result = Lists.newArrayList();

        // The SQL order is fixed: title with the listed prefixes stripped, case-insensitive
        // ascending, then issue_position ascending. sortOrder only affects the re-sort after
        // several batches.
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
            // A batch that fails to read is logged and skipped; summaries from the other batches
            // remain.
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
        // Keeps the caller's order. Each batch is ordered by the CASE expression
        // SqlUtil.buildOrderByCase builds from that batch's id list, and batches are appended in
        // input order. Ids missing from the cache are left out.
        List<IssueSummary> result = Lists.newArrayList();

        SQLiteDatabase db = helper.getReadableDatabase();
        List<List<String>> batches = SqlUtil.partitionForQuery(issueIds);
        for (List<String> batch : batches) {
            String[] args = batch.toArray(new String[batch.size()]);
            int queryBatchSize = batch.size();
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
        // Returns the subset of the given series ids that have a row in series_summary, with
        // batches appended in input order.
        List<String> result = Lists.newArrayList();

        SQLiteDatabase db = helper.getReadableDatabase();
        List<List<String>> batches = SqlUtil.partitionForQuery(seriesIds);
        for (List<String> batch : batches) {
            String[] args = batch.toArray(new String[batch.size()]);

            int queryBatchSize = batch.size();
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
                // A failed batch is logged and skipped.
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
        // Builds one PurchasedSeriesSummary for each cached series that has at least one matching
        // purchase for either identity.
        boolean usingAccount = account != null;
        boolean usingTca = tca != null;
        List<PurchasedSeriesSummary> result = Lists.newArrayList();
        if (!usingAccount && !usingTca) {
            return result;
        }

        // Both sides are limited to unarchived rows, and the arguments follow
        // appendAccountClause's placeholder order.
        List<String> args = Lists.newArrayList();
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
        appendAccountClause(queryBuilder, usingAccount, usingTca, ArchiveStatus.UNARCHIVED);

        // The keyword is matched against the series title and volume title, not against issue
        // titles.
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
        // Grouping by series gathers the distinct purchased issue ids of each series into one
        // comma-separated string. The join to series_summary drops series not cached yet;
        // getUncachedSeriesIds reports those. volume_number is cast to INTEGER for ordering, so
        // volume "10" sorts after "9" instead of before it as text would.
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
                    // A failed thumbnail lookup leaves the thumbnail null, and the summary is
                    // still added.
                    thumbnail = loadSeriesThumbnail(seriesId);
                } catch (SQLException ignored) {
                    // the summary is kept without a thumbnail
                }
                // The GROUP_CONCAT text is split on commas to recover the ids, and their number
                // becomes the issue count. Example: "101,105,109" gives three ids and a count of
                // 3.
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
        // Like getPurchasedSeriesSummaries, but only for series whose id appears in comicVids,
        // processed in batches. The account selection carries no state or archive condition.
        List<PurchasedSeriesSummary> result = Lists.newArrayList();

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

        // The keyword filter is built once and reused by every batch.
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
        // Tracks series already added, so a series returned by more than one batch appears once,
        // for example when comicVids repeats an id across batches. List.contains makes each check
        // linear in the number of series seen.
        List<String> seenSeriesIds = Lists.newArrayList();
        List<List<String>> batches = SqlUtil.partitionForQuery(comicVids);
        for (List<String> batch : batches) {
            // Arguments for each batch are the encrypted account id, the encrypted token id and
            // then the batch ids for the series IN list.
            List<String> args = Lists.newArrayList();
            if (account != null) {
                args.add(encryptValue(helper, account.getAccountId()));
            }

            if (tca != null) {
                args.add(encryptValue(helper, tca.getAccountId()));
            }
            args.addAll(batch);
            String placeholders = SqlUtil.buildPlaceholders(batch.size());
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

        // Results from several batches are sorted again by the summaries' natural order, reversed
        // unless sortOrder is ASCENDING.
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

        // Null or empty input is logged and returns an empty list.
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
            // A one-id batch uses a plain equality with no ordering clause, since a single row
            // needs none. Larger batches are ordered by a CASE built from the batch, so rows
            // follow the input order.
            if (numResultIds == 1) {
                query = "SELECT * FROM series_summary " + " WHERE " + selection + " = ? ";
            } else {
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
                    // Each row is built in its own try, so a failure on one series, including its
                    // thumbnail lookup, is logged and skips only that series.
                    try {
                        ImageDescriptor image = loadSeriesThumbnail(seriesId);
                        String title = c.getString(titleColumn);
                        String volumeTitle = c.getString(volumeTitleColumn);
                        String volumeNumber = c.getString(volumeNumberColumn);
                        String collationLetter = c.getString(collationLetterColumn);
                        int totalComics = c.getInt(totalComicsColumn);
                        // getInt returns a primitive, which is boxed into the Integer passed to
                        // SeriesSummary.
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
                // A failure outside the row loop, such as a missing column, is logged and skips
                // the whole batch.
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
        // A LinkedHashSet keeps the ROWID ascending order of the query. An element equal to one
        // already in the set is not added again.
        Set<IssueSummary> result = Sets.newLinkedHashSet();
        if (userAccount == null) {
            return result;
        }

        String[] selectionArgs = new String[1];
        // The cart's user column holds the encrypted id, so the lookup id from getId is encrypted
        // the same way.
        selectionArgs[0] = encryptValue(helper, userAccount.getId());

        SQLiteDatabase db = helper.getReadableDatabase();

        // Passing null as the column array selects every column of shopping_cart.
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
            int totalPercentSavedColumn2 = c.getColumnIndexOrThrow("cu_member_total_percent_saved");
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
                // formats is decoded with IssueFormats.fromFlags into the list the summary
                // receives.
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
                // Same PriceData argument order as in readIssueSummary: list, sale, display price,
                // currency, display list price, then the member and savings values.
                PriceData priceData = new PriceData(listPrice, salePrice, displayPrice,
                        currencyCode, displayListPrice, memberPriceInMicros,
                        memberDisplayPrice, memberPercentSaved, totalPercentSaved,
                        totalPercentSaved2);

                int issuePosition = c.getInt(issuePositionIndex);
                String sellerOfRecord = c.getString(sellerOfRecordIndex);
                int pageCount = c.getInt(pageCountIndex);
                IntRange collectedIssues =
                        parseIntRange(c.getString(collectedIssuesIndex));

                // A failed cover lookup leaves the cover null instead of dropping the cart item.
                ImageDescriptor cover = null;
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
            // A missing column is logged with the account and rethrown through throwSqlError as
            // SQLiteException.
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
        // Counts the account's purchase rows in the CART_ADDED state. A null account, or one
        // without a merchant account, returns 0 without a query.
        int result = 0;
        if (credentials != null && credentials.getMerchantAccount() != null) {
            String query = "select count(*) from purchase " +
                    "    where account_id = ? " +
                    "     and state = ?" +
                    " ";

            // Arguments are the encrypted account id from getId, then the CART_ADDED code as text.
            String[] selectionArgs = new String[2];
            selectionArgs[0] = encryptValue(helper, credentials.getId());
            selectionArgs[1] = String.valueOf(AssociationState.CART_ADDED.getCode());
            SQLiteDatabase db = helper.getReadableDatabase();

            Cursor c = db.rawQuery(query, selectionArgs);
            // The count is read from the cursor by helper.getFirstInt.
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
        // A HashSet is used, so the ROWID order from the query is not kept in the result.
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
            // A missing issue_id column makes readColumnValues throw IllegalArgumentException,
            // which is logged and rethrown as SQLiteException. The cursor is closed either way.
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
        // A null or empty SKU fails immediately with IllegalArgumentException.
        Preconditions.checkArgument(!TextUtils.isEmpty(sku),
                "Cannot get comic ID for a null or empty SKU.");
        final SQLiteDatabase db = helper.getReadableDatabase();
        final String[] selectionArgs = new String[]{sku};
        // COLLATE NOCASE ignores ASCII letter case, so "abc-1" finds a row stored as "ABC-1".
        // LIMIT 1 keeps at most one row.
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

        // Both arguments are required; checkNotNull throws NullPointerException for a null one.
        Preconditions.checkNotNull(credentials,
                "Cannot get comic IDs with null account credentials.");
        Preconditions.checkNotNull(transactionState,
                "Cannot get comic IDs with a null transaction state.");

        List<String> comicIds = Lists.newArrayList();

        SQLiteDatabase db = helper.getReadableDatabase();

        // Arguments follow the placeholders: merchant type code of the account's merchant account,
        // encrypted account id, then the state code. Rows come back ordered by timestamp
        // ascending.
        String[] selectionArgs = new String[3];
        selectionArgs[0] = Integer.toString(
                credentials.getMerchantAccount().getMerchantType().getCode());
        selectionArgs[1] = encryptValue(helper, credentials.getId());
        selectionArgs[2] = Integer.toString(transactionState.getCode());
        Cursor c = db.query("purchase", new String[]{"comic_vid"},
                "merchant_type =? AND account_id =? AND state =? ", selectionArgs,
                null, null, "timestamp");

        try {
            int comicIdIndex = c.getColumnIndexOrThrow("comic_vid");
            while (c.moveToNext()) {
                String comicId = c.getString(comicIdIndex);
                // Rows with a null or empty comic id are left out.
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
        // Matches last_modified = 0, the value expireIssueSummary writes. cacheIssues writes the
        // current time on each store, so a re-cached issue drops off this list.
        Cursor c = db.query("issue_summary", new String[]{
                        "issue_id",
                        "strftime('%s', 'now') AS nowInMillis",
                },
                // get all expired issue summaries
                "last_modified = ?", new String[]{
                        Long.toString(0),
                }, null, null, null);

        try {
            // readColumnValues leaves the cursor open, and finally closes it. On a SQLiteException
            // the empty list from before is returned.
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
        // Reads every pending transaction, oldest request first, and turns stored codes and
        // nullable columns back into PurchaseTransaction objects.
        List<PurchaseTransaction> pendingTransactions = Lists.newArrayList();

        SQLiteDatabase db = helper.getReadableDatabase();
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

            // Column indices are resolved once before the loop and reused for every row.
            while (c.moveToNext()) {
                // Merchant account stuff
                int merchantTypeFlag = c.getInt(merchantTypeIndex);
                MerchantAccount.MerchantType merchantType =
                        MerchantAccount.MerchantType.fromValue(merchantTypeFlag);
                int transactionStateFlag = c.getInt(transactionStateIndex);
                PurchaseTransaction.TransactionState transactionState =
                        PurchaseTransaction.TransactionState
                                .fromValue(transactionStateFlag);

                // A row whose merchant type or state code has no matching enum value is logged and
                // skipped, so one unreadable row does not fail the whole read.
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
                // account_id was encrypted by addPendingTransaction and has just been decrypted,
                // so the merchant account carries the plain id.
                MerchantAccount merchantAccount = new MerchantAccount(merchantType, accountId);

                // Comic ID
                String comicId = c.isNull(comicVidIndex) ? null : c.getString(comicVidIndex);

                // Item version
                String sku = c.isNull(skuIndex) ? null : c.getString(skuIndex);
                // isNull checks keep SQL NULL as Java null rather than the zero or empty value a
                // getter could return, so an absent price stays distinct from a price of 0.
                Integer listPrice =
                        c.isNull(listPriceIndex) ? null : c.getInt(listPriceIndex);
                Integer salePrice =
                        c.isNull(salePriceIndex) ? null : c.getInt(salePriceIndex);
                String localizedSalePrice =
                        c.isNull(localizedSalePriceIndex)
                                ? null : c.getString(localizedSalePriceIndex);

                // An ItemVersion is created only when at least one price field is non-null;
                // otherwise the transaction receives null.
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

                // The sandbox flag read above is true only when the stored value is 1.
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
        // Runs one query for each identity supplied and appends the results, account rows first,
        // each block newest first. A comic held by both identities appears twice.
        List<String> comicIds = Lists.newArrayList();

        SQLiteDatabase db = helper.getReadableDatabase();
        List<String> accountIds = Lists.newArrayList();
        if (account != null) {
            // The account is identified by getId and the credentials by getAccountId; each is
            // encrypted before matching.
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
            Cursor c = db.query("purchase", new String[]{"comic_vid"},
                    "account_id =? AND state =? AND archived = ?", selectionArgs, null, null,
                    SqlUtil.buildOrderBy("timestamp", SortOrder.DESCENDING));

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

    /**
     * Returns the decrypted purchase token of an associated purchase of this comic. Null is
     * returned when no row matches or the stored token is empty. The account must not be null.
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
            // The loop returns on its first row, so one token is read even if several rows match.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor
                            .getColumnIndexOrThrow("purchase_token");
                    String purchaseToken = cursor.getString(columnIndex);
                    if (TextUtils.isEmpty(purchaseToken)) {
                        purchaseToken = null;
                    } else {
                        purchaseToken = decryptValue(helper, purchaseToken);
                    }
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
        // A null account throws NullPointerException, and a null or empty comic id throws
        // IllegalArgumentException.
        Preconditions.checkNotNull(account,
                "Cannot get transaction state with null account credentials.");
        Preconditions.checkArgument(!TextUtils.isEmpty(comicId),
                "Cannot get transaction state with a null or empty comic ID.");

        // NOT_ASSOCIATED is returned when no row matches.
        AssociationState state = AssociationState.NOT_ASSOCIATED;

        String[] columns = new String[] {
                "state",
                "is_borrowed"
        };

        // Select by merchant type, account ID and comic VID.
        String selection = "merchant_type=? AND " +
                "account_id=? AND " +
                "comic_vid=?";

        // Arguments follow the selection order: merchant type code, encrypted account id, comic
        // id.
        String[] selectionArgs = new String[] {
                Integer.toString(account.getMerchantAccount().getMerchantType().getCode()),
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

            int stateIdx = cursor
                    .getColumnIndexOrThrow("state");

            // Only take the first row. Ignore anything else.
            while (cursor.moveToNext()) {
                int stateCode = cursor.getInt(stateIdx);
                // The stored state code is mapped back with AssociationState.fromCode.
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

        // Neither identity means an empty result.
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

        // SQL binds AND tighter than OR, so this reads as associated rows, or not-associated rows
        // that are borrowed.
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

        query.append(" AND ");
        query.append("archived");
        query.append(" != 1");

        // The optional key narrows purchases to one calendar month, computed in the default time
        // zone.
        if (!TextUtils.isEmpty(restrictToOrganizedDate)) {
            String arr[] = restrictToOrganizedDate.split(" ");

            // The key must be exactly two digit-only tokens separated by a single space, such as
            // "2019 5". Anything else, like "2019-5" or "May 2019", logs a warning and returns the
            // empty list.
            if (arr.length != 2 || !TextUtils.isDigitsOnly(arr[0]) || !TextUtils.isDigitsOnly(arr[1])) {
                AppLog.warn("PurchaseDatabase", "Given key to restrict purchase date is not a valid year month " +
                        "key, returning empty list. [key=" + restrictToOrganizedDate + "]");
                return purchases;
            }

            // The key is in the form "year month".
            String year = arr[0];
            String month = arr[1];

            Calendar calendar = Calendar.getInstance();

            // The time fields are zeroed before the date is set, so the lower bound falls at
            // midnight at the start of the first day.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            calendar.set(Calendar.YEAR, Integer.parseInt(year));
            calendar.set(Calendar.MONTH, Integer.parseInt(month));
            // The lower bound is the first day of the month at 00:00:00.000. After the day is
            // moved to the last day and hour, minute, second and millisecond are maximized, the
            // upper bound is 23:59:59.999 on that day.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            long dateGreaterThanOrEqual = calendar.getTimeInMillis();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
            calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
            long dateLessThanOrEqual = calendar.getTimeInMillis();

            // Both bounds are written into the SQL as numeric literals and compared inclusively
            // with the timestamp column.
            query.append(" AND ");
            query.append("timestamp");
            query.append(" >= ");
            query.append(Long.toString(dateGreaterThanOrEqual));
            query.append(" AND ");
            query.append("timestamp");
            query.append(" <= ");
            query.append(Long.toString(dateLessThanOrEqual));
        }

        // Arguments match the account placeholders: encrypted account id first, then encrypted
        // token id.
        List<String> purchaseSelectionArgs = Lists.newArrayList();
        if (account != null) {
            purchaseSelectionArgs.add(DatabaseCrypto.encryptValue(helper, account.getAccountId()));
        }
        if (borrowed != null) {
            purchaseSelectionArgs.add(DatabaseCrypto.encryptValue(helper, borrowed.getAccountId()));
        }

        // GROUP BY comic_vid returns one row per comic. With MAX(timestamp), SQLite takes the bare
        // account_id and archived columns from the row holding that maximum, so the newest
        // purchase row decides the reported identity and archive flag.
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
        // These two variables carry the last decryption from one row to the next, for the cache
        // check inside the loop.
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
                // A row whose decrypted id equals the token's account id is given the token's
                // merchant account. Every other row gets the account's merchant account, or null
                // when no account was given.
                if (borrowed != null && borrowed.getAccountId().equals(accountId)) {
                    merchantAccount = borrowed.getMerchantAccount();
                } else if (account != null) {
                    merchantAccount = account.getMerchantAccount();
                }

                Purchase purchase = new Purchase(comicId, timestamp, archived, merchantAccount);
                purchases.add(purchase);
            }
        } catch(SQLiteException e) {
            // A missing column is logged, and the purchases read up to that point are returned.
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

        // Neither identity, or no comic ids, returns an empty result.
        List<Purchase> purchases = Lists.newArrayList();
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

        // When showArchived is true the archive condition is left out, and archived purchases come
        // back with archived set to true.
        if (!showArchived) {
            query.append(" AND ");
            query.append("archived");
            query.append(" != 1");
        }

        // The month key follows the same rules as in queryPurchases: two digit-only tokens,
        // otherwise an empty list.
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
            // Here the hour, minute, second and millisecond are maximized before the day is moved
            // to the last of the month. The upper bound is still 23:59:59.999 on that last day.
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
        // Comic ids are bound in batches, and every batch shares the account, state and date part
        // of the WHERE.
        List<List<String>> partitions = SqlUtil.partitionForQuery(comicIds);
        for (List<String> partition : partitions) {
            // Arguments for each batch are the encrypted account id, the encrypted token id and
            // then the batch ids, matching the placeholder order.
            List<String> purchaseSelectionArgs = Lists.newArrayList();
            if (account != null) {
                purchaseSelectionArgs.add(DatabaseCrypto.encryptValue(helper, account.getAccountId()));
            }
            if (borrowed != null) {
                purchaseSelectionArgs.add(DatabaseCrypto.encryptValue(helper, borrowed.getAccountId()));
            }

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
                    // Each row's account id is decrypted directly, without the cache that
                    // queryPurchases uses.
                    String accountId = decryptValue(helper, cursor.getString(accountIdColumn));
                    long timestamp = cursor.getLong(timestampColumn);
                    boolean archived = cursor.getInt(archivedColumn) == 1;

                    MerchantAccount merchantAccount = null;
                    // A row goes to the token's merchant account when its decrypted id equals the
                    // token's account id, and otherwise to the account's merchant account.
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
     * Returns the newest marker for the comic and account, or null when none exists. With
     * timestamp descending and a limit of one, the loop reads at most one row. credentials must
     * not be null.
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
     * Stores markers for one account in a single transaction, first deleting the older markers
     * each new one supersedes. Returns whether the whole batch was committed.
     */
    public boolean saveMarkers(final TokenCredentials credentials, final Collection<Marker> bookmarks, final boolean syncing) {
        boolean ok = false;
        SQLiteDatabase db = helper.getWritableDatabase();

        String account = credentials.getAccountId();
        String encryptedAccount = DatabaseCrypto.encryptValue(helper, account);
        // Every inserted row gets the syncing flag as the text "1" or "0", which readMarker and
        // getMarkers compare against.
        final String value = syncing ? "1" : "0";
        // The INSERT is compiled once and bound again for each marker. It is closed in finally
        // before the transaction ends.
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
                // Page and panel numbers are bound as text, and the type as the text of its
                // numeric value.
                bookmarkStmt.bindString(3, String.valueOf(b.pageNumber));
                bookmarkStmt.bindString(4, String.valueOf(b.panelNumber));
                bookmarkStmt.bindLong(5, b.timestamp);
                bookmarkStmt.bindString(6, String.valueOf(b.type.value));
                bookmarkStmt.bindString(7, value);
                // Empty optional strings are stored as SQL NULL, so readers see an absent value
                // rather than an empty one.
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
                // label is written as an empty string for every marker.
                bookmarkStmt.bindString(12, "");

                // The delete targets markers for the same comic and account whose timestamp is at
                // or before the new marker's.
                String queryString = "comic_vid = ?  AND account = ? AND timestamp <= ? ";

                String[] queryArgs = {
                        b.comicId,
                        encryptedAccount,
                        String.valueOf(b.timestamp)
                };

                // For a non-syncing marker of any type other than POSITION no delete runs, and the
                // marker is only inserted.
                String syncValCheck = null;
                if (syncing) {
                    // if in syncing stage, then remove bookmarks for same children that's older, otherwise remove last read bookmark
                    syncValCheck = " AND syncing = '1' ";
                } else if (b.type == BookmarkType.POSITION) {
                    syncValCheck = " AND type = " + BookmarkType.POSITION.value;
                }
                if (!TextUtils.isEmpty(syncValCheck)) {
                    db.delete("markers", queryString + syncValCheck, queryArgs);
                }

                // The insert runs after the delete because the delete uses timestamp <= the new
                // value. Inserting first would let the delete remove the row just written.
                bookmarkStmt.execute();
            }
            db.setTransactionSuccessful();
            ok = true;
        } catch (Exception e) {
            // Any failure is logged with the account masked. The transaction is not marked
            // successful, so the whole batch rolls back and false is returned.
            AppLog.debugWithThrowable("PurchaseDatabase", "Failed to insert " + bookmarks.size() + " " +
                    "bookmarks for account=" + StringUtils.maskEmail(account), e);
        } finally {
            bookmarkStmt.close();
            db.endTransaction();
        }

        return ok;
    }

    /**
     * Returns the account's markers with the given syncing flag, oldest first. limit is passed to
     * SQLite as the LIMIT text, and null means no limit.
     */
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
     * Stores a transaction in pending_transaction, which getPendingTransactions reads back in
     * request order. The merchant account and the state must be set, otherwise checkNotNull
     * throws.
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

        // Without an item version the three price columns are stored as NULL, which
        // getPendingTransactions turns back into a null ItemVersion.
        PurchaseTransaction.ItemVersion itemVersion = transaction.getItemVersion();
        if (itemVersion != null) {
            listPriceInCents = itemVersion.getListPriceInCents();
            salePriceInCents = itemVersion.getSalePriceInCents();
            localizedSalePrice = itemVersion.getLocalizedSalePrice();
        }

        ContentValues values = new ContentValues();
        values.put("merchant_type",
                transaction.getMerchantAccount().getMerchantType().getCode());
        // The account id is encrypted here and decrypted again in getPendingTransactions.
        values.put("account_id",
                DatabaseCrypto.encryptValue(helper,transaction.getMerchantAccount().getAccountId()));
        values.put("transaction_state",
                transaction.getTransactionState().getCode());
        values.put("comic_vid",
                transaction.getProductId());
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
        // The boolean is stored as 1 or 0 and read back by comparing it with 1.
        values.put("sandbox",
                transaction.isSandbox());

        SQLiteDatabase database = helper.getWritableDatabase();

        // insert returns -1 instead of throwing when the row cannot be written. That case is
        // logged and reported as false.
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
     * Returns one ComicBookmark for each borrowed purchase of the account, each carrying the
     * newest marker for that comic or none. Null credentials give an empty list.
     */
    public List<ComicBookmark> getBookmarksForPurchases(TokenCredentials credentials) {
        List<ComicBookmark> bookmarks = Lists.newArrayList();
        if (credentials == null) return bookmarks;

        final String encryptedAccount = DatabaseCrypto.encryptValue(helper, credentials.getAccountId());

        SQLiteDatabase database = helper.getReadableDatabase();

        // The LEFT OUTER JOIN keeps purchases that have no marker; their marker columns come back
        // NULL. In the subquery, SQLite takes the bare marker columns from the row with
        // MAX(timestamp), so each comic gets its newest marker. The purchase columns are aliased
        // so that the plain comic_vid read below is the marker's own column.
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

        // Both placeholders receive the encrypted account: the first filters markers and the
        // second filters purchases.
        Cursor cursor = database.rawQuery(SQL_GET_BOOKMARKS, new String[] {encryptedAccount, encryptedAccount });
        try {
            int comicIdColumn =
                cursor.getColumnIndexOrThrow("purchasesComicId");

            int purchasesTimestampIdColumn =
                cursor.getColumnIndexOrThrow("purchasesTimestamp");

            int markerComicIdColumn =
                cursor.getColumnIndexOrThrow("comic_vid");

            while (cursor.moveToNext()) {
                String comicVid = cursor.getString(comicIdColumn);
                long purchaseTimestamp = cursor.getLong(purchasesTimestampIdColumn);

                // Check to see if there was a returned marker.
                // If there was, then put it in the bookmark.
                Marker marker = null;
                String markerComicVid = cursor.getString(markerComicIdColumn);
                // A NULL marker comic_vid means the join found no marker, so the bookmark is built
                // with a null marker.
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
        // Null or empty input returns before a transaction is opened.
        if (purchases == null || purchases.isEmpty()) {
            return;
        }

        final SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        // With shouldInsertOrReplace the statement becomes INSERT OR REPLACE, so a row that
        // collides on a uniqueness constraint replaces the existing one. A plain INSERT throws on
        // such a collision, and the per-row catch below handles it.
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
            // Every row gets the logged-in account's encrypted username and its merchant type
            // code, and the same state for the whole batch.
            String encryptedAccount =
                    DatabaseCrypto.encryptValue(helper, loggedInAccount.getUsername());
            String merchantType =
                    String.valueOf(loggedInAccount.getMerchantAccount().getMerchantType().getCode());
            String transactionState = String.valueOf(state.getCode());

            for (Purchase purchase : purchases) {
                // Each row has its own try, so a failing row is logged and skipped while the rest
                // of the batch still commits.
                try {
                    statement.clearBindings();
                    statement.bindString(1, merchantType);
                    statement.bindString(2, encryptedAccount);
                    statement.bindString(3, purchase.getComicId());
                    statement.bindLong(4, purchase.getTimestamp());
                    statement.bindString(5, purchase.isArchived() ? "1" : "0");
                    // The purchase token that follows is stored as NULL when empty and encrypted
                    // when present.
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
                        // When a plain INSERT fails for a borrowed purchase nothing is logged. For
                        // any other purchase the failure is logged as an existing record.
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
        // Returns one SortableItem for each cached series that has an unarchived matching purchase
        // for either identity, keyed by series title.
        List<SortableItem<String>> seriesIds = new ArrayList<>();

        if (deviceAccount == null && userCredentials == null) {
            // No home, no hope
            AppLog.info("PurchaseDatabase", "Cannot get series IDs for null device and user credentials, " +
                    "returning empty list.");
            return seriesIds;
        }

        List<String> accountArgs = new ArrayList<>();

        // Both identities are matched through their encrypted usernames, in appendAccountClause's
        // placeholder order.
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

        // Grouping by series id gives one row per series. The inner joins drop purchases that lack
        // a cached issue summary or series summary.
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
                // The series title is the sort key, the series id fills both id slots, and the
                // position is 0.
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
        // All three arguments are required; checkNotNull throws NullPointerException for any that
        // is null.
        checkNotNull(userCredentials, "Cannot add a transaction state with null account " +
                "credentials.");
        checkNotNull(purchaseTransaction, "Cannot add a transaction state with a " +
                "null purchase transaction.");
        checkNotNull(transactionState, "Cannot add a transaction state " +
                "with a null state.");
        ContentValues values = new ContentValues();
        values.put("merchant_type",
                userCredentials.getMerchantAccount().getMerchantType().getCode());
        values.put("account_id",
                DatabaseCrypto.encryptValue(helper, userCredentials.getUsername()));
        values.put("comic_vid", purchaseTransaction.getComicId());
        values.put("timestamp", purchaseTransaction.getTimestamp());
        values.put("archived", purchaseTransaction.isArchived() ? 1 : 0);
        values.put("state", transactionState.getCode());

        // An empty purchase token is stored as NULL; otherwise the token is encrypted.
        if (TextUtils.isEmpty(purchaseTransaction.getPurchaseToken())) {
            values.put("purchase_token", (String) null);
        } else {
            values.put("purchase_token",
                    DatabaseCrypto.encryptValue(helper,
                            purchaseTransaction.getPurchaseToken()));
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        // The insert runs in its own transaction. When called from addToShoppingCart it nests
        // inside that transaction. On Android, a nested transaction that ends without being marked
        // successful makes the outer transaction roll back as well.
        db.beginTransaction();
        long result = -1;
        try {
            // CONFLICT_REPLACE deletes any existing row that violates a uniqueness constraint and
            // inserts this one. is_borrowed is not written, so the new row takes that column's
            // default.
            result = db.insertWithOnConflict("purchase", null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException e) {
            // A SQLException is logged and leaves result at -1, which is reported below as false
            // with a warning.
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
        // Both ids must be non-empty; checkArgument throws IllegalArgumentException otherwise.
        checkArgument(!TextUtils.isEmpty(comicId), "Cannot add a SKU for a null or empty comic ID.");
        checkArgument(!TextUtils.isEmpty(sku), "Cannot add a null or empty SKU for a comic ID.");

        ContentValues values = new ContentValues();
        values.put("sku", sku);

        final String whereClause = "comic_vid" + "=?";
        final String[] whereArgs = new String[]{comicId};
        SQLiteDatabase db = helper.getWritableDatabase();
        // The row is updated first and inserted only when no row exists for this comic, so in the
        // normal case a comic keeps a single SKU row.
        int updated = db.update("comic_sku", values, whereClause, whereArgs);
        boolean inserted = updated > 0;
        if (updated > 0) {
            // More than one updated row means duplicate SKU rows already exist for the comic. All
            // of them get the new SKU, and this is logged.
            if (updated > 1) {
                AppLog.verbose("PurchaseDatabase", String.format(Locale.US,
                        "Updated %d rows with SKU %s for comic ID %s, multiple SKU entries may exist.",
                        updated, sku, comicId));
            }
        } else if (updated == 0) {
            // The insert copies the sku value and adds comic_vid. A -1 from insert is logged and
            // returned as false.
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
        // Finds purchased comic ids of either identity that have no cached issue_summary row, so
        // the caller can fetch those summaries. Neither identity gives an empty list.
        List<String> uncachedIssues = Lists.newArrayList();
        if (deviceAccount == null && userCredentials == null) {
            // Nope...
            return uncachedIssues;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // After the LEFT OUTER JOIN, issue_id IS NULL selects purchases that found no cached
        // summary. The state test admits associated rows and borrowed not-associated rows.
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

        // The account selection is appended after the state clause with AND. Its placeholders take
        // the encrypted usernames below, in the same order.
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

        // No DISTINCT is applied, so a comic purchased under both identities is listed once per
        // purchase row.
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
        // The issues and the account are required; the token user may be null.
        checkNotNull(issues, "Cannot add a null item to the shopping cart.");
        checkNotNull(account, "Cannot add an item to the shopping cart " +
                "for null device account credentials");

        Set<IssueSummary> added = Sets.newHashSet();

        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (IssueSummary item : issues) {
                // The item's current state is read first. An item the token user already owns, or
                // one already in the account's cart or associated with it, is skipped without any
                // write.
                AssociationState issueState = getTransactionState(account, item.getId());
                boolean associatedWithUser =
                        currentUser != null &&
                                getTransactionState(currentUser, item.getId()) == AssociationState.ASSOCIATED;

                if (!associatedWithUser) {
                    if (issueState != AssociationState.CART_ADDED && issueState != AssociationState.ASSOCIATED) {
                        ContentValues values = new ContentValues();
                        values.put("issue_id", item.getId());
                        // The cart row is keyed to the account's encrypted username.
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

                        // CONFLICT_REPLACE overwrites a cart row that collides on a uniqueness
                        // constraint, refreshing its stored summary fields.
                        long result = db.insertWithOnConflict("shopping_cart", null,
                                        values, SQLiteDatabase.CONFLICT_REPLACE);

                        if (result == -1) {
                            AppLog.warn("PurchaseDatabase", "Failed to add item to shopping cart. " +
                                    "[itemId=" + item.getId() + " user=" +  StringUtils.maskEmail(account.getUsername()) + "]");
                        } else {
                            // The issue was inserted successfully into the shopping cart table,
                            // now mark its state in the local database
                            Purchase transaction = new Purchase(item.getId(), 0L, false,
                                    account.getMerchantAccount());
                            // A CART_ADDED purchase row with timestamp 0 and not archived marks
                            // the item as being in the cart. countCartAdded and removePurchase
                            // look for this state.
                            boolean cartStateAdded = addTransactionState(account, transaction,
                                    AssociationState.CART_ADDED);
                            // An item enters the result only when both its state and its cover
                            // were written. If the state write fails, && stops before the cover is
                            // attempted.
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
        // Returns the series ids of purchased issues of either identity that have a cached issue
        // summary but no series_summary row, so the caller knows which series to fetch.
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
        // No state or archive condition is applied here; any purchase row of the identities
        // counts.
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

        // DISTINCT lists each missing series once, and the NOT IN subquery excludes series already
        // cached.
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
        // Returns owned or borrowed, unarchived comics of the token user that have no marker or
        // whose grouped marker has the UNREAD type, newest first.
        if (userCredentials == null) {
            return Lists.newArrayList();
        }

        String encryptedUsername =
                DatabaseCrypto.encryptValue(helper, userCredentials.getUsername());
        // The join matches this account's markers for the same comic, or any marker row whose
        // comic_vid is the literal 'unread', whatever its account. GROUP BY gives one row per
        // comic. HAVING keeps a group when its marker type equals UNREAD or no marker joined.
        // Ordering uses the marker timestamp, or the purchase timestamp when the marker's is NULL.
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
        // Both placeholders receive the encrypted username: the first for the marker join, the
        // second for the purchase WHERE.
        Cursor c = db.rawQuery(query, new String[]{encryptedUsername, encryptedUsername});
        return readComicIds(c);
    }

    /**
     * Caches a list of {@link IssueSummary}.
     *
     * @param issueSummaries the issue summaries to be cached.
     */
    public int cacheIssues(List<IssueSummary> issueSummaries) {
        // Writes each summary with INSERT OR REPLACE, together with its cover, in one transaction,
        // and returns how many summaries were processed.
        int rowsAdded = 0;
        if (issueSummaries != null && !issueSummaries.isEmpty()) {
            // The statement names thirty-four columns and has thirty-four placeholders. The bind
            // indexes below follow that column order, so a new column must be added to the list,
            // the placeholders and the bindings together.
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
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement(sql);
            try {
                for (IssueSummary issueSummary : issueSummaries) {
                    statement.clearBindings();
                    // bindString throws IllegalArgumentException for a null value. Issue id,
                    // series id, title, collation letter, share URL, language and the price
                    // strings must therefore be non-null; optional fields use bindNull instead. A
                    // throw ends the loop and rolls back the whole batch.
                    statement.bindString(1, issueSummary.getIssueId());
                    statement.bindString(2, issueSummary.getSeriesId());
                    statement.bindString(3, issueSummary.getTitle());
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
                    // Numeric values are bound as their decimal text.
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
                    // Formats are packed into one integer by IssueFormats.encode and read back
                    // with fromMask or fromFlags.
                    statement.bindString(15, String.valueOf(IssueFormats.encode(issueSummary.getFormats())));
                    statement.bindString(16, issueSummary.isGvn() ? "1" : "0");
                    statement.bindString(17, issueSummary.isMff() ? "1" : "0");
                    statement.bindString(18, String.valueOf(issueSummary.getPricing().getListPrice()));
                    statement.bindString(19, String.valueOf(issueSummary.getPricing().getSalePrice()));
                    statement.bindString(20, issueSummary.getPricing().getDisplayPrice());
                    statement.bindString(21, issueSummary.getPricing().getCurrencyCode());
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
                    // last_modified is set to the current time. This keeps the issue out of
                    // getExpiredIssueIds until expireIssueSummary resets it to 0.
                    statement.bindLong(29, System.currentTimeMillis());
                    statement.bindString(30, String.valueOf(issueSummary.getPricing().getCuMemberPriceInMicros()));
                    statement.bindString(31, issueSummary.getPricing().getCuMemberDisplayPrice());
                    statement.bindString(32, String.valueOf(issueSummary.getPricing().getCuMemberPercentSaved()));
                    statement.bindString(33, String.valueOf(issueSummary.getPricing().getTotalPercentSaved()));
                    statement.bindString(34, String.valueOf(issueSummary.getPricing().getCuMemberTotalPercentSaved()));
                    statement.execute();
                    // The cover is written in the same transaction, and its result is ignored.
                    // Summaries left without a cover row are deleted by removeUncoveredIssues.
                    addIssueCover(issueSummary);
                    rowsAdded++;
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // A failure is logged. The transaction is not marked successful, so the batch is
                // rolled back.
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

    /**
     * Reports whether the account has a borrowed purchase row for the comic. Any failure,
     * including a null account, is logged and answered with false.
     */
    public boolean isBookBorrowed(Account account, String comicId) {
        boolean result = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // The account is matched by its encrypted user id, and LIMIT "1" stops at the first
            // match.
            String accountId = encryptValue(helper, account.getUserId());
            String[] selectionArgs = new String[]{
                    accountId,
                    comicId
            };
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
                    // getString on the integer 1 returns "1", so a borrowed row makes this true.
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

    /**
     * Checks whether any user's cart holds the issue; no user condition is applied.
     */
    public boolean isInCart(String issueId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        int count = 0;
        final String query = "select count(1) from shopping_cart where issue_id = ?";
        Cursor cursor = db.rawQuery(query, new String[]{issueId});

        try {
            // count(1) yields one row, so moveToFirst lands on it. The guards cover a cursor that
            // unexpectedly has no rows or columns.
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
        // Writes each series summary with CONFLICT_REPLACE, followed by its thumbnail, in one
        // transaction, and returns how many summary rows were written.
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

                    // A failed insert is logged, and that series is skipped along with its
                    // thumbnail; the others still commit.
                    if (numRowsCached == -1) {
                        AppLog.warn("PurchaseDatabase", "Failed to add series to cache, " + item.toString());
                        continue;
                    }

                    rowsAdded++;
                    // A null thumbnail makes addSeriesThumbnail return false without writing, and
                    // the summary still counts as added.
                    addSeriesThumbnail(item.getSeriesId(), item.getImageDescriptor());
                }

                // An exception anywhere in the loop skips this call, so the finally block rolls
                // back every summary written by this method.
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
        // Answers from the first purchase row for the comic and the encrypted user id. No row, or
        // a read failure, both mean false.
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

        // Moves purchases, cart rows and markers from the old encrypted id to the new one in one
        // transaction, and returns true only when it commits.
        boolean migrationSuccess = false;
        // Migration runs only when checkAccountIds(newUserId, oldUserId, ...) returns true. Otherwise it
        // returns false without touching the database.
        if (!checkAccountIds(newUserId, oldUserId, "PurchaseDatabase")) {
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
            // migrationArgs supplies the encrypted old id for the outer account_id and the
            // encrypted new id inside the subquery, in that order.
            int purchaseRecordsRemoved = db.delete(tablename, whereToRemove, migrationArgs);

            tablename = "shopping_cart";
            whereToRemove = "user = ? AND "
                    + "issue_id     IN ("
                    + "SELECT issue_id         FROM " + tablename
                    + "         WHERE user = ?)";
            // The same removal for cart rows holding issues the new user already has in the cart.
            int shoppingCartRecordsRemoved = db.delete(tablename, whereToRemove, migrationArgs);

            // Step 2 - Migrate old user data.
            String whereToUpdate;
            // The remaining steps share one argument array holding only the encrypted old id.
            String[] whereArgs = new String[] {encryptedOldUserId};
            ContentValues args = new ContentValues();

            // Transfer purchases to this new user
            tablename = "purchase";
            args.clear();
            args.put("account_id", encryptedNewUserId);
            whereToUpdate = "account_id = ?";
            // After the deletions above, re-keying the old user's remaining purchases cannot
            // produce two rows for the same comic under the new id.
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
            // Markers are moved as they are; no duplicate check is made for them.
            int bookmarksRowsUpdated = db.update(tablename, args, whereToUpdate, whereArgs);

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
            // Any exception is logged, the transaction rolls back in finally, and false is
            // returned.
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
        // Returns the row count of the final statement only. Example: with three markers whose ids
        // match 1, 1 and 0 local rows, the result is 0 even though two rows were flagged.
        SQLiteDatabase db = helper.getWritableDatabase();
        final String TABLE_NAME = "markers";
        int numRowsUpdated = 0;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // With no remote markers, every local marker of the account that is not in the syncing
            // state is deleted, and the deletion count is returned.
            if (markers == null || markers.isEmpty()) {
                // if there are no remote markers, delete all non-syncing, local markers
                String whereClause = "account = ? AND syncing = 0";
                String[] whereArgs = new String[]{encryptValue(helper, accountId)};
                numRowsUpdated = db.delete(TABLE_NAME, whereClause, whereArgs);
            } else {
                // we have remote markers, flag the matching local markers as syncing
                for (Marker marker : markers) {
                    values.clear();
                    // true is stored as 1, which readMarker reads back as "1".
                    values.put("syncing", true);
                    String whereClause = "id = ?";
                    // Matching uses only the marker's local row id, with no account condition.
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
        // Deletes the markers of every account. A failure rolls back and returns 0.
        SQLiteDatabase db = helper.getWritableDatabase();
        final String TABLE_NAME = "markers";
        int numRowsUpdated = 0;
        db.beginTransaction();

        try {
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

        // Missing ids or missing credentials are logged, and nothing is deleted.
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
            // Only borrowed rows in the NOT_ASSOCIATED state are deleted, so an owned purchase of
            // the same comic stays.
            String where = "account_id = ? AND "
                    + "state = " + AssociationState.NOT_ASSOCIATED.getCode() + " AND "
                    + "comic_vid = ? AND "
                    + "is_borrowed = 1";

            int deleteCount = 0;
            // The account id compared here is the encrypted account id of the credentials.
            String accountId = encryptValue(helper, credentials.getAccountId());

            for (String bookId : bookIds) {
                String[] whereArgs = new String[]{accountId, bookId};
                // Deletions are summed across all ids for the log message, and they all run in one
                // transaction.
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
        // Deletes cached issue summaries that have no row in issue_summary_covers, and returns how
        // many were removed.
        SQLiteDatabase db = helper.getWritableDatabase();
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
        // A null account is treated as a cart that is already empty.
        if (account == null) {
            return true;
        }
        // The cart is read before the delete, because its items are needed afterwards to remove
        // their CART_ADDED purchase rows and covers.
        Set<IssueSummary> issuesInCart = getShoppingCartIssues(account);

        SQLiteDatabase db = helper.getWritableDatabase();
        String whereClause = "user=?";
        String[] whereArgs = new String[]{encryptValue(helper, account.getUserId())};
        boolean success = true;
        db.beginTransaction();
        try {
            // An empty cart deletes nothing, so success is false and nothing is committed.
            success = db.delete("shopping_cart", whereClause, whereArgs) > 0;

            if (success) {
                for(IssueSummary issueSummary : issuesInCart) {
                    // The results of these follow-up deletions are ignored; the transaction
                    // commits once the cart rows have been deleted.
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
        // The issue and the account are required; checkNotNull throws NullPointerException
        // otherwise.
        Preconditions.checkNotNull(issue, "Cannot remove a null issue from the shopping cart.");
        Preconditions.checkNotNull(account, "Cannot remove an item from the shopping cart for null account credentials.");

        SQLiteDatabase db = helper.getWritableDatabase();

        db.beginTransaction();
        final String table = "shopping_cart";
        final String whereClause = "issue_id=? AND user=?";
        // The cart row is matched by issue id and the encrypted user id.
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

                // The transaction commits only when the CART_ADDED purchase row was deleted too.
                // Otherwise endTransaction also rolls back the cart deletion.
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
        // An empty id or a negative age returns false without touching the database.
        if (TextUtils.isEmpty(id) || olderThanMs < 0) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("last_modified", 0);
        String whereClause = "issue_id = ? AND last_modified < ?";
        // Worked example: at now = 1,000,000 ms with olderThanMs = 600,000 the cutoff is 400,000.
        // A row modified at 350,000 is reset to 0, and one modified at 450,000 is left alone. A
        // row already at 0 also matches and counts as updated.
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
        // Each issue goes through removeFromCart in its own transaction, so removals already done
        // stay in place if a later one fails.
        Preconditions.checkNotNull(issuesToBeRemoved, "Cannot remove items from the shopping cart for a null set of issues.");
        Preconditions.checkNotNull(account, "Cannot remove items from the shopping cart for null account credentials.");

        boolean hasRemovedIssue = false;
        for (IssueSummary issue : issuesToBeRemoved) {
            boolean hasRemovedCurrent = removeFromCart(issue, account);
            // Every issue is processed, because removeFromCart runs before the flag test. Once one
            // removal succeeds, the result stays true.
            if (hasRemovedCurrent || hasRemovedIssue) {
                hasRemovedIssue = true;
            }
        }
        return hasRemovedIssue;
    }

    public List<String> getBookmarkedComicIds(TokenCredentials credentials, String limit, BookmarkType... types) {
        // Short-circuit if there are no marker types.
        final int typeCount = types.length;
        // Missing credentials or an empty type list return an empty list.
        if (credentials == null
                || typeCount == 0) {
            return Lists.newArrayList();
        }

        try {
            // Build the query and permission arguments.
            final String encryptedAccountId = encryptValue(helper, credentials.getAccountId());

            // Argument layout: the encrypted account for the marker join, the encrypted account
            // for the purchase WHERE, then one text value per type for the IN list. Example: two
            // types give four arguments and IN (?,?).
            final int permissionArgCount = 2;
            String[] permissionArgs = new String[permissionArgCount + typeCount];
            permissionArgs[0] = encryptedAccountId;
            permissionArgs[1] = encryptedAccountId;

            int argIndex = permissionArgCount;
            for (BookmarkType type : types) {
                permissionArgs[argIndex] = String.valueOf(type.value);
                argIndex++;
            }

            // Rows are owned or borrowed, unarchived purchases joined to a marker of this account.
            // After grouping by comic, HAVING keeps groups whose type value is among those
            // requested, ordered by marker timestamp, newest first.
            String queryString =
                    "SELECT p.comic_vid FROM purchase AS p   JOIN markers AS m ON m.account = ?  "
                            + "AND m.comic_vid = p.comic_vid  WHERE account_id = ? AND archived != 1          "
                            + "AND (state == " + AssociationState.ASSOCIATED.getCode()
                            + "         OR state == " + AssociationState.NOT_ASSOCIATED.getCode()
                            + "                 AND is_borrowed = 1) GROUP BY p.comic_vid  "
                            + "HAVING TYPE IN (" + SqlUtil.buildPlaceholders(types.length) + ") "
                            + "ORDER BY m.timestamp DESC";

            // limit is appended to the SQL text unchanged.
            if (limit != null) {
                queryString += " limit " + limit;
            }

            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery(queryString, permissionArgs);

            return readComicIds(cursor);

        } catch (Exception e) {
            // Any exception is logged and answered with an empty list.
            AppLog.debugWithThrowable("PurchaseDatabase", "exception getting bookmarks", e);
        }

        return Lists.newArrayList();
    }

    /**
     * Opens purchases.db at schema version 18 through EncryptedDatabaseHelper, supplies the tables
     * to create, and brings older databases forward in onUpgrade.
     */
    private static class CacheDbHelper extends EncryptedDatabaseHelper {
        /* package */ CacheDbHelper(Context context) {
            // This version must equal the highest step in onUpgrade. A schema change needs a
            // higher number here and a new oldVersion block.
            super(context, "purchases.db", 18);

            // If a legacy index file exists, it must migrate successfully; otherwise construction
            // fails with IllegalStateException.
            File indexFile = getIndexFile(context);
            if (indexFile != null && indexFile.exists() && !migrateLegacyDatabase(indexFile)) {
                throw new IllegalStateException("Failed to migrate purchases database, purchases/books will no longer function.");
            }
        }

        private File getIndexFile(Context context) {
            // getDir with mode 0, Context.MODE_PRIVATE, returns the app-private purchases
            // directory and creates it when missing.
            File cacheDir = context.getDir("purchases", 0);
            return new File(cacheDir, "index.sqlite3");
        }

        /**
         * Built on the first getTables call and reused after that. Its keys are the table names
         * used in SQL throughout the outer class.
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

        /**
         * Each block runs when the stored version is below its threshold, so a database several
         * versions behind runs every later block in order. Example: upgrading from 10 runs the
         * blocks for 11 through 18. The block testing oldVersion == 6 runs only for a database at
         * exactly version 6.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 3) {
                ShoppingCartTable.getInstance().createTable(db);
                IssueSummaryCoversTable.getInstance().createTable(db);
            }

            // The cart and cover tables are dropped and recreated, which discards their rows.
            // Purchases with state code 4 are rewritten to code 1.
            if (oldVersion < 4) {
                ShoppingCartTable.getInstance().dropTable(db);
                IssueSummaryCoversTable.getInstance().dropTable(db);

                ShoppingCartTable.getInstance().createTable(db);
                IssueSummaryCoversTable.getInstance().createTable(db);

                db.execSQL("UPDATE purchase SET state=1 WHERE state=4");
            }

            // timestamp is added with default 0, so existing purchases get a value for the NOT
            // NULL column.
            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE purchase ADD COLUMN timestamp INTEGER NOT NULL DEFAULT 0;");

                IssueSummaryTable.getInstance().createTable(db);
                SeriesSummaryTable.getInstance().createTable(db);
                SeriesSummaryThumbnailsTable.getInstance().createTable(db);

                ShoppingCartTable.getInstance().dropTable(db);
                ShoppingCartTable.getInstance().createTable(db);

                // The cart has just been recreated empty, so purchase rows still in the CART_ADDED
                // state are deleted to match.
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

            if (oldVersion == 6) {
                db.execSQL("ALTER TABLE markers ADD COLUMN analytics TEXT;");
            }

            if (oldVersion < 7) {
                PurchaseTable.getInstance().createIndices(db);
            }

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
                // UNION ALL collects the names from four tables, and the outer DISTINCT reduces
                // them to one row per name.
                Cursor c = db.rawQuery(queryString, null);

                String tempUserMigrationTable = "temp_user_migration";
                String tempUserAccountName = "accountName";
                String tempUserMigrationDrop = "DROP TABLE IF EXISTS " + tempUserMigrationTable + ";";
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

                        // Dropping first lets CREATE succeed even when an earlier, interrupted
                        // upgrade left the table behind.
                        db.execSQL(tempUserMigrationDrop);
                        db.execSQL(tempUserMigrationCreate);

                        ContentValues tempUserValues = new ContentValues();
                        // Iterate through each row in the cursor. These are the account IDs that we need to save off.
                        while (c.moveToNext()) {
                            tempUserValues.clear();

                            String currentName = c.getString(c.getColumnIndexOrThrow("account_name"));
                            // encryptValue receives this helper, since this static nested class
                            // cannot reach the outer instance's helper field.
                            String encryptedName = encryptValue(this, currentName);

                            tempUserValues.put(tempUserAccountName, currentName);
                            tempUserValues.put("newValue", encryptedName);
                            db.insert(tempUserMigrationTable, null, tempUserValues);
                        }
                    }
                } finally {
                    c.close();
                }

                // Each UPDATE replaces an account column with the encrypted value looked up in the
                // temporary table by the old plain value.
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

            // Removes the temporary table for databases that went through the version 9 step.
            if (oldVersion < 10) {
                db.execSQL("DROP TABLE IF EXISTS " + "temp_user_migration" + ";");
            }

            // Purchase indices are created, and the issue and series indices on their id columns
            // are dropped.
            if (oldVersion < 11) {
                PurchaseTable.getInstance().createIndices(db);

                IssueSummaryTable.getInstance().dropIndex(db, "issue_id");
                SeriesSummaryTable.getInstance().dropIndex(db, "series_id");
            }

            if (oldVersion < 12) {
                // The purchase indices on these four columns are dropped and rebuilt by
                // createIndices.
                PurchaseTable.getInstance().dropIndex(db, "account_id", "state",
                        "archived", "timestamp");
                PurchaseTable.getInstance().createIndices(db);
            }

            // hasColumn guards keep each ALTER from failing when the column already exists.
            if (oldVersion < 13) {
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
                    // The CHECK constraint limits is_borrowed to 0 or 1.
                    db.execSQL("ALTER TABLE purchase ADD COLUMN is_borrowed BOOLEAN NOT NULL DEFAULT 0 "
                            + "CHECK (is_borrowed == 0 OR is_borrowed== 1)");
                }
                if (!hasColumn(db, "purchase", "asin")) {
                    db.execSQL("ALTER TABLE purchase ADD COLUMN asin TEXT ");
                }
            }
            if (oldVersion < 17) {
                if (!hasColumn(db, "issue_summary", "last_modified")) {
                    // Existing summaries start with last_modified 0, which getExpiredIssueIds
                    // reports as expired until they are cached again.
                    db.execSQL("ALTER TABLE issue_summary ADD COLUMN last_modified INTEGER DEFAULT 0");
                }
            }

            // Adds the member and savings price columns to both the cart and summary tables, each
            // guarded by hasColumn.
            if (oldVersion < 18) {
                if (!hasColumn(db, "shopping_cart", "cu_memeber_price_in_micros")) {
                    db.execSQL("ALTER TABLE shopping_cart ADD COLUMN cu_memeber_price_in_micros INTEGER DEFAULT 0");
                }

                if (!hasColumn(db, "shopping_cart", "cu_member_display_price")) {
                    // A TEXT NOT NULL column needs a default, so existing rows get an empty
                    // string.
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
        // Returns one SortableItem for each matching purchase joined to a cached summary, keyed by
        // the purchase timestamp.
        List<SortableItem<Long>> issueIds = new ArrayList<>();
        if (account == null && credentials == null) {
            AppLog.info("PurchaseDatabase", "Cannot get book IDs for null device and user credentials, returning empty list.");
            return issueIds;
        }

        ArrayList<String> params = new ArrayList<>();

        // The account is identified by getName and the credentials by getAccountId. Each is
        // encrypted and added in appendAccountClause's placeholder order.
        if (account != null) {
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

        // The INNER JOIN drops purchases without a cached issue, and no DISTINCT is applied.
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
     * Refreshes the prices of cart rows from item protos in one transaction, and returns true when
     * any row changed.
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
                // Each item's price data fills the same ContentValues, which is cleared first so
                // one item's prices do not carry into the next.
                PriceDataProto priceData = item.price_data;
                // Wire.get substitutes the proto default when the field is unset. The columns hold cents.
                values.put("list_price",
                        Wire.get(priceData.list_price_in_micros, PriceDataProto.DEFAULT_LIST_PRICE_IN_MICROS) / 10000);
                // Both micro prices are converted the same way. Worked example: 1,990,000 micros
                // divided by 10000 gives 199 cents, and integer division drops any remainder.
                values.put("sale_price",
                        Wire.get(priceData.sale_price_in_micros, PriceDataProto.DEFAULT_SALE_PRICE_IN_MICROS) / 10000);
                values.put("display_price", priceData.display_price);
                values.put("currency_code", priceData.currency_code);

                // display_list_price receives the proto's list_price field, while list_price holds
                // the numeric cents.
                values.put("display_list_price", priceData.list_price);
                values.put("cu_memeber_price_in_micros", priceData.cu_member_price_in_micros);
                values.put("cu_member_display_price", priceData.cu_member_display_price);
                values.put("cu_member_percent_saved", priceData.cu_member_percent_saved);
                values.put("total_percent_saved", priceData.total_percent_saved);
                values.put("cu_member_total_percent_saved", priceData.cu_member_total_percent_saved);

                // The item id is converted to text to match the issue_id column. A missing id
                // falls back to the proto default.
                int rowsUpdated = db.update("shopping_cart", values, "issue_id=?",
                        new String[] { Integer.toString(Wire.get(item.item_id, ItemProto.DEFAULT_ITEM_ID)) });

                if (rowsUpdated > 1) {
                    AppLog.verbose("PurchaseDatabase", "Updated more than 1 row when updating prices, only 1 row should be affected. " +
                            "[id=" + Wire.get(item.item_id, ItemProto.DEFAULT_ITEM_ID) + "]" +
                            " [updated=" + rowsUpdated + "]");
                }
                // updated becomes true once any item has changed at least one row.
                updated |= rowsUpdated > 0;
            }
            // Nothing is committed when no row changed.
            if (updated) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
        return updated;
    }
}
