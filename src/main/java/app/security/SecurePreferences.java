/*
 * Wraps one app-private SharedPreferences file that offers string get and put, a single "message"
 * entry, and the saved credentials. saveAuthResult writes the account id and token, plus an
 * auth_type tag and the extra field of the credential subclass. getAuthResult reads that tag to
 * decide which class to rebuild. clearPreferences removes exactly the keys those methods write,
 * plus the message, and leaves values stored through put. All writes use apply, so reads see them
 * at once while the disk write finishes later.
 */
package app.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.auth.AmazonCredentials;
import app.auth.MapCredentials;
import app.auth.TokenCredentials;

/**
 * App-private key/value settings that hold the signed-in credentials, the account message
 * (the current username) and values such as the database key.
 */
public class SecurePreferences {
    private final SharedPreferences prefs;

    private SecurePreferences(@NonNull Context context) {
        // Every instance opens the same file by name, so instances from separate calls see the
        // same data.
        prefs = context.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
    }

    /** The settings of the context's application (Android keeps its preferences objects). */
    public static SecurePreferences getInstance(@NonNull Context context) {
        // A new wrapper is made on each call; using the application context keeps it from holding
        // on to an activity.
        return new SecurePreferences(context.getApplicationContext());
    }

    @Nullable
    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    @Nullable
    public String getMessage() {
        return prefs.getString("message", null);
    }

    public void setMessage(String message) {
        put("message", message);
    }

    /**
     * Only the message key is removed; the credentials stay.
     */
    public void clearMessage() {
        prefs.edit().remove("message").apply();
    }

    /**
     * Stores the credentials with their kind (token, MAP or Amazon), so that
     * {@link #getAuthResult} rebuilds the same class.
     */
    public void saveAuthResult(@NonNull TokenCredentials credentials) {
        SharedPreferences.Editor editor = prefs.edit()
                .putString("auth_account_id", credentials.getAccountId())
                .putString("auth_token", credentials.getAuthToken());
        // Keys of the other kinds are not removed: saving plain token credentials after
        // MapCredentials leaves auth_merchant in place, and getAuthResult ignores it because it
        // goes by auth_type.
        if (credentials instanceof MapCredentials) {
            editor.putString("auth_type", "map")
                    .putString("auth_merchant", ((MapCredentials) credentials).getMerchant().value);
        } else if (credentials instanceof AmazonCredentials) {
            editor.putString("auth_type", "amazon")
                    .putString("auth_amazon_token", ((AmazonCredentials) credentials).getToken());
        } else {
            editor.putString("auth_type", "token");
        }
        editor.apply();
    }

    /**
     * Returns the stored credentials, or {@code defaultValue} when none are stored.
     */
    @Nullable
    public TokenCredentials getAuthResult(@Nullable TokenCredentials defaultValue) {
        String accountId = prefs.getString("auth_account_id", null);
        // A null or "" account id counts as signed out, whatever the other keys hold.
        if (TextUtils.isEmpty(accountId)) {
            return defaultValue;
        }
        String authToken = prefs.getString("auth_token", null);
        // A missing type, like any unknown value, falls through to plain TokenCredentials.
        String type = prefs.getString("auth_type", "token");
        if ("map".equals(type)) {
            // The merchant string comes first and the account id second; the stored auth_token is
            // not passed, and a missing merchant becomes "".
            return new MapCredentials(prefs.getString("auth_merchant", ""), accountId);
        } else if ("amazon".equals(type)) {
            // The last argument is null if that token was never stored.
            return new AmazonCredentials(accountId, authToken, prefs.getString("auth_amazon_token", null));
        }
        return new TokenCredentials(accountId, authToken);
    }

    /**
     * Removes the stored credentials and message on sign-out. Other values, such as the database
     * key, stay, so that data stored under it can still be read.
     */
    public void clearPreferences() {
        // This key list must stay in step with the keys saveAuthResult writes, or stored
        // credentials would remain after sign-out.
        prefs.edit()
                .remove("auth_account_id")
                .remove("auth_token")
                .remove("auth_type")
                .remove("auth_merchant")
                .remove("auth_amazon_token")
                .remove("message")
                .apply();
    }
}
