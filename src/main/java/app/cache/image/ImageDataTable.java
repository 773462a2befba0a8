/*
 * Caches image bytes in the image_data table and exposes three static operations that each take
 * the EncryptedDatabaseHelper to use: a count check, a single-row load and a batched upsert. The
 * singleton holds no connection; through the DatabaseTable overrides it only supplies the schema,
 * one index and no triggers. ImageData carries values into saveImages and out of loadImage, and
 * its derived key is the row's primary key.
 */
package app.cache.image;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.database.DatabaseTable;
import app.database.EncryptedDatabaseHelper;
import app.util.AppLog;

public class ImageDataTable extends DatabaseTable {

	private static ImageDataTable instance;

	private ImageDataTable() {

		super("image_data");

	}

	public static ImageDataTable getInstance () {
		if (instance == null) {
			instance = new ImageDataTable();
		}
		return instance;
	}

	/**
	 * Counts rows matching both o_id and type through bound parameters; any nonzero count gives
	 * true and zero gives false.
	 */
	static boolean hasImage (final EncryptedDatabaseHelper dbHelper, final String objectId, final int type) {

		final StringBuilder select = new StringBuilder();
		select.append("select")
				.append(" count(1) ");
		select.append(" FROM ").append("image_data").append(" WHERE ");
		select.append("o_id").append(" = ?");
		select.append(" AND ");
		select.append("type").append(" = ?");
		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		final String[] args = {objectId, String.valueOf(type)};
		final Cursor query = db.rawQuery(select.toString(), args);
		final int count = dbHelper.getFirstInt(query);

		return count != 0;
	}

	/**
	 * Reads at most one row for the object and type. Returns null when nothing matches, or when a
	 * column read throws, after logging it; the cursor is closed either way. The result takes its
	 * key from the stored _id but its type from the argument.
	 */
	static ImageData loadImage (final EncryptedDatabaseHelper dbHelper, final String objectId, final int type) {
		final String[] COLUMNS = {
				"o_id",
				"width",
				"height",
				"imagedata",
				"_modified",
				"_id"
		};
		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		final Cursor query = db.query(true, "image_data",
				COLUMNS, "o_id = ? AND type = ? ", new String[]{objectId, String.valueOf(type)},
				null, null, null, "1");

		ImageData imageData = null;
		try {
			if (query.getCount() > 0 && query.moveToNext()) {
				int column = query.getColumnIndexOrThrow("_id");
                final String key = query.getString(column);
				column = query.getColumnIndexOrThrow("o_id");
                final String objectId2 = query.getString(column);
				column = query.getColumnIndexOrThrow("width");
                final int width = query.getInt(column);
				column = query.getColumnIndexOrThrow("height");
                final int height = query.getInt(column);
				column = query.getColumnIndexOrThrow("_modified");
                final long modified = query.getLong(column);
				column = query.getColumnIndexOrThrow("imagedata");
                final byte[] imageData2 = query.getBlob(column);
				imageData = new ImageData(key, objectId2, type, width, height, modified, imageData2);
			}
		} catch (final Exception e) {
			AppLog
					.warnWithThrowable("image_data", "failed to find get model objectId=" + objectId + ", type=" + type,
									   e);
		} finally {
			query.close();
		}
		return imageData;
	}

	/*package protected*/
	static boolean saveImages (final EncryptedDatabaseHelper dbHelper, final ImageData... images) {
		if (images == null || images.length == 0) {
			return false;
		}

		final String sql = "INSERT OR REPLACE into image_data ("
						   + "o_id" + "," + "type" + ","
						   + "width" + "," + "height" + ","
						   + "imagedata" + "," + "_modified" + ","
						   + "_id"
						   + ") values(?,?,?,?,?,?,?)";

		boolean success = false;
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		final SQLiteStatement statement = db.compileStatement(sql);

		try {

			for (final ImageData image : images) {

				// Cleared for each image so no binding from the previous element carries over.
				statement.clearBindings();
				statement.bindString(1, image.objectId);
				statement.bindLong(2, image.type);
				statement.bindLong(3, image.width);
				statement.bindLong(4, image.height);
				statement.bindBlob(5, image.data);
				// _modified always gets the save time; the image's own modified value is not
				// written.
				statement.bindLong(6, System.currentTimeMillis());
				statement.bindString(7, image.key);
				statement.execute();
			}

			db.setTransactionSuccessful();
			success = true;
		} catch (final Exception e) {
			AppLog.warnWithThrowable("image_data", "Exception saving image data", e);
		} finally {
			statement.close();
			db.endTransaction();
		}

		return success;

	}

	@Override
	protected String[] getIndexSql () {
		return new String[]{createIndexSql("o_id", "type")};
	}

	@Override
	protected String getCreateTableSql () {

		final StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append("image_data").append(" ( ");
		// _id alone is the primary key, so INSERT OR REPLACE replaces rows by key rather than by
		// o_id and type.
		sb.append("_id").append(" TEXT PRIMARY KEY NOT NULL, ");
		sb.append("o_id").append(" TEXT NOT NULL, ");
		sb.append("type").append(" TEXT NOT NULL, ");
		sb.append("_modified").append(" REAL, ");
		sb.append("height").append(" INTEGER,  ");
		sb.append("width").append(" INTEGER, ");
		sb.append("imagedata").append(" BLOB");
		sb.append("); ");
		return sb.toString();
	}

	@Override
	protected String[] getTriggerSql () {
		return new String[0];
	}

	public static class ImageData {

		public final int height;
		public final int width;
		public final long modified;
		public final byte[] data;
		public final String objectId;
		public final String key;
		public final int type;

		public ImageData (final String objectId, final byte[] data, final int width, final int height, final int type) {
			// The key is the type, a colon, then the object id: type 2 with object "abc" gives
			// "2:abc", so saving the same object and type again replaces the earlier row. modified
			// starts at 0.
			this.key = type + ":" + objectId;
			this.objectId = objectId;
			this.data = data;
			this.width = width;
			this.height = height;
			this.type = type;
			this.modified = 0;
		}

		public ImageData (final String key, final String objectId, final int type, final int width, final int height,
						  final long modified,
						  final byte[] data) {
			this.key = key;
			this.objectId = objectId;
			this.type = type;
			this.width = width;
			this.height = height;
			this.modified = modified;
			this.data = data;
		}
	}

}
