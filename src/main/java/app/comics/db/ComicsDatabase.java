/*
 * Keeps a local SQLite store of comic metadata, download states and per-user ratings behind an
 * encrypted database helper. The nested open helper registers the table set, runs the stepwise
 * schema upgrades, and moves a legacy database file in when it is constructed. Writes come in
 * through saveComic, which in one transaction stores the publisher, series and storylines before
 * the comic row and its link rows, and through the download and rating methods. Reads join comics
 * with downloads, series and comic_series, and long ID lists are split into batches that each get
 * their own placeholders. Usernames in the ratings table are compared only in their encryptValue
 * form, so every rating lookup encrypts its argument first.
 */
package app.comics.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import app.catalog.model.BookListEntry;
import app.catalog.model.ComicIssue;
import app.catalog.model.Creator;
import app.catalog.model.CreditRole;
import app.catalog.model.Publisher2;
import app.catalog.model.IssueDetails;
import app.catalog.model.ScaledCover;
import app.catalog.model.IssueSummary2;
import app.database.DatabaseCrypto;
import app.database.DatabaseTable;
import app.database.EncryptedDatabaseHelper;
import app.comics.DownloadState;
import app.util.AppLog;
import app.util.SqlUtil;
import app.util.StringUtils;
import app.util.TitleUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.base.Preconditions;

import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.client.purchases.PurchasedSeriesSummary;
import com.elnovel.library.LibraryIssueSummary;
import com.elnovel.list.SortOrder;
import java.util.Date;
import com.elnovel.protobuf.fileformat.BinaryComicProto;
import com.elnovel.ui.mybooks.tasks.SortableItem;
import com.elnovel.ui.smartlists.models.BookItem;
import com.squareup.wire.Wire;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * ComicsDatabase stores comic entities, downloads and user ratings in a
 * local SQLite database.
 */
public class ComicsDatabase extends DatabaseCrypto {
    /**
     * Log tag used by every warning, debug and error message this class writes through AppLog, so
     * all of its database messages can be filtered together.
     */
    private static final String TAG = "ComicsDatabase";

    /**
     * Hands a new ComicsOpenHelper to DatabaseCrypto. The inherited helper field used by every
     * read and write below is that object, and it is also the first argument passed to
     * encryptValue wherever a username is stored or matched.
     */
    public ComicsDatabase(Context context) {
        super(context, new ComicsOpenHelper(context));
    }

    /**
     * Opens comics.db at schema version 13, gives the base encrypted helper its set of table
     * definitions, and holds the upgrade steps that bring an older file up to that version.
     * Construction may also pull in a legacy database file, and it throws if that import fails.
     */
    private static class ComicsOpenHelper extends EncryptedDatabaseHelper {
        private static final String DATABASE_NAME = "comics.db";
        /**
         * Every block in onUpgrade is tied to a version below this number, and the last block runs
         * for any file older than 13. Raising the number without adding a matching block leaves
         * such files on the old schema.
         */
        private static final int DATABASE_VERSION = 13;

        /**
         * Static, so the first getTables call builds the map once per process and every helper
         * instance created later shares that same map instead of rebuilding it.
         */
        private static Map<String, DatabaseTable> tables;

        /**
         * Opens the comics database and migrates the legacy database file if
         * one exists.
         *
         * @param context the context to use to open or create the database
         */
        ComicsOpenHelper(Context context) {
            // The base helper is set up first, so migrateLegacyDatabase runs against a helper that
            // already knows the comics.db name and version.
            super(context, DATABASE_NAME, DATABASE_VERSION);

            // The legacy file is looked for under the same name in the app-private "comicsdb"
            // directory. Migration is tried only when that file exists, and a false result throws
            // IllegalStateException, so no ComicsDatabase is created while old data is left
            // unmoved.
            File legacyFile = getLegacyDbFile(context);
            if (legacyFile != null && legacyFile.exists()) {
                if (!migrateLegacyDatabase(legacyFile)) {
                    throw new IllegalStateException("Failed to migrate comics " +
                            "database, comics will no longer function.");
                }
            }
        }

        /**
         * Returns the legacy file used to store the database.
         */
        private File getLegacyDbFile(Context context) {
            // getDir creates the private directory when it is missing, so this always returns a
            // File, even if no legacy database was ever written. The caller's exists check decides
            // whether anything is migrated.
            File dbDir = context.getDir("comicsdb", Context.MODE_PRIVATE);
            return new File(dbDir, DATABASE_NAME);
        }

        @Override
        protected Map<String, DatabaseTable> getTables() {
            // Lazy setup: once the map exists, later calls return it unchanged. Its keys are the
            // same table names the SQL strings in this class use.
            if (tables == null) {
                tables = Maps.newHashMap();

                tables.put("comics", ComicsTable.instance());
                tables.put("series", SeriesTable.instance());
                tables.put("genres", GenresTable.instance());
                tables.put("publishers", PublishersTable.instance());

                // The link tables tie each comic to its genres, creators, scaled covers, preview
                // images, recommendations, series positions and storylines. Each of these rows is
                // keyed by comic_id and is read back by one of the load methods in getComic.
                tables.put("storylines", StorylinesTable.instance());
                tables.put("comic_genres",
                        ComicGenresTable.instance());
                tables.put("comic_creators",
                        ComicCreatorsTable.instance());
                tables.put("comic_scaled_covers",
                        ComicScaledCoversTable.instance());
                tables.put("comic_preview_images",
                        ComicPreviewImagesTable.instance());
                tables.put("comic_recommended_items",
                        ComicRecommendedItemsTable.instance());
                tables.put("comic_series",
                        ComicSeriesTable.instance());
                tables.put("comic_storylines",
                        ComicStorylinesTable.instance());

                // The downloads and ratings tables are also created directly by migrateDownloads
                // and migrateRatings during an upgrade, because those steps must fill them from
                // unlocked_comics before the upgrade finishes.
                tables.put("downloads", DownloadsTable.instance());
                tables.put("ratings", RatingsTable.instance());
            }
            return tables;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The blocks run one after another and build on each other. A file at version 7 skips
            // the first two, then runs the steps for 8, 9 (through the <= 9 test), 10, 11, 12 and
            // 13 in that order. A file already at 12 runs only migrateRatings.
            if (oldVersion < 6) {
                db.execSQL("ALTER TABLE comics ADD COLUMN force_guided INTEGER;");
                db.execSQL("ALTER TABLE comics ADD COLUMN hd_format INTEGER;");
            }

            if (oldVersion < 7) {
                db.execSQL("ALTER TABLE comics ADD COLUMN manga_format INTEGER");
            }

            // Duplicate (comic_id, creator_id) and (comic_id, genre_id) pairs are removed first
            // because a unique index cannot be built over duplicated rows. Those indexes are what
            // let the later CONFLICT_IGNORE inserts in insertCreators and insertComicGenres skip
            // repeated pairs.
            if (oldVersion < 8) {
                DatabaseTable creatorsTable = ComicCreatorsTable.instance();
                creatorsTable.dedupeRows(db, "comic_id", "creator_id");
                creatorsTable.addUniqueIndex(db, "comic_id", "creator_id");

                DatabaseTable genresTable = ComicGenresTable.instance();
                genresTable.dedupeRows(db, "comic_id", "genre_id");
                genresTable.addUniqueIndex(db, "comic_id", "genre_id");
            }

            // Dropping and recreating both tables throws away every stored storyline and every
            // comic-to-storyline link. They come back only as comics are saved again through
            // saveComic.
            if (oldVersion <= 9) {
                // Recreate the storyline tables.
                ComicStorylinesTable.instance().dropTable(db);
                ComicStorylinesTable.instance().createTable(db);
                StorylinesTable.instance().dropTable(db);
                StorylinesTable.instance().createTable(db);
            }

            // image_metadata is not among the tables registered in getTables, so this drop removes
            // it from upgraded files. IF EXISTS keeps the step harmless when the table was never
            // there.
            if (oldVersion < 10) {
                db.execSQL("DROP TABLE IF EXISTS image_metadata;");
            }

            // Usernames are encrypted at step 11, before step 13 copies them. A file upgraded
            // across both steps therefore ends up with encrypted names in ratings, which is the
            // form getUserRating and setUserRating look for.
            if (oldVersion < 11) {
                migrateUserName(db);
            }

            // Runs before the ratings step and after username encryption. It only reads comic_id,
            // download_date and comic_state, so the encryption has no effect on it.
            if (oldVersion < 12) {
                migrateDownloads(db);
            }

            if (oldVersion < 13) {
                migrateRatings(db);
            }
        }

        /**
         * Replaces every username stored in the unlocked comics table with
         * its encrypted value.
         *
         * @param db The database to modify
         */
        private void migrateUserName(SQLiteDatabase db) {

            // The inner DISTINCT renames username to account_name, and the outer one returns each
            // name once. Each distinct stored name is therefore encrypted a single time, however
            // many comic rows share it. A NULL username also shows up here as one row.
            final String selectDistinct = "SELECT DISTINCT account_name FROM " +
                    "(    SELECT DISTINCT username AS account_name         " +
                    "FROM unlocked_comics)";

            final String dropTempTableQuery =
                    "DROP TABLE IF EXISTS temp_user_migration;";

            String accountName;
            int encryptedNameCount = 0;
            // Only the number of distinct names is read before the loop. It serves both to skip
            // all work on an empty table and as the later signal to run the UPDATE.
            Cursor cursor = db.rawQuery(selectDistinct, null);
            try {
                // With no rows, no temp table is built and the UPDATE is skipped. Only the drop
                // after the finally block runs, and with IF EXISTS it does nothing.
                if(cursor.getCount() > 0) {
                    encryptedNameCount = cursor.getCount();

                    // ensure a fresh temp table
                    db.execSQL(dropTempTableQuery);

                    // The temp table maps each plain name to its encrypted form, so a single
                    // UPDATE can rewrite every row of unlocked_comics instead of issuing one
                    // UPDATE per name.
                    db.execSQL(
                            "CREATE TABLE \"temp_user_migration\""
                            + "(  \"accountName\" Text,"
                            + "  \"newValue\" Text );");
                    ContentValues vals = new ContentValues();
                    while (cursor.moveToNext()) {
                        vals.clear();
                        accountName = cursor.getString(cursor.getColumnIndexOrThrow(
                                        "account_name"));
                        // Every name goes through the same helper's encryptValue, which is the
                        // call the ratings lookups use later to match these rows.
                        String encryptedValue = DatabaseCrypto.encryptValue(this, accountName);
                        vals.put("accountName", accountName);
                        vals.put("newValue", encryptedValue);
                        db.insert("temp_user_migration", null, vals);
                    }
                }
            } finally {
                cursor.close();
            }

            // The correlated subquery finds each row's current username in the temp table and
            // takes its newValue. A NULL username never matches, because = is never true for NULL,
            // so the subquery returns NULL and the row stays NULL. For example, two rows with name
            // A and one with name B give two temp rows, and all three rows are rewritten.
            if(encryptedNameCount > 0) {
                db.execSQL( "UPDATE unlocked_comics      SET username      = "
                            + "( SELECT newValue FROM temp_user_migration"
                            + " WHERE       temp_user_migration"
                            + ".accountName = unlocked_comics.username)");
            }
            // The drop runs after the update whether or not the update ran, so temp_user_migration
            // is never left in the upgraded schema.
            db.execSQL(dropTempTableQuery);

        }

        /*
        Copies the queued and downloaded entries of the unlocked comics table
        into the downloads table.
         */
        private void migrateDownloads(SQLiteDatabase db) {

            // index becomes sort_order. The first copied row gets 0, the next 1, and so on in
            // cursor order, so rows with the same added time still keep a stable order in the
            // queries that sort by added and then sort_order.
            int index = 0;
            // The table is created before the copy because this step is the first to need it on an
            // upgraded file.
            DownloadsTable.instance().createTable(db);

            // All inserts go into one transaction, so the copy commits as a whole when
            // setTransactionSuccessful and endTransaction run at the end.
            db.beginTransaction();
            // Only rows whose comic_state is 3 or 4 are selected. Rows in any other state get no
            // downloads entry at all.
            final String selection = "comic_state=? OR comic_state=?";
            final String[] selectionArgs = new String[] {
                    Integer.toString(3),
                    Integer.toString(4)
            };
            final String[] columns = new String[] {
                    "comic_id",
                    "download_date",
                    "comic_state"};
            final Cursor cursor = db.query("unlocked_comics", columns,
                    selection, selectionArgs, null, null, null);

            final int colComicIdIndex = cursor.getColumnIndexOrThrow(
                    "comic_id");
            final int colDownloadDateIndex = cursor.getColumnIndexOrThrow(
                    "download_date");
            final int colComicStateIndex = cursor.getColumnIndexOrThrow(
                    "comic_state");

            while (cursor.moveToNext()) {

                final DownloadState state;

                // A stored 4 becomes FINISHED. The only other selected value, 3, becomes PENDING.
                // The state.value written here is the number getPendingBookIds, getFinishedBookIds
                // and the library queries compare against.
                if (cursor.getInt(colComicStateIndex) == 4) {
                    state = DownloadState.FINISHED;
                } else {
                    state = DownloadState.PENDING;
                }

                final ContentValues values = new ContentValues();
                values.put("book_id",
                        cursor.getString(colComicIdIndex));
                values.put("state",
                        state.value);
                // download_date carries over as added, the column that getFinishedBookIds and
                // getBookIdsByState use for their primary order.
                values.put("added",
                        cursor.getLong(colDownloadDateIndex));
                values.put("sort_order",
                        index++);
                db.insert("downloads", null, values);
            }

            cursor.close();

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        /*
        Copies the user ratings of the unlocked comics table into the ratings
        table.
         */
        private void migrateRatings(final SQLiteDatabase db) {

            // Created here for the same reason as downloads: the table has to exist before rows
            // are copied into it during the upgrade.
            RatingsTable.instance().createTable(db);

            db.beginTransaction();

            final String[] columns = new String[] {
                    "comic_id",
                    "username",
                    "user_rating"
            };

            final Cursor cursor = db.query("unlocked_comics", columns,
                    null, null, null, null, null);

            final int colComicIdIndex =
                    cursor.getColumnIndexOrThrow(
                            "comic_id");
            final int colUsernameIndex =
                    cursor.getColumnIndexOrThrow(
                            "username");
            final int colUserRatingIndex =
                    cursor.getColumnIndexOrThrow(
                            "user_rating");

            while (cursor.moveToNext()) {

                // isNull is checked before getInt because getInt alone cannot tell a missing
                // rating from a stored zero. Rows without a rating are skipped, so ratings holds
                // only comics the user actually rated.
                final Integer userRating = cursor.isNull(colUserRatingIndex)
                        ? null : cursor.getInt(colUserRatingIndex);

                if (userRating != null) {

                    final String comicId =
                            cursor.getString(colComicIdIndex);
                    final String username =
                            cursor.getString(colUsernameIndex);


                    final ContentValues values = new ContentValues();
                    values.put("comic_id", comicId);
                    // The username is copied exactly as stored. On an upgrade that crossed step 11
                    // it is already the encrypted form, which is what the later rating lookups
                    // match.
                    values.put("username", username);
                    values.put("user_rating", userRating);

                    db.insert("ratings", null, values);
                }
            }

            cursor.close();

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Joins each comic_genres link to its genres row, so a link whose genre has no genres row is
     * dropped. Each genre comes back as a Publisher2 built from its id and name. A comic with no
     * links gives an empty list.
     */
    private List<Publisher2> loadGenres(int comicId) {
        List<Publisher2> genres = Lists.newArrayList();
        String selectComicGenres =
                "SELECT g.genre_id,g.name " +
                        "FROM comic_genres AS cg, genres AS g " +
                        "WHERE cg.comic_id = ? " +
                        "AND cg.genre_id = g.genre_id";

        String[] selectionArgs = new String[] {Integer.toString(comicId)};

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectComicGenres, selectionArgs);

        try {
            final int genreIdIndex = cursor.getColumnIndexOrThrow(
                    "genre_id");
            final int nameIndex =
                    cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                int genreId = cursor.getInt(genreIdIndex);
                String name = cursor.getString(nameIndex);
                genres.add(new Publisher2(genreId, name));
            }
        } finally {
            // The cursor is closed in finally, so a missing column thrown by getColumnIndexOrThrow
            // still releases it.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return genres;
    }

    /**
     * Returns the stored image URLs for the comic with no ORDER BY, so the list order is whatever
     * SQLite returns. A comic with no rows gives an empty list.
     */
    private List<String> loadPreviewImageUrls(int comicId) {

        List<String> urls = Lists.newArrayList();
        String[] projection = new String[] {
                "image_url" };
        String selection = "comic_id=?";
        String[] selectionArgs = new String[] {Integer.toString(comicId)};

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("comic_preview_images",
                projection, selection, selectionArgs, null, null, null);

        try {
            final int urlIndex = cursor.getColumnIndexOrThrow(
                    "image_url");
            while (cursor.moveToNext()) {
                urls.add(cursor.getString(urlIndex));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return urls;
    }

    /**
     * Extract the company and imprint ids from the publisher defined in the
     * given comic.
     */
    private Pair<String, String> getPublisherIds(
            @NonNull BinaryComicProto comic) {
        // Both publisher and issue_info are read directly and must be present. Example: a
        // publisher with id "12" whose parent has id "3" gives ("3", "12"), so the parent is the
        // company and the publisher is the imprint. A publisher "12" with no parent gives ("12",
        // "-1").
        BinaryComicProto.IssueInfo.Publisher publisher =
                comic.issue_info.publisher;
        BinaryComicProto.IssueInfo.Publisher parent =
                publisher.parent;

        String company = parent != null ?
                parent.company_id : publisher.company_id;
        String imprint = parent != null ?
                publisher.company_id : Integer.toString(-1);
        return Pair.create(company, imprint);
    }

    /**
     * Builds ComicIssue objects for the comics recommended from comicId by joining
     * comic_recommended_items.item_id to comics. A recommendation with no comics row is left out.
     * The result has no ORDER BY.
     */
    private List<ComicIssue> loadRecommendedComics(int comicId) {
        List<ComicIssue> comics = Lists.newArrayList();
        String selectRecommended =
                "SELECT c.comic_id," +
                        "c.restricted," +
                        "c.release_date," +
                        "c.base_title," +
                        "c.extra_title," +
                        "c.volume_num," +
                        "c.issue_num," +
                        "c.age_rating," +
                        "c.force_guided," +
                        "c.hd_format," +
                        "c.synopsis," +
                        "c.price_in_cents," +
                        "c.thumb_cover_url," +
                        "c.user_rating," +
                        "c.manga_format " +
                        "FROM comics AS c, " +
                        "comic_recommended_items AS cri " +
                        "WHERE cri.comic_id = ? " +
                        "AND c.comic_id = cri.item_id";

        String[] selectionArgs = new String[] {Integer.toString(comicId)};

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectRecommended, selectionArgs);

        try {
            final int comicIdIndex = cursor.getColumnIndexOrThrow(
                    "comic_id");
            final int restrictedIndex = cursor.getColumnIndexOrThrow(
                    "restricted");
            final int releaseDateIndex = cursor.getColumnIndexOrThrow(
                    "release_date");
            final int baseTitleIndex = cursor.getColumnIndexOrThrow(
                    "base_title");
            final int extraTitleIndex = cursor.getColumnIndexOrThrow(
                    "extra_title");
            final int volumeNumIndex = cursor.getColumnIndexOrThrow(
                    "volume_num");
            final int issueNumIndex = cursor.getColumnIndexOrThrow(
                    "issue_num");
            final int ageRatingIndex = cursor.getColumnIndexOrThrow(
                    "age_rating");
            final int forceGuidedIndex = cursor.getColumnIndexOrThrow(
                    "force_guided");
            final int hdFormatIndex = cursor.getColumnIndexOrThrow(
                    "hd_format");
            final int synopsisIndex = cursor.getColumnIndexOrThrow(
                    "synopsis");
            final int priceIndex = cursor.getColumnIndexOrThrow(
                    "price_in_cents");
            final int thumbCoverUrlIndex = cursor.getColumnIndexOrThrow(
                    "thumb_cover_url");
            final int userRatingIndex = cursor.getColumnIndexOrThrow(
                    "user_rating");
            final int mangaFormatIndex = cursor.getColumnIndexOrThrow(
                    "manga_format");
            while (cursor.moveToNext()) {
                int id = cursor.getInt(comicIdIndex);

                // The flag columns are stored as integers. Only 1 reads as true, and any other
                // value, including 0, reads as false. The same rule applies to force_guided,
                // hd_format and manga_format below.
                int val = cursor.getInt(restrictedIndex);
                boolean restricted = val == 1;

                long releaseDate = cursor.getLong(releaseDateIndex);
                String baseTitle = cursor.getString(baseTitleIndex);
                String extraTitle = cursor.getString(extraTitleIndex);
                String volumeNumber = cursor.getString(volumeNumIndex);
                String issueNumber = cursor.getString(issueNumIndex);

                int ageRating = cursor.getInt(ageRatingIndex);
                val = cursor.getInt(forceGuidedIndex);
                boolean forceGuided = val == 1;

                val = cursor.getInt(hdFormatIndex);
                boolean hdFormat = val == 1;

                String synopsis = cursor.getString(synopsisIndex);
                int price = cursor.getInt(priceIndex);
                String thumbCoverUrl = cursor.getString(thumbCoverUrlIndex);
                int userRating = cursor.getInt(userRatingIndex);
                val = cursor.getInt(mangaFormatIndex);
                boolean manga = val == 1;

                // The 15th constructor argument is always null here, as it is in loadComicSummary
                // and searchDownloadedComics.
                ComicIssue recommended = new ComicIssue(id, restricted,
                        releaseDate, baseTitle, extraTitle, volumeNumber,
                        issueNumber, ageRating, forceGuided, hdFormat,
                        synopsis, price, thumbCoverUrl, userRating,
                        null, manga);
                comics.add(recommended);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return comics;
    }

    /**
     * Reads every scaled cover stored for the comic. Each cover's numeric scale_method is turned
     * back into a ScaledCover.ScaleMethod through fromValue.
     */
    private List<ScaledCover> loadScaledCovers(int comicId) {
        List<ScaledCover> scaledCovers = Lists.newArrayList();
        String[] projection = new String[] {
                "image_url",
                "fit_width",
                "fit_height",
                "scale_method" };
        String selection = "comic_id=?";
        String[] selectionArgs = new String[] {Integer.toString(comicId)};

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("comic_scaled_covers", projection,
                selection, selectionArgs, null, null, null);

        try {
            int urlIndex = cursor.getColumnIndexOrThrow(
                    "image_url");
            int fitWidthIndex = cursor.getColumnIndexOrThrow(
                    "fit_width");
            int fitHeightIndex = cursor.getColumnIndexOrThrow(
                    "fit_height");
            int scaleMethodIndex = cursor.getColumnIndexOrThrow(
                    "scale_method");

            while (cursor.moveToNext()) {
                String imageUrl = cursor.getString(urlIndex);
                int width = cursor.getInt(fitWidthIndex);
                int height = cursor.getInt(fitHeightIndex);
                int scaleMethodValue = cursor.getInt(scaleMethodIndex);
                ScaledCover.ScaleMethod scaleMethod =
                        ScaledCover.ScaleMethod.fromValue(scaleMethodValue);
                // A value fromValue does not recognize gives null. That cover is logged and
                // skipped, so the list can be shorter than the number of stored rows.
                if (scaleMethod == null) {
                    AppLog.warn(TAG,
                            String.format("Failed to get scale method for " +
                                    "ID %d, cannot create scale cover comic " +
                                    "image.", scaleMethodValue));
                    continue;
                }
                ScaledCover scaledCover = new ScaledCover(imageUrl, width,
                        height, scaleMethod);
                scaledCovers.add(scaledCover);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return scaledCovers;
    }

    /**
     * Load the storyline table for the given storyline ID.
     *
     * @param storylineId The storyline ID for which entry to load.
     * @return The storyline entry as a {@link IssueSummary2} object, or
     * null if not found.
     */
    private IssueSummary2 loadStoryline(int storylineId) {
        // Stays null when no storylines row has this id, and loadComicStorylines then passes that
        // null into its BookListEntry.
        IssueSummary2 summary = null;
        String[] projection = new String[] {
                "title",
                "sort_title",
                "volume_number",
                "volume_title",
                "total_comics",
                "synopsis" };
        String selection = "storyline_id=?";
        String[] selectionArgs = new String[] {Integer.toString(storylineId)};

        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("storylines", projection,
                selection, selectionArgs, null, null, null);

        try {
            final int titleIndex = cursor.getColumnIndexOrThrow(
                    "title");
            final int sortTitleIndex = cursor.getColumnIndexOrThrow(
                    "sort_title");
            final int volumeNumIndex = cursor.getColumnIndexOrThrow(
                    "volume_number");
            final int volumeTitleIndex = cursor.getColumnIndexOrThrow(
                    "volume_title");
            final int totalIndex = cursor.getColumnIndexOrThrow(
                    "total_comics");
            final int synopsisIndex = cursor.getColumnIndexOrThrow(
                    "synopsis");

            // Only the first matching row is read. Any further rows with the same storyline_id are
            // ignored.
            if (cursor.moveToNext()) {
                final String title = cursor.getString(titleIndex);
                final String sortTitle = cursor.getString(sortTitleIndex);
                final String volumeNumber = cursor.getString(volumeNumIndex);
                final String volumeTitle = cursor.getString(volumeTitleIndex);
                final int totalComics = cursor.getInt(totalIndex);
                final String synopsis = cursor.getString(synopsisIndex);

                // The last constructor argument is always 0 for a storyline loaded from this
                // table.
                summary = new IssueSummary2(storylineId, title, sortTitle,
                        volumeNumber, volumeTitle, totalComics, synopsis, 0);
            }
        } finally {
            cursor.close();
        }

        return summary;
    }

    /**
     * Determine if the given comic entry in the database is complete.
     *
     * @param comicId The comic ID for which to check if the entry is complete.
     * @return true if the entry is complete, false if either the entry does
     * not exist or the row is marked as incomplete.
     */
    private boolean isComicComplete(int comicId) {
        // Only the complete column is fetched. A missing row leaves complete at false, so an
        // absent comic and an incomplete one look the same to callers such as insertComicSummary.
        String[] projection = new String[] {"complete"};
        String selection = "comic_id=?";
        String[] selectionArgs = new String[] {Integer.toString(comicId)};

        boolean complete = false;

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("comics", projection,
                selection, selectionArgs, null, null, null);

        try {
            int count = cursor.getCount();
            // Several rows for one comic_id are logged as a warning, and only the first row's flag
            // is used.
            if (count > 1) {
                AppLog.warn(TAG,
                        String.format("Found %d rows when determining if " +
                                "entry for comic ID %d is complete, will use " +
                                "first row only.", count, comicId));
            }
            final int completeIndex = cursor.getColumnIndexOrThrow(
                    "complete");
            if (cursor.moveToNext()) {
                // insertComic writes true, which ContentValues stores as 1, and insertComicSummary
                // writes false, stored as 0. Only 1 counts as complete.
                complete = cursor.getInt(completeIndex) == 1;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return complete;
    }

    /**
     * Parse Cursor object of issue summaries and construct List of issue
     * summaries
     * @param cursor the Cursor to process
     * @return a List of issue summaries
     */
    private List<IssueSummary> readIssueSummaries(Cursor cursor) {
        // The loop starts with moveToNext, so the cursor must be positioned before its first row.
        // Every listed column must be in the result, or getColumnIndexOrThrow throws
        // IllegalArgumentException. The cursor is not closed here; the caller's finally block
        // closes it.
        List<IssueSummary> issueSummaries = Lists.newArrayList();
        final int colComicIdIndex =
                cursor.getColumnIndexOrThrow(
                        "comic_id");
        final int colSeriesIdIndex = cursor.getColumnIndexOrThrow(
                "series_id");
        final int colBaseTitleIndex = cursor.getColumnIndexOrThrow(
                "base_title");
        final int colSortTitleIndex = cursor.getColumnIndexOrThrow(
                "sort_title");
        final int colIssueNumIndex = cursor.getColumnIndexOrThrow(
                "issue_num");
        final int colVolumeNumIndex = cursor.getColumnIndexOrThrow(
                "volume_num");
        final int colExtraTitleIndex = cursor.getColumnIndexOrThrow(
                "extra_title");
        final int colPriceIndex = cursor.getColumnIndexOrThrow(
                "price_in_cents");
        final int colPageCountIndex = cursor.getColumnIndexOrThrow(
                "page_count");
        final int colAgeRatingIndex = cursor.getColumnIndexOrThrow(
                "age_rating");
        final int colForceGuidedIndex = cursor.getColumnIndexOrThrow(
                "force_guided");
        final int colHdFormatIndex = cursor.getColumnIndexOrThrow(
                "hd_format");
        final int colMangaFormatIndex = cursor.getColumnIndexOrThrow(
                "manga_format");
        final int colComicPositionIndex = cursor.getColumnIndexOrThrow(
                "comic_position");
        final int colRestrictedIndex = cursor.getColumnIndexOrThrow(
                "restricted");
        while (cursor.moveToNext()) {
            final String comicId = cursor.getString(colComicIdIndex);
            final String seriesId = cursor.getString(colSeriesIdIndex);
            final String baseTitle = cursor.getString(colBaseTitleIndex);
            final String sortTitle = cursor.getString(colSortTitleIndex);
            final String issueNum = cursor.getString(colIssueNumIndex);
            final String volumeNum = cursor.getString(colVolumeNumIndex);
            final String extraTitle = cursor.getString(colExtraTitleIndex);
            final int price = cursor.getInt(colPriceIndex);
            final int pageCount = cursor.getInt(colPageCountIndex);
            final int ageRating = cursor.getInt(colAgeRatingIndex);
            final boolean forceGuided = cursor.getInt(colForceGuidedIndex) == 1;
            final boolean hdFormat = cursor.getInt(colHdFormatIndex) == 1;
            final boolean mangaFormat =
                    cursor.getInt(colMangaFormatIndex) == 1;
            final int comicPosition = cursor.getInt(colComicPositionIndex);
            final boolean restricted = cursor.getInt(colRestrictedIndex) == 1;

            // The last two constructor arguments are always 0 and false for rows built from the
            // library query.
            LibraryIssueSummary summary =
                    new LibraryIssueSummary(comicId, seriesId,
                            baseTitle, sortTitle, issueNum,volumeNum,
                            extraTitle, price, pageCount, ageRating,
                            forceGuided, hdFormat, mangaFormat,
                            comicPosition, restricted,0,false);

            issueSummaries.add(summary);
        }

        return issueSummaries;
    }

    /**
     * Writes one comic_creators row for each creator in each section. The stored role is always
     * CreditRole.GENERIC, so loadCreators returns GENERIC for every creator saved this way.
     */
    private void insertCreators(@NonNull BinaryComicProto comic,
                                @NonNull List<BinaryComicProto.IssueInfo.CreatorSection> creatorSections,
                                @NonNull SQLiteDatabase db) {

        for (BinaryComicProto.IssueInfo.CreatorSection creatorSection : creatorSections) {
            for (BinaryComicProto.IssueInfo.Creator creator : creatorSection.creator) {
                ContentValues values = new ContentValues();
                values.put("comic_id", comic.comic_id);
                values.put("creator_id", creator.creator_id);
                values.put("full_name", creator.name.display);
                values.put("role_id", CreditRole.GENERIC.getValue());
                // The position comes from indexOf within the creator's own section, so numbering
                // starts again at 0 in each section. indexOf finds the first equal element, so two
                // equal creators in one section both get the first one's index.
                values.put("list_position", creatorSection.creator.indexOf(creator));
                // Under the unique (comic_id, creator_id) index added at version 8,
                // CONFLICT_IGNORE keeps any existing row for the pair. A -1 result is logged and
                // the loop moves on to the next creator.
                if (db.insertWithOnConflict("comic_creators", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                    AppLog.warn(TAG, "Failed to insert comic creator for comic, " +
                            "creator ID will not be added. [comicId=" +
                            comic.comic_id
                            + ", creatorId=" + creator.creator_id + "]");

                }
            }
        }
    }

    /**
     * Writes only the comic-to-genre links. The genre rows themselves come from insertGenres,
     * which insertComic calls just before this method.
     */
    private void insertComicGenres(@NonNull BinaryComicProto comic,
                                   @NonNull SQLiteDatabase db) {
        for (BinaryComicProto.IssueInfo.Genre g : comic.issue_info.genre) {
            ContentValues comicGenreValues = new ContentValues();
            comicGenreValues.put(
                    "comic_id", comic.comic_id);
            comicGenreValues.put(
                    "genre_id", g.genre_id);
            // CONFLICT_IGNORE relies on the unique (comic_id, genre_id) index, so saving a comic
            // again does not duplicate its links. A -1 result is only logged.
            if (db.insertWithOnConflict("comic_genres", null,
                    comicGenreValues, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                AppLog.warn(TAG, "Failed to insert genre for comic, " +
                        "genre ID will not be added. [comicId=" + comic.comic_id
                        + ", genreId=" + g.genre_id + "]");
            }
        }
    }

    private void insertComic(@NonNull BinaryComicProto comic,
                             @NonNull SQLiteDatabase db) {

        // company_id and imprint_id are derived the same way insertPublisher derives them, so a
        // comic's ids match the key of the publishers row saved in the same transaction.
        Pair<String, String> publisherIds = getPublisherIds(comic);

        // A missing print or digital date is stored as 0 rather than NULL, so the cursor reads in
        // getComic always get a number.
        long publishDate =
                (comic.issue_info.print_publish_date != null ? new Date(
                        comic.issue_info.print_publish_date).getTime() : 0);
        long releaseDate =
                (comic.issue_info.digital_release_date != null ?
                        new Date(comic.issue_info.digital_release_date).getTime() : 0);

        ContentValues comicValues = new ContentValues();
        comicValues.put("comic_id", comic.comic_id);
        // complete set to true is what lets getComic return this row and makes insertComicSummary
        // leave it alone later.
        comicValues.put("complete", true);
        comicValues.put("series_id",
                comic.issue_info.series.series_id);
        // Always false here. getComic returns null for restricted rows, so comics saved from the
        // full proto are always readable.
        comicValues.put("restricted", false);
        comicValues.put("version", comic.version);
        comicValues.put("copyright",
                comic.issue_info.copyright);
        comicValues.put("company_id",
                publisherIds.first);
        comicValues.put("imprint_id",
                publisherIds.second);
        comicValues.put("publisher_name",
                comic.issue_info.publisher.name);
        comicValues.put("publish_date", publishDate);
        comicValues.put("release_date", releaseDate);
        comicValues.put("full_title",
                comic.issue_info.title);
        comicValues.put("sort_title",
                comic.issue_info.collation_title);
        comicValues.put("base_title",
                comic.issue_info.title);
        comicValues.put("extra_title",
                comic.issue_info.series.volume_title);
        comicValues.put("volume_num",
                comic.issue_info.series.volume_num);
        comicValues.put("issue_num",
                comic.issue_info.series.issue_num);
        comicValues.put("synopsis",
                comic.issue_info.synopsis);
        // Fields the proto does not carry get fixed defaults: price 0, empty cover URLs, zero
        // counts and user rating, and an empty next_comic_id and sku.
        comicValues.put("price_in_cents", 0);
        // page_count is the number of entries in book_info.page, so book_info and its page list
        // must be present.
        comicValues.put("page_count",
                comic.book_info.page.size());
        // Wire.get returns the given default when the optional proto field is null, so age_rating
        // is never stored as NULL.
        comicValues.put("age_rating",
                Wire.get(comic.issue_info.age_rating,
                        BinaryComicProto.IssueInfo.DEFAULT_AGE_RATING));
        // booleanValue is called directly on force_guided, so the field must be set in the proto.
        comicValues.put("force_guided",
                comic.book_info.force_guided.booleanValue() ? 1 : 0);
        // hd_format is 1 only when the comic's format, or DEFAULT_FORMAT when the field is absent,
        // equals PROVISIONAL_IPAD_HD. Every other format gives 0.
        comicValues.put("hd_format",
                Wire.get(comic.format, BinaryComicProto.DEFAULT_FORMAT) ==
                        BinaryComicProto.Format.PROVISIONAL_IPAD_HD ? 1 : 0);
        comicValues.put("thumb_cover_url", "");
        comicValues.put("medium_cover_url", "");
        comicValues.put("large_cover_url", "");
        comicValues.put("download_count", 0);
        comicValues.put("rating_count", 0);
        comicValues.put("user_rating", 0);
        comicValues.put("next_comic_id", "");
        comicValues.put("sku", "");
        // manga_format is stored as 1 only when the proto value, after defaulting, is exactly 1.
        // Any other value gives 0.
        comicValues.put("manga_format",
                Wire.get(comic.book_info.manga_format,
                        BinaryComicProto.BookInfo.DEFAULT_MANGA_FORMAT) == 1 ? 1 : 0);
        // replace first removes any row that conflicts with the new one under the table's
        // constraints and then inserts it. Saving a comic again therefore rewrites its row with
        // complete set to true.
        long id = db.replace("comics", null, comicValues);

        // On failure the method returns before writing any child rows. No exception is thrown, so
        // saveComic still commits the publisher, series, storyline and comic_series rows written
        // in the same transaction.
        if (id == -1) {
            AppLog.error(TAG, "Failed to insert/update the row for comic. " +
                    "[id=" + comic.comic_id + "]", null);
            return;
        }

        // Genre rows are written before the comic_genres links that point at them.
        // Recommendations, preview images and scaled covers get empty lists here, so those three
        // methods insert nothing during a save.
        insertGenres(comic.issue_info.genre, db);
        insertComicGenres(comic, db);
        insertCreators(comic, comic.issue_info.creator_section, db);
        insertRecommendations(comic, Collections.<ComicIssue>emptyList(), db);
        insertComicStorylines(comic, comic.issue_info.storyline, db);
        insertPreviewImages(comic, Collections.<String>emptyList(), db);
        insertScaledCovers(comic, Collections.<ScaledCover>emptyList(), db);
    }

    /**
     * Insert the given list of preview images into the database.
     *
     * @param comic         The comic for which the images are associated.
     * @param previewImages The list of preview images to insert.
     */
    private void insertPreviewImages(@NonNull BinaryComicProto comic,
                                     @NonNull List<String> previewImages,
                                     @NonNull SQLiteDatabase db) {
        // Each URL becomes its own row with a plain insert. A failed insert is logged, and the
        // remaining URLs are still written.
        for (String url : previewImages) {
            ContentValues previewImage = new ContentValues();
            previewImage.put(
                    "comic_id",
                    comic.comic_id);
            previewImage.put(
                    "image_url", url);
            if (db.insert("comic_preview_images", null,
                    previewImage) == -1) {
                AppLog.warn(TAG, "Failed to add preview image URL for " +
                        "comic, URL will not be added. [id=" + comic.comic_id
                        + "]");
            }
        }
    }

    private void insertRecommendations(@NonNull BinaryComicProto comic,
                                       @NonNull List<ComicIssue> recommendedComics,
                                       @NonNull SQLiteDatabase db) {
        // Every recommendation writes a link row and then a summary row for the recommended comic,
        // so loadRecommendedComics can later join the link to a comics row.
        for (ComicIssue recommended : recommendedComics) {
            ContentValues recommendedItem = new ContentValues();
            recommendedItem.put(
                    "comic_id",
                    comic.comic_id);
            recommendedItem.put(
                    "item_id",
                    recommended.getId());
            if (db.insert("comic_recommended_items", null,
                    recommendedItem) == -1) {
                AppLog.warn(TAG, "Failed to insert recommendation comic, " +
                        "recommendation will not be added. [comicId=" +
                        comic.comic_id
                        + ", recommendationId=" + recommended.getId() + "]");
            }
            // Runs even when the link insert failed. insertComicSummary itself returns early if
            // the recommended comic already has a complete row.
            insertComicSummary(recommended, db);
        }
    }

    /**
     * Insert the list of {@link ScaledCover} objects into the database.
     *
     * @param comic        The comic for the given list of
     *                     {@link ScaledCover}s.
     * @param scaledCovers The list of {@link ScaledCover} objects to insert.
     */
    private void insertScaledCovers(@NonNull BinaryComicProto comic,
                                    @NonNull List<ScaledCover> scaledCovers,
                                    @NonNull SQLiteDatabase db) {
        // The scale method is stored as getValue, the same integer loadScaledCovers passes back to
        // ScaleMethod.fromValue.
        for (ScaledCover scaledCover : scaledCovers) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(
                    "comic_id",
                    comic.comic_id);
            contentValues.put("image_url",
                    scaledCover.getUrl());
            contentValues.put("fit_width",
                    scaledCover.getWidth());
            contentValues.put("fit_height",
                    scaledCover.getHeight());
            contentValues.put("scale_method",
                    scaledCover.getScaleMethod().getValue());
            if (db.insert("comic_scaled_covers", null, contentValues) ==
                    -1) {
                AppLog.warn(TAG, "Failed to insert scaled cover image for " +
                        "comic, cover image " +
                        "will not be added. [id=" + comic.comic_id + "]");
            }
        }
    }

    /**
     * Writes a partial comics row built from a ComicIssue, such as a recommended comic.
     * isComicComplete reads through the helper's own readable database rather than the db
     * argument; both come from the same helper.
     */
    private void insertComicSummary(@NonNull ComicIssue comicSummary,
                                    @NonNull SQLiteDatabase db) {
        int comicId = comicSummary.getId();

        /*
         * Comics already stored as complete entries are skipped, so the
         * summary does not overwrite the full data set.
         */
        if (isComicComplete(comicId)) {
            return;
        }

        // The sort title is the display title with any leading article moved to the end by
        // moveArticleToEnd.
        String sortTitle = StringUtils.moveArticleToEnd(
                    comicSummary.getDisplayTitle());
        ContentValues comicValues = new ContentValues();
        comicValues.put("comic_id", comicId);
        // complete set to false makes getComic return null for this row until insertComic replaces
        // it with full data.
        comicValues.put("complete", false);
        comicValues.put("restricted",
                comicSummary.isSubscribed());
        comicValues.put("release_date",
                comicSummary.getTimestamp());
        comicValues.put("full_title",
                comicSummary.getDisplayTitle());
        comicValues.put("sort_title", sortTitle);
        comicValues.put("base_title",
                comicSummary.getBaseTitle());
        comicValues.put("extra_title",
                comicSummary.getExtraTitle());
        comicValues.put("volume_num",
                comicSummary.getVolumeNum());
        comicValues.put("issue_num",
                comicSummary.getIssueNum());
        comicValues.put("age_rating",
                comicSummary.getPageCount());
        comicValues.put("force_guided",
                comicSummary.isDigital() ? 1 : 0);
        comicValues.put("hd_format",
                comicSummary.isPreorder() ? 1 : 0);
        comicValues.put("synopsis",
                comicSummary.getSynopsis());
        comicValues.put("price_in_cents",
                comicSummary.getPrice());
        comicValues.put("thumb_cover_url",
                comicSummary.getNotes());
        comicValues.put("user_rating",
                comicSummary.getCopyCount());
        // replace swaps out an earlier incomplete row for the same comic. A failure is only
        // logged, and insertRecommendations continues with the next item.
        long id = db.replace("comics", null, comicValues);

        if (id == -1) {
            AppLog.warn(TAG, "Failed to insert comic summary, summary " +
                    "will not be added. [id=" + comicSummary.getId() + "]");
        }
    }

    /**
     * Adds each genre to the genres table, ignoring conflicts, so a genre shared by many comics is
     * stored once and its first stored name is kept.
     */
    private void insertGenres(@NonNull List<BinaryComicProto.IssueInfo.Genre> genres,
                              @NonNull SQLiteDatabase db) {

        for (BinaryComicProto.IssueInfo.Genre genre : genres) {
            ContentValues values = new ContentValues();
            values.put("genre_id", genre.genre_id);
            values.put("name", genre.name);
            long id = db.insertWithOnConflict("genres", null, values,
                    SQLiteDatabase.CONFLICT_IGNORE);

            // An ignored insert also comes back as -1, so genreExists tells a duplicate apart from
            // a real failure. Example: genre 5 is already stored, the insert returns -1,
            // genreExists finds the row, and nothing is logged.
            if (id == -1 && !genreExists(genre)) {
                AppLog.warn(TAG, "Failed to insert genre, existing row not " +
                        "found, genre not added. [id=" + genre.genre_id
                        + ", name=" + genre.name + "]");
            }
        }
    }

    /**
     * Maps a comic ID to a series ID, replacing any existing mapping.
     *
     * @param seriesId The series ID with which to associate the comic ID.
     * @param comicId  The comic ID to associate, must not be null.
     */
    private void insertComicSeries(@NonNull String seriesId, @NonNull String comicId,
                                   int comicPosition, @NonNull SQLiteDatabase db) {

        // Make sure comic position always gets updated.
        String whereClause = "comic_id=? AND series_id=?";
        // The delete followed by insert leaves one row per comic and series pair holding the
        // current position. Example: a comic stored at position 3 and saved again at 4 ends up
        // with a single row at 4.
        String[] whereArgs = {comicId, seriesId};
        db.delete("comic_series", whereClause, whereArgs);

        ContentValues values = new ContentValues();
        values.put("comic_id", comicId);
        values.put("series_id", seriesId);
        values.put("comic_position", comicPosition);
        if (db.insert("comic_series", null, values) == -1) {
            AppLog.warn(TAG, "Failed to insert issue position for comic " +
                    "and series, position will not be added. [position=" +
                    comicPosition + ", comicId=" + comicId + ", seriesId=" +
                    seriesId + "]");
        }
    }

    private void insertPublisher(@NonNull BinaryComicProto.IssueInfo.Publisher publisher,
                                 @NonNull SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        // With a parent, the parent's id becomes company_id and this publisher's id becomes
        // imprint_id. Without one, imprint_id is "-1", the same text getPublisherIds produces with
        // Integer.toString(-1).
        String compoundCompanyId =
                publisher.parent != null ? publisher.parent.company_id :
                        publisher.company_id;
        String compoundImprintId =
                publisher.parent != null ? publisher.company_id : "-1";
        values.put("company_id",
                compoundCompanyId);
        values.put("imprint_id",
                compoundImprintId);
        values.put("company_name",
                publisher.name);
        values.put("icon_url", "");
        values.put("site_url", "");
        // CONFLICT_REPLACE refreshes the name on each save. icon_url and site_url are written as
        // empty strings on every save, so any earlier values in the replaced row are lost.
        long id = db.insertWithOnConflict("publishers", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);

        if (id == -1) {
            AppLog.warn(TAG, "Failed to insert publisher, publisher will " +
                    "not be added. [id=" + publisher.company_id + "]");
        }
    }

    private void insertSeries(@NonNull BinaryComicProto.IssueInfo.Series series,
                              @NonNull SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        // Replace on conflict means each saveComic refreshes the series title and sort_title from
        // the latest proto.
        values.put("series_id", series.series_id);
        values.put("title", series.title);
        values.put("sort_title",
                series.collation_title);
        long id = db.insertWithOnConflict("series", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);

        if (id == -1) {
            AppLog.warn(TAG, "Failed to insert series, series will not " +
                    "be added. [id=" + series.series_id + "]");
        }
    }

    /**
     * Associates a list of storylines with the given comic.
     *
     * @param storylines The storylines to associate with the comic.
     * @param comic      The comic associated with the list of storylines.
     */
    private void insertComicStorylines(
            @NonNull BinaryComicProto comic,
            @NonNull List<BinaryComicProto.IssueInfo.Storyline> storylines,
            @NonNull SQLiteDatabase db) {

        for (BinaryComicProto.IssueInfo.Storyline storyline : storylines) {
            ContentValues values = new ContentValues();
            values.put("comic_id",
                    comic.comic_id);
            values.put("storyline_id",
                    storyline.storyline_id);
            // A missing issue_position falls back to DEFAULT_ISSUE_POSITION through Wire.get, so
            // comic_position is never NULL.
            values.put("comic_position",
                    Wire.get(storyline.issue_position,
                            BinaryComicProto.IssueInfo.Storyline.DEFAULT_ISSUE_POSITION));
            // CONFLICT_REPLACE lets a comic saved again update its position in a storyline instead
            // of failing on the existing link.
            long id = db.insertWithOnConflict("comic_storylines", null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
            if (id == -1) {
                AppLog.warn(TAG, "Failed to insert storyline for comic , " +
                        "storyline will not be added. [comicId=" +
                        comic.comic_id
                        + ", storylineId=" + storyline.storyline_id + "]");
            }
        }
    }

    /**
     * Insert a list of storylines into the database.
     *
     * @param storylines The list of storylines to insert into the database.
     */
    private void insertStorylines(
            @NonNull List<BinaryComicProto.IssueInfo.Storyline> storylines,
            @NonNull SQLiteDatabase db) {

        // Writes the full storyline records. saveComic calls this before insertComic, so the
        // storylines already exist when insertComicStorylines links the comic to them.
        for (BinaryComicProto.IssueInfo.Storyline storyline : storylines) {
            ContentValues values = new ContentValues();
            values.put("storyline_id",
                    storyline.storyline_id);
            values.put("title", storyline.title);
            values.put("sort_title",
                    storyline.collation_title);
            values.put("volume_number",
                    storyline.volume_num);
            values.put("volume_title",
                    storyline.volume_title);
            // total_comics falls back to DEFAULT_TOTAL_COMICS through Wire.get when the proto
            // leaves it unset.
            values.put("total_comics",
                    Wire.get(storyline.total_comics, BinaryComicProto.IssueInfo.Storyline.DEFAULT_TOTAL_COMICS));
            values.put("synopsis",
                    storyline.synopsis);
            long id = db.insertWithOnConflict("storylines", null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
            if (id == -1) {
                AppLog.warn(TAG, "Failed to insert storyline, storyline " +
                        "will not be added. [id= " + storyline.storyline_id + "]");
            }
        }
    }

    /**
     * Determine if the given genre exists in the database.
     *
     * @param in The genre to check.
     * @return True if the value exists, false if doesn't.
     */
    private boolean genreExists(@NonNull BinaryComicProto.IssueInfo.Genre in) {
        // Throws NullPointerException with this message for a null genre, before any query runs.
        Preconditions.checkNotNull(in,
                "Cannot add null genre(s) to the comics database.");

        final String selection = "genre_id=?";
        final String[] selectionArgs = new String[] {in.genre_id};

        SQLiteDatabase db = helper.getReadableDatabase();
        // A null projection selects all columns, but only the row count is used to decide whether
        // the genre exists.
        Cursor cursor = db.query("genres",
                null, selection, selectionArgs, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the comic's storyline links and loads each storyline with its own query through
     * loadStoryline, so a comic in n storylines costs n + 1 queries.
     */
    private List<BookListEntry> loadComicStorylines(int comicId) {
        final String[] projection = new String[] {
                "storyline_id",
                "comic_position" };
        final String selection =
                "comic_id=?";
        final String[] selectionArgs = new String[] {Integer.toString(comicId)};

        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("comic_storylines",
                projection, selection, selectionArgs, null, null, null);

        List<BookListEntry> bookListEntries =
                Lists.newArrayList();

        try {
            int storylineIndex = cursor.getColumnIndexOrThrow(
                    "storyline_id");
            int comicPositionIndex = cursor.getColumnIndexOrThrow(
                    "comic_position");
            while (cursor.moveToNext()) {
                final int storylineId = cursor.getInt(storylineIndex);
                final int comicPosition = cursor.getInt(comicPositionIndex);

                // Storyline ids of 0 or below are skipped. Any other id becomes an entry even when
                // loadStoryline finds no row, in which case the entry holds a null summary.
                if (storylineId > 0) {
                    IssueSummary2 summary = loadStoryline(storylineId);
                    BookListEntry entry = new BookListEntry(summary,
                            comicPosition);
                    bookListEntries.add(entry);
                }
            }
        } finally {
            cursor.close();
        }

        return bookListEntries;
    }

    /**
     * Given a book ID, fetch the latest entry from the database if present,
     * return null otherwise.
     *
     * @param comicId The book ID for which entry to fetch.
     * @return The {@link ComicIssue} entry, or null if not found.
     */
    private ComicIssue loadComicSummary(int comicId) {
        // Unlike getComic, this reads a row whether it is complete or restricted, so getComic can
        // fill in the next comic from a partial summary row.
        final String[] projection = new String [] {
                "comic_id",
                "restricted",
                "release_date",
                "base_title",
                "extra_title",
                "volume_num",
                "issue_num",
                "synopsis",
                "price_in_cents",
                "thumb_cover_url",
                "user_rating",
                "age_rating",
                "force_guided",
                "hd_format",
                "manga_format"};

        final String selection = "comic_id=?";
        final String[] selectionArgs = new String[] {Integer.toString(comicId)};

        ComicIssue summary = null;

        SQLiteDatabase db = helper.getReadableDatabase();
        // The final "1" is a LIMIT, so at most one row comes back and a missing comic gives null.
        Cursor cursor = db.query("comics",
                projection, selection, selectionArgs, null, null, null, "1");

        try {
            final int comicIdIndex = cursor.getColumnIndexOrThrow(
                    "comic_id");
            final int restrictedIndex = cursor.getColumnIndexOrThrow(
                    "restricted");
            final int releaseDateIndex = cursor.getColumnIndexOrThrow(
                    "release_date");
            final int baseTitleIndex = cursor.getColumnIndexOrThrow(
                    "base_title");
            final int extraTitleIndex = cursor.getColumnIndexOrThrow(
                    "extra_title");
            final int volumeNumIndex = cursor.getColumnIndexOrThrow(
                    "volume_num");
            final int issueNumIndex = cursor.getColumnIndexOrThrow(
                    "issue_num");
            final int priceIndex = cursor.getColumnIndexOrThrow(
                    "price_in_cents");
            final int ageRatingIndex = cursor.getColumnIndexOrThrow(
                    "age_rating");
            final int forceGuidedIndex = cursor.getColumnIndexOrThrow(
                    "force_guided");
            final int hdFormatIndex = cursor.getColumnIndexOrThrow(
                    "hd_format");
            final int synopsisIndex = cursor.getColumnIndexOrThrow(
                    "synopsis");
            final int thumbCoverUrlIndex = cursor.getColumnIndexOrThrow(
                    "thumb_cover_url");
            final int userRatingIndex = cursor.getColumnIndexOrThrow(
                    "user_rating");
            final int mangaFormatIndex = cursor.getColumnIndexOrThrow(
                    "manga_format");

            if (cursor.moveToNext()) {
                int id = cursor.getInt(comicIdIndex);
                int val = cursor.getInt(restrictedIndex);
                boolean restricted = val == 1;
                long releaseDate = cursor.getLong(releaseDateIndex);
                String baseTitle = cursor.getString(baseTitleIndex);
                String extraTitle = cursor.getString(extraTitleIndex);
                String volumeNumber = cursor.getString(volumeNumIndex);
                String issueNumber = cursor.getString(issueNumIndex);
                int price = cursor.getInt(priceIndex);
                int ageRating = cursor.getInt(ageRatingIndex);
                val = cursor.getInt(forceGuidedIndex);
                boolean forceGuided = val == 1;
                val = cursor.getInt(hdFormatIndex);
                boolean hdFormat = val == 1;
                String synopsis = cursor.getString(synopsisIndex);
                String thumbCoverUrl = cursor.getString(thumbCoverUrlIndex);
                int userRating = cursor.getInt(userRatingIndex);
                val = cursor.getInt(mangaFormatIndex);
                boolean mangaFormat = val == 1;
                summary = new ComicIssue(
                        id, restricted, releaseDate, baseTitle,
                        extraTitle, volumeNumber, issueNumber,
                        ageRating, forceGuided, hdFormat, synopsis, price,
                        thumbCoverUrl, userRating, null, mangaFormat);
            }
        } finally {
            cursor.close();
        }

        return summary;
    }

    /**
     * Load all creators associated with the given comic.
     *
     * @param comicId Find all creators associated with this comic ID.
     * @return The list of creators associated with the given comic ID in their
     * relative position, an empty list if none are found.
     */
    private List<Creator> loadCreators(int comicId) {
        // Rows are ordered by list_position. Because insertCreators restarts positions in each
        // section, creators from different sections can share a position.
        List<Creator> creators = Lists.newArrayList();
        String[] projection = new String[] {
                "creator_id",
                "full_name",
                "role_id" };
        String selection = "comic_id=?";
        String[] selectionArgs = new String[] {Integer.toString(comicId)};
        String orderBy = "list_position";

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("comic_creators", projection,
                selection, selectionArgs, null, null, orderBy);

        try {
            final int creatorIdIndex = cursor.getColumnIndexOrThrow(
                    "creator_id");
            final int nameIndex = cursor.getColumnIndexOrThrow(
                    "full_name");
            final int roleIdIndex = cursor.getColumnIndexOrThrow(
                    "role_id");
            while (cursor.moveToNext()) {
                int creatorId = cursor.getInt(creatorIdIndex);
                String name = cursor.getString(nameIndex);
                // The stored role_id is turned back into a CreditRole through fromValue.
                CreditRole creditRole = CreditRole.fromValue(
                        cursor.getInt(roleIdIndex));
                Creator creator = new Creator(creatorId, name, creditRole);
                creators.add(creator);
            }
        } finally {
            cursor.close();
        }

        return creators;
    }

    /**
     * Return a list of all pending book IDs in the database.
     *
     * @return List of book IDs that are in the PENDING state.
     */
    public List<String> getPendingBookIds() {
        // Returns every book in the PENDING state in no particular order, because the query has no
        // ORDER BY.
        List<String> pendingBooks = Lists.newArrayList();
        String[] columns = new String[] { "book_id" };
        String selection = "state =?";
        String[] selectionArgs = new String[] {
                Integer.toString(DownloadState.PENDING.value) };
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("downloads", columns, selection,
                selectionArgs, null, null, null);
        try {
            int bookIdIndex = cursor.getColumnIndexOrThrow(
                    "book_id");
            while (cursor.moveToNext()) {
                String bookId = cursor.getString(bookIdIndex);
                pendingBooks.add(bookId);
            }
        } finally {
            cursor.close();
        }
        return pendingBooks;
    }

    /**
     * Return a list of all finished book IDs in the database, ordered by
     * date added.
     *
     * @param ascending Whether the comics are sorted in ascending order or
     *                  not.
     * @param limit     The maximum number of IDs to return, or null for all.
     * @return A list of all finished book IDs in the database, ordered by
     * date added.
     */
    public List<String> getFinishedBookIds(boolean ascending,
                                           Integer limit) {
        List<String> finishedBooks = Lists.newArrayList();
        final String[] selectionArgs = new String[] {
                Integer.toString(DownloadState.FINISHED.value) };
        // The direction applies only to added. sort_order always sorts ascending as the
        // tie-breaker.
        final String dateAddedOrder = ascending ? "ASC" : "DESC";
        // The limit is appended as text after the ORDER BY. Example: limit 5 gives "... sort_order
        // ASC limit 5", and null adds only a trailing space, so all rows are returned.
        String limitClause =  limit != null ? "limit " + limit : "";

        // The join with comics leaves out finished downloads that have no comics row, so the
        // result can be shorter than the number of FINISHED rows in downloads.
        final String selectComics =
                "SELECT uc.book_id FROM downloads AS uc, comics AS c "
                        + "WHERE uc.state = ? AND c.comic_id = uc.book_id "
                        + "ORDER BY uc.added "
                        + dateAddedOrder
                        + ", sort_order ASC";

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery( selectComics  + " " + limitClause,
                                     selectionArgs);

        try {
            int bookIdIndex = cursor.getColumnIndexOrThrow(
                    "book_id");
            while (cursor.moveToNext()) {
                String bookId = cursor.getString(bookIdIndex);
                finishedBooks.add(bookId);
            }
        } finally {
            cursor.close();
        }

        return finishedBooks;
    }

    /**
     * Return a list of {@link ComicIssue} objects representing the
     * downloaded comics in the given series. If a query is specified, the
     * results will be filtered such that the base or extra title of the
     * comics matches the given query.
     *
     * @param seriesId The series for which to search.
     * @param query    The query to filter the results with.
     * @return A List of {@link ComicIssue} objects representing the
     * downloaded comics in the given series.
     */
    public List<ComicIssue> searchDownloadedComics(int seriesId,
                                                   String query) {
        // Reads finished downloads in one series through a three-way join and returns them as
        // ComicIssue objects, optionally filtered by title.
        List<ComicIssue> comics = Lists.newArrayList();
        String[] selectionArgs;
        String selectUnlockedComics;
        if (!TextUtils.isEmpty(query)) {
            // The query string is bound as the LIKE pattern as given, with no wildcards added.
            // "Bat%" matches titles that start with Bat, and a plain "Bat" matches only a title
            // exactly equal to it, ignoring ASCII case.
            selectionArgs = new String[] {Integer.toString(seriesId), Integer
                    .toString(DownloadState.FINISHED.value), query, query};
            // DISTINCT collapses repeated rows the joins may produce for one comic. Results are
            // ordered by the comic's position in the series.
            selectUnlockedComics =
                    "SELECT DISTINCT c.comic_id," +
                            "c.restricted," +
                            "c.release_date," +
                            "c.base_title," +
                            "c.extra_title," +
                            "c.volume_num," +
                            "c.issue_num," +
                            "c.age_rating," +
                            "c.force_guided," +
                            "c.hd_format," +
                            "c.synopsis," +
                            "c.price_in_cents," +
                            "c.thumb_cover_url," +
                            "c.user_rating," +
                            "c.manga_format " +
                            "FROM downloads AS uc, " +
                            "comic_series AS cs, " +
                            "comics AS c " +
                            "WHERE cs.series_id = ? " +
                            "AND uc.state = ? " +
                            "AND cs.comic_id = c.comic_id " +
                            "AND c.comic_id = uc.book_id " +
                            "AND (c.base_title LIKE ? OR " +
                                "c.extra_title LIKE ?) " +
                            "ORDER BY cs.comic_position";
        } else {
            selectionArgs = new String[] {Integer.toString(seriesId),
                    Integer.toString(DownloadState.FINISHED.value)};
            selectUnlockedComics =
                    "SELECT DISTINCT c.comic_id," +
                            "c.restricted," +
                            "c.release_date," +
                            "c.base_title," +
                            "c.extra_title," +
                            "c.volume_num," +
                            "c.issue_num," +
                            "c.age_rating," +
                            "c.force_guided," +
                            "c.hd_format," +
                            "c.synopsis," +
                            "c.price_in_cents," +
                            "c.thumb_cover_url," +
                            "c.user_rating," +
                            "c.manga_format " +
                            "FROM downloads AS uc, " +
                            "comic_series AS cs, " +
                            "comics AS c " +
                            "WHERE cs.series_id = ? " +
                            "AND uc.state = ? " +
                            "AND cs.comic_id = c.comic_id " +
                            "AND c.comic_id = uc.book_id " +
                            "ORDER BY cs.comic_position";
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectUnlockedComics,
                selectionArgs);

        try {
            final int comicIdIndex = cursor.getColumnIndexOrThrow(
                    "comic_id");
            final int restrictedIndex = cursor.getColumnIndexOrThrow(
                    "restricted");
            final int releaseDateIndex = cursor.getColumnIndexOrThrow(
                    "release_date");
            final int baseTitleIndex = cursor.getColumnIndexOrThrow(
                    "base_title");
            final int extraTitleIndex = cursor.getColumnIndexOrThrow(
                    "extra_title");
            final int volumeNumIndex = cursor.getColumnIndexOrThrow(
                    "volume_num");
            final int issueNumIndex = cursor.getColumnIndexOrThrow(
                    "issue_num");
            final int priceIndex = cursor.getColumnIndexOrThrow(
                    "price_in_cents");
            final int ageRatingIndex = cursor.getColumnIndexOrThrow(
                    "age_rating");
            final int forceGuidedIndex = cursor.getColumnIndexOrThrow(
                    "force_guided");
            final int hdFormatIndex = cursor.getColumnIndexOrThrow(
                    "hd_format");
            final int synopsisIndex = cursor.getColumnIndexOrThrow(
                    "synopsis");
            final int thumbCoverUrlIndex = cursor.getColumnIndexOrThrow(
                    "thumb_cover_url");
            final int userRatingIndex = cursor.getColumnIndexOrThrow(
                    "user_rating");
            final int mangaFormatIndex = cursor.getColumnIndexOrThrow(
                    "manga_format");
            while (cursor.moveToNext()) {
                int id = cursor.getInt(comicIdIndex);
                int val = cursor.getInt(restrictedIndex);
                boolean restricted = val == 1;
                long releaseDate = cursor.getLong(releaseDateIndex);
                String baseTitle = cursor.getString(baseTitleIndex);
                String extraTitle = cursor.getString(extraTitleIndex);
                String volumeNumber = cursor.getString(volumeNumIndex);
                String issueNumber = cursor.getString(issueNumIndex);
                int price = cursor.getInt(priceIndex);
                int ageRating = cursor.getInt(ageRatingIndex);
                val = cursor.getInt(forceGuidedIndex);
                boolean forceGuided = val == 1;
                val = cursor.getInt(hdFormatIndex);
                boolean hdFormat = val == 1;
                String synopsis = cursor.getString(synopsisIndex);
                String thumbCoverUrl = cursor.getString(thumbCoverUrlIndex);
                int userRating = cursor.getInt(userRatingIndex);
                val = cursor.getInt(mangaFormatIndex);
                boolean mangaFormat = val == 1;
                // NULL or empty text columns become empty strings before construction.
                // thumbCoverUrl is passed through as read.
                baseTitle = TextUtils.isEmpty(baseTitle) ? "" : baseTitle;
                extraTitle = TextUtils.isEmpty(extraTitle) ? "" : extraTitle;
                volumeNumber = TextUtils.isEmpty(volumeNumber) ? "" :
                        volumeNumber;
                issueNumber = TextUtils.isEmpty(issueNumber) ? "" :
                        issueNumber;
                synopsis = TextUtils.isEmpty(synopsis) ? "" : synopsis;
                ComicIssue summary = new ComicIssue(
                        id, restricted, releaseDate, baseTitle, extraTitle,
                        volumeNumber, issueNumber, ageRating,
                        forceGuided, hdFormat, synopsis, price, thumbCoverUrl,
                        userRating, null, mangaFormat);
                comics.add(summary);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return comics;
    }

    /**
     * Return a list of downloaded series IDs.
     *
     * @return A list of downloaded series IDs.
     */
    public List<String> getDownloadedSeriesIds() {
        // Returns the series ids of comics that have a FINISHED download, each listed once.
        List<String> seriesIds = new ArrayList<>();
        final String selectSeriesIds =
                "SELECT DISTINCT(comics.series_id) " +
                        "FROM comics AS comics INNER JOIN " +
                        "downloads AS downloads ON comics.comic_id = " +
                        "downloads.book_id WHERE downloads.state= ?";
        final String[] selectionArgs = new String[] {
                Integer.toString(DownloadState.FINISHED.value) };

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectSeriesIds, selectionArgs);
        try {
            int seriesIdIndex = cursor.getColumnIndexOrThrow(
                    "comics.series_id");
            while (cursor.moveToNext()) {
                // The id is read as an int and turned back into a string, so a stored "007" comes
                // back as "7".
                int seriesId = cursor.getInt(seriesIdIndex);
                seriesIds.add(Integer.toString(seriesId));
            }
        } catch (SQLiteException e) {
            // A SQLiteException from reading the column or moving the cursor is logged. The list
            // gathered up to that point is returned instead of the error being thrown.
            AppLog.warnWithThrowable(TAG, "Failed to get downloaded series IDs, " +
                    "return empty list.", e);
        } finally {
            cursor.close();
        }
        return seriesIds;
    }

    /**
     * Returns the title for the given comic ID.
     *
     * @param comicId The comic ID for which to retrieve the title.
     * @return The title for the comic with the given comic ID, or null.
     */
    public String getComicTitle(int comicId) {
        final String[] projection = new String[] {
                "comic_id",
                "full_title" };
        final String selection = "comic_id=?";
        final String[] selectionArgs =
                new String[] { Integer.toString(comicId) };

        SQLiteDatabase db = helper.getReadableDatabase();
        // The "1" limit returns at most one row. A missing comic leaves comicTitle null.
        Cursor cursor = db.query("comics",
                projection, selection, selectionArgs, null, null, null, "1");
        String comicTitle = null;

        try {
            int titleIndex = cursor.getColumnIndexOrThrow(
                    "full_title");
            if (cursor.moveToNext()) {
                comicTitle = cursor.getString(titleIndex);
            }
        } finally {
            cursor.close();
        }

        return comicTitle;
    }

    /**
     * Returns a list of IDs matching the given state.
     *
     * @param state The state to use to filter the book IDs.
     * @return The list of IDs matching the given state.
     */
    public List<String> getBookIdsByState(DownloadState state) {
        // Lists book ids in the given state, newest added first, with sort_order ascending as the
        // tie-breaker.
        List<String> bookIds = Lists.newArrayList();

        StringBuilder whereClause = new StringBuilder();
        List<String> values = Lists.newArrayList();

        values.add(Integer.toString(state.value));

        whereClause.append("state")
            .append(" = ? ");

        String selectComics =
                "SELECT book_id FROM downloads"
                        + " WHERE " + whereClause.toString()
                        + " ORDER BY added DESC, sort_order ASC";

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectComics,
                values.toArray(new String[values.size()]));

        try {
            int bookIdColumn = cursor.getColumnIndexOrThrow(
                    "book_id");
            while (cursor.moveToNext()) {
                String bookId = cursor.getString(bookIdColumn);
                bookIds.add(bookId);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
            }
        }
        return bookIds;
    }

    /**
     * Returns a list of IDs for the given series and state.
     *
     * @param seriesId The series ID to use to filter the book IDs.
     * @param state    The state to use to filter the book IDs.
     * @return The list of IDs for the given series and state.
     */
    public List<String> getBookIdsInSeries(String seriesId,
                                           DownloadState state) {
        List<String> comicIds = Lists.newArrayList();
        // A null or empty series id returns the empty list without running a query.
        if (TextUtils.isEmpty(seriesId)) {
            return comicIds;
        }

        List<String> values = Lists.newArrayList();
        values.add(Integer.toString(state.value));
        values.add(seriesId);

        // The INNER JOIN keeps only downloads that have a comic_series row for the requested
        // series. Results are in ascending series position.
        String selectComics =
                "SELECT unlocked.book_id FROM downloads unlocked INNER JOIN "
                + "comic_series comicseries ON unlocked.book_id = "
                + "comicseries.comic_id"
                + " WHERE state = ? AND series_id = ?"
                + " ORDER BY comic_position ASC";

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectComics,
                values.toArray(new String[values.size()]));

        try {
            int bookIdColumn = cursor.getColumnIndexOrThrow(
                    "book_id");
            while (cursor.moveToNext()) {
                String bookId = cursor.getString(bookIdColumn);
                comicIds.add(bookId);
            }
        } finally {
            cursor.close();
        }
        return comicIds;
    }

    /**
     * Get all library book items, filtered by query terms and sorted using
     * the given sort preference.
     *
     * @param bookIds   the books being filtered.
     * @param sortOrder the sort order for returned items.
     * @param letter    only include entries whose full title starts with
     *                  this letter.
     * @param query     only include entries whose full title contain this
     *                  query.
     * @return list of sortable items if one or more items found in library,
     * empty list otherwise.
     */
    public List<SortableItem> getLibraryIssueItems(List<String> bookIds,
                                                   SortOrder sortOrder,
                                                   String letter,
                                                   String query) {
        // Builds the shared filter once. Each batch of ids then gets its own query that adds the
        // IN list, and results from all batches are combined in one list.
        List<SortableItem> sortableItems =
                Lists.newArrayList();

        StringBuilder whereClause = new StringBuilder();
        whereClause.append("unlocked.")
                .append("state")
                .append(" = ?");

        List<String> whereArgs = Lists.newArrayList();
        whereArgs.add(Integer.toString(DownloadState.FINISHED.value));
        // Add letter if needed.
        if (!TextUtils.isEmpty(letter)) {
            // "#" expands to ten LIKE patterns, 0% through 9%, so it selects titles that start
            // with a digit. Example: a title starting with "2" matches "2%".
            if ("#".equals(letter)) {
                whereClause.append(" AND (")
                        .append("full_title")
                        .append(" LIKE ?")
                        .append(" OR ")
                        .append("full_title")
                        .append(" LIKE ?")
                        .append(" OR ")
                        .append("full_title")
                        .append(" LIKE ?")
                        .append(" OR ")
                        .append("full_title")
                        .append(" LIKE ?")
                        .append(" OR ")
                        .append("full_title")
                        .append(" LIKE ?")
                        .append(" OR ")
                        .append("full_title")
                        .append(" LIKE ?")
                        .append(" OR ")
                        .append("full_title")
                        .append(" LIKE ?")
                        .append(" OR ")
                        .append("full_title")
                        .append(" LIKE ?")
                        .append(" OR ")
                        .append("full_title")
                        .append(" LIKE ?")
                        .append(" OR ")
                        .append("full_title")
                        .append(" LIKE ?)");
                whereArgs.add("0%");
                whereArgs.add("1%");
                whereArgs.add("2%");
                whereArgs.add("3%");
                whereArgs.add("4%");
                whereArgs.add("5%");
                whereArgs.add("6%");
                whereArgs.add("7%");
                whereArgs.add("8%");
                whereArgs.add("9%");
            } else {
                whereClause.append(" AND ")
                        .append("full_title")
                        .append(" LIKE ?");
                // Any other letter becomes a prefix pattern. LIKE in SQLite ignores ASCII case, so
                // "b" also matches titles starting with B.
                whereArgs.add(letter + "%");
            }
        }

        // Add query if needed.
        if (!TextUtils.isEmpty(query)) {
            whereClause.append(" AND ")
                    .append("full_title")
                    .append(" LIKE ?");
            // The query is wrapped in % on both sides, so it matches anywhere in the full title.
            whereArgs.add("%" + query + "%");
        }

        SQLiteDatabase db = helper.getReadableDatabase();

        // The ids are split into batches, and each batch is run as its own query against the same
        // filter.
        List<List<String>> batchedIds =
                SqlUtil.partitionForQuery(bookIds);

        for (List<String> idBatch : batchedIds) {

            // Each batch gets a fresh copy of the filter arguments followed by its ids. The order
            // matters because the WHERE filter comes before the IN list in the SQL, and the ?
            // marks are bound left to right.
            List<String> whereArgsForQuery =
                    Lists.newArrayList(whereArgs);

            whereArgsForQuery.addAll(idBatch);

            // The four-table join keeps only comics that have a download row, a series row, and a
            // comic_series row for the comic's own series. Within a batch, rows are ordered by the
            // series sort title ignoring case, then by position in the direction given by
            // sortOrder.
            String selectTitleAndSortDiff = "SELECT * " +
                    "FROM comics comics INNER JOIN "
                    + "downloads unlocked ON comics."
                    + "comic_id = unlocked."
                    + "book_id INNER JOIN "
                    + "series series ON comics."
                    + "series_id = series."
                    + "series_id INNER JOIN "
                    + "comic_series comic_series ON comic_series."
                    + "comic_id = comics."
                    + "comic_id AND comic_series."
                    + "series_id = comics."
                    + "series_id WHERE "
                    + whereClause.toString() + " AND comics."
                    + "comic_id IN (" +
                    SqlUtil.buildPlaceholders(idBatch.size()) +
                    ") ORDER BY series.sort_title"
                    + " COLLATE NOCASE ASC, comic_series."
                    + SqlUtil.buildOrderBy(
                            "comic_position",
                            sortOrder);

            Cursor cursor = db.rawQuery(selectTitleAndSortDiff,
                    whereArgsForQuery.toArray(
                            new String[whereArgsForQuery.size()]));

            try {
                int comicIndex = cursor.getColumnIndexOrThrow(
                        "comic_id");
                int nameIndex = cursor.getColumnIndexOrThrow(
                        "full_title");
                int sortTitleIndex = cursor.getColumnIndexOrThrow(
                        "sort_title");

                while (cursor.moveToNext()) {
                    String comicId = cursor.getString(comicIndex);
                    String title = cursor.getString(nameIndex);
                    String sortTitle = cursor.getString(sortTitleIndex);

                    // The index letter comes from sort_title, which must be non-empty for
                    // substring(0, 1).
                    String firstLetter = sortTitle.substring(0, 1);

                    // The last constructor argument is always -1 for items built here.
                    SortableItem sortableItem =
                            new SortableItem(
                                    comicId, title, firstLetter, -1);

                    sortableItems.add(sortableItem);
                }
            } catch (SQLiteException e) {
                // A SQLiteException ends only the current batch. Items already collected stay in
                // the list, and the loop goes on to the next batch.
                AppLog.warnWithThrowable(TAG, "Failed to parse library issue " +
                        "summaries, returning empty list.", e);
            } finally {
                cursor.close();
            }
        }

        // One batch keeps the SQL order. With several batches the combined list is re-sorted by
        // SortableItem's natural order, reversed unless sortOrder is ASCENDING, because each batch
        // was only sorted on its own.
        if (batchedIds.size() > 1) {
            if (sortOrder == SortOrder.ASCENDING) {
                Collections.sort(sortableItems);
            } else {
                Collections.sort(sortableItems, Collections.reverseOrder());
            }
        }

        return sortableItems;
    }

    /**
     * Get all library issue summaries, filtered by query terms and sorted
     * using the given sort preference.
     *
     * @param bookIds   the books being filtered.
     * @param sortOrder the sort order for returned items.
     * @param letter    only include entries whose full title starts with
     *                  this letter.
     * @param query     only include entries whose full title contain this
     *                  query.
     * @return list of issue summaries if one or more items found in library,
     * empty list otherwise.
     */
    public List<IssueSummary> getLibraryIssues(List<String> bookIds,
                                               SortOrder sortOrder,
                                               String letter,
                                               String query) {
        // Same filters, joins and batching as getLibraryIssueItems, but each row is turned into a
        // full issue summary by readIssueSummaries.
        List<IssueSummary> issueSummaries =
                Lists.newArrayList();
        StringBuilder whereClause = new StringBuilder("unlocked.");
        whereClause.append("state")
                .append(" = ? ");

        List<String> whereArgs = Lists.newArrayList();
        whereArgs.add(Integer.toString(DownloadState.FINISHED.value));
        // Add letter if needed.
        if ("#".equals(letter)) {
            // "#" is tested before the empty check. equals on the literal is false for null, and
            // TextUtils.isEmpty then skips a null or empty letter.
            whereClause.append(" AND (")
                    .append("full_title")
                    .append(" LIKE ?")
                    .append(" OR ")
                    .append("full_title")
                    .append(" LIKE ?")
                    .append(" OR ")
                    .append("full_title")
                    .append(" LIKE ?")
                    .append(" OR ")
                    .append("full_title")
                    .append(" LIKE ?")
                    .append(" OR ")
                    .append("full_title")
                    .append(" LIKE ?")
                    .append(" OR ")
                    .append("full_title")
                    .append(" LIKE ?")
                    .append(" OR ")
                    .append("full_title")
                    .append(" LIKE ?")
                    .append(" OR ")
                    .append("full_title")
                    .append(" LIKE ?")
                    .append(" OR ")
                    .append("full_title")
                    .append(" LIKE ?")
                    .append(" OR ")
                    .append("full_title")
                    .append(" LIKE ?)");
            whereArgs.add("0%");
            whereArgs.add("1%");
            whereArgs.add("2%");
            whereArgs.add("3%");
            whereArgs.add("4%");
            whereArgs.add("5%");
            whereArgs.add("6%");
            whereArgs.add("7%");
            whereArgs.add("8%");
            whereArgs.add("9%");
        } else if (!TextUtils.isEmpty(letter)) {
            whereClause.append(" AND ")
                    .append("full_title")
                    .append(" LIKE ? ");
            whereArgs.add(letter + "%");
        }

        // Add query if needed.
        if (!TextUtils.isEmpty(query)) {
            whereClause.append(" AND ")
                    .append("full_title")
                    .append(" LIKE ? ");
            whereArgs.add("%" + query + "%");
        }

        SQLiteDatabase db = helper.getReadableDatabase();

        List<List<String>> batchedIds =
                SqlUtil.partitionForQuery(bookIds);

        for (List<String> idBatch : batchedIds) {

            List<String> argsForQuery = Lists.newArrayList(whereArgs);
            argsForQuery.addAll(idBatch);

            String selectTitleAndSortDiff = "SELECT * " +
                    "FROM comics comics INNER JOIN "
                    + "downloads unlocked ON comics."
                    + "comic_id = unlocked."
                    + "book_id INNER JOIN "
                    + "series series ON comics."
                    + "series_id = series."
                    + "series_id INNER JOIN "
                    + "comic_series comic_series ON comic_series."
                    + "comic_id = comics."
                    + "comic_id AND comic_series."
                    + "series_id = comics."
                    + "series_id WHERE "
                    + whereClause.toString() + " AND comics."
                    + "comic_id IN (" +
                    SqlUtil.buildPlaceholders(idBatch.size()) +
                    ") ORDER BY series.sort_title"
                    + " COLLATE NOCASE ASC, comic_series."
                    + SqlUtil.buildOrderBy(
                    "comic_position",
                    sortOrder);
            Cursor cursor = db.rawQuery(selectTitleAndSortDiff,
                    argsForQuery.toArray(
                            new String[argsForQuery.size()]));

            try {
                // SELECT * supplies every column readIssueSummaries asks for by name. Its rows are
                // appended in SQL order to the list built from earlier batches.
                issueSummaries.addAll(readIssueSummaries(cursor));
            } catch (SQLiteException e) {
                AppLog.warnWithThrowable(TAG, "Failed to parse library issue " +
                        "summaries, returning empty list.", e);
            } finally {
                cursor.close();
            }
        }

        // As in getLibraryIssueItems, the list is re-sorted only when more than one batch
        // contributed, using IssueSummary's natural order.
        if (batchedIds.size() > 1) {
            if (sortOrder == SortOrder.ASCENDING) {
                Collections.sort(issueSummaries);
            } else {
                Collections.sort(issueSummaries,
                        Collections.reverseOrder());
            }
        }

        return issueSummaries;
    }

    /**
     * Returns the number of downloads with the given state in the first
     * batch of the given series that has any.
     *
     * @param seriesIds The series IDs to count.
     * @param state     The download state to count.
     * @return the first positive count found, 0 if none.
     */
    public int countDownloadedInSeries(List<String> seriesIds,
                                       DownloadState state) {
        // A null or empty list returns 0 without touching the database.
        if (seriesIds == null || seriesIds.isEmpty()) {
            return 0;
        }

        SQLiteDatabase db = helper.getReadableDatabase();
        List<List<String>> batchedIds =
                SqlUtil.partitionForQuery(seriesIds);
        for (List<String> idBatch : batchedIds) {

            List<String> whereArgsForQuery = Lists.newArrayList();

            whereArgsForQuery.addAll(idBatch);

            // The state number is concatenated into the SQL as an integer literal, while the
            // series ids are bound as parameters, so the argument array holds only the ids.
            String countQuery = "SELECT COUNT(*) AS count FROM comic_series cs"
                    + " JOIN downloads uc  ON cs.comic_id = uc.book_id"
                    + " WHERE state = " + state.value
                    + " AND series_id IN ("
                    + SqlUtil.buildPlaceholders(idBatch.size()) + ")";
            Cursor cursor = db.rawQuery(countQuery,
                    whereArgsForQuery.toArray(
                            new String[whereArgsForQuery.size()]));

            int count;
            try {
                int countIndex = cursor.getColumnIndexOrThrow("count");
                if (!cursor.moveToNext()) {
                    // A batch whose count row cannot be read is skipped, and the next batch is
                    // tried.
                    continue;
                }
                count = cursor.getInt(countIndex);
            } finally {
                cursor.close();
            }
            // The first batch with a positive count ends the method. Counts are not summed:
            // batches counting 0, 3 and 5 return 3.
            if (count > 0) {
                return count;
            }
        }

        return 0;
    }

    /**
     * Get series summaries from the database for the given list of series ids.
     * <p/>
     * NOTE: This method also populates the "first letter" field of the
     * returned series from their sort titles.
     *
     * @param seriesIds list of series ids to retrieve
     * @return a list of series summaries
     */
    public List<SeriesSummary> getSeriesSummaries(List<String> seriesIds) {

        // Results are not sorted and are never re-sorted. A series with no comic_series rows, or
        // with no series row, is left out.
        List<SeriesSummary> seriesSummaries = Lists.newArrayList();

        SQLiteDatabase db = helper.getReadableDatabase();

        List<List<String>> batchedIds =
                SqlUtil.partitionForQuery(seriesIds);

        for (List<String> idBatch : batchedIds) {

            String placeholders = SqlUtil.buildPlaceholders(idBatch.size());

            String[] selectionArgs = idBatch.toArray(
                    new String[idBatch.size()]);

            String selectAllSeriesFromSeriesIdList =
                    "SELECT DISTINCT series.series_id, " +
                            "series.title, " +
                            "series.sort_title " +
                            "FROM comic_series cs " +
                            "INNER JOIN series series " +
                            "ON series.series_id = cs.series_id " +
                            "WHERE series.series_id" +
                            " IN (" + placeholders + ")";

            Cursor cursor = db.rawQuery(selectAllSeriesFromSeriesIdList,
                    selectionArgs);

            try {
                int seriesIdIndex = cursor.getColumnIndexOrThrow(
                        "series_id");
                int titleIndex = cursor.getColumnIndexOrThrow(
                        "title");
                int sortTitleIndex = cursor.getColumnIndexOrThrow(
                        "sort_title");
                while (cursor.moveToNext()) {
                    // The id goes through getInt and back to a string, matching how
                    // getDownloadedSeriesIds formats ids.
                    String seriesId = Integer.toString(cursor.getInt(seriesIdIndex));
                    String title = cursor.getString(titleIndex);
                    String sortTitle = cursor.getString(sortTitleIndex);
                    // Takes the first character of sort_title as the index letter, so sort_title
                    // must be non-empty.
                    String firstLetter = sortTitle.substring(0,1);

                    // Only id, title and first letter are filled in. The other fields are null or
                    // 0.
                    SeriesSummary seriesSummary =
                            new SeriesSummary(seriesId,
                                    title, null,
                                    null, firstLetter, 0,
                                    null, 0,
                                    null, 0);
                    seriesSummaries.add(seriesSummary);
                }
            } catch (SQLiteException e) {
                AppLog.warnWithThrowable(TAG, "Failed to parse library series " +
                        "summaries, returning empty list.", e);
            } finally {
                cursor.close();
            }
        }

        return seriesSummaries;
    }

    /**
     * Get purchased series summaries for the given series.
     *
     * @param seriesIds the series being filtered.
     * @param sortOrder the sort order for returned items.
     * @param query     only include series whose title or sort title
     *                  contain this query.
     * @return list of series summaries if one or more items found in library,
     * empty list otherwise.
     */
    public List<PurchasedSeriesSummary> getPurchasedSeriesSummaries(
            List<String> seriesIds,
            SortOrder sortOrder,
            String query) {

        // Returns series that have finished downloads among the given ids, each with the list of
        // its finished book ids.
        List<PurchasedSeriesSummary> seriesSummaries =
                Lists.newArrayList();

        StringBuilder whereClause = new StringBuilder();
        whereClause.append("unlocked.")
                .append("state")
                .append(" = ?");

        List<String> whereArgs = Lists.newArrayList();
        whereArgs.add(Integer.toString(DownloadState.FINISHED.value));

        // Add query if needed.
        if (!TextUtils.isEmpty(query)) {
            // One pattern is bound twice, once for title and once for sort_title, so a series
            // matches if either one contains the query.
            whereClause.append(" AND (")
                    .append("series.")
                    .append("title")
                    .append(" LIKE ?")
                    .append(" OR ")
                    .append("series.")
                    .append("sort_title")
                    .append(" LIKE ?)");
            whereArgs.add("%" + query + "%");
            whereArgs.add("%" + query + "%");
        }

        SQLiteDatabase db = helper.getReadableDatabase();

        List<List<String>> batchedIds =
                SqlUtil.partitionForQuery(seriesIds);

        for (List<String> idBatch : batchedIds) {

            List<String> argsForQuery = Lists.newArrayList(whereArgs);
            argsForQuery.addAll(idBatch);

            String placeholders = SqlUtil.buildPlaceholders(idBatch.size());

            // Within a batch, rows are ordered by comic position in the sortOrder direction, then
            // by series sort title through buildOrderByDirection.
            String selectSeries = "SELECT DISTINCT series.series_id, "
                    + "series.title, series.sort_title "
                    + " FROM comic_series cs "
                    + "INNER JOIN downloads unlocked "
                    + "ON unlocked.book_id = cs.comic_id "
                    + "INNER JOIN series series "
                    + "ON series.series_id = cs.series_id"
                    + " WHERE " + whereClause.toString()
                    + " AND cs.series_id IN (" + placeholders + ")"
                    + " ORDER BY cs."
                    + SqlUtil.buildOrderBy("comic_position", sortOrder)
                    + ", series." + SqlUtil.buildOrderByDirection(
                            "sort_title", sortOrder, true);

            Cursor cursor = db.rawQuery(selectSeries, argsForQuery.toArray(
                                            new String[argsForQuery.size()]));
            try {
                int seriesIdIndex = cursor.getColumnIndexOrThrow(
                        "series_id");
                int titleIndex = cursor.getColumnIndexOrThrow(
                        "title");
                int sortTitleIndex = cursor.getColumnIndexOrThrow(
                        "sort_title");
                while (cursor.moveToNext()) {
                    String seriesId = Integer.toString(cursor.getInt(seriesIdIndex));
                    String title = cursor.getString(titleIndex);
                    String sortTitle = cursor.getString(sortTitleIndex);
                    String firstLetter = sortTitle.substring(0,1);

                    // Runs another query for each series found to collect its finished book ids.
                    // The list and its size both go into the summary.
                    List<String> comicIds = getBookIdsInSeries(seriesId,
                            DownloadState.FINISHED);

                    PurchasedSeriesSummary seriesSummary =
                            new PurchasedSeriesSummary(seriesId,
                                    title, null,
                                    null, firstLetter, comicIds.size(),
                                    null, comicIds,0);

                    seriesSummaries.add(seriesSummary);
                }
            } catch (SQLiteException e) {
                AppLog.warnWithThrowable(TAG, "Failed to parse library series " +
                        "summaries, returning empty list.", e);
            } finally {
                cursor.close();
            }
        }

        // Several batches are re-sorted together using PurchasedSeriesSummary's natural order,
        // reversed unless sortOrder is ASCENDING.
        if (batchedIds.size() > 1) {
            if (sortOrder == SortOrder.ASCENDING) {
                Collections.sort(seriesSummaries);
            } else {
                Collections.sort(seriesSummaries,
                        Collections.reverseOrder());
            }
        }

        return seriesSummaries;
    }

    /**
     * Returns the user rating for a given comic and username.
     *
     * @param comicId The comic ID for which to retrieve the user rating.
     * @return The user rating, or null if none is stored.
     */
    public Integer getUserRating(int comicId, final String username) {
        // Stays null when no row matches, so callers can tell a missing rating apart from a stored
        // 0.
        Integer userRating = null;

        // A null or empty username returns null before anything is encrypted or queried.
        if (TextUtils.isEmpty(username)) {
            return null;
        }

        final String[] projection = new String[] {
                "user_rating"
        };

        final String selection = "username=? AND comic_id=?";

        // The username is encrypted before it is matched, so a row is found only when its stored
        // username equals encryptValue's output for the same name.
        final String[] selectionArgs =
                new String[] {
                        DatabaseCrypto.encryptValue(helper, username),
                        Integer.toString(comicId)
                };

        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.query("ratings",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null);

        try {
            int count = cursor.getCount();
            // Several rows for the same comic and user are logged, and the first row's rating is
            // returned.
            if (count > 1) {
                AppLog.warn(TAG,
                        String.format("Found %d rows when fetching user rating " +
                                        "for comic ID %d and username %s, will " +
                                        "use first row only.",
                                count, comicId,
                                username));
            }
            int columnIndex =
                    cursor.getColumnIndexOrThrow(
                            "user_rating");

            if (cursor.moveToNext()) {
                userRating = cursor.getInt(columnIndex);
            }
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return userRating;
    }

    /**
     * Moves every rating from one account to another inside a transaction. It returns false when
     * the account check fails or any step throws, and true once the update commits.
     */
    public boolean migrateUser(final String oldAccountId, final String newAccountId) {

        // checkAccountIds comes from the base class. When it fails, the method returns false
        // without opening the database.
        if (!checkAccountIds(oldAccountId, newAccountId, TAG)) {
            return false;
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        try {

            String oldAccountName =
                    DatabaseCrypto.encryptValue(helper, oldAccountId);

            String newAccountName =
                    DatabaseCrypto.encryptValue(helper, newAccountId);

            int updateCount;
            int removeCount;

            String newValue = newAccountName;
            String oldValue = oldAccountName;

            // If records already exist, for that account, delete
            // them before updating the accountName value
            String deleteUnlockedComicsQuery =
                    "username = ? AND comic_id       IN (" +
                            "SELECT comic_id           FROM " +
                            "ratings           WHERE " +
                            "username           = ?)";

            // The delete removes the old account's ratings for comics the new account has already
            // rated. Example: old has comics 5 and 7, new has 5, so old's row for 5 is deleted,
            // then 7 is renamed, and new ends with its own 5 plus 7.
            String[] deleteArgs = new String[] {oldValue, newValue};

            // Everything from here to setTransactionSuccessful is one unit. The endTransaction in
            // finally rolls it all back if an exception escapes first.
            db.beginTransaction();

            removeCount = db.delete("ratings",
                    deleteUnlockedComicsQuery,
                    deleteArgs);

            String[] unlockedComicsArgs = new String[] {
                    oldValue
            };

            ContentValues vals = new ContentValues();
            vals.clear();
            vals.put("username", newValue);

            // Renames every remaining row of the old account. After the delete step this cannot
            // leave two rows for the same comic under the new name.
            updateCount =
                    db.update(
                            "ratings",
                            vals,
                            "username = ?",
                            unlockedComicsArgs);

            db.setTransactionSuccessful();
            String msg = "migration finished, RatingsTable" +
                    " (deleted=" + removeCount + ", " +
                    "updated=" + updateCount + ")";
            AppLog.debug(TAG, msg);
        } catch (Exception e) {
            // Any exception is logged and turned into false. The finally block still ends the
            // transaction, which then rolls back.
            AppLog.debugWithThrowable(TAG, "error migrating user",  e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Deletes the given books' download rows in one transaction. An id with no row deletes nothing
     * and is not reported.
     */
    public void removeDownloads(@NonNull Collection<String> bookIds) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        for (String id : bookIds) {
            db.delete("downloads",
                    "book_id=?",
                    new String[] { id });
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void clearPendingDownloads() {
        // A single delete of every PENDING row. FINISHED rows are untouched.
        helper.getWritableDatabase().delete("downloads",
                  "state=?",
                  new String[] {
                      Integer.toString(DownloadState.PENDING.value) });
    }

    public boolean setUserRating(int comicId,
                              final String username,
                              int userRating) {
        // Ratings outside 0 to 100 throw IllegalArgumentException before the database is touched.
        Preconditions.checkArgument(userRating >= 0 && userRating <= 100,
                "User rating must be between 0 and 100, inclusive.");

        ContentValues values = new ContentValues();
        values.put("user_rating", userRating);

        String whereClause = "username=? AND comic_id=?";

        String[] whereArgs = new String[] {
                DatabaseCrypto.encryptValue(helper, username),
                Integer.toString(comicId)
        };

        SQLiteDatabase db = helper.getWritableDatabase();
        // Tries an update first so an existing rating is overwritten instead of duplicated.
        int updateCount = db.update("ratings", values,
                whereClause, whereArgs);

        if (updateCount > 1) {
            AppLog.warn(TAG, "Found multiple rows when updating user " +
                    "rating, duplicate rows suspected. [comicId=" +
                    comicId + "]");
        }

        // When nothing was updated, the same values, which already hold user_rating, get comic_id
        // and the encrypted username added and are inserted as a new row.
        if (updateCount < 1) {
            AppLog.debug(TAG, "No record found when updating user rating, " +
                    "inserting record instead. [comicId=" +
                    comicId + "]");

            values.put("comic_id", comicId);
            values.put("username",
                    DatabaseCrypto.encryptValue(helper, username));
            if (db.insert("ratings", null, values) == -1) {
                AppLog.error(TAG, "Failed to insert user rating, record will " +
                        "not be added. [comicId=" + comicId + "]", null);
            }
        }

        // Returns true only when an existing row was updated. A first rating that is inserted
        // returns false, even when the insert succeeds.
        return updateCount > 0;
    }

    /**
     * Records each book in the given state inside one transaction, inserting a new row or updating
     * the existing one.
     */
    public void addDownloads(final @NonNull Collection<String> bookIds,
                                     final @NonNull DownloadState state) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        for (String bid : bookIds) {
            ContentValues values = new ContentValues();
            values.put("book_id", bid);
            // added is taken from the clock for each book and sort_order is always 0, so books
            // added together sort only by those timestamps.
            values.put("added", System.currentTimeMillis());
            values.put("sort_order", 0);
            values.put("state", state.value);
            long id = db.insertWithOnConflict("downloads", null,
                    values,
                    SQLiteDatabase.CONFLICT_IGNORE);
            // -1 from the ignored insert sends the book to an update of the existing book_id row.
            // That resets state, added and sort_order, so adding a book again moves it to the
            // newest position.
            if (id == -1) {
                int count = db.update("downloads", values,
                        "book_id=?",
                        new String[] { bid });
                if (count < 1) {
                    AppLog.warn(TAG, "Failed to update download state for book. " +
                            "[id=" + bid + ", state=" + state.name() + "]");
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Stores a full comic from its proto. All writes go into one transaction, so a thrown
     * exception leaves none of them behind.
     */
    public void saveComic(@NonNull BinaryComicProto comic) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Publisher, series and storylines are written before the comic row and its links, so
            // the rows the links refer to already exist.
            insertPublisher(comic.issue_info.publisher, db);
            insertSeries(comic.issue_info.series, db);
            insertStorylines(comic.issue_info.storyline, db);
            insertComic(comic, db);
            BinaryComicProto.IssueInfo.Series series = comic.issue_info.series;
            // The series link uses the proto's issue_position. insertComicSeries replaces any
            // earlier position for the same pair.
            insertComicSeries(series.series_id, comic.comic_id,
                              series.issue_position, db);
            // Reached only when no write threw. Failures that are only logged, such as a comic row
            // returning -1, still commit.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns false for a null or empty id. Otherwise the answer depends only on whether a comics
     * row with that id exists, complete or not.
     */
    public boolean hasComic(String comicId, DownloadState state) {
        if (TextUtils.isEmpty(comicId)) {
            return false;
        }

        String sql = "SELECT COUNT(*) AS count FROM comics" +
                " WHERE comic_id = ?";
        boolean hasComic = false;

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[] {comicId});
        try {
            int index = cursor.getColumnIndexOrThrow(
                    "count");

            if (cursor.moveToNext()) {
                int count = cursor.getInt(index);
                hasComic = count > 0;
            }
        } finally {
            cursor.close();
        }
        return hasComic;
    }

    public BookItem getBookItem(String id, Resources res) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        // The joins require a series row and a comic_series row for the comic's own series, so a
        // comic missing either one gives null.
        sb.append("SELECT * FROM ")
                .append("comics")
                .append(" comics INNER JOIN ")
                .append("series")
                .append(" series ON comics.")
                .append("series_id")
                .append(" = series.")
                .append("series_id")
                .append(" INNER JOIN ")
                .append("comic_series")
                .append(" comic_series ON comic_series.")
                .append("comic_id")
                .append(" = comics.")
                .append("comic_id")
                .append(" AND comic_series.")
                .append("series_id")
                .append(" = comics.")
                .append("series_id")
                .append(" WHERE comics.")
                .append("comic_id")
                .append(" = ?")
                .append(" ORDER BY ")
                .append("series.sort_title")
                .append(" COLLATE NOCASE ASC, comic_series.")
                .append(SqlUtil.buildOrderBy(
                        "comic_position",
                        SortOrder.ASCENDING));

        String searchQuery = sb.toString();
        String[] selectionArgs = new String[] { id };

        SQLiteDatabase db = helper.getReadableDatabase();
        BookItem bookItem = null;

        Cursor cursor = db.rawQuery(searchQuery, selectionArgs);

        try {
            final int baseTitleColumn = cursor.getColumnIndexOrThrow(
                    "base_title");
            final int volumeColumn = cursor.getColumnIndexOrThrow(
                    "volume_num");
            final int extraTitleColumn = cursor.getColumnIndexOrThrow(
                    "extra_title");
            final int issueNumColumn = cursor.getColumnIndexOrThrow(
                    "issue_num");
            if (cursor.moveToNext()) {
                String baseTitle = cursor.getString(baseTitleColumn);
                String volume = cursor.getString(volumeColumn);
                String extraTitle = cursor.getString(extraTitleColumn);
                String issueNumOrArc = cursor.getString(issueNumColumn);

                // TitleUtil formats the display title from the base title, volume, extra title and
                // issue number, using the given Resources.
                String comicTitle = TitleUtil.formatTitleWithIssue(res,
                        baseTitle, volume, extraTitle, issueNumOrArc);

                bookItem = new BookItem(comicTitle, null, id, 0, false);
            }
        } catch (SQLiteException e) {
            // A SQLiteException is logged and null is returned instead of the error being thrown.
            AppLog.warnWithThrowable(TAG, "Failed to parse library issue " +
                    "summaries, returning empty list.", e);
        } finally {
            cursor.close();
        }
        return bookItem;
    }

    /**
     * Rebuilds full details for one comic from its row plus six further queries for
     * recommendations, preview images, creators, genres, scaled covers and storylines.
     */
    public IssueDetails getComic(int comicId) {
        final String[] projection = new String[] {
                "comic_id",
                "complete",
                "series_id",
                "restricted",
                "version",
                "copyright",
                "company_id",
                "imprint_id",
                "publisher_name",
                "publish_date",
                "release_date",
                "full_title",
                "base_title",
                "extra_title",
                "volume_num",
                "issue_num",
                "price_in_cents",
                "page_count",
                "age_rating",
                "force_guided",
                "hd_format",
                "synopsis",
                "thumb_cover_url",
                "medium_cover_url",
                "large_cover_url",
                "download_count",
                "rating_count",
                "user_rating",
                "next_comic_id",
                "sku",
                "manga_format" };

        final String selection = "comic_id=?";
        final String[] selectionArgs = new String[] {Integer.toString(comicId)};

        IssueDetails comic = null;

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("comics",
                projection, selection, selectionArgs, null, null, null, "1");

        String sku;

        try {
            int count = cursor.getCount();
            if (count > 1) {
                String msg = "found " + count + " rows for id=" + comicId
                        + ", expected one";
                AppLog.warn(TAG, msg);
            }
            final int comicIdIndex = cursor.getColumnIndexOrThrow(
                    "comic_id");
            final int completeIndex = cursor.getColumnIndexOrThrow(
                    "complete");
            final int seriesIdIndex = cursor.getColumnIndexOrThrow(
                    "series_id");
            final int restrictedIndex = cursor.getColumnIndexOrThrow(
                    "restricted");
            final int versionIndex = cursor.getColumnIndexOrThrow(
                    "version");
            final int copyrightIndex = cursor.getColumnIndexOrThrow(
                    "copyright");
            final int companyIdIndex = cursor.getColumnIndexOrThrow(
                    "company_id");
            final int imprintIdIndex = cursor.getColumnIndexOrThrow(
                    "imprint_id");
            final int publisherNameIndex = cursor.getColumnIndexOrThrow(
                    "publisher_name");
            final int publishDateIndex = cursor.getColumnIndexOrThrow(
                    "publish_date");
            final int releaseDateIndex = cursor.getColumnIndexOrThrow(
                    "release_date");
            final int fullTitleIndex = cursor.getColumnIndexOrThrow(
                    "full_title");
            final int baseTitleIndex = cursor.getColumnIndexOrThrow(
                    "base_title");
            final int extraTitleIndex = cursor.getColumnIndexOrThrow(
                    "extra_title");
            final int volumeNumIndex = cursor.getColumnIndexOrThrow(
                    "volume_num");
            final int issueNumIndex = cursor.getColumnIndexOrThrow(
                    "issue_num");
            final int priceIndex = cursor.getColumnIndexOrThrow(
                    "price_in_cents");
            final int pageCountIndex = cursor.getColumnIndexOrThrow(
                    "page_count");
            final int ageRatingIndex = cursor.getColumnIndexOrThrow(
                    "age_rating");
            final int forceGuidedIndex = cursor.getColumnIndexOrThrow(
                    "force_guided");
            final int hdFormatIndex = cursor.getColumnIndexOrThrow(
                    "hd_format");
            final int synopsisIndex = cursor.getColumnIndexOrThrow(
                    "synopsis");
            final int thumbCoverUrlIndex = cursor.getColumnIndexOrThrow(
                    "thumb_cover_url");
            final int mediumCoverUrlIndex = cursor.getColumnIndexOrThrow(
                    "medium_cover_url");
            final int largeCoverUrlIndex = cursor.getColumnIndexOrThrow(
                    "large_cover_url");
            final int downloadCountIndex = cursor.getColumnIndexOrThrow(
                    "download_count");
            final int ratingCountIndex = cursor.getColumnIndexOrThrow(
                    "rating_count");
            final int userRatingIndex = cursor.getColumnIndexOrThrow(
                    "user_rating");
            final int nextComicIdIndex = cursor.getColumnIndexOrThrow(
                    "next_comic_id");
            final int skuIndex = cursor.getColumnIndexOrThrow(
                    "sku");
            final int mangaFormatIndex = cursor.getColumnIndexOrThrow(
                    "manga_format");

            // A missing row leaves comic null.
            if (cursor.moveToNext()) {
                boolean complete = cursor.getInt(completeIndex) == 1;
                // Incomplete summary rows written by insertComicSummary return null here, and so
                // do restricted rows, so callers get details only for fully saved, readable
                // comics.
                if (!complete) {
                    String msg = "Comic data is not complete, cannot return " +
                            "a Comic instance for id=" + comicId;
                    AppLog.debug(TAG, msg);
                    return null;
                }

                boolean restricted = cursor.getInt(restrictedIndex) == 1;
                if (restricted) {
                    return null;
                }

                int id = cursor.getInt(comicIdIndex);
                int seriesId = cursor.getInt(seriesIdIndex);
                String version = cursor.getString(versionIndex);
                String copyright = cursor.getString(copyrightIndex);
                int companyId = cursor.getInt(companyIdIndex);
                int imprintId = cursor.getInt(imprintIdIndex);
                String publisherName = cursor.getString(publisherNameIndex);
                long publishDate = cursor.getLong(publishDateIndex);
                long releaseDate = cursor.getLong(releaseDateIndex);
                String fullTitle = cursor.getString(fullTitleIndex);
                String baseTitle = cursor.getString(baseTitleIndex);
                String extraTitle = cursor.getString(extraTitleIndex);
                String volumeNumber = cursor.getString(volumeNumIndex);
                String issueNumber = cursor.getString(issueNumIndex);
                String synopsis = cursor.getString(synopsisIndex);
                int price = cursor.getInt(priceIndex);
                int ageRating = cursor.getInt(ageRatingIndex);
                boolean forceGuided =
                        cursor.getInt(forceGuidedIndex) == 1;
                boolean hdFormat = cursor.getInt(hdFormatIndex) == 1;
                int pageCount = cursor.getInt(pageCountIndex);
                String thumbCoverUrl = cursor.getString(thumbCoverUrlIndex);
                String mediumCoverUrl = cursor.getString(mediumCoverUrlIndex);
                String largeCoverUrl = cursor.getString(largeCoverUrlIndex);
                int downloadCount = cursor.getInt(downloadCountIndex);
                int ratingCount = cursor.getInt(ratingCountIndex);
                int userRating = cursor.getInt(userRatingIndex);
                final boolean mangaFormat =
                        cursor.getInt(mangaFormatIndex) == 1;

                ComicIssue nextComic;
                // A NULL next_comic_id gives no next comic. Any other value is looked up through
                // loadComicSummary, which may also return null.
                if (cursor.isNull(nextComicIdIndex)) {
                    nextComic = null;
                } else {
                    nextComic = loadComicSummary(
                            cursor.getInt(nextComicIdIndex));
                }

                if (cursor.isNull(skuIndex)) {
                    sku = null;
                } else {
                    sku = cursor.getString(skuIndex);
                }

                // Each load runs its own query with the same comicId, after the main row has been
                // checked.
                List<ComicIssue>
                        recommendedComics =
                        loadRecommendedComics(comicId);
                List<String> previewImages = loadPreviewImageUrls(comicId);
                List<Creator> creators = loadCreators(comicId);
                List<Publisher2> genres = loadGenres(comicId);
                List<ScaledCover> scaledCovers = loadScaledCovers(comicId);
                List<BookListEntry> entries = loadComicStorylines(comicId);

                comic = new IssueDetails(id, sku, seriesId, restricted,
                        version, copyright, companyId, imprintId, publisherName, publishDate,
                        releaseDate, fullTitle, baseTitle, extraTitle,
                        volumeNumber, issueNumber, synopsis, creators,
                        genres, price, ageRating, pageCount, forceGuided,
                        hdFormat, recommendedComics, nextComic,
                        previewImages, thumbCoverUrl, mediumCoverUrl,
                        largeCoverUrl, scaledCovers, downloadCount,
                        ratingCount, userRating, mangaFormat, entries,false
                        );

                // The returned details never carry a user rating. Ratings live in the ratings
                // table and are read separately through getUserRating.
                comic.setUserRating(null);
            }
        } finally {
            cursor.close();
        }

        return comic;
    }
}
