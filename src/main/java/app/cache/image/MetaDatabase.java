package app.cache.image;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.database.DatabaseCrypto;
import app.database.DatabaseTable;
import app.database.EncryptedDatabaseHelper;
import app.cache.image.ImageDataTable.ImageData;
import app.util.AppLog;
import com.google.common.collect.Maps;

import com.elnovel.client.account.Account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Encrypted metadata database holding image_data. It can attach purchases.db as pDB to find
 * purchased items that have no cached image yet.
 */
public class MetaDatabase extends DatabaseCrypto {

	private final Context context;

	public MetaDatabase (final Context context) {
		super(context, new MetaDatabaseHelper(context));
		this.context = context;
	}

	/**
	 * Appends "(tP.account_id = ? OR ...)" and one encrypted argument for each non-null account.
	 * For {a, null, b} it appends two terms and two args. If every entry is null, nothing is
	 * appended.
	 */
	private static void appendAccountClause (final EncryptedDatabaseHelper dbHelper, final StringBuilder sb,
											 final ArrayList<String> args,
											 final Account... accounts) {
		int accountCount = 0;
		for (int i = 0; i < accounts.length; i++) {
			if (accounts[i] != null) {
				accountCount++;
			}
		}

		if (accountCount == 0) {
			// not adding an account clause, therefore nothing to append
			return;
		}

		sb.append("(");
		int appended = 0;
		for (int i = 0; i < accounts.length; i++) {
			if (accounts[i] != null) {
				sb.append("tP").append(".").append("account_id");
				sb.append(" = ?");
				// The id is encrypted before binding, so it matches only account ids stored in the
				// same encrypted form.
				args.add(encryptValue(dbHelper, accounts[i].getId()));
				appended++;
				if (appended < accountCount) {
					sb.append(" OR ");
				}
			}
		}
		sb.append(")");
	}

	/**
	 * Attach the purchases database as {@code pDB}. Call {@link
	 * #detachPurchases(SQLiteDatabase)} after the query.
	 * <p/>
	 * Note: both this and {@code detachPurchases(SQLiteDatabase)} are synchronized.
	 *
	 * @param db database to attach to
	 * @return returns true if the attach was done, returns false if it was already attached or a
	 * transaction is open
	 */
	private synchronized boolean attachPurchases (final SQLiteDatabase db) {
		String absolutePath;
		// SQLite rejects ATTACH inside an open transaction, so in that case the attach is skipped
		// and false is returned.
		if (!helper.hasAttachedDatabase("pDB") && !db.inTransaction()) {
			absolutePath = context.getDatabasePath("purchases.db").getAbsolutePath();
			db.execSQL("ATTACH ? AS ?", new String[] {absolutePath, "pDB"});
			return true;
		}
		return false;
	}

	/**
	 * Execute the detach an attached purchases database.
	 * @param db database to detach from
	 */
	private synchronized void detachPurchases (final SQLiteDatabase db) {
		if (helper.hasAttachedDatabase("pDB")) {
			db.execSQL("DETACH pDB");
		}
	}

	/**
	 * Query the purchases database for all issue IDs for comics that do not have a cached image in
	 * the metadata database.
	 * <p/>
	 * Note: {@link #attachPurchases(SQLiteDatabase)} <b>must</b> be called before calling this
	 * method, otherwise {@code SQLiteException}s will occur.
	 * <p/>
	 * Note: both this and {@link #queryMissingSeriesIds(SQLiteDatabase, Account...)} are
	 * synchronized.
	 *
	 * @param db database to query
	 * @param accounts accounts to include in this query
	 * @return returns a {@link Cursor} containing a column {@code comic_vid} for the
	 * list of comics the metadata database is missing.
	 */
	private synchronized Cursor queryMissingBookIds (final SQLiteDatabase db, final Account... accounts) {
		final StringBuilder sb = new StringBuilder();
		final ArrayList<String> args = new ArrayList<>();
		// Arguments must follow placeholder order. This first value is the image type in the JOIN,
		// and it comes before the account ids and the archived flag.
		args.add(String.valueOf(1));
		appendAccountClause(helper, sb, args, accounts);

		args.add("0");

		// LEFT JOIN plus "tI.o_id IS NULL" keeps only purchases with no image of that type. Newest
		// purchases come first.
		final String query = " SELECT tP.comic_vid FROM pDB.purchase tP LEFT JOIN image_data tI       " +
				"ON (tP.comic_vid = tI.o_id          AND tI.type = ?) " +
				"WHERE  " + sb.toString() +
				"          AND tP.archived = ?          AND tI.o_id IS NULL ORDER BY tP.timestamp DESC";

		return db.rawQuery(query, args.toArray(new String[args.size()]));
	}

	/**
	 * Query the purchases database for all series IDs for comics that do not have a cached image in
	 * the metadata database.
	 * <p/>
	 * Note: {@link #attachPurchases(SQLiteDatabase)} <b>must</b> be called before calling this
	 * method, otherwise {@code SQLiteException}s will occur.
	 * <p/>
	 * Note: both this and {@link #queryMissingBookIds(SQLiteDatabase, Account...)} are
	 * synchronized.
	 *
	 * @param db database to query
	 * @param accounts accounts to include in this query
	 * @return a {@link Cursor} containing a column {@code series_id} for the list of
	 * series the metadata database is missing.
	 */
	private synchronized Cursor queryMissingSeriesIds (final SQLiteDatabase db, final Account... accounts) {
		final StringBuilder sb = new StringBuilder();
		final ArrayList<String> args = new ArrayList<>();
		appendAccountClause(helper, sb, args, accounts);
		// Order: account ids, then archived "0", then the image type "0" used in the subquery.
		args.add("0");
		args.add(String.valueOf(0));

		// DISTINCT lists a series once, even when several of its issues were purchased.
		final String query = " SELECT DISTINCT( tIS.series_id ) FROM pDB.purchase tP " +
				"       INNER JOIN pDB.issue_summary tIS" +
				"                ON tP.comic_vid = tIS.issue_id "
				+ "WHERE " + sb.toString()
				+ " AND       tP.archived == ? "
				+ "AND      tIS.series_id NOT IN (SELECT o_id"
				+ "                              FROM image_data"
				+ "                              WHERE type == ?) ";

		return db.rawQuery(query, args.toArray(new String[args.size()]));
	}

	public boolean saveImageData (final ImageData... imageData) {
		return ImageDataTable.saveImages(helper, imageData);
	}

	public boolean hasImage (final String objectId, final int type) {
		return ImageDataTable.hasImage(helper, objectId, type);
	}

	public synchronized ArrayList<String> getMissingBookIds (Account... accounts) {
		final ArrayList<String> comicIds = new ArrayList<>();

		// Null or empty accounts return an empty list without opening the database.
		if (accounts == null || accounts.length <= 0) {
			return comicIds;
		}

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor query = null;
		try {
			// The result is ignored. If the attach was skipped inside a transaction, the pDB query
			// throws SQLiteException, which is logged, and the list comes back empty.
			attachPurchases(db);
			query = queryMissingBookIds(db, accounts);
			int column = query.getColumnIndexOrThrow("comic_vid");
			String comicId;
			while (query.moveToNext()) {
				comicId = query.getString(column);
				comicIds.add(comicId);
			}
		} catch (SQLiteException sqle) {
			AppLog.debugWithThrowable("MetaDatabase", "Error getting missing book ids for "
													  + Arrays.toString(accounts), sqle);
		} finally {
			if (query != null && !query.isClosed()) {
				query.close();
			}
			// Detaching in finally frees the pDB alias so the next call can attach it again.
			detachPurchases(db);
		}
		return comicIds;
	}

	public synchronized ArrayList<String> getMissingSeriesIds (Account... accounts) {
		final ArrayList<String> seriesIds = new ArrayList<>();

		if (accounts == null || accounts.length <= 0) {
			return seriesIds;
		}

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor query = null;

		try {
			// Same attach, query and detach sequence as getMissingBookIds.
			attachPurchases(db);
			query = queryMissingSeriesIds(db, accounts);

			final int column = query.getColumnIndexOrThrow("series_id");

			while (query.moveToNext()) {
				final String seriesId = query.getString(column);
				seriesIds.add(seriesId);
			}
		} catch (SQLiteException sqle) {
			AppLog.debugWithThrowable("MetaDatabase", "Error getting missing series ids for "
													  + Arrays.toString(accounts), sqle);
		} finally {
			if (query != null && !query.isClosed()) {
				query.close();
			}
			detachPurchases(db);
		}

		return seriesIds;
	}

	public ImageData getImage (final String objectId, final int type) {
		return ImageDataTable.loadImage(helper, objectId, type);
	}

	private static class MetaDatabaseHelper extends EncryptedDatabaseHelper {

		private MetaDatabaseHelper (final Context context) {
			// Version 1 with an empty onUpgrade, so no schema migration is ever run.
			super(context, "metadata.db", 1);
		}

		@Override
		public void onUpgrade (final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
			// do nothing
		}

		@Override
		protected Map<String, DatabaseTable> getTables () {
			Map<String, DatabaseTable> tables = Maps.newHashMap();

			tables.put("image_data", ImageDataTable.getInstance());
			return tables;
		}
	}


}
