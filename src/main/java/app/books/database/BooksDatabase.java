/*
 * Stores comics parsed from BinaryComicProto in four linked SQLite tables (books, pages, panels
 * and page_representations), joined by row IDs, and reads them back as Book2 objects. Writes go
 * through saveBook, which opens one transaction and passes the book row ID down to savePages, then
 * savePageRepresentations and savePanels. Each of these either replaces a parent's child rows or
 * upserts them by position or image type. Reads go through readBook, readPages, readPanels and
 * readPageRepresentations. A table-name suffix lets them target either the main tables or the
 * *_copy tables left by the version-6 schema rebuild. The nested DatabaseHelper creates the
 * schema, imports a legacy database and upgrades older schema versions. Callers share one instance
 * obtained through getInstance.
 */
package app.books.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.database.DatabaseCrypto;
import app.database.DatabaseTable;
import app.database.EncryptedDatabaseHelper;
import app.util.AppLog;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.base.Preconditions;

import com.elnovel.library.model.Book2;
import com.elnovel.library.model.Hotspot;
import com.elnovel.library.model.ImageRepresentation;
import com.elnovel.library.model.ImageRepresentation.ImageType;
import com.elnovel.library.model.Page;
import com.elnovel.library.model.ResourceId;
import com.elnovel.library.model.StorageErrorCode;
import com.elnovel.library.model.StorageException;
import com.elnovel.library.model.Timestamp;
import com.elnovel.protobuf.common.ColorProto;
import com.elnovel.protobuf.fileformat.BinaryComicProto;
import com.elnovel.protobuf.fileformat.BinaryComicProto.BookInfo.Page.PageFlow;
import com.elnovel.protobuf.fileformat.BinaryComicProto.BookInfo.Page.Panel;
import com.elnovel.protobuf.fileformat.BinaryComicProto.ImageDescriptor;
import com.elnovel.protobuf.fileformat.BinaryComicProto.ImageDescriptorSet;
import com.elnovel.protobuf.network.IssueSummaryProto;
import com.elnovel.protobuf.network.PostComicSummaryProto;
import com.squareup.wire.Wire;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stores book, page, panel and page representation data in the books database.
 */
public class BooksDatabase extends DatabaseCrypto {
  /**
   * Log tag used for every AppLog call in this class, including those inside DatabaseHelper.
   */
  private static final String TAG = "BooksDatabase";

  // Local Data Types
  /** An {@link EncryptedDatabaseHelper} to support the Books database scheme. */
  private static class DatabaseHelper extends EncryptedDatabaseHelper {

    /**
     * Static, so the table map is built once and then shared by every helper instance for the life
     * of the process.
     */
    private static Map<String, DatabaseTable> tables;

    /** Initialize a new instance. */
    DatabaseHelper(Context context) {
      // Schema version 9 is the value onUpgrade steps through; a stored database with a lower
      // version runs each matching block in order.
      super(context, "books.db", 9);

      /* Copies data from the old bookindex.db database if there is any. */
      File legacyDb = getLegacyDatabaseFile(context);
      // The legacy import runs only when the old file is actually present. A failed import throws,
      // so constructing the helper, and therefore BooksDatabase, fails rather than continuing with
      // partial data.
      if (legacyDb != null && legacyDb.exists()) {
        if (! migrateLegacyDatabase(legacyDb)) {
          throw new IllegalStateException(
              "Failed to migrate books database, books will no longer function.");
        }
      }
    }

    /** Gets the file for the legacy bookindex database. */
    private File getLegacyDatabaseFile(Context context) {
      // getDatabasePath returns the path even when no such file exists, which is why the caller
      // also checks exists().
      return context.getDatabasePath("bookindex.db");
    }

    // Helpers
    /** Migrates the rows of the *_copy tables into the current tables, then drops the copies. */
    private void migrateCopyTables(SQLiteDatabase database) {
        //Query the *_copy tables for books, migrating them to the new database
        Cursor copyCursor = database.query("books_copy", null, null, null, null,
            null /* no HAVING clause */, "book_id ASC, version DESC");
    
        // Column indices are resolved once before the loop. getColumnIndexOrThrow throws
        // IllegalArgumentException if a copy table lacks a column, and onUpgrade's catch block
        // handles that by discarding all data.
        int bookTableCopyRowIdColumnIndex = copyCursor.getColumnIndexOrThrow("row_id");
        int bookTableCopyBookIdColumnIndex = copyCursor.getColumnIndexOrThrow(
            "book_id");
        int bookTableCopyBookVersionColumnIndex = copyCursor.getColumnIndexOrThrow(
            "version");
        int bookTableCopyBookRightToLeftColumnIndex = copyCursor.getColumnIndexOrThrow(
            "right_to_left");
        int bookTableCopyBookForceGuidedColumnIndex = copyCursor.getColumnIndexOrThrow(
            "force_guided");
        int bookTableCopyBookMangaFormatColumnIndex = copyCursor.getColumnIndexOrThrow(
            "manga_format");
        int bookTableCopyBookHdFormatColumnIndex = copyCursor.getColumnIndexOrThrow(
            "hd_format");
        int bookTableCopyBookHasShownRtlColumnIndex = copyCursor.getColumnIndexOrThrow(
            "has_shown_rtl");
        int bookTableCopyBookBackgroundColorColumnIndex = copyCursor.getColumnIndexOrThrow(
            "bg_color");
        int bookTableCopyBookMaskColorColumnIndex = copyCursor.getColumnIndexOrThrow(
            "mask_color");
    
        // Books arrive ordered by book_id, then version descending. For a repeated book_id the row
        // with the greatest version string is therefore inserted first, and later rows for the
        // same book are the ones whose insert fails.
        while (copyCursor.moveToNext()) {
          long rowId = copyCursor.getLong(bookTableCopyRowIdColumnIndex);
          String bookId = copyCursor.getString(bookTableCopyBookIdColumnIndex);
          String version = copyCursor.getString(bookTableCopyBookVersionColumnIndex);
          boolean rightToLeft = copyCursor.getInt(bookTableCopyBookRightToLeftColumnIndex) == 1;
          boolean forceGuided = copyCursor.getInt(bookTableCopyBookForceGuidedColumnIndex) == 1;
          boolean mangaFormat = copyCursor.getInt(bookTableCopyBookMangaFormatColumnIndex) == 1;
          int hdFormat = copyCursor.getInt(bookTableCopyBookHdFormatColumnIndex);
          boolean hasShownRtl = copyCursor.getInt(
              bookTableCopyBookHasShownRtlColumnIndex) == 1;
          // Colour columns are nullable. The isNull check keeps NULL as NULL instead of letting
          // getInt turn it into 0.
          Integer defaultBgColor = copyCursor.isNull(bookTableCopyBookBackgroundColorColumnIndex)
              ? null : copyCursor.getInt(bookTableCopyBookBackgroundColorColumnIndex);
          Integer defaultMaskColor = copyCursor.isNull(bookTableCopyBookMaskColorColumnIndex)
              ? null : copyCursor.getInt(bookTableCopyBookMaskColorColumnIndex);
    
          ContentValues bookValues = new ContentValues();
          bookValues.put("book_id", bookId);
          bookValues.put("version", version);
          bookValues.put("right_to_left", rightToLeft);
          bookValues.put("force_guided", forceGuided);
          bookValues.put("manga_format", mangaFormat);
          bookValues.put("hd_format", hdFormat);
          bookValues.put("has_shown_rtl", hasShownRtl);
          bookValues.put("bg_color", defaultBgColor);
          bookValues.put("mask_color", defaultMaskColor);
    
          // Only the new row ID is stored on child rows. The old rowId is still needed to find
          // this book's children in pages_copy.
          long newRowId = database.insert("books", null,
              bookValues);
          // When the book insert is rejected, none of its pages, panels or representations are
          // copied either, because continue skips the whole child loop.
          if (newRowId == -1) {
            AppLog.verbose(TAG, "Duplicate book entry encountered while migrating to new "
                + "tables, skipping");
            continue;
          }
    
          //Get all the old pages for the book
          Cursor pageCursor = database.query("pages_copy", null,
              "book_row_id=?", new String[] { Long.toString(rowId) }, null,
              null /* no HAVING clause */, "page_number");
          int rowIdColumn = pageCursor.getColumnIndexOrThrow("row_id");
          int pageNumberColumn = pageCursor.getColumnIndexOrThrow("page_number");
          int backgroundColorColumn = pageCursor.getColumnIndexOrThrow(
              "bg_color");
          int maskColorColumn = pageCursor
              .getColumnIndexOrThrow("mask_color");
          // Each copied page gets a fresh row ID. oldRowId locates its children in the copy
          // tables, and newPageRowId is what those children point to in the new tables.
          while (pageCursor.moveToNext()) {
            long oldRowId = pageCursor.getLong(rowIdColumn);
            int oldPageNumber = pageCursor.getInt(pageNumberColumn);
            Integer oldBgColor = pageCursor.isNull(backgroundColorColumn)
                ? null : pageCursor.getInt(backgroundColorColumn);
            Integer oldMaskColor = pageCursor.isNull(maskColorColumn)
                ? null : pageCursor.getInt(maskColorColumn);
    
            ContentValues pageValues = new ContentValues();
            pageValues.put("book_row_id", newRowId);
            pageValues.put("page_number", oldPageNumber);
            pageValues.put("bg_color", oldBgColor);
            pageValues.put("mask_color", oldMaskColor);
    
            long newPageRowId = database.insert("pages", null,
                pageValues);
            // A rejected page insert skips that page together with its panels and representations.
            // The remaining pages of the book are still copied.
            if (newPageRowId == -1) {
              AppLog.verbose(TAG, "failed to migrate a page to new table, skipping this page");
              continue;
            }
    
            //get the panels for this page and update them
            Cursor panelCursor = database.query("panels_copy", null,
                "page_row_id=?", new String[] { Long.toString(oldRowId) }, null,
                null /* no HAVING clause */, "panel_number");
                
            int panelNumberColumnIndex =
                    panelCursor.getColumnIndexOrThrow("panel_number");
            int maskColorColumnIndex =
                    panelCursor.getColumnIndexOrThrow("mask_color");
            int transformX1ColumnIndex =
                    panelCursor.getColumnIndexOrThrow("transform_x1");
            int transformX2ColumnIndex =
                    panelCursor.getColumnIndexOrThrow("transform_x2");
            int transformY1ColumnIndex =
                    panelCursor.getColumnIndexOrThrow("transform_y1");
            int transformY2ColumnIndex =
                    panelCursor.getColumnIndexOrThrow("transform_y2");
                    
            // update the page's references in the panels
            while (panelCursor.moveToNext()) {
              int panelNumber = panelCursor.getInt(panelNumberColumnIndex);
              Integer maskColor = panelCursor.isNull(maskColorColumnIndex)
                  ? null : panelCursor.getInt(maskColorColumnIndex);
              float x1 = panelCursor.getFloat(transformX1ColumnIndex);
              float x2 = panelCursor.getFloat(transformX2ColumnIndex);
              float y1 = panelCursor.getFloat(transformY1ColumnIndex);
              float y2 = panelCursor.getFloat(transformY2ColumnIndex);
    
              ContentValues panelValues = new ContentValues();
              panelValues.put("page_row_id", newPageRowId);
              panelValues.put("panel_number", panelNumber);
              panelValues.put("mask_color", maskColor);
              panelValues.put("transform_x1", x1);
              panelValues.put("transform_x2", x2);
              panelValues.put("transform_y1", y1);
              panelValues.put("transform_y2", y2);

              long panelRowId =
                      database.insert("panels", null, panelValues);
              // A rejected panel is logged and dropped; it is the last statement in the loop, so
              // continue has no further effect.
              if (panelRowId == -1) {
                  AppLog.verbose(TAG, "failed to migrate a panel to new table, skipping this " +
                          "panel");
                  continue;
              }
            }
            // Each per-page cursor is closed inside the page loop, so no more than one panel
            // cursor and one representation cursor are open at a time.
            panelCursor.close();
    
            // get the page representations for this page and re-store them
            Cursor pageRepCursor = database.query("page_representations_copy",
                null, "page_row_id=?", new String[] { Long.toString(
                    oldRowId) }, null, null, "type");
    
            int widthColumnIndex = pageRepCursor.getColumnIndexOrThrow(
                "width");
            int heightColumnIndex = pageRepCursor.getColumnIndexOrThrow(
                "height");
            int typeColumnIndex = pageRepCursor.getColumnIndexOrThrow(
                "type");
            int digestColumnIndex = pageRepCursor.getColumnIndexOrThrow(
                "digest");
            int sizeColumnIndex = pageRepCursor.getColumnIndexOrThrow(
                "size");
            
            while (pageRepCursor.moveToNext()) {
              int oldWidth = pageRepCursor.getInt(widthColumnIndex);
              int oldHeight = pageRepCursor.getInt(heightColumnIndex);
              int oldSize = pageRepCursor.getInt(sizeColumnIndex);
              int oldType = pageRepCursor.getInt(typeColumnIndex);
              byte[] digest = !pageRepCursor.isNull(digestColumnIndex) ? 
                      pageRepCursor.getBlob(digestColumnIndex) : null;
              
              ContentValues repValues = new ContentValues();
              repValues.put("page_row_id", newPageRowId);
              repValues.put("width", oldWidth);
              repValues.put("height", oldHeight);
              repValues.put("type", oldType);
              // The copy tables carry no expected_size, so every migrated representation gets 0.
              // readPageRepresentations also reports 0 when that column is absent.
              repValues.put("expected_size", 0);
              repValues.put("size", oldSize);
              repValues.put("digest", digest);
              
              long repRowId =
                      database.insert("page_representations", null, repValues);
    
              if (repRowId == -1) {
                AppLog.verbose(TAG, "failed to migrate a page representation to new table, " +
                    "skipping this page rep");
                continue;
              }
            }
            pageRepCursor.close();
          }
          pageCursor.close();
        }
        copyCursor.close();
    
        //drop the *_copy tables once migration is complete
        database.execSQL("DROP TABLE IF EXISTS books_copy;");
        database.execSQL("DROP TABLE IF EXISTS pages_copy;");
        database.execSQL("DROP TABLE IF EXISTS panels_copy;");
        database.execSQL("DROP TABLE IF EXISTS page_representations_copy;");
    }

    /**
     * Lazily fills the shared static map that tells the base helper which tables make up the
     * schema; createTables in onUpgrade builds the tables from it.
     */
    @Override
    protected Map<String, DatabaseTable> getTables() {
      // The null check means all four table definitions are registered on the first call and
      // reused afterwards.
      if (tables == null) {
        tables = Maps.newHashMap();
        tables.put("books", BooksTable.get());
        tables.put("page_representations", PageRepresentationsTable.get());
        tables.put("pages", PagesTable.get());
        tables.put("panels", PanelsTable.get());
      }
      return tables;
    }

    /**
     * Upgrade blocks are cumulative. A database at version 1 runs every block whose threshold is
     * greater than 1, in the order written, until it reaches version 9.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      if (oldVersion < 2) {
        // Manga format added
        database.execSQL("ALTER TABLE books ADD COLUMN manga_format BOOLEAN "
            + "DEFAULT 0 NOT NULL CHECK (manga_format == 0 OR manga_format == 1);");
      }
      if (oldVersion < 3) {
        // HD format added
        database.execSQL("ALTER TABLE books ADD COLUMN hd_format INTEGER "
            + "DEFAULT -1 NOT NULL CHECK (hd_format == 0 OR hd_format == 1 OR "
            + "hd_format == -1);"
        );
      }
      if (oldVersion < 4) {
        // dropColumns comes from the table class. It removes uti from page_representations, a
        // change that a plain ALTER TABLE in older SQLite cannot make.
        PageRepresentationsTable.get().dropColumns(database, "uti");
      }
      if (oldVersion < 5) {
        // Has-shown-RTL flag added
        database.execSQL("ALTER TABLE books ADD COLUMN has_shown_rtl BOOLEAN "
            + "DEFAULT 0 NOT NULL CHECK (has_shown_rtl == 0 OR has_shown_rtl == 1);");
      }
      // Version 6 rebuilds every table. The old tables are renamed to *_copy, fresh tables are
      // created from getTables, and rows are copied across only when the page count allows it.
      if (oldVersion < 6) { // Migration to the new tables scheme
        try {
          database.beginTransaction();

          //remove all the books marked as deleted
          List<String> rowsInvolvedWithRemoval = new ArrayList<String>();
          // Books flagged deleted = 1 are purged before the rename so they are never copied. Their
          // row IDs are collected first, because the pages must be looked up by book_row_id.
          Cursor bookCursor = database.query("books",
              new String[] { "row_id" }, "deleted = ?",
              new String[] { "1" }, null, null, null);

          while (bookCursor.moveToNext()) {
            rowsInvolvedWithRemoval.add(Long.toString(bookCursor.getLong(0)));
          }
          bookCursor.close();

          // Page row IDs are gathered before their pages are deleted, since panels and
          // representations can only be found through page_row_id.
          List<String> pagesInvolvedWithRemoval = new ArrayList<String>();

          for (String bookRowId : rowsInvolvedWithRemoval) {
            Cursor pageCursor = database.query("pages",
                new String[] { "row_id" }, "book_row_id = ?",
                new String[] { bookRowId }, null, null, "page_number");
            while (pageCursor.moveToNext()) {
              pagesInvolvedWithRemoval.add(Long.toString(pageCursor.getLong(0)));
            }
            pageCursor.close();

            database.delete("pages",
                "book_row_id = ?",
                new String[] { bookRowId });

            database.delete("books", "row_id = ?",
                new String[] { bookRowId });
          }

          for (String pageRowId : pagesInvolvedWithRemoval) {
            database.delete("panels",
                "page_row_id = ?", new String[] { pageRowId });
            database.delete("page_representations",
                "page_row_id = ?", new String[] { pageRowId });
          }

          rowsInvolvedWithRemoval.clear();
          pagesInvolvedWithRemoval.clear();

          // rename the current tables, creating the new ones
          database.execSQL("ALTER TABLE books RENAME TO books_copy;");
          database.execSQL("ALTER TABLE pages RENAME TO pages_copy;");
          database.execSQL("ALTER TABLE panels RENAME TO panels_copy;");
          database.execSQL("ALTER TABLE page_representations RENAME TO page_representations_copy;");
          // createTables builds the new-schema tables under the original names, now that the old
          // ones have moved to *_copy.
          createTables(database);

          Cursor tempCountCursor =
              database.rawQuery("SELECT COUNT(*) FROM pages_copy", null);
          boolean isCountGood = false;
          // isCountGood stays false if COUNT(*) returns no row. With more than 5000 pages, for
          // example 5001, migrateCopyTables is skipped and the *_copy tables remain, which is why
          // deleteBook and readBook can still reach them by suffix.
          if (tempCountCursor.moveToNext()) {
            isCountGood = tempCountCursor.getInt(0) <= 5000;
          }
          tempCountCursor.close();

          if (isCountGood) {
            migrateCopyTables(database);
          }
        } catch (Exception e) {
          // Any exception during the rebuild discards both the old and the new tables and
          // recreates an empty schema, so the upgrade ends with usable tables even though the
          // stored books are gone.
          AppLog.debugWithThrowable(TAG, "Catastrophic error while migrating to new database " +
              "tables, deleting all old data", e);
          //Just drop everything
          database.execSQL("DROP TABLE IF EXISTS books_copy;");
          database.execSQL("DROP TABLE IF EXISTS pages_copy;");
          database.execSQL("DROP TABLE IF EXISTS panels_copy;");
          database.execSQL("DROP TABLE IF EXISTS page_representations_copy;");
          database.execSQL("DROP TABLE IF EXISTS books;");
          database.execSQL("DROP TABLE IF EXISTS pages;");
          database.execSQL("DROP TABLE IF EXISTS panels;");
          database.execSQL("DROP TABLE IF EXISTS page_representations;");
          createTables(database);
        } finally {
          // The transaction is marked successful on both paths, so either the migrated result or
          // the empty recreated schema is committed.
          database.setTransactionSuccessful();
          database.endTransaction();
        }
      }

      // The following migrations must only run if the database exists and is in the new schema.
      if (oldVersion >= 6) {
        if (oldVersion < 7) {
          database.execSQL("ALTER TABLE books ADD COLUMN next_in_series TEXT;");
        }
        // The hasColumn guard makes adding flow safe to repeat when the column already exists; a
        // second ALTER TABLE ADD COLUMN would fail.
        if (oldVersion < 8 && !hasColumn(database, "pages",
            "flow")) {
          database.execSQL("ALTER TABLE pages ADD COLUMN flow INTEGER;");
        }
        if (oldVersion < 9) {
          database.execSQL("ALTER TABLE page_representations ADD COLUMN encrypted_digest TEXT;");
        }
      }
    }
  }

  /**
   * Process-wide singleton, assigned only by getInstance under the class lock.
   */
  private static BooksDatabase instance = null;

  // Construction & Initialization
  private BooksDatabase(Context context) {
    // Building the helper here means the legacy import in the DatabaseHelper constructor happens
    // when the singleton is first created.
    super(context, new DatabaseHelper(context));
  }

  // Helpers

  /**
   * Saves the page representations from the given {@link ImageDescriptorSet} into the page
   * representations table.
   */
  private void savePageRepresentations(@NonNull ImageDescriptorSet imageSet, long pageRowId,
      @NonNull SQLiteDatabase db, boolean isUpdatingBooks) {
    // Row IDs come from SQLite inserts, where -1 means failure. Rejecting any negative value stops
    // children from being attached to a failed parent.
    Preconditions.checkArgument(pageRowId > -1,
        "Given parent row ID is less than 0, is not a valid row ID.");

    // Delete all the page representations of this page unless we are updating.
    if (!isUpdatingBooks) {
      // When not updating, all existing representations for the page are removed first, so the
      // descriptor set fully replaces them. When updating, types not in the new set stay in the
      // table.
      db.delete("page_representations",
          "page_row_id=?",
          new String[] { Long.toString(pageRowId) });
    }

    for (ImageDescriptor imageDescriptor : imageSet.image_descriptor) {
      // Wire.get substitutes the default type when the proto field is unset. UNKNOWN descriptors
      // are never stored.
      ImageDescriptor.Type type = Wire.get(imageDescriptor.type, ImageDescriptor.DEFAULT_TYPE);
      if (type == ImageDescriptor.Type.UNKNOWN) {
        continue;
      }

      // The stored type is the ImageType enum's integer value, which is also the key used to find
      // the row again when updating.
      int value = ImageType.fromProto(type).getValue();

      ContentValues values = new ContentValues();
      values.put("page_row_id", pageRowId);
      values.put("width", imageDescriptor.pixel_width);
      values.put("height", imageDescriptor.pixel_height);
      values.put("type", value);
      values.put("digest", imageDescriptor.digest.data.toByteArray());
      values.put("expected_size", imageDescriptor.expected_content_length);

      long rowId;
      // Update mode upserts one row per (page_row_id, type). If no row matches, rowId stays -1,
      // the update on row_id = -1 changes 0 rows, and the code falls through to an insert.
      if (isUpdatingBooks) {
        // If we're updating, first check if the original content is there, then update it.
        // Otherwise, insert a new row for this type.
        Cursor cursor = db.query("page_representations",
            new String[] { "row_id" },
            "page_row_id=? AND type=?", new String[] {
                    Long.toString(pageRowId), Integer.toString(value) }, null,
            null /* no HAVING clause */, null);
        int rowIdColumn = cursor.getColumnIndexOrThrow("row_id");
        if (cursor.moveToNext()) {
          rowId = cursor.getLong(rowIdColumn);
        } else {
          rowId = -1;
        }
        cursor.close();

        if (db.update("page_representations",
            values, "row_id=?", new String[] { Long.toString(rowId) })
            < 1) {
          // insert row instead of update
          rowId = db.insert("page_representations", null, values);
        }
      } else {
        rowId = db.insert("page_representations", null, values);
      }

      // If we still haven't been able to store the page representation, fail.
      if (rowId == -1) {
        AppLog.warn(TAG, "Failed to insert to page representations table for type " + type.name());
        throw new StorageException(StorageErrorCode.STORAGE_FAILURE);
      }
    }
  }

  /**
   * Saves a list of pages into the page table corresponding to the given book row ID.
   * Optionally, you may update the contents of the existing books.
   */
  private void savePages(@NonNull List<BinaryComicProto.BookInfo.Page> pages, long bookRowId,
      @NonNull SQLiteDatabase db, boolean isUpdatingBooks) {
    Preconditions.checkArgument(bookRowId > -1,
        "Given parent row ID is less than 0, is not a valid row ID.");
    Preconditions.checkNotNull(pages, "Cannot add null pages to the books database.");

    // Built once for reuse in the update lookup; pageNumberString is built per page.
    String bookRowIdString = Long.toString(bookRowId);

    // Delete all the pages related to this book unless we are updating.
    if (!isUpdatingBooks) {
      // Non-update mode clears the book's page rows before reinserting. Update mode matches pages
      // by (book_row_id, page_number) instead.
      db.delete("pages",
          "book_row_id=?",
          new String[] { Long.toString(bookRowId) });
    }

    // One ContentValues object is reused; clear() at the start of each iteration stops values from
    // the previous page carrying over.
    ContentValues pageValues = new ContentValues();
    for (BinaryComicProto.BookInfo.Page page : pages) {
      ColorProto bgColor = page.bg_color;
      Integer bgColorValue = (bgColor != null) ? bgColor.value : null;

      ColorProto maskColor = page.default_mask_color;
      Integer maskColorValue = (maskColor != null) ? maskColor.value : null;

      // The page number is the page's position in the proto list. For the third page, indexOf
      // gives 2, and that number is both stored and used for the update lookup.
      String pageNumberString = String.valueOf(pages.indexOf(page));
      pageValues.clear();
      pageValues.put("book_row_id", bookRowId);
      pageValues.put("page_number", pages.indexOf(page));
      pageValues.put("bg_color", bgColorValue);
      pageValues.put("mask_color", maskColorValue);
      // flow is stored as the PageFlow enum's integer value, or as the proto default when the page
      // leaves it unset.
      pageValues.put("flow",
          Wire.get(page.flow, BinaryComicProto.BookInfo.Page.DEFAULT_FLOW).getValue());

      long pageRowId;
      // Same upsert pattern as for representations: a missing row yields -1, the update matches
      // nothing, and an insert follows.
      if (isUpdatingBooks) {
        // If updating book, get the already existing row ID to do the update.
        Cursor cursor = db.query("pages",
            new String[] { "row_id" },
            "book_row_id=? AND page_number=?",
            new String[] { bookRowIdString, pageNumberString }, null,
            null /* no HAVING clause */, null);
        int rowIdColumn = cursor.getColumnIndexOrThrow("row_id");
        if (cursor.moveToNext()) {
          pageRowId = cursor.getLong(rowIdColumn);
        } else {
          pageRowId = -1;
        }
        cursor.close();
        if (db.update("pages",
            pageValues, "row_id=?", new String[] { Long.toString(pageRowId) }) < 1) {
          // insert row instead of update
          pageRowId = db.insert("pages", null, pageValues);
        }
      } else {
        pageRowId = db.insert("pages", null, pageValues);
      }
      if (pageRowId == -1) {
        AppLog.warn(TAG, "insert failed for page number " + pageNumberString);
        throw new StorageException(StorageErrorCode.STORAGE_FAILURE);
      }

      // Children are saved only after a valid page row ID exists. They receive the same
      // isUpdatingBooks mode, so a replace or an upsert applies throughout the tree.
      savePageRepresentations(page.descriptor_set, pageRowId, db, isUpdatingBooks);
      savePanels(page.panel, pageRowId, db, isUpdatingBooks);
    }
  }

  /**
   * Saves a list of panels into the panels table corresponding to the given page row ID.
   * Optionally, you may update the contents of the existing books.
   */
  private void savePanels(@NonNull List<Panel> panels, long pageRowId,
      @NonNull SQLiteDatabase db, boolean isUpdatingBooks) {
    Preconditions.checkArgument(pageRowId > -1,
        "Given parent row ID is less than 0, is not a valid row ID.");
    Preconditions.checkNotNull(db, "Cannot add rows to a null database.");
    Preconditions.checkNotNull(panels, "Cannot add null panels to the books database.");

    // Delete all the panels related to this page unless we are updating.
    if (!isUpdatingBooks) {
      db.delete("panels",
          "page_row_id=?", new String[] { Long.toString(pageRowId) });
    }

    for (Panel panel : panels) {
      // As with pages, the panel number is the panel's index in the proto list and is the key for
      // the update lookup.
      int panelNumber = panels.indexOf(panel);

      // store panel info
      // if these are null, use the defaults
      float x = Wire.get(panel.transform_x, Panel.DEFAULT_TRANSFORM_X).floatValue();
      float y = Wire.get(panel.transform_y, Panel.DEFAULT_TRANSFORM_Y).floatValue();
      float width = Wire.get(panel.transform_width, Panel.DEFAULT_TRANSFORM_WIDTH).floatValue();
      float height = Wire.get(panel.transform_height, Panel.DEFAULT_TRANSFORM_HEIGHT).floatValue();

      ContentValues panelValues = new ContentValues();
      panelValues.put("page_row_id", pageRowId);
      panelValues.put("panel_number", panelNumber);
      panelValues.put("transform_x1", x);
      panelValues.put("transform_x2", x + width);
      panelValues.put("transform_y1", y);
      panelValues.put("transform_y2", y + height);
      ColorProto maskColor = panel.mask_color;
      // A null mask colour is stored as SQL NULL. readPanels then maps it back to a null
      // ResourceId.
      panelValues.put("mask_color", maskColor != null ? maskColor.value : null);

      long panelRowId;
      if (isUpdatingBooks) {
        // If updating book, get the already existing row ID to do the update.
        Cursor cursor = db.query("panels",
            new String[] { "row_id" },
            "page_row_id=? AND panel_number=?",
                new String[] { Long.toString(pageRowId), Integer.toString(panelNumber) },
            null, null /* no HAVING clause*/, null);
        int rowIdColumn = cursor.getColumnIndexOrThrow("row_id");
        if (cursor.moveToNext()) {
          panelRowId = cursor.getLong(rowIdColumn);
        } else {
          panelRowId = -1;
        }
        cursor.close();
        if (db.update("panels",
            panelValues, "row_id=?", new String[] { Long.toString(panelRowId) })
                < 1) {
          // insert row instead of update
          panelRowId = db.insert("panels", null, panelValues);
        }
      } else {
        panelRowId = db.insert("panels", null, panelValues);
      }
      // A rejected panel is only logged and skipped, unlike pages and representations, so a failed
      // panel does not abort saveBook.
      if (panelRowId == -1) {
        AppLog.verbose(TAG, "Failed to insert to panels table for panel number " + panelNumber);
        continue;
      }
    }
  }

  /** Returns whether the books copy table exists. */
  private boolean hasBooksCopyTable() {
    // sqlite_master lists the database's tables. The query returns one row only when books_copy
    // exists, which happens after a version-6 upgrade that left the copies in place.
    Cursor cursor = helper.getReadableDatabase()
        .rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name='books_copy'", null);
    int rowCount = cursor.getCount();
    cursor.close();
    return rowCount > 0;
  }

  /** Deletes a main or copy Book table row. */
  private void deleteBookRows(String bookId, String bookTableNameSuffix) {
    SQLiteDatabase db = helper.getWritableDatabase();
    // All lookups and deletes happen in one transaction, so the book and its descendants are
    // either all removed or all kept. When called from saveBook this transaction is nested inside
    // saveBook's and commits with it.
    db.beginTransaction();
    try {
      List<String> pagesInvolvedWithRemoval = new ArrayList<String>();
      List<String> rowsInvolvedWithRemoval = new ArrayList<String>();
      String[] projection = new String[] { "row_id" };
      String[] selectionArgs = new String[] { bookId };

      String tableName = "books";
      String selection = "book_id = ?";
      Cursor bookCursor = db.query(tableName + bookTableNameSuffix,
              projection, selection, selectionArgs, null, null, null);

      // Only the first row matching book_id is collected, because this is an if rather than a
      // loop.
      if (bookCursor.moveToNext()) {
          int bookRowIdColumnIndex = bookCursor.getColumnIndexOrThrow("row_id");
          rowsInvolvedWithRemoval.add(Long.toString(bookCursor.getLong(bookRowIdColumnIndex)));
      }
      bookCursor.close();

      for (String bookRowId : rowsInvolvedWithRemoval) {
        String[] bookRowIdWrappedArray = new String[] { bookRowId };
        // Page row IDs are read before the pages are deleted, because panels and representations
        // are found only through page_row_id.
        Cursor pageCursor =
                db.query("pages" + bookTableNameSuffix,
                        new String[] { "row_id" },
                        "book_row_id=?", bookRowIdWrappedArray, null, null,
                        null);
        int rowIdColumnIndex = pageCursor.getColumnIndexOrThrow("row_id");
        while (pageCursor.moveToNext()) {
          pagesInvolvedWithRemoval.add(Long.toString(pageCursor.getLong(rowIdColumnIndex)));
        }
        pageCursor.close();

        db.delete("pages" + bookTableNameSuffix, "book_row_id=?",
            bookRowIdWrappedArray);
        db.delete("books" + bookTableNameSuffix, "row_id=?",
            bookRowIdWrappedArray);
      }

      rowsInvolvedWithRemoval.clear();

      for (String pageRowId : pagesInvolvedWithRemoval) {
        String[] pageIdWrappedArray = { pageRowId };
        db.delete("panels" + bookTableNameSuffix,
            "page_row_id=?", pageIdWrappedArray);
        db.delete("page_representations" + bookTableNameSuffix,
            "page_row_id=?", pageIdWrappedArray);
      }

      pagesInvolvedWithRemoval.clear();

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /** Reads a {@link Book2} from a Book table row. */
  private Book2 readBook(String bookId, String bookTableNameSuffix) {
    SQLiteDatabase db = helper.getReadableDatabase();
    Cursor bookCursor = db.query("books" + bookTableNameSuffix,
        null, "book_id = ?", new String[] { bookId }, null, null, null);

    try {
      if (bookCursor.moveToNext()) {
        int columnRowId =
            bookCursor.getColumnIndexOrThrow("row_id");
        int columnBookId =
            bookCursor.getColumnIndexOrThrow("book_id");
        int columnVersion =
            bookCursor.getColumnIndexOrThrow("version");
        int columnBackgroundColor =
            bookCursor.getColumnIndexOrThrow("bg_color");
        int columnMaskColor =
            bookCursor.getColumnIndexOrThrow("mask_color");
        int columnRightToLeft =
            bookCursor.getColumnIndexOrThrow("right_to_left");
        int columnForceGuided =
            bookCursor.getColumnIndexOrThrow("force_guided");
        int columnMangaFormat =
            bookCursor.getColumnIndexOrThrow("manga_format");
        int columnHdFormat =
            bookCursor.getColumnIndexOrThrow("hd_format");
        // getColumnIndex returns -1 instead of throwing, so copy tables without next_in_series
        // still read, with nextInSeries left null.
        int columnNextInSeries = bookCursor.getColumnIndex("next_in_series");

        long rowId = bookCursor.getLong(columnRowId);
        String bookId2 = bookCursor.getString(columnBookId);
        String version = bookCursor.getString(columnVersion);
        boolean rightToLeft = bookCursor.getInt(columnRightToLeft) == 1;
        boolean forceGuided = bookCursor.getInt(columnForceGuided) == 1;
        boolean mangaFormat = bookCursor.getInt(columnMangaFormat) == 1;
        int hdFormat = bookCursor.getInt(columnHdFormat);
        String nextInSeries = (columnNextInSeries == -1) ? null : bookCursor.getString(columnNextInSeries);

        // Check for null and create resource IDs if non-null.
        ResourceId backgroundColor = null;
        // NULL colour columns become a null ResourceId rather than a resource ID built from 0.
        if (!bookCursor.isNull(columnBackgroundColor)) {
          backgroundColor = ResourceId.of(bookCursor.getInt(columnBackgroundColor));
        }
        ResourceId maskColor = null;
        if (!bookCursor.isNull(columnMaskColor)) {
          maskColor = ResourceId.of(bookCursor.getInt(columnMaskColor));
        }

        // Pages are read with the same suffix, so a book from books_copy is filled from pages_copy
        // and its sibling copy tables.
        List<Page> pages = readPages(rowId, db, bookTableNameSuffix);

        Book2 book = new Book2(bookId2, version, nextInSeries, backgroundColor, maskColor,
            rightToLeft, forceGuided, mangaFormat, hdFormat, pages);

        return book;
      }
    } catch (IllegalArgumentException e) {
      AppLog.debugWithThrowable(TAG, String.format(
          "Failed to read book data for book with ID %s.", bookId), e);
      throw new StorageException(StorageErrorCode.READ_FAILED, e);
    } finally {
      bookCursor.close();
    }
    return null;
  }

  @Nullable
  private Long getBookRowId(@NonNull String bookId, @NonNull SQLiteDatabase db) {
    Cursor cursor = db.query("books",
        new String[] { "row_id" }, "book_id=?",
        new String[] { bookId }, null, null, null);

    try {
      int rowIdIndex = cursor.getColumnIndexOrThrow("row_id");
      if (cursor.moveToNext()) {
        return cursor.getLong(rowIdIndex);
      } else {
        return null;
      }
    } finally {
      cursor.close();
    }
  }

  /**
   * Synchronized, so concurrent first calls still create just one instance. The context passed on
   * the first call is the one kept.
   */
  public static synchronized BooksDatabase getInstance(@NonNull Context context) {
    if (instance == null) {
      instance = new BooksDatabase(context);
    }
    return instance;
  }

  /**
   * Returns the ImageType of each representation stored for the page, in ascending type-value
   * order.
   */
  private List<ImageType> getPageRepresentationTypesForPage(long pageRowId,
      @NonNull SQLiteDatabase db) {
    List<ImageType> list = new ArrayList<ImageType>();

    Cursor cursor = db.query("page_representations",
        new String[] { "type" },
        "page_row_id=?", new String[] {
            Long.toString(pageRowId) }, null, null,
        "type");

    try {
      int typeColumnIndex = cursor.getColumnIndexOrThrow("type");
      while (cursor.moveToNext()) {
        int imageTypeValue = cursor.getInt(typeColumnIndex);
        list.add(ImageType.fromValue(imageTypeValue));
      }
    } finally {
      cursor.close();
    }

    return list;
  }

  /**
   * bookTableNameSuffix selects the main or the copy representations table. expected_size is read
   * with getColumnIndex because copy tables may lack it, giving 0 in that case.
   */
  private List<ImageRepresentation> readPageRepresentations(long pageRowId, SQLiteDatabase db,
      String bookTableNameSuffix) {
    List<ImageRepresentation> pageRepresentations = Lists.newArrayList();

    Cursor pageRepCursor = db.query("page_representations" + bookTableNameSuffix,
        null, "page_row_id = ?", new String[] {
            Long.toString(pageRowId) }, null, null,
        "type");

    try {
      int columnIndexWidth = pageRepCursor.getColumnIndexOrThrow("width");
      int columnIndexHeight = pageRepCursor.getColumnIndexOrThrow("height");
      int columnIndexType = pageRepCursor.getColumnIndexOrThrow("type");
      int columnIndexDigest = pageRepCursor.getColumnIndexOrThrow("digest");
      int columnIndexEncryptedDigest = pageRepCursor.getColumnIndex("encrypted_digest");
      int columnIndexExpectedSize = pageRepCursor.getColumnIndex("expected_size");
      int columnIndexSize = pageRepCursor.getColumnIndexOrThrow("size");

      while (pageRepCursor.moveToNext()) {
        int width = pageRepCursor.getInt(columnIndexWidth);
        int height = pageRepCursor.getInt(columnIndexHeight);
        int size = pageRepCursor.getInt(columnIndexSize);
        int expectedSize =
                (columnIndexExpectedSize == -1) ? 0 : pageRepCursor.getInt(columnIndexExpectedSize);
        ImageRepresentation.ImageType type =
                ImageType.fromValue(pageRepCursor.getInt(columnIndexType));

        byte[] digest =
                !pageRepCursor.isNull(columnIndexDigest) ? pageRepCursor.getBlob(columnIndexDigest)
                        : null;
        byte[] encryptedDigest =
                !pageRepCursor.isNull(columnIndexEncryptedDigest) ? pageRepCursor.getBlob(columnIndexEncryptedDigest) : null;

        // The first ImageRepresentation argument is passed as null for every row read here.
        pageRepresentations.add(
                new ImageRepresentation(null, width, height, type, digest, encryptedDigest, expectedSize, size));
      }
    } finally {
      pageRepCursor.close();
    }
    return pageRepresentations;
  }

  /** Provides a list of all page row ID's from the given book row ID. */
  private List<Long> getPageRowIds(long bookRowId, @NonNull SQLiteDatabase db) {
    List<Long> pageRowIds = new ArrayList<Long>();
    // Ordering by page_number keeps the returned IDs in the order of the book's pages, which
    // getPageRepresentationTypesForBook relies on.
    Cursor cursor = db.query("pages",
        new String[] { "row_id" }, "book_row_id=?",
        new String[] { Long.toString(bookRowId) }, null, null,
        "page_number");

    try {
      int columnRowId = cursor.getColumnIndexOrThrow("row_id");
      while (cursor.moveToNext()) {
        pageRowIds.add(cursor.getLong(columnRowId));
      }
    } finally {
      cursor.close();
    }
    return pageRowIds;
  }

  private List<Page> readPages(long bookRowId, SQLiteDatabase db, String bookTableNameSuffix) {
    List<Page> pages = Lists.newArrayList();

    // Copy tables are pre-version-8 layouts with no flow column, so flow is only requested and
    // read when the suffix is empty.
    boolean isMainTable = TextUtils.isEmpty(bookTableNameSuffix);
    String[] projection = {
        "row_id",
        "bg_color",
        "mask_color",
        isMainTable ? "flow" : null
    };// no use for page_number right now
    Cursor pagesCursor = db.query("pages" + bookTableNameSuffix,
        projection, "book_row_id = ?",
        new String[] { Long.toString(bookRowId) }, null, null,
        "page_number");

    try {
      // Extract indices outside the loop for performance.
      int columnIndexPageRowId =
              pagesCursor.getColumnIndexOrThrow("row_id");
      int columnIndexPageBgColor =
              pagesCursor.getColumnIndexOrThrow("bg_color");
      int columnIndexPageMaskColor =
              pagesCursor.getColumnIndexOrThrow("mask_color");
      int columnIndexFlow =
              isMainTable ? pagesCursor.getColumnIndexOrThrow("flow") : -1;
      while (pagesCursor.moveToNext()) {
        long pageRowId = pagesCursor.getLong(columnIndexPageRowId);
        // Check for null and create resource IDs if non-null.
        ResourceId bgColor = null;
        if (!pagesCursor.isNull(columnIndexPageBgColor)) {
          bgColor = ResourceId.of(pagesCursor.getInt(columnIndexPageBgColor));
        }

        ResourceId maskColor = null;
        if (!pagesCursor.isNull(columnIndexPageMaskColor)) {
          maskColor = ResourceId.of(pagesCursor.getInt(columnIndexPageMaskColor));
        }

        // SPREAD is the fallback for copy tables and for main-table rows whose flow is NULL.
        PageFlow pageFlow = PageFlow.SPREAD;
        if (isMainTable && !pagesCursor.isNull(columnIndexFlow)) {
          pageFlow = PageFlow.fromValue(pagesCursor.getInt(columnIndexFlow));
        }

        // Panels and representations are loaded with one query each per page, all before the Page
        // is built.
        List<Hotspot> panels = readPanels(pageRowId, db, bookTableNameSuffix);
        List<ImageRepresentation> pageReps = readPageRepresentations(pageRowId, db, bookTableNameSuffix);

        pages.add(new Page(bgColor, maskColor, panels, pageReps, pageFlow));
      }
    } finally {
      pagesCursor.close();
    }
    return pages;
  }

  /**
   * Reads the page's panels in panel_number order and turns each into a Hotspot holding its stored
   * corner coordinates.
   */
  private List<Hotspot> readPanels(long pageRowId, SQLiteDatabase db, String bookTableNameSuffix) {
    List<Hotspot> panels = Lists.newArrayList();
    String[] projection = new String[] {
        "mask_color",
        "transform_x1",
        "transform_x2",
        "transform_y1",
        "transform_y2"
    }; // no use for panel_number right now
    Cursor panelsCursor = db.query("panels" + bookTableNameSuffix,
        projection, "page_row_id = ?",
        new String[] { Long.toString(pageRowId) }, null, null,
        "panel_number");

    try {
      int columnIndexPanelMaskColor = panelsCursor.getColumnIndexOrThrow("mask_color");
      int columnIndexPanelX1 = panelsCursor.getColumnIndexOrThrow("transform_x1");
      int columnIndexPanelX2 = panelsCursor.getColumnIndexOrThrow("transform_x2");
      int columnIndexPanelY1 = panelsCursor.getColumnIndexOrThrow("transform_y1");
      int columnIndexPanelY2 = panelsCursor.getColumnIndexOrThrow("transform_y2");
      while (panelsCursor.moveToNext()) {
        float x1 = panelsCursor.getFloat(columnIndexPanelX1);
        float x2 = panelsCursor.getFloat(columnIndexPanelX2);
        float y1 = panelsCursor.getFloat(columnIndexPanelY1);
        float y2 = panelsCursor.getFloat(columnIndexPanelY2);
        // Check for null and create resource IDs if non-null.
        ResourceId maskColor = null;
        if (!panelsCursor.isNull(columnIndexPanelMaskColor)) {
          maskColor = ResourceId.of(panelsCursor.getInt(columnIndexPanelMaskColor));
        }

        // The Hotspot arguments are in x1, y1, x2, y2 order, which differs from the column order
        // in the projection.
        panels.add(new Hotspot(x1, y1, x2, y2, maskColor));
      }
    } finally {
      panelsCursor.close();
    }
    return panels;
  }

  /**
   * Add a book to the books database or update an existing record.
   */
  public Timestamp saveBook(@NonNull BinaryComicProto comic,
      @Nullable PostComicSummaryProto postComicSummary, boolean isUpdatingBooks) {
    String existingVersion = "";

    // Fill in the book values.
    ContentValues bookValues = new ContentValues();
    bookValues.put("book_id", comic.comic_id);
    // In update mode the version column is omitted, so the stored version is kept while the other
    // fields are refreshed.
    if (!isUpdatingBooks) {
      // The stored version is not overwritten when updating.
      bookValues.put("version", comic.version);
    }
    IssueSummaryProto nextInSeries =
        (postComicSummary != null) ? postComicSummary.next_in_series : null;
    bookValues.put("next_in_series", nextInSeries != null ?
        nextInSeries.comic_id : null);
    bookValues.put("right_to_left", comic.book_info.right_to_left);
    bookValues.put("force_guided", comic.book_info.force_guided);
    // manga_format is a proto integer that defaults when unset; only the value 1 is stored as
    // true.
    int mangaFormat = Wire.get(comic.book_info.manga_format,
        BinaryComicProto.BookInfo.DEFAULT_MANGA_FORMAT).intValue();
    bookValues.put("manga_format", mangaFormat == 1);
    // hd_format is set to 1 only for the PROVISIONAL_IPAD_HD format and to 0 otherwise, so the
    // column's default of -1 is never written here.
    bookValues.put("hd_format", (Wire.get(comic.format, BinaryComicProto.DEFAULT_FORMAT)
        == BinaryComicProto.Format.PROVISIONAL_IPAD_HD ? 1 : 0));
    ColorProto bgColor = comic.book_info.default_bg_color;
    bookValues.put("bg_color", (bgColor != null) ? bgColor.value : null);
    ColorProto maskColor = comic.book_info.default_mask_color;
    bookValues.put("mask_color", (maskColor != null) ? maskColor.value : null);

    SQLiteDatabase db = helper.getWritableDatabase();
    db.beginTransaction();
    long bookRowId;
    try {
      // Insert or update the book entry.
      Cursor cursor = db.query("books",
          new String[] { "row_id", "version" },
          "book_id=?", new String[] { comic.comic_id }, null,
          null /* no HAVING clause */, null);
      int rowIdColumn = cursor.getColumnIndexOrThrow("row_id");
      int versionColumn = cursor.getColumnIndexOrThrow("version");
      if (cursor.moveToNext()) {
        bookRowId = cursor.getLong(rowIdColumn);
        existingVersion = cursor.getString(versionColumn);
      } else {
        bookRowId = -1;
      }
      cursor.close();

      // Update mode requires an existing row. With bookRowId = -1 the update changes 0 rows and
      // StorageException is thrown, rolling back the transaction.
      if (isUpdatingBooks) {
        int rowsChanged = db.update("books",
            bookValues, "row_id=?", new String[] { Long.toString(bookRowId) });
        if (rowsChanged == 0) {
          AppLog.warn(TAG, "Failed to update/locate pre-existing entry in books table, book ID: "
              + comic.comic_id);
          throw new StorageException(StorageErrorCode.STORAGE_FAILURE);
        }
      } else {
        if (bookRowId == -1) {
          // No row found; insert the book.
          bookRowId = db.insert("books", null, bookValues);
          if (bookRowId == -1) {
            AppLog.warn(TAG, "Failed to insert book to books table, book ID: " + comic.comic_id);
            throw new StorageException(StorageErrorCode.STORAGE_FAILURE);
          }
        } else if (comic.version.compareTo(existingVersion) <= 0) {
          // Row found but had the same or higher version number; return existing book.
          return new Timestamp(bookRowId);
        } else {
          // Row found but version number is higher; replace the book.
          deleteBook(comic.comic_id);
          bookRowId = db.insert("books", null, bookValues);
          if (bookRowId == -1) {
            AppLog.warn(TAG, "Failed to insert book to books table, book ID: " + comic.comic_id);
            throw new StorageException(StorageErrorCode.STORAGE_FAILURE);
          }
        }
      }

      // Having obtained the book entry's row id, we can add the associated pages.
      savePages(comic.book_info.page, bookRowId, db, isUpdatingBooks);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return new Timestamp(bookRowId);
  }

  /**
   * Clears the book from the main tables and, only when they still exist, from the *_copy tables
   * left by the version-6 upgrade.
   */
  public void deleteBook(String bookId) {
    deleteBookRows(bookId, "");
    if (hasBooksCopyTable()) {
      deleteBookRows(bookId, "_copy");
    }
  }

  /**
   * Reads only the main tables; books still sitting in the *_copy tables are not returned here.
   */
  public Book2 getBook(String bookId) {
    return readBook(bookId, "");
  }

  /**
   * Returns false both when the flag is unset and when no row has this book_id.
   */
  public boolean hasShownRtl(String bookId) {
    boolean hasShownRtl = false;

    SQLiteDatabase db = helper.getReadableDatabase();
    String[] projection = new String[] {
        "has_shown_rtl" };

    Cursor bookCursor = db.query("books", projection,
        "book_id = ?", new String[] { bookId }, null,
        null, null);
    try {
      int hasShownRtlColumnIndex =
          bookCursor.getColumnIndexOrThrow("has_shown_rtl");
      if (bookCursor.moveToNext()) {
        hasShownRtl = bookCursor.getInt(hasShownRtlColumnIndex) == 1;
      }
    } finally {
      bookCursor.close();
    }
    return hasShownRtl;
  }

  /**
   * Only ever sets the flag to true. If the book is not stored, the update matches no rows and
   * nothing changes.
   */
  public void setHasShownRtl(String bookId) {
    ContentValues values = new ContentValues();
    values.put("has_shown_rtl", true);

    SQLiteDatabase db = helper.getWritableDatabase();
    db.update("books", values,
        "book_id=?", new String[] { bookId });
  }

  /**
   * Gets the page representation types stored for each page of the given book.
   *
   * @return List of List's of {@link ImageType ImageType}'s corresponding to the array of
   * pages, or null if the book is not in the database.
   */
  @Nullable
  public List<List<ImageType>> getPageRepresentationTypesForBook(@NonNull String bookId) {
    SQLiteDatabase db = helper.getReadableDatabase();
    // A null row ID means the book is absent, which is the case that yields a null result rather
    // than an empty list.
    Long bookRowId = getBookRowId(bookId, db);
    if (bookRowId != null) {
      List<List<ImageType>> largeList = new ArrayList<List<ImageType>>();
      List<Long> pageRowIds = getPageRowIds(bookRowId, db);
      // Each inner list holds the stored types for one page, in page_number order. A page with no
      // representations contributes an empty list.
      for (long pageRowId : pageRowIds) {
        List<ImageType> types = getPageRepresentationTypesForPage(pageRowId, db);
        largeList.add(types);
      }
      return largeList;
    } else {
      return null;
    }
  }
}
