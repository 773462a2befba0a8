package app.auth;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.security.SecurePreferences;
import app.security.UserSettings;
import app.util.AppLog;
import app.util.VersionUtils;

import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.elnovel.client.account.Account;
import com.elnovel.client.account.AccountDetails;

import java.util.HashMap;
import java.util.Map;

/** A helper class for getting state from how we've logged in */
public class CredentialsManager {

    private final Context context;
    private final CredentialsStore store;
    private final TokenManagement tokenManagement;
    /**
     * Maps a MAP account id to whether its next token fetch must force a refresh.
     */
    private final Map<String, Boolean> tokenCache;

    private CredentialsListener listener;

    public CredentialsManager(@NonNull Context context,
                              @NonNull TokenManagement tokenManagement,
                              @NonNull SecurePreferences preferences,
                              @NonNull UserSettings settings) {
        // The application context is kept so this manager holds no activity.
        this.context = context.getApplicationContext();
        this.tokenManagement = tokenManagement;
        this.tokenCache = new HashMap<>();
        store = new CredentialsStore(preferences, settings);
    }

// RefreshAction

    /**
     * Action to take when credentials need to be refreshed.
     */
    public enum RefreshAction {
        REFRESH_ACTION_LOGIN,
        REFRESH_ACTION_REFRESH_TOKENS,
        REFRESH_ACTION_MAP_SYNC_COMPLETED
    }

    /**
     * Credentials storage API.  Centered around using our {@link SecurePreferences} instance as the main storage
     * mechanism.
     */
    static class CredentialsStore {
        private @NonNull final SecurePreferences provider;
        private @NonNull final UserSettings prefs;
        private @Nullable TokenCredentials credentials;

        CredentialsStore(@NonNull SecurePreferences provider, @NonNull UserSettings prefs) {
            this.provider = provider;
            this.prefs = prefs;
            // Loaded once here. Later reads come from memory until set or cleared.
            this.credentials = loadCredentials(provider);
        }

        /**
         * Clears out all cookies related to cookie storage within the scope of our app.
         */
        @SuppressWarnings("deprecation")
        private void clearCookies(@NonNull Context context) {
            CookieManager cookieManager = CookieManager.getInstance();
            // API 22 and up use removeAllCookies and flush. Older releases go through
            // CookieSyncManager.
            if(VersionUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP_MR1)) {
                cookieManager.removeAllCookies(null);
                cookieManager.flush();
            } else {
                CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
                cookieSyncManager.startSync();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncManager.stopSync();
                cookieSyncManager.sync();
            }
        }

        /**
         * Loads the credentials from secure storage.
         * @return the stored credentials, or null.
         */
        @Nullable
        private TokenCredentials loadCredentials(@NonNull SecurePreferences provider) {
            return provider.getAuthResult(null);
        }

        /**
         * Clears out credentials.
         */
        void clear(@NonNull Context context) {
            // Wipes cookies, the in-memory credentials, logout keys and secure preferences. It
            // does not notify the credentials listener.
            clearCookies(context);
            credentials = null;
            prefs.clearLogoutKeys();
            provider.clearPreferences();
        }

        /**
         * Gets the credentials that were loaded from secure storage.
         * @return found credentials.
         */
        @Nullable
        TokenCredentials getCredentials() {
            return credentials;
        }

        /**
         * Persists credentials to secure storage.
         * @param credentials the credentials to persist.
         */
        void setCredentials(@NonNull TokenCredentials credentials,
                                   @Nullable AccountDetails accountDetails) {
            // Plain token credentials are rebuilt from the account details.
            if (!(credentials instanceof MapCredentials) && !(credentials instanceof AmazonCredentials) && accountDetails != null) {
                // With account details present, plain credentials are rebuilt with the server's
                // account id. The server's "auth_token" is used when present, otherwise the
                // existing token, e.g. details without "auth_token" keep the old token.
                String authToken = accountDetails.getValue("auth_token");
                authToken = authToken == null ? credentials.getAuthToken() : authToken;
                credentials = new TokenCredentials(accountDetails.accountId, authToken);
            }

            // Update data and persist to disk
            this.credentials = credentials;
            provider.saveAuthResult(credentials);

            // A message from the account details is stored. Otherwise any stored message is
            // cleared, including when the details are null.
            String message = accountDetails != null ? accountDetails.message : null;
            if (message != null) {
                provider.setMessage(message);
            } else {
                provider.clearMessage();
            }
        }
    }

    /**
     * Listener to notify when credentials have changed.
     */
    public interface CredentialsListener {
        /**
         * Invoked when a new account has signed in, or the current account signed out.
         * @param credentials the new credentials, null when signed out.
         */
        void onCredentialsChanged(@Nullable Account credentials);
    }

    /** Fetches an access token from the MAP sdk. */
    @Nullable
    private synchronized String fetchMapToken(@NonNull String account) {
        // Synchronized with getRefreshAction, because both use the unsynchronized tokenCache.
        Bundle options = new Bundle();
        Boolean force = tokenCache.get(account);
        // A forced refresh happens only after getRefreshAction flagged this account.
        if (force != null && force) {
            options.putBoolean("com.amazon.identity.auth.device.api.TokenKeys.Options.ForceRefreshOAuthToken", true);
        }

        MAPFuture<Bundle> futureResults = tokenManagement.getToken(
                account, "com.amazon.dcp.sso.token.oauth.amazon.access_token", options, null);
        try {
            // Waits for MAP to return the token.
            Bundle bundle = futureResults.get();
            String token = bundle.getString("value_key");
            // The flag is removed only on success, so after a failed fetch the next one forces a
            // refresh again.
            tokenCache.remove(account);
            return token;
        } catch (Exception e) {
            AppLog.debugWithThrowable("CredentialsManager","Error retrieving token from MAP.", e);
        }
        // Any failure yields null.
        return null;
    }

    /**
     * Logs out from the current app.
     */
    public void clear() {
        store.clear(context);
    }

    /**
     * Gets the current credentials.
     * @return credentials to use, e.g. when we need to pull out the auth token.
     */
    @Nullable
    public TokenCredentials getCredentials() {
        return store.getCredentials();
    }

    /**
     * Gets the current credentials auth token.  May actually reach out to MAP depending on the user's login type.
     * @return return an auth token if found, null otherwise.
     */
    @Nullable
    public String getAuthToken(@Nullable TokenCredentials credentials) {
        String authToken = null;
        if (credentials != null) {
            if (credentials instanceof MapCredentials) {
                // MAP credentials fetch a token from MAP on every call. Other credentials return
                // their stored auth token.
                authToken = fetchMapToken(((MapCredentials) credentials).getAccountId());
            } else {
                authToken = credentials.getAuthToken();
            }
        }
        return authToken;
    }

    /**
     * Sets a listener that's notified when the logged in state changes.
     * @param listener the listener to notify.
     */
    public void setListener(CredentialsListener listener) {
        this.listener = listener;
    }

    /**
     * Returns a result of the logic to determine what action to take given the current environment.
     * @param credentials the credentials to use to determine the refresh action.
     * @return the appropriate action.
     */
    public synchronized RefreshAction getRefreshAction(@NonNull Account credentials) {
        RefreshAction action;
        if (credentials instanceof MapCredentials) {
            MapCredentials creds = (MapCredentials) credentials;
            // The account is flagged for a forced token refresh, then re-saved, which notifies the
            // listener.
            tokenCache.put(creds.getAccountId(), Boolean.TRUE);
            updateCredentials(creds);
            action = RefreshAction.REFRESH_ACTION_MAP_SYNC_COMPLETED;
        } else if (credentials instanceof AmazonCredentials) {
            action = RefreshAction.REFRESH_ACTION_REFRESH_TOKENS;
        } else if (credentials instanceof TokenCredentials) {
            action = RefreshAction.REFRESH_ACTION_LOGIN;
        } else {
            // Any other Account type falls back to a login.
            action = RefreshAction.REFRESH_ACTION_LOGIN;
            AppLog.verbose("CredentialsManager","Credentials refresh called for device account credentials, unsupported operation. [credentials=" + credentials.toString() + "]");
        }

        return action;
    }

    /**
     * Handles an update to credentials.
     * @param credentials the new credentials.
     */
    public void updateCredentials(@Nullable final TokenCredentials credentials) {
        // Null credentials clear the store and report a logout to the listener.
        saveCredentials(credentials, null);
    }

    /**
     * Saves credentials to the manager.
     * @param credentials The credentials to save.
     * @param accountDetails The account details to save.
     */
    public void saveCredentials(@Nullable TokenCredentials credentials, @Nullable AccountDetails accountDetails) {
        if (credentials == null) {
            store.clear(context);
        } else {
            store.setCredentials(credentials, accountDetails);
        }
        if (listener != null) {
            // Called after the store is updated, with the credentials as passed in rather than any
            // rebuilt copy.
            listener.onCredentialsChanged(credentials);
        }
    }
}
