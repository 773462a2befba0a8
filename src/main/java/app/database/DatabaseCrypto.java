/*
 * Loads or creates one AES key, shared statically by every instance, and uses it with an
 * EncryptedDatabaseHelper to encrypt and decrypt string values. The first construction to succeed
 * looks for the key under "xt" in SecurePreferences. Failing that, it takes the key from
 * "helperToken" in the default shared preferences, moves it over and removes the old entry.
 * Otherwise it generates a new key. Later constructions reuse the loaded key, and each
 * construction also opens the helper's writable database on a background task.
 */
package app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import app.async.BackgroundTask;
import app.security.SecurePreferences;
import app.util.AppLog;
import com.google.common.base.Preconditions;

import com.elnovel.comics.app.ComicsApp;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DatabaseCrypto {
    protected final EncryptedDatabaseHelper helper;

    /**
     * Static, so it is loaded once and then shared by every instance and by the static
     * encryptValue.
     */
    private static SecretKeySpec key;
    private static String logTag = "CXDatabase";

    protected DatabaseCrypto(Context context, EncryptedDatabaseHelper dbHelper) {
        // A failed load leaves key null, so the next construction tries again.
        if (key == null) {
            final SecurePreferences securePref;
            try {
                // The context must be a ComicsApp instance. Otherwise the cast fails and is
                // handled by the catch below.
                securePref = SecurePreferences
                        .getInstance((ComicsApp)context);

                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(context);

                String x = securePref.get("xt");
                if (TextUtils.isEmpty(x)) {
                    // Falls back to the entry under "helperToken" in the default shared
                    // preferences.
                    x = prefs.getString("helperToken", null);
                    if (!TextUtils.isEmpty(x)) {
                        // Removes the entry under "helperToken" and writes the same value under
                        // "xt", so that lookup succeeds next time.
                        prefs.edit().remove("helperToken").apply();
                        securePref.put("xt", x);
                    } else {
                        // Neither store held a key, so a new 24-byte one is stored as Base64 text.
                        byte[] k = generateKey();
                        String info = Base64.encodeToString(k, Base64.NO_WRAP);
                        securePref.put("xt", info);
                        x = securePref.get("xt");
                    }
                } else {
                    // Writes the value it just read under the same name.
                    securePref.put("xt", x);
                }
                // Decodes the Base64 text back into the raw key bytes.
                byte[] keyBytes = Base64.decode(x.getBytes("UTF-8"),
                        Base64.NO_WRAP);
                key = new SecretKeySpec(keyBytes, "AES");
            } catch (Exception e) {
                AppLog.debugWithThrowable(logTag, e.getMessage(), e);
                key = null;
                dbHelper = null;
            }
        }

        Preconditions.checkNotNull(key,"Helper is null");
        helper = dbHelper;

        // Opens the writable database in the background.
        new BackgroundTask<EncryptedDatabaseHelper, Void, Void>() {

            @Override
            protected Void doInBackground(EncryptedDatabaseHelper... params) {
                // Runs once, for the single helper passed to execute.
                for (EncryptedDatabaseHelper helper : params) {
                    helper.getWritableDatabase();
                }
                return null;
            }
        }.execute(helper);
    }

    /**
     * Static, so it needs no instance, but it relies on the shared key. It therefore works only
     * after one construction has succeeded. Any cipher error becomes a RuntimeException.
     */
    protected static String encryptValue(EncryptedDatabaseHelper helper,
                                         String s) {
        try {
            return helper.encryptString(s, key);
        } catch (Exception e) {
            AppLog.debugWithThrowable(logTag, e.getMessage(), e);
            throw new RuntimeException("cannot encode s=" + s, e);
        }
    }

    private byte[] generateKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        // A 192-bit AES key encodes to 24 bytes.
        keyGen.init(192);
        SecretKey key = keyGen.generateKey();
        return key.getEncoded();
    }

    /**
     * Checks that both account ids are non-empty before user records are
     * migrated, and logs which of them is missing otherwise.
     *
     * @param newAccountId the id of the account records move to
     * @param previousAccountId the id of the account records move from
     * @param logTag the tag to log under
     * @return true if both ids are non-empty, false otherwise
     */
    protected boolean checkAccountIds(String newAccountId,
                                      String previousAccountId, String logTag) {
        // For example, new "" and previous "a1" logs "...empty values for newAccountId" and
        // returns false. If both are empty, the log names both, joined by " & ".
        boolean newInvalid = TextUtils.isEmpty(newAccountId);
        boolean previousInvalid = TextUtils.isEmpty(previousAccountId);

        if (newInvalid || previousInvalid) {
            StringBuilder sb = new StringBuilder(
                    "migrateUserRecords called with empty values for ");

            if (newInvalid) {
                sb.append("newAccountId");
            }

            if (newInvalid && previousInvalid) {
                sb.append(" & ");
            }

            if (previousInvalid) {
                sb.append("previousAccountId");
            }

            AppLog.verbose(logTag, sb.toString());
            return false;
        }

        return true;
    }

    /**
     * Mirrors encryptValue. It uses the same shared key, and any failure becomes a
     * RuntimeException.
     */
    protected String decryptValue(EncryptedDatabaseHelper helper, String s) {
        try {
            return helper.decryptString(s, key);
        } catch (Exception e) {
            AppLog.debugWithThrowable(logTag, e.getMessage(), e);
            throw new RuntimeException("cannot decode s=" + s, e);
        }
    }
}
