/*
 * Defines the markers table of per-account marker rows for comics, plus a seed row whose INSERT is
 * returned as the trigger SQL. CHECK clauses limit syncing and anonymous to 0 or 1, and three
 * two-column indexes cover account and type, comic and type, and comic and timestamp.
 */
package app.purchase.db;

import app.database.DatabaseTable;

import com.elnovel.client.bookmarks.BookmarkType;

public class MarkersTable extends DatabaseTable {

	private static MarkersTable instance;

	/**
	 * The seed row has an empty account and status, comic_vid and label 'unread', page_number 0,
	 * panel_number -1, syncing 1, NULL timestamp and bookVersion, and type set to
	 * BookmarkType.UNREAD's value. Twelve columns take twelve values; id autoincrements and
	 * anonymous takes its default 0.
	 */
	static String seedSql = " INSERT INTO " + "markers" + " ( "
					   + "account" + ", "
					   + "comic_vid" + ", "
					   + "label" + ", "
					   + "page_number" + ", "
					   + "panel_number" + ", "
					   + "syncing" + ", "
					   + "timestamp" + ", "
					   + "type" + ", "
					   + "status" + ", "
					   + "bookVersion" + ", "
					   + "clientTimezone" + ", "
					   + "quality"
					   + ")VALUES ( '', 'unread', 'unread', 0, -1 , 1, NULL, " + BookmarkType.UNREAD.value + ", '', NULL, '', '');";


	private MarkersTable () {
		super("markers");
	}

	public static MarkersTable getInstance () {
		if (instance == null) {
			instance = new MarkersTable();
		}
		return instance;
	}


	/**
	 * Returns 14 names in a fixed order, covering every table column except anonymous.
	 */
	static String[] getColumnNames () {
		return new String[] {"id",
							 "comic_vid",
							 "page_number",
							 "panel_number",
							 "timestamp",
							 "label",
							 "type",
							 "analytics",
							 "syncing",
							 "account",
							 "status",
							 "bookVersion",
							 "clientTimezone",
							 "quality"
		};
	}

	@Override
	protected String getCreateTableSql () {
		// The CHECK clauses limit syncing and anonymous to 0 or 1. seedSql runs from getTriggerSql,
		// since execSQL runs only one statement.
		return "CREATE TABLE " + "markers" + " ("
			   + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			   + "comic_vid" + " TEXT NOT NULL,"
			   + "account" + " TEXT NOT NULL,"
			   + "page_number" + " INTEGER,"
			   + "panel_number" + " INTEGER,"
			   +  "timestamp" + " INTEGER,"
			   + "type" + " INTEGER NOT NULL,"
			   + "label" + " TEXT NOT NULL,"
			   + "syncing" + " BOOLEAN NOT NULL DEFAULT 0 CHECK (syncing == 0 OR syncing == 1),"
			   + "analytics" + " TEXT,"
			   + "status" + " TEXT,"
			   + "bookVersion" + " TEXT,"
			   + "clientTimezone" + " TEXT,"
			   + "quality" + " TEXT,"
			   + "anonymous" + " BOOLEAN NOT NULL DEFAULT 0 CHECK (anonymous == 0 OR anonymous == 1));";
	}

	@Override
	protected String[] getIndexSql () {
		return new String[] {createIndexSql("account",
											"type"),
							 createIndexSql("comic_vid",
											"type"),
							 createIndexSql("comic_vid",
											"timestamp")
		};
	}

	@Override
	protected String[] getTriggerSql () {
		return new String[] {seedSql};
	}

}
