/*
 * Base for one SQLite table. Subclasses supply the create, index and trigger SQL, and this class
 * runs it and adds schema changes on top. createTable runs the create statement, then the indices,
 * then the triggers. dropColumns rebuilds the table through a copy and then repeats the same index
 * and trigger steps. Index names come from one helper, so create and drop statements agree.
 * Methods that change the schema first check that the database is non-null and writable. Names are
 * put into SQL with String.format, so they must already be valid SQLite identifiers.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import app.util.AppLog;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.base.Preconditions;

import java.util.List;

/**
 * A simple base class used to give {@link EncryptedDatabaseHelper} implementors an API
 * for schema and data manipulation.
 */
public abstract class DatabaseTable implements BaseColumns {
    /**
     * This value is put into every statement this class builds, so it must be non-empty.
     */
    private final String tableName;

    /**
     * Constructs a new DatabaseTable.
     *
     * @param tableName The SQLite compliant name of the table.
     */
    protected DatabaseTable(String tableName) {
        Preconditions.checkArgument(!TextUtils.isEmpty(tableName),
                "Cannot instantiate a table with a null or empty name.");

        this.tableName = tableName;
    }

    /**
     * There are two naming schemes. Columns "a" and "b" give "a_b_idx", with no table name, while
     * the single column "c" on table "t" gives "t_c_index". An empty array fails at
     * columnNames[0].
     */
    private String indexName(String...columnNames) {
        if (columnNames.length > 1) {
            return Joiner.on("_").join(columnNames) + "_idx";
        } else {
            // Names from one column include the table name, so each table keeps its own
            // single-column index.
            return getTableName()+"_"+columnNames[0]+"_index";
        }
    }

    /**
     * Returns the query used to create this table.
     * @return The query for creating this table.
     */
    protected abstract String getCreateTableSql();

    /**
     * Returns a list of indices for this table.
     * @return The indices for this table.
     */
    protected abstract String[] getIndexSql();

    /**
     * Returns a list of triggers for this table, or null if it has none.
     * @return The triggers for this table.
     */
    protected abstract String[] getTriggerSql();

    /**
     * Executes any queries necessary to create triggers on this table.
     * @param db The database on which to execute queries.
     */
    private void createTriggers(SQLiteDatabase db) {
        // Null means there are no triggers. An empty array only logs.
        String[] triggerSql = getTriggerSql();

        if(triggerSql != null) {
            AppLog.debug("Table", String.format("Creating triggers for"
                    + " table %s...", getTableName()));

            for(String s : triggerSql) {
                db.execSQL(s);
            }

            AppLog.debug("Table", String.format("Table %s triggers created.",
                    getTableName()));
        }
    }

    /**
     * The name of the table.
     * @return The name of the table.
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * A utility method to get all of the column names for a table.
     * @param db The database to extract the columns from.
     * @param tableName The name of the table to query.
     * @return The columns for the table.
     */
    private List<String> getColumnNames(SQLiteDatabase db, String tableName) {
        Preconditions.checkNotNull(db,
                "Cannot get column names for table with a null database.");

        Preconditions.checkArgument(!TextUtils.isEmpty(tableName),
                "Cannot get column names for a table with a null or empty table name.");

        // LIMIT 1 is enough because only the cursor's column names are read, and these come back
        // even when the table is empty.
        Cursor c = db.rawQuery(String.format("SELECT * FROM %s LIMIT 1", tableName), null);

        // Returns null if rawQuery returned no cursor.
        return c != null ? Lists.newArrayList(c.getColumnNames()) : null;
    }

    private String copyTableName() {
        // Table "t" becomes "t_copy". dropColumns creates it without IF NOT EXISTS, so that name
        // must be free.
        return String.format("%s_copy", getTableName());
    }

    private void renameTable(SQLiteDatabase db, String currentName, String newName) {
        Preconditions.checkNotNull(db,
                "Cannot rename a table for a null database.");

        Preconditions.checkArgument(!db.isReadOnly(),
                "Cannot rename a table with a read-only database.");

        Preconditions.checkArgument(!TextUtils.isEmpty(currentName),
                "Cannot rename a table with a null or empty table name.");

        Preconditions.checkArgument(!TextUtils.isEmpty(newName),
                "Cannot rename a table to a new name that is null or empty.");

        // Uses SQLite's ALTER TABLE ... RENAME TO, which needs newName to be unused.
        db.execSQL(String.format("ALTER TABLE %s RENAME TO %s", currentName, newName));
    }

    /**
     * Adds a unique index over the given columns to this table.
     *
     * @param db The database on which to create the index.
     * @param columns The columns the index covers.
     */
    public final void addUniqueIndex(SQLiteDatabase db, String...columns) {
        Preconditions.checkNotNull(db,
                "Cannot add an index to this table with a null database.");

        Preconditions.checkArgument(!db.isReadOnly(),
                "Cannot add an index to this table with a read-only database.");

        Preconditions.checkNotNull(columns,
                "Cannot add an index to this table with null column names");

        // The index is named by createUniqueIndexSql, which uses the table name only.
        db.execSQL(createUniqueIndexSql(columns));
    }

    protected String createSingleColumnIndexSql(String column) {
        Preconditions.checkArgument(!TextUtils.isEmpty(column),
                "Cannot make an"
                        + " CREATE INDEX statement for empty column name(s).");

        // For column "c" on table "t" this builds "CREATE INDEX IF NOT EXISTS t_c_index ON t
        // (c);".
        return String.format("CREATE INDEX IF NOT EXISTS %s ON %s (%s);",
                indexName(column), getTableName(), column);
    }

    /**
     * Builds a CREATE INDEX statement.
     *
     * @param columnNames The columns to be used to build the name of the index as well as
     *                    included in the index itself.
     * @return A CREATE INDEX IF NOT EXISTS statement in the format:
     *     CREATE INDEX IF NOT EXISTS {indexName} ON {tableName}({columnName});
     */
    protected String createIndexSql(String...columnNames) {
        Preconditions.checkNotNull(columnNames,
                "Cannot make an"
                        + " CREATE INDEX statement for empty column name(s).");

        // Columns "a" and "b" on table "t" give "CREATE INDEX IF NOT EXISTS a_b_idx ON t (a,b);".
        // IF NOT EXISTS makes a repeat call do nothing.
        return String.format("CREATE INDEX IF NOT EXISTS %s ON %s (%s);",
               indexName(columnNames), getTableName(), Joiner.on(",").join(columnNames));
    }

    /**
     * By default this performs a hook to trigger index generation.
     *
     * @param db The database to run the index creation queries on.
     *
     */
    public void createIndices(SQLiteDatabase db) {
        // Also called by dropColumns after the rebuild, so the statements must be safe to run
        // again on the new table.
        String[] indexSql = getIndexSql();

        if (indexSql != null) {
            AppLog.debug("Table", String.format("Creating indices for"
                    + " table %s...", getTableName()));

            for (String s : indexSql) {
                db.execSQL(s);
            }

            AppLog.debug("Table", String.format("Table %s indices created.",
                    getTableName()));
        }
    }

    public final void createTable(SQLiteDatabase db) {
        Preconditions.checkNotNull(db, "Cannot create this table with a null database.");
        // The create, index and trigger statements below all change the schema, so the database
        // must be writable.
        Preconditions.checkArgument(!db.isReadOnly(),
                "Cannot create this table on a read-only database.");

        AppLog.debug("Table", String.format("Creating table %s...",
                getTableName()));

        String createSql = getCreateTableSql();

        AppLog.debug("Table","Executing Create SQL Statement "+"["+createSql+"]");

        // A failing statement throws SQLException before any index or trigger is made.
        db.execSQL(createSql);

        AppLog.debug("Table", String.format("Table %s created.",
                getTableName()));

        // Indices and triggers refer to the table, so they come after it exists.
        createIndices(db);
        createTriggers(db);
    }

    protected String createUniqueIndexSql(String...compositeKeys) {
        Preconditions.checkNotNull(compositeKeys,
                "Cannot make an CREATE INDEX statement for empty column name(s).");

        // The name depends only on the table ("t_unique_index"), so this class gives a table at
        // most one unique index. Because of IF NOT EXISTS, a later call with other columns does
        // nothing.
        return String.format("CREATE UNIQUE INDEX IF NOT EXISTS %s_unique_index ON %s (%s)",
                getTableName(), getTableName(), Joiner.on(",").join(compositeKeys));
    }

    /**
     * Deletes any duplicate rows in this table when grouping by rows based on the column names
     * fed to this method.
     *
     * @param db The database on which to run the SQL.
     * @param columnNames The column names to group by in the resulting query.
     */
    public void dedupeRows(SQLiteDatabase db,String...columnNames) {
        Preconditions.checkNotNull(db,
                "Cannot de-dupe this table with a null database.");

        Preconditions.checkArgument(!db.isReadOnly(),
                "Cannot de-dupe this table with a read-only database.");

        Preconditions.checkNotNull(columnNames, "Cannot de-dupe this table without column names"
                + " to group by.");

        String groupBy = Joiner.on(",").join(columnNames);

        // Keeps the row with the lowest rowid in each group. For rows with rowid 1 (a=x), 2 (a=x)
        // and 3 (a=y), grouping by a keeps 1 and 3 and deletes 2.
        db.execSQL(String.format(
                "DELETE FROM %s WHERE rowid NOT IN (SELECT min(rowid) FROM %s GROUP BY %s)",
                getTableName(), getTableName(), groupBy));
    }

    /**
     * A convenience method (and small hack) to drop columns from a table in your data store.
     *
     * @param db The database on which to drop the columns.
     * @param columnsToDrop The columns to drop.
     */
    public final void dropColumns(SQLiteDatabase db, String...columnsToDrop) {
        Preconditions.checkNotNull(db,
                "Cannot drop columns for a table from a null database.");

        Preconditions.checkArgument(!db.isReadOnly(),
                "Cannot drop columns for a table on a read-only database.");

        Preconditions.checkArgument(columnsToDrop != null,
                "Cannot drop columns for a table with a set of null names.");

        String tableNameActual = getTableName();
        // The live column list is read from the table itself, not from getCreateTableSql.
        List<String> columns = getColumnNames(db, tableNameActual);

        for(String column : columnsToDrop) {
            // Names that are not columns are ignored, because List.remove just returns false for
            // them.
            columns.remove(column);
        }

        String columnsCommaDelimited = Joiner.on(",").join(columns);
        String tableBackupName = copyTableName();

        // CREATE TABLE ... AS copies the remaining columns and their data into the copy table.
        db.execSQL(String.format("CREATE TABLE %s AS SELECT %s FROM %s",
                tableBackupName, columnsCommaDelimited, tableNameActual));

        // Dropping the original frees its name for the rename and removes its indices and triggers
        // along with it. That is why both are created again after the rename.
        dropTable(db);
        renameTable(db, tableBackupName, tableNameActual);
        createIndices(db);
        createTriggers(db);
    }

    public final void dropIndex(SQLiteDatabase db,String...columns) {
        Preconditions.checkNotNull(db,
                "Cannot drop an index from a null database.");

        Preconditions.checkArgument(!db.isReadOnly(),
                "Cannot drop an index on a read-only database.");

        Preconditions.checkArgument(!TextUtils.isEmpty("Cannot drop an index from a null"
                        + " or empty column name."));

        // Uses the same indexName as createIndexSql and createSingleColumnIndexSql, so it matches
        // their indices but not the unique index.
        db.execSQL("DROP INDEX IF EXISTS " + indexName(columns));
    }

    public final void dropTable(SQLiteDatabase db) {
        Preconditions.checkNotNull(db,
                "Cannot drop this table from a null database.");

        Preconditions.checkArgument(!db.isReadOnly(),
                "Cannot drop a table from a read-only database.");

        // IF EXISTS makes this do nothing when the table is already gone.
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", getTableName()));
    }
}
