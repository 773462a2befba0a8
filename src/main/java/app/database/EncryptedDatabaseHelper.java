/*
 * Serves as a base SQLiteOpenHelper that builds its schema from the DatabaseTable map each
 * subclass returns. It encrypts and decrypts strings with AES in CBC mode with PKCS5 padding,
 * carried as Base64 text. The caller supplies the key, while the IV is derived once in the
 * constructor from a string resource and used for every encrypt and decrypt by this helper. It
 * also offers a column check, a list of attached databases, reading a single int from a cursor and
 * moving a legacy database file.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Base64;
import android.util.Pair;

import app.resources.StringResources2;
import app.util.AppLog;
import app.util.FileUtils;
import app.util.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base class for SQLiteOpenHelpers, providing some utilities for schema upgrade,
 * creation, and deletion operations.
 */
public abstract class EncryptedDatabaseHelper extends SQLiteOpenHelper {
    private final Context context;
    private final String name;
    /**
     * Fixed when the helper is built, so decryptString undoes only what an instance with the same
     * IV encrypted.
     */
    private final IvParameterSpec iv;

    /**
     * Initialises an instance of a BaseSQLiteOpenHelper;
     *
     * @param name The name of the database to open.
     * @param version The version number of the latest database.
     */
    protected EncryptedDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
        this.name = name;

        String ivString = "";

        String b64Keystring;
        try {
            // The resource text is Base64-decoded into a string. If UTF-8 were unsupported, the
            // platform default charset would be used instead.
            b64Keystring = new String(Base64.decode(context.getString(StringResources2._tag_).getBytes("UTF-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            b64Keystring = new String(Base64.decode(context.getString(StringResources2._tag_).getBytes(), Base64.NO_WRAP));
        }

        // Picks 16 characters at positions (17 * i) mod length. For a 40-character string that is
        // 0, 17, 34, 11, 28, 5 and so on. An empty string would fail on % 0.
        for (int i = 0; i < 16; i++) {
            ivString += String.valueOf(b64Keystring.charAt(((16 * i) + i) % b64Keystring.length()));
        }

        byte[] ivByte;
        try {
            ivByte = ivString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            ivByte = ivString.getBytes();
        }
        // AES in CBC mode needs a 16-byte IV. The 16 characters give that only when each is a
        // single UTF-8 byte.
        iv = new IvParameterSpec(ivByte);
    }

    /**
     * Encrypts a string that you want to store in a database.
     *
     * @param plainText The string to encrypt.
     * @param key The key used for encryption.
     * @return The encrypted string, Base64 encoded.
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws java.security.InvalidAlgorithmParameterException
     * @throws java.security.InvalidKeyException
     * @throws java.security.NoSuchAlgorithmException
     * @throws javax.crypto.BadPaddingException
     * @throws javax.crypto.NoSuchPaddingException
     */
    protected String encryptString(String plainText, SecretKeySpec key)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // The text is encrypted as UTF-8, and the result is Base64 text on one line.
        byte[] enc = encryptBytes(plainText.getBytes("UTF-8"), key);
        String retValue = Base64.encodeToString(enc, Base64.NO_WRAP);
        return retValue;
    }

    private byte[] encryptBytes(byte[] plainTextBytes, SecretKeySpec key)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // A new Cipher is made on each call, so no cipher state is shared between calls or
        // threads.
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, key, iv);
        // PKCS5 padding rounds up to the next multiple of 16 above the input length. A 5-byte
        // input gives 16 bytes, and a 16-byte input gives 32.
        byte[] encryptedTextBytes = c.doFinal(plainTextBytes);
        return encryptedTextBytes;
    }


    protected String decryptString(String base64EncryptedString, SecretKeySpec key)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Reverses encryptString: Base64-decode, decrypt, then build a String from the bytes.
        String retValue = new String(decrypt(Base64.decode(
                base64EncryptedString.getBytes("UTF-8"), Base64.NO_WRAP), key));
        return retValue;
    }

    /**
     * @param encryptedTextBytes The encrypted bytes.
     * @param key The secret key used to decrypt the bytes.
     * @return the decrypted bytes.
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws java.security.InvalidAlgorithmParameterException
     * @throws java.security.InvalidKeyException
     * @throws java.security.NoSuchAlgorithmException
     * @throws javax.crypto.BadPaddingException
     * @throws javax.crypto.NoSuchPaddingException
     */
    private byte[] decrypt(byte[] encryptedTextBytes, SecretKeySpec key)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, key, iv);
        // A wrong key or altered input usually fails the padding check here with
        // BadPaddingException.
        byte[] decrypted = c.doFinal(encryptedTextBytes);
        return decrypted;
    }

    /**
     * Checks if a table contains a column.
     *
     * @param db The database containing the table.
     * @param table The table name.
     * @param column The column within the table to check for.
     * @return true if the column exists in the table, false otherwise.
     */
    protected boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor c = null;
        int columnIndex = -1;

        try {
            // The limit "0" returns no rows but still gives the cursor's column set. An unknown
            // table or column makes the query throw, and that is reported as false.
            c = db.query(table, new String[] { column }, null, null, null, null, null, "0");
            columnIndex = c.getColumnIndex(column);
        } catch (Exception e) {
            AppLog.verbose("BaseSQLiteOpenHelper",
                    "Error checking if column='" + column + "' exists in" + table + ", returning false");
            return false;
        } finally {
            if(c != null && !c.isClosed()) {
                c.close();
            }
        }

        return columnIndex != -1;
    }

    public List<Pair<String, String>> getAttachedDatabases() {
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            return getReadableDatabase().getAttachedDbs();
        }

        SQLiteDatabase db = getReadableDatabase();
        List<Pair<String, String>> attachedDbs = new ArrayList<Pair<String, String>>();
        Cursor c = null;

        try {
            c = db.rawQuery("pragma database_list;", null);

            while (c.moveToNext()) {
                attachedDbs.add(new Pair<String, String>(c.getString(1), c.getString(2)));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return attachedDbs;
    }

    public boolean hasAttachedDatabase(String dbAlias) {
        for (Pair<String, String> pair : getAttachedDatabases()) {
            // Only the alias in pair.first is compared. dbAlias must be non-null.
            if (dbAlias.equals(pair.first)) {
                return true;
            }
        }

        return false;
    }

    public int getFirstInt(Cursor c) {
        try {
            c.moveToFirst();

            // Returns 0 when there are no rows or no columns.
            if (c.getCount() > 0 && c.getColumnCount() > 0) {
                return c.getInt(0);
            }
        } finally {
            // The cursor is always closed here, so the caller must not use it afterwards.
            if(c != null && !c.isClosed()) {
                c.close();
            }
        }

        return 0;
    }

    protected final boolean migrateLegacyDatabase(File legacyDbFile) {
        if (legacyDbFile != null && legacyDbFile.exists()) {
            // Closes this helper's open database before the file at its path is replaced.
            close();

            File freshDbFile = context.getDatabasePath(name);

            try {
                FileUtils.copyFile(legacyDbFile, freshDbFile);

                // A failed delete is only logged. The method still returns true, because the copy
                // succeeded.
                if (!legacyDbFile.delete()) {
                    AppLog.verbose("BaseSQLiteOpenHelper",
                            String.format("Database at %s successfully migrated but the original database file could not be deleted.", legacyDbFile.getAbsolutePath()));
                }

                return true;
            } catch (IOException e) {
                // On a failed copy the method logs and falls through to return false.
                AppLog.warn("BaseSQLiteOpenHelper",
                        String.format("Failed to migrate old database at %s to new location, this database will be made anew.", legacyDbFile.getAbsolutePath()));
            }
        }

        return false;
    }

    /**
     * Gives subclasses the ability to specify a Map of the collection of {@link DatabaseTable}
     * objects that define the tables and related indices/triggers for this database.
     *
     * @return All of the {@link DatabaseTable}s that define a schema for this database.
     */
    protected abstract Map<String, DatabaseTable> getTables();

    /**
     * Executes the queries for every table initially defining it's schema.
     *
     * @param db The database on which to execute the queries.
     */
    protected final void createTables(SQLiteDatabase db) {
        // Tables are created in the order the returned map's values iterate.
        for (DatabaseTable table : getTables().values()) {
            table.createTable(db);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLog.debug("BaseSQLiteOpenHelper", String.format("Creating db: %s", name));
        // Builds the whole schema from getTables when the database file is first created.
        createTables(db);
        AppLog.debug("BaseSQLiteOpenHelper", name + " created.");
    }
}
