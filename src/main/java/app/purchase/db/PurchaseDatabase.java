package app.purchase.db;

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

import app.auth.TokenCredentials;
import app.database.DatabaseCrypto;
import app.util.AppLog;
import app.util.TitleFormatter;
import app.util.VersionUtils;
import com.google.common.collect.Lists;
import com.google.common.base.Preconditions;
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
import java.util.ArrayList;
import java.util.List;

/**
 * The PurchaseDatabase class manages a sqlite database for persisting
 * information about a user's purchased issues. This class offers functionality
 * for querying purchased content based on user and device credentials.
 */
public class PurchaseDatabase extends DatabaseCrypto {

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
        // A null or empty id returns null without touching the database.
        if (TextUtils.isEmpty(itemId)) {
            return null;
        }
        ImageDescriptor imageDescriptor = null;

        SQLiteDatabase db = helper.getReadableDatabase();

        final String[] columns = new String[] { "cover_height", "cover_width", "cover_uri" };
        final String whereClause = "issue_id = ? AND cover_is_scalable = ?";
        // Only rows flagged as scalable are considered.
        final String[] whereArgs = new String[] { itemId, "1" };
        Cursor query = db.query("issue_summary_covers", columns , whereClause, whereArgs, null, null, null);

        try {
            int heightIdx = query.getColumnIndexOrThrow("cover_height");
            int widthIdx = query.getColumnIndexOrThrow("cover_width");
            int uriIdx = query.getColumnIndexOrThrow("cover_uri");

            // If several rows match, the last one read wins.
            while(query.moveToNext()) {
                int height = query.getInt(heightIdx);
                int width = query.getInt(widthIdx);
                String uri = query.getString(uriIdx);
                imageDescriptor = new ImageDescriptor(uri, width, height);
            }
        } catch (IllegalArgumentException e) {
            // Missing columns surface as IllegalArgumentException and are rethrown as
            // SQLiteException, so callers handle a single exception type.
            AppLog.debugWithThrowable("PurchaseDatabase", String.format("Failed to get cover image descriptors. [itemId=%s]", itemId), e);
            throwSqlError("Failed to read + issue_summary_covers items.", e);
        } finally {
            query.close();
        }
        return imageDescriptor;
    }

    /**
     * Takes ownership of the cursor and always closes it, even when reading fails. A null cursor
     * yields an empty list. The getCount check skips the column lookup when there are no rows, so
     * an empty result never fails on a missing comic_vid column.
     */
    private List<String> readComicIds(Cursor result) {
        List<String> comicIds = Lists.newArrayList();
        if (result == null) {
            return comicIds;
        }
        try {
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
        if (TextUtils.isEmpty(seriesId)) {
            return null;
        }
        ImageDescriptor imageDescriptor = null;

        SQLiteDatabase db = helper.getReadableDatabase();

        final String[] columns = { "thumbnail_height",
                "thumbnail_width", "thumbnail_uri" };
        final String whereClause = "series_id = ? AND is_scalable = ?";
        final String[] whereArgs = new String[] { seriesId, "1" };
        Cursor query = db.query("series_summary_thumbnails", columns, whereClause, whereArgs, null, null, null);

        try {
            int heightIdx = query.getColumnIndexOrThrow("thumbnail_height");
            int widthIdx = query.getColumnIndexOrThrow("thumbnail_width");
            int uriIdx = query.getColumnIndexOrThrow("thumbnail_uri");

            // As with covers, the last matching row wins.
            while (query.moveToNext()) {
                int height = query.getInt(heightIdx);
                int width = query.getInt(widthIdx);
                String uri = query.getString(uriIdx);
                imageDescriptor = new ImageDescriptor(uri, width, height);
            }
        } catch (SQLiteException e) {
            AppLog.debugWithThrowable("PurchaseDatabase", String.format("Failed to get series thumbnail descriptors. [seriesId=%s]", seriesId), e);
            throwSqlError("Failed to read + series_summary_thumbnails items.", e);
        } finally {
            query.close();
        }
        return imageDescriptor;
    }

    /**
     * Builds the WHERE body for the purchase join. Placeholders appear in a fixed order: account
     * id and archived flag for the account branch, then credentials id and archived flag for the
     * credentials branch. Callers must bind arguments in that same order, and only for the
     * branches that are enabled. The archive value is never written into the SQL; it is bound
     * through the "archived = ?" placeholders.
     */
    private static StringBuilder appendAccountClause(StringBuilder queryBuilder, boolean hasAccount,
                                              boolean hasCredentials, ArchiveStatus archiveStatus) {
        boolean hasAll = hasAccount && hasCredentials;
        // The outer parentheses are added only when both branches are present, so the OR between
        // them stays grouped as one condition. With both, the shape is "( (account branch) OR
        // (credentials branch) )"; with one, only that branch is emitted.
        if (hasAll) {
            queryBuilder.append(" ( ");
        }

        // if we have the account id, match rows that are associated
        // with that account and in the correct "archive state"
        if (hasAccount) {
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

        // Unlike the account branch, the credentials branch also matches rows that are not
        // associated but are borrowed, whatever their archived value.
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

        // CONFLICT_REPLACE removes a conflicting row and inserts this one, so re-adding a cover
        // for the same unique key overwrites it. The insert returns -1 on failure. Any exception
        // is logged and reported as false instead of being thrown.
        try {
            ContentValues values = new ContentValues();
	        values.put("issue_id", issue.getId());
	        values.put("cover_height", cover.getHeight());
	        values.put("cover_width", cover.getWidth());
	        values.put("cover_uri", cover.getUri());
	        // Always stored as scalable so that loadIssueCover, which filters on cover_is_scalable
	        // = 1, will find it.
	        values.put("cover_is_scalable", 1);
	        isSuccess = db.insertWithOnConflict("issue_summary_covers", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	    } catch (Exception e) {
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
        values.put("is_scalable", 1);
        // Unlike addIssueCover, there is no try/catch here, so exceptions from the write propagate
        // to the caller. Only a -1 result from the insert is reported as false. The row is stored
        // with is_scalable = 1 to match loadSeriesThumbnail's filter.
        isSuccess = db.insertWithOnConflict("series_summary_thumbnails", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1L;

        return isSuccess;
    }

    /**
     * Consumes rows from the cursor's current position to the end but does not close the cursor;
     * the caller owns it. Each row also runs a cover query.
     */
    private List<IssueSummary> readIssueSummaries(Cursor result) {
        List<IssueSummary> issueSummaries = Lists.newArrayList();
        try {
            while (result.moveToNext()) {
                IssueSummary issueSummary = readIssueSummary(result);
                issueSummaries.add(issueSummary);
            }
        } catch (IllegalArgumentException e) {
            AppLog.verbose("PurchaseDatabase", "Failed to get cached issue summaries from cursor.");
            throwSqlError("Failed to get cached issue summaries from cursor.", e);
        }
        return issueSummaries;
    }

    /**
     * The stored form is "start,end". For example, a range from 3 to 7 becomes "3,7", and
     * parseIntRange reads it back. A null range is stored as null.
     */
    private static String rangeToString(IntRange range) {
        if (range == null) {
            return null;
        } else {
            return range.getStart() + "," + range.getEnd();
        }
    }

    /**
     * Reads the row at the cursor's current position; the caller positions the cursor and keeps
     * ownership of it. A missing column throws IllegalArgumentException from
     * getColumnIndexOrThrow, which is rethrown as SQLiteException. A NumberFormatException from
     * parseIntRange is also an IllegalArgumentException and is rethrown the same way.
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
            int totalPercentSavedIndex2 =result.getColumnIndexOrThrow("total_percent_saved");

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
            // Flags are stored as integers. Only 1 counts as true; 0 or any other value yields
            // false.
            boolean isGvn = result.getInt(isGvnIndex) == 1;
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

            PriceData priceData = new PriceData(listPrice, salePrice, displayPrice, CurrencyCode, displayListPrice, cuMemberPriceInMicros, cuMemberDisplayPrice, cuMemberPercentSaved, totalPercentSaved, totalPercentSaved2);
            IntRange collectedIssuesRange = parseIntRange(collectedIssues);

            // Covers come from a separate query per issue. A SQLException from that lookup,
            // including the SQLiteException raised by loadIssueCover on missing columns, leaves
            // the summary without a cover instead of failing the whole read.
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
           throwSqlError("Failed to get cached issue summary from cursor.", e);
       }
       // Reached only for the compiler. throwSqlError always throws, but a return is still
       // required here.
       return null;
    }

    /**
     * Inverse of rangeToString: "3,7" gives the range 3 to 7. Null or empty input yields null.
     * Non-numeric parts throw NumberFormatException, a value with no comma throws
     * ArrayIndexOutOfBoundsException, and anything after a second comma is ignored.
     */
    private IntRange parseIntRange(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] split = value.split(",");
        return new IntRange(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
    }

    /**
     * Does not close the cursor; the caller must do so. A null cursor yields an empty list.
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
        // Only entries still in the CART_ADDED state are removed; rows in other states for the
        // same comic are kept. The account id is encrypted to match its stored form, and a null
        // account throws NullPointerException. Returns true if at least one row was deleted.
        final String[] whereArgs = { encryptValue(helper, account.getId()), comicVid, Integer.toString(AssociationState.CART_ADDED.getCode()) };
        return helper.getWritableDatabase().delete("purchase", "account_id=? AND comic_vid=? AND state= ?", whereArgs) > 0;
    }

    /**
     * Reads the row at the current cursor position without moving or closing the cursor. The
     * stored account is decrypted before the marker is built.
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
        // syncing is compared as the text "1". If the value reads as null, the equals call throws
        // NullPointerException.
        String syncingStr = result.getString(result.getColumnIndexOrThrow("syncing"));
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
        // A null issue fails here, before any delete runs.
        Preconditions.checkNotNull(issue, "Cannot remove cover image info for a null issue.");
        final String whereArgs = "issue_id=?";
        // Deletes every cover row for the issue, scalable or not.
        int rowsDeleted = helper.getWritableDatabase().delete("issue_summary_covers", whereArgs, new String[] { issue.getId() });
        
        boolean result = rowsDeleted > 0;
        // Zero rows deleted is logged and reported as false, not thrown.
        if (!result) {
            AppLog.warn("PurchaseDatabase", String.format("Failed to remove cover image descriptors. [itemId=%s]", issue.getId()));
        }
        
        return result;
    }

    /**
     * Always throws, so code after a call to it does not run. The (message, cause) constructor of
     * SQLiteException exists from API 16. On older versions the cause's message is folded into the
     * text and the cause itself is not attached. The lint suppression relies on this version
     * check.
     */
    @SuppressLint("NewApi")
    private static void throwSqlError(String msg, Exception cause) {
        AppLog.warn("PurchaseDatabase", msg);
        if (VersionUtils.isSdkAtLeast(16)) {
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
        List<SortableItem<String>> items = new ArrayList<>();
        // With neither id there is no clause to build, so an empty list is returned without
        // querying.
        if (account == null && credentials == null) {
            AppLog.info("PurchaseDatabase",
                    "Cannot get book IDs for null device and user credentials, returning empty list.");
            return items;
        }
        // Arguments are added in the order appendAccountClause emits its placeholders: account id,
        // archive value, then credentials id, archive value. Ids are encrypted first because
        // account_id is compared by equality against the stored form.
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
        // The inner join yields one row per matching purchase row. An issue matched under both the
        // account and the credentials ids produces one item per row.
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
                String sortTitle = titleFormatter.formatTitle(title, issueNumber, volumeNumber, volumeTitle);
                items.add(new SortableItem<>(sortTitle, issueId, seriesId, issuePosition));
            }
        } catch (SQLiteException e) {
            AppLog.warn("PurchaseDatabase",
                    "Failed to get column names when getting issue summaries, no results can be generated.");
        } finally {
            cursor.close();
        }
        return items;
    }
}
