package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.R;
import app.resources.StringResources2;
import app.account.AccountState;
import app.account.AccountStateListener;
import app.account.ClientException;
import app.account.ClientException.ClientErrorCode;
import app.account.RequestManager;
import app.subscription.SubscriptionManager;
import app.core.analytics.Analytics;
import app.core.analytics.AnalyticsEvent;
import app.signin.map.MapRegistrationOptions;
import app.async.BackgroundTask;
import app.concurrent.ListenerSet;
import java.util.concurrent.Executor;
import app.security.UserSettings;
import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import app.provider.AccountProvider;
import app.util.AppLog;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.SigninOption;
import com.elnovel.catalog.repository.MultiValueMap;
import com.elnovel.client.account.Account;
import com.elnovel.client.account.AccountDetails;
import com.elnovel.client.account.AccountResponse;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.purchase.PurchaseManager;

/**
 * Centralizes all state transitions from and to account sign in.
 */
public class AuthClient {

    private final ListenerSet<AccountStateListener> stateListeners;

    private final MapAccountController mapController;
    private final CredentialsManager credentialsManager;
    private final RequestManager requestManager;
    private final UserSettings prefs;
    private final Analytics analytics;
    private final SignInHandler signInHandler;
    private final ConnectivityMonitor reachability;

    /**
     * Null until restoreState settles a state. It stays null when MAP has an account but no
     * credentials are stored, until the MAP logout callback assigns it.
     */
    private @Nullable AccountState state;
    private LoginInfo loginInfo;
    /**
     * Non-null only while onAppStart waits for the network to come up.
     */
    private PurchaseManager.ConnectionBroadcastReceiver connectivityReceiver;
    /**
     * Holds the latest quiet login from startLogin, until its onPostExecute runs or a newer login
     * replaces it.
     */
    private QuietLoginTask quietLoginTask;

    /** Receiver used to detect connectivity events when attempting sign in */
    private class ConnectivityReceiver extends PurchaseManager.ConnectionBroadcastReceiver {
        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            if(isNetworkUp(intent)) {
                // Unregistering before the retry means one connectivity event triggers onAppStart
                // once. If that call still finds no network, it registers a fresh receiver.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                // Cleared so that logout does not try to unregister this receiver again.
                connectivityReceiver = null;
                onAppStart(context);
            }
        }
    }

    /** Task used to attempted quiet log in */
    private class QuietLoginTask extends BackgroundTask<Void, Void, Void> {
        final Context context;
        final CredentialsManager credentialsManager;
        final RequestManager requestManager;
        final TokenCredentials credentials;
        final Analytics analytics;
        final UserSettings prefs;
        final boolean showErrors;

        QuietLoginTask(@NonNull Context context,
                       @NonNull CredentialsManager credentialsManager,
                       @NonNull RequestManager requestManager,
                       @NonNull TokenCredentials credentials,
                       @NonNull Analytics analytics,
                       @NonNull UserSettings prefs,
                       boolean showErrors) {
            this.context = context;
            this.credentialsManager = credentialsManager;
            this.requestManager = requestManager;
            this.credentials = credentials;
            this.analytics = analytics;
            this.prefs = prefs;
            this.showErrors = showErrors;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                AccountResponse response = requestManager.login(credentials);
                // Cleared before the response is checked. A null response leaves no login info and
                // does not change the state.
                setLoginInfo(null);
                if (response != null && !isCancelled()) {
                    AccountDetails accountDetails = new AccountDetails(response);
                    // Saving notifies the credentials listener set in restoreState, which moves
                    // the state to LOGGED_IN even for quiet logins. Plain token credentials may be
                    // stored rebuilt from the account details.
                    credentialsManager.saveCredentials(credentials, accountDetails);
                    setLoginInfo(new LoginInfo(response.merged, response.userId, response.sessionToken));

                    // Only interactive logins record the login event and update the payment flag.
                    // Quiet logins get their state from the credentials listener.
                    if (showErrors) {
                        setState(AccountState.LOGGED_IN);

                        analytics.track(new AnalyticsEvent.AnalyticsEventBuilder("Did Login").build());

                        // No stored payment info means the gifting message is needed. The context
                        // is the application context from startLogin, so the application must be a
                        // ComicsApp.
                        boolean shouldShowGiftingMessage = TextUtils.isEmpty(prefs.getStoreParam());
                        ((ComicsApp) context).getUserSettings().setValidPaymentNeeded(shouldShowGiftingMessage);
                    }
                }
            } catch (Exception ex) {
                AppLog.debugWithThrowable("AuthClient",ex.getMessage(), ex);

                if (showErrors) {
                    // An interactive login drops stored credentials on any failure.
                    credentialsManager.clear();
                    setState(AccountState.LOGGED_OUT);
                }

                if (ex instanceof ClientException) {
                    ClientException clientException = (ClientException) ex;
                    ClientException.ClientErrorCode errorCode = clientException.getErrorCode();
                    // Rejected or disabled accounts lose their stored credentials even during a
                    // quiet login. The server's details text is passed to listeners.
                    if (errorCode == ClientErrorCode.AUTHENTICATION_FAILED_WITH_MESSAGE
                            || errorCode == ClientErrorCode.AUTHENTICATION_FAILED
                            || errorCode == ClientErrorCode.ACCOUNT_DISABLED) {
                        credentialsManager.clear();
                        setState(AccountState.LOGGED_OUT);
                        showError(clientException.details);
                    } else if (showErrors && errorCode == ClientErrorCode.NETWORK_ERROR) {
                        setState(AccountState.LOGGED_OUT);
                        showError(context.getString(StringResources2.oof_it_looks_like_yer_offline));
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Clearing the reference leaves logout and startLogin nothing left to cancel.
            quietLoginTask = null;
        }
    }

    public AuthClient(@NonNull MAPAccountManager accountManager,
                      @NonNull CredentialsManager credentialsManager,
                      @NonNull RequestManager requestManager,
                      @NonNull UserSettings prefs,
                      @NonNull Analytics analytics,
                      @NonNull SignInHandler signInHandler,
                      @NonNull ConnectivityMonitor reachability) {
        this.mapController = new MapAccountController(accountManager, analytics, prefs);
        this.credentialsManager = credentialsManager;
        this.stateListeners = new ListenerSet<>();
        this.requestManager = requestManager;
        this.prefs = prefs;
        this.analytics = analytics;
        this.signInHandler = signInHandler;
        this.reachability = reachability;
        // Must run last, because it reads credentialsManager, mapController and stateListeners.
        restoreState();
    }

// Public Interface

    /**
     * Handles the initialization of the app.
     *
     * @param context the context used to initialize the app.
     */
    public void onAppStart(@NonNull final Context context) {
        // Read through AppServices rather than the injected manager.
        final TokenCredentials credentials = AppServices.getCredentialsManager(context).getCredentials();

        if(isAmazonLoggedIn(context)) {
            // Amazon credentials are not signed in silently while the provider flag is on. The
            // user is logged out and shown a re-authenticate message instead.
            logout(context, false);
            AppServices.getUserSettings(context).setShowReAuthenticateMessage(true);
        } else if (credentials != null) {
            // Stored credentials are checked again with a quiet login.
            if (reachability.isReachable()) {
                if (credentials instanceof AmazonCredentials
                        || credentials instanceof MapCredentials) {
                    // MAP and Amazon credentials sign in through the handler. Plain token
                    // credentials use a background quiet login without error reporting.
                    signInHandler.signInSilently(context, credentials);
                } else {
                    BackgroundTask<Void, Void, Void> loginTask = new BackgroundTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                            AppLog.debug("AuthClient","performing quiet login for app start");
                            // With showErrors false there is no prior logout, and only
                            // authentication or disabled-account errors change the state.
                            login(context, credentials, false);
                            return null;
                        }
                    };
                    loginTask.execute();
                }
            } else {
                AppLog.debug("AuthClient","waiting for reachability in order to perform app start quiet login");
                // While offline, the receiver waits for connectivity and then calls onAppStart
                // again.
                connectivityReceiver = new ConnectivityReceiver();
                PurchaseManager.registerConnectionReceiver(context, connectivityReceiver);
            }
        }
    }

    /**
     * If tokens need to be refreshed, this method will refresh the access tokens.
     * @param context The incoming context.
     */
    public void refreshTokens(@NonNull Context context) {
        // Nothing happens unless a refresh is due and the network is reachable. Nothing here
        // schedules a retry.
        if (SubscriptionManager.getInstance(context).shouldRefresh()) {
            TokenCredentials credentials = AppServices.getCredentialsManager(context).getCredentials();
            if (credentials != null && reachability.isReachable()) {
                signInHandler.signInSilently(context, credentials);
            }
        }
    }

    /**
     * Adds a new listener on account state changes.
     *
     * @param listener The listener object for receiving state change events.
     */
    public void addStateListener(@NonNull final AccountStateListener listener,
                                 @NonNull final Executor notification) {
        stateListeners.add(listener, notification);
    }

    /**
     * Removes a listener from account state updates. It is safe to call this
     * method with a listener that was not previously added.
     *
     * @param listener The listener to remove.
     */
    public void removeStateListener(AccountStateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Gets the current state of the auth client.
     *
     * @return the current state.
     */
    public AccountState getState() {
        return state;
    }

    /**
     * Gets information about the last login that was performed for this client.
     *
     * @return The last login info.
     */
    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * Attempts to log in with the supplied credentials.  When showErrors is set, the client is first logged out and
     * put into the intermediate "logging in" state.
     * @param context the context used to perform the login.
     * @param credentials The credentials to sign in with.
     * @param showErrors True to surface errors, false otherwise.
     */
    public void login(@NonNull Context context,
                      @NonNull TokenCredentials credentials,
                      boolean showErrors) {
        startLogin(context, credentialsManager, requestManager, credentials, prefs, showErrors);
    }

    /**
     * Clears the stored login and resets the payment related settings.
     *
     * @param context the context used to perform the logout.
     * @param event whether or not to do some event logging or not.
     */
    public void logout(@NonNull Context context, boolean event) {
        if(quietLoginTask != null) {
            // Only requests cancellation. The reference stays until the task's onPostExecute runs.
            quietLoginTask.cancel(true);
        }

        // Clearing notifies the credentials listener, which already sets LOGGED_OUT. The next
        // setState then finds no change and notifies no one a second time.
        credentialsManager.updateCredentials(null);
        SubscriptionManager.getInstance(context).clear();
        setState(AccountState.LOGGED_OUT);

        // Stops the pending connectivity wait, so a later network event does not start an
        // app-start login after logout.
        if(connectivityReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(connectivityReceiver);
        }

        if(event) {
            analytics.track(new AnalyticsEvent.AnalyticsEventBuilder("Did Logout").build());
        }

        // Clear the payment url and valid payment needed.
        UserSettings prefs = AppServices.getUserSettings(context);
        prefs.setValidatePaymentUrl("");
        prefs.setValidPaymentNeeded(false);
        // The purchasing resource flag decides which store parameter is reset. The eGift amount is
        // cleared only when purchasing is disabled.
        if(context.getResources().getBoolean(R.bool.app_config_cmx_purchasing_enabled)){
            prefs.setStoreParam("", true);
        } else {
            prefs.setEgiftRemainingAmount("");
            prefs.setStoreParam("", false);
        }
    }

    /**
     * Logs the user out of MAP if logged in.
     */
    public void logoutFromMap() {
        // Does nothing when MAP has no account id.
        if(getMapController().isLoggedIn()) {
            mapController.logout(new MapAccountController.MapAccountListener() {
                @Override
                public void onLogoutSuccess() {
                    // Assigned directly rather than through setState, and clear() does not call
                    // the credentials listener, so state listeners hear nothing of this change.
                    state = AccountState.LOGGED_OUT;
                    credentialsManager.clear();
                }

                @Override
                public void onError(int errorCode, @Nullable String errorMessage, @Nullable String rawMessage, int subErrorCode) {

                }

                @Override
                public void onLoginSuccess(@Nullable String account) {

                }
            });
        }
    }

    /**
     * Returns a handle to the map account controller instance. This controller is responsible for performing map
     * account actions as well as registering listeners for logout events.
     *
     * @return The map account controller for this auth client.
     */
    public MapAccountController getMapController() {
        return mapController;
    }

    /**
     * Gets the current state of logout.
     * @return true if the client is logged out or has no credentials, false otherwise.
     */
    public boolean isLoggedOut() {
        // A client in LOGGING_IN, or with a null state, counts as logged out only when no
        // credentials are stored.
        return getState() == AccountState.LOGGED_OUT || credentialsManager.getCredentials() == null;
    }

    /**
     * Gets whether or not a user has a merged account based on their login info.
     */
    public boolean isMerged() {
        // False before any login completes and after a login that returned no response.
        return loginInfo != null && loginInfo.merged;
    }

    /**
     * Clear the {@link LoginInfo#merged} flag.
     */
    public void clearMergedFlag() {
        if (loginInfo != null) {
            loginInfo.merged = false;
        }
    }

    // Setters

    /**
     * Sets the state and notifies listeners when it changed.
     */
    private void setState(AccountState newState) {
        // Setting the current state again notifies no one, so repeated logouts produce one
        // LOGGED_OUT event.
        if (newState != state) {
            state = newState;
            stateListeners.notifyListeners(accountStateListener -> accountStateListener.onStateChanged(newState));
        }
    }

    /**
     * Explicitly set the login info.
     * @param loginInfo the login info to set.
     */
    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

// Helpers

    /**
     * Initializes this client's state to logged in/out.
     */
    private void restoreState() {
        // From here on, every save or clear that notifies drives the state: non-null credentials
        // mean LOGGED_IN, null means LOGGED_OUT.
        credentialsManager.setListener((Account credentials) -> onAccountChanged(credentials));

        TokenCredentials credentials = credentialsManager.getCredentials();
        if (getMapController().isLoggedIn()) {
            if (credentials != null) {
                setState(AccountState.LOGGED_IN);
            } else {
                // A MAP account without stored credentials is deregistered. The state stays unset
                // until that succeeds.
                logoutFromMap();
            }
        } else if (credentials != null) {
            setState(AccountState.LOGGED_IN);
        } else {
            setState(AccountState.LOGGED_OUT);
            // With nothing stored, cookies, logout keys and secure preferences are still wiped.
            credentialsManager.clear();
        }
    }

    /**
     * Updates the state when the stored credentials change.
     *
     * @param credentials the new credentials, null when logged out.
     */
    private void onAccountChanged(Account credentials) {
        if (credentials != null) {
            setState(AccountState.LOGGED_IN);
        } else {
            setState(AccountState.LOGGED_OUT);
        }
    }


    /**
     * Checks whether the account provider check passes while the user is logged in with Amazon credentials.
     *
     * @param context the context used to perform the login.
     * @return true if the check passes and the user is logged in via Amazon.
     */
    private boolean isAmazonLoggedIn(@NonNull Context context) {
        TokenCredentials credentials = AppServices.getCredentialsManager(context).getCredentials();
        AccountProvider accountProvider = AppServices.getAccountProvider(context);
        // True only when the provider flag is enabled and the stored credentials are
        // AmazonCredentials.
        return accountProvider.getFlag(context, accountProvider.getConfig().key).isEnabled() && credentials instanceof AmazonCredentials;
    }

     /**
     * Starts the login process.
     *
     * @param context the context used to perform the login.
     * @param credentialsManager manager for authentication credentials
     * @param requestManager the request manager the login is sent through
     * @param credentials the user credentials used for login.
     * @param showErrors true to show errors, false otherwise.
     */
    private void startLogin(@NonNull Context context,
                            @NonNull CredentialsManager credentialsManager,
                            @NonNull RequestManager requestManager,
                            @NonNull TokenCredentials credentials,
                            @NonNull UserSettings prefs,
                            boolean showErrors) {
        if (showErrors) {
            // Logging out first clears stored credentials, cancels a pending task and resets the
            // payment settings. Listeners then see LOGGED_OUT followed by LOGGING_IN.
            logout(context, false);
            setState(AccountState.LOGGING_IN);
        }

        // Only one quiet login runs at a time. An unfinished earlier one is cancelled and
        // replaced.
        if (quietLoginTask != null && !quietLoginTask.isCancelled()) {
            quietLoginTask.cancel(true);
            quietLoginTask = null;
        }

        // The application context is passed, which the task later casts to ComicsApp.
        quietLoginTask = new QuietLoginTask(context.getApplicationContext(), credentialsManager, requestManager, credentials, analytics, prefs, showErrors);
        quietLoginTask.execute();
    }

    /**
     * Notifies listeners of an account error.
     * @param errorDetails The error details to show, which might be localized.
     */
    private void showError(String errorDetails) {
        // Error text reaches listeners through onUserIdChanged.
        stateListeners.notifyListeners(accountStateListener -> accountStateListener.onUserIdChanged(errorDetails));
    }

    /**
     * Responsible for managing the sign-in and logout of AMZN (MAP) Accounts
     */
    public static class MapAccountController {

        /**
         * subError is -1 unless MAP reported a register or deregister failure.
         */
        public interface MapAccountListener {
            void onLoginSuccess(@Nullable String account);
            void onLogoutSuccess();
            void onError(int errorCode,
                  @Nullable String errorMessage,
                  @Nullable String rawMessage,
                  int subError);
        }

        @NonNull private final MAPAccountManager accountManager;
        @NonNull private final Analytics analytics;
        @NonNull private final UserSettings prefs;
        /**
         * Every listener is filed under the single key "AuthClient". One passed to login or logout
         * is removed once that call's result is delivered.
         */
        @NonNull private final MultiValueMap<String, MapAccountListener> listeners;

        MapAccountController(@NonNull MAPAccountManager accountManager,
                                    @NonNull Analytics analytics,
                                    @NonNull UserSettings prefs) {
            this.accountManager = accountManager;
            this.analytics = analytics;
            this.prefs = prefs;
            listeners = new MultiValueMap<>();
        }

        /**
         * Call all of our listeners and let them know that we have successfully logged out.
         */
        private void notifyLogoutSuccess() {
            // Each listener ever added through login, logout or addListener is called.
            for (MapAccountListener listener : listeners.get("AuthClient")) {
                listener.onLogoutSuccess();
            }
        }

        /**
         * Call all of our listeners and let them know that we have encountered a map error during an action.
         * @param errorCode The error code that map returned to us.
         * @param errorMessage An error message about what went wrong.
         */
        private void notifyError(int errorCode, String errorMessage, String rawErrorMessage, int subError) {
            for (MapAccountListener listener : listeners.get("AuthClient")) {
                listener.onError(errorCode, errorMessage, rawErrorMessage, subError);
            }
        }

        /**
         * Call all of our listeners and let them know that we have successfully logged in.
         */
        private void notifyLoginSuccess(@NonNull String account) {
            for (MapAccountListener listener : listeners.get("AuthClient")) {
                listener.onLoginSuccess(account);
            }
        }

        /**
         * Logs the user out using the MAP SDK.
         *
         * @param listener A MapAccountListener object to be called back.
         */
        public void logout(@Nullable final MapAccountListener listener) {
            if (listener != null) {
                listeners.put("AuthClient", listener);
            }

            accountManager.deregisterAccount(accountManager.getAccount(), new Callback() {
                @Override
                public void onError(Bundle bundle) {
                    int errorCode = bundle.getInt("com.amazon.dcp.sso.ErrorCode");
                    String errorMessage = bundle.getString("com.amazon.dcp.sso.ErrorMessage");
                    String rawErrorMessage = bundle.getString("com.amazon.identity.WebViewSSLErrorDomainPath");

                    // The sub error is read only for DEREGISTER_FAILED, which is matched by enum
                    // ordinal.
                    int subError = -1;
                    if (errorCode == MAPAccountManager.RegistrationError.DEREGISTER_FAILED.ordinal()) {
                        subError = bundle.getInt("errorCode");
                    }

                    AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder("MAP logout error");
                    builder.putInt("errorCode", errorCode);
                    builder.putInt("subErrorCode", subError);
                    // A null or empty raw message is logged as the literal text "null".
                    builder.putString("sslErrorMessage", TextUtils.isEmpty(rawErrorMessage) ? "null" : rawErrorMessage);
                    AnalyticsEvent analyticsEvent = builder.build();
                    analytics.track(analyticsEvent);

                    notifyError(errorCode, errorMessage, rawErrorMessage, subError);
                    if (listener != null) listeners.removeValue("AuthClient", listener);
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    AnalyticsEvent analyticsEvent = new AnalyticsEvent.AnalyticsEventBuilder("MAP logout successful").build();
                    analytics.track(analyticsEvent);
                    notifyLogoutSuccess();
                    if (listener != null) listeners.removeValue("AuthClient", listener);
                }
            });
        }

        /**
         * Returns the account ID.
         *
         * @return the account ID.
         */
        @Nullable
        public String getAccountId() {
            // Null when MAP holds no account.
            return accountManager.getAccount();
        }

        /**
         * Returns whether or not the user is logged in to Amazon.
         *
         * @return whether or not the user is logged in to Amazon.
         */
        public boolean isLoggedIn() {
            // Logged in means MAP returns a non-empty account id.
            return !TextUtils.isEmpty(accountManager.getAccount());
        }

        /**
         * Initiates a login using the MAP SDK.
         *
         * @param activity the activity that is used to drive this login.
         * @param option the options used to login.
         * @param loginBundle the bundle that contains login data.
         * @param listener the listener to call back to.
         */
        public void login(@NonNull final Activity activity,
                          @NonNull final SignInHandler signInHandler,
                          @NonNull final MapRegistrationOptions.MapOptionType optionType,
                          @NonNull final SigninOption option,
                          @NonNull final Bundle loginBundle,
                          @Nullable final MapAccountListener listener) {
            if (listener != null) {
                listeners.put("AuthClient", listener);
            }

            accountManager.registerAccountWithUI(activity, option, loginBundle, new Callback() {
                @Override
                public void onError(Bundle bundle) {
                    int errorCode = bundle.getInt("com.amazon.dcp.sso.ErrorCode");
                    String errorMessage = bundle.getString("com.amazon.dcp.sso.ErrorMessage");
                    String rawErrorMessage = bundle.getString("com.amazon.identity.WebViewSSLErrorDomainPath");

                    int subError = -1;
                    if (errorCode == MAPAccountManager.RegistrationError.REGISTER_FAILED.ordinal()) {
                        subError = bundle.getInt("errorCode");
                    }

                    AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder("MAP login error");
                    builder.putInt("errorCode", errorCode);
                    builder.putInt("subErrorCode", subError);
                    builder.putString("sslErrorMessage", TextUtils.isEmpty(rawErrorMessage) ? "null" : rawErrorMessage);
                    AnalyticsEvent analyticsEvent = builder.build();
                    analytics.track(analyticsEvent);

                    notifyError(errorCode, errorMessage, rawErrorMessage, subError);
                    if (listener != null) listeners.removeValue("AuthClient", listener);
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    AnalyticsEvent analyticsEvent = new AnalyticsEvent.AnalyticsEventBuilder("MAP login successful").build();
                    analytics.track(analyticsEvent);
                    // A successful MAP login hides the re-authenticate message that onAppStart may
                    // have turned on.
                    prefs.setShowReAuthenticateMessage(false);
                    String account = bundle.getString("com.amazon.dcp.sso.property.account.acctId");
                    MapCredentials credentials = new MapCredentials(optionType, account);

                    // The app sign-in starts before listeners learn of the MAP login.
                    signInHandler.signInWithPrompt(activity, credentials);
                    notifyLoginSuccess(account);
                    if (listener != null) listeners.removeValue("AuthClient", listener);
                }
            });
        }

        /**
         * Adds a listener that will get notified based on state changes in this map handler.
         * @param listener the listener to notify.
         */
        public void addListener(@NonNull MapAccountListener listener) {
            listeners.put("AuthClient", listener);
        }
    }
}
