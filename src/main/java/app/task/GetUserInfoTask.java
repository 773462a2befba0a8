/*
 * Fetches the signed-in account's profile from the server and applies it to local state:
 * purchasing settings, subscription info, saved credentials, login messaging, and a one-time
 * migration of purchase and library records when the account id changes. doInBackground calls
 * fetchUserInfo, which posts "getUserInfo" and decodes the protobuf reply. When subscription
 * visibility is enabled, updateMembershipAlerts compares the new subscription status with flags
 * kept in UserSettings and sends local broadcasts for expired or soon-to-expire memberships. After
 * the account info is saved, publishProgress makes onProgressUpdate send
 * "notifyGetUserInfoFinished". On failure the credentials may be cleared, and the app's loading
 * flag is reset on every path.
 */
package app.task;

import static com.elnovel.protobuf.network.UserSubscriptionInfoProto.SubscriptionStatus.CUSTOMER_SUBSCRIBED;
import static com.elnovel.protobuf.network.UserSubscriptionInfoProto.SubscriptionStatus.CUSTOMER_SUBSCRIBED_WITH_PAYMENT_PROBLEM;
import static com.elnovel.protobuf.network.UserSubscriptionInfoProto.SubscriptionStatus.FAILED_TO_GET_STATUS;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.resources.BoolRes;
import app.resources.StringResources;
import app.account.ClientException;
import app.account.RequestManager;
import app.account.ServerResponse;
import app.account.SessionManager;
import app.subscription.SubscriptionManager;
import app.auth.CredentialsManager;
import app.auth.LoginInfo;
import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.security.UserSettings;
import app.async.BackgroundTask;
import app.util.AppLog;
import app.util.TimeUtils;

import com.elnovel.client.account.AccountInfo;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.LibraryStore;
import com.elnovel.protobuf.common.TimestampProto;
import com.elnovel.protobuf.network.UserInfoResponseProto;
import com.elnovel.protobuf.network.UserSubscriptionInfoProto;
import com.elnovel.purchase.PurchaseManager;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.UUID;

/**
 * The same Params object is both the input and the progress value, so onProgressUpdate can reach
 * the application through it; the task has no result.
 */
public class GetUserInfoTask extends BackgroundTask<GetUserInfoTask.Params, GetUserInfoTask.Params, Void> {
    private static final String TAG = "GetUserInfoTask";

    /**
     * Every collaborator is resolved from the application context in the constructor, so the
     * context's application must be a ComicsApp or the cast throws ClassCastException.
     */
    public static class Params {
        public final RequestManager api;
        public final SessionManager sessionManager;
        public final PurchaseManager purchaseManager;
        final LibraryStore library;
        public final ComicsApp app;
        public final Context context;

        /**
         * When true, an exception or a null decoded response ends in updateCredentials(null) after
         * the catch block.
         */
        final boolean logoutOnError;
        /**
         * This token authenticates the request and is saved with the new account info; its account
         * id is the old id for the migration check.
         */
        final TokenCredentials credentials;

        public Params(@NonNull final Context context,
                      @NonNull final TokenCredentials credentials,
                      final boolean logoutOnError) {
            this.context = context;
            this.app = (ComicsApp) context.getApplicationContext();
            this.purchaseManager = app.getPurchaseManager();
            this.library = app.getLibraryStore();
            // The order of these assignments matters: the session manager comes from the purchase
            // manager, and the request manager comes from the session manager.
            this.sessionManager = purchaseManager.getSessionManager();
            this.api = sessionManager.getRequestManager();
            this.logoutOnError = logoutOnError;
            this.credentials = credentials;
        }
    }

    /**
     * Returns the decoded reply or throws ClientException. Error details in the response become
     * BAD_REQUEST, with the HTTP code in the message. Decode failures become RESPONSE_INVALID.
     */
    private UserInfoResponseProto fetchUserInfo(final Params params)
            throws ClientException {
        final ServerResponse response =
                params.api.postWithAuth(
                        params.credentials, "getUserInfo", null, true, 120 * 1000);

        if (response.hasErrorDetails()) {
            throw response.toException("getUserInfo failed, server error: " +
                                               response.getCode(),
                                       ClientException.ClientErrorCode.BAD_REQUEST);
        }

        try {
            return UserInfoResponseProto.ADAPTER.decode(response.getBody());
        } catch (IOException | NullPointerException | IllegalStateException ex) {
            throw response.toException("Failed to parse user info response protobuf.",
                                       ClientException.ClientErrorCode.RESPONSE_INVALID);
        }
    }

    /**
     * show any membership messaging
     */
    private void updateMembershipAlerts(Context context,
                                        UserSubscriptionInfoProto userSubscriptionInfo) {
        // Runs in two stages. First it decides whether to show "membership expired" for a user who
        // was earlier flagged as expiring. Then it checks whether a subscribed, non-auto-renewing
        // plan with an end date should show "expires soon". Both results are stored in
        // clear-on-logout settings and also broadcast locally.
        final UserSettings userSettings = new UserSettings(context);
        final TokenCredentials credentials = AppServices.getCredentialsManager(context).getCredentials();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        final UserSubscriptionInfoProto.SubscriptionStatus newSubscriptionStatus =
                userSubscriptionInfo.subscription_status;
        // The flag is read once, before it can be set further down, so the expired check only sees
        // what an earlier call recorded.
        final boolean hasExpiringSubscriberFlag = "YES".equals(
                userSettings.getClearOnLogoutValue("HAS_EXPIRING_SUBSCRIBER_FLAG"));

        // With no saved credentials the expired state is left as it was, but the expires-soon
        // checks below still run.
        if (credentials != null) {
            final boolean newSubscriptionStatusSubscribed =
                    newSubscriptionStatus == CUSTOMER_SUBSCRIBED ||
                            newSubscriptionStatus == CUSTOMER_SUBSCRIBED_WITH_PAYMENT_PROBLEM;
            // isPremium still reflects the previous subscription, because doInBackground calls
            // setSubscription only after this method returns. For example, a flagged user who was
            // premium and now gets any status other than the two subscribed ones is shown the
            // expired message.
            final boolean showMembershipExpired =
                    hasExpiringSubscriberFlag &&
                            SubscriptionManager.getInstance(context).isPremium() &&
                            !newSubscriptionStatusSubscribed;

            if (showMembershipExpired) {
                AppLog.debug(TAG, "showMembershipExpired");
                userSettings.setClearOnLogoutValue("showMembershipExpired", "YES");
                broadcastManager.sendBroadcast(new Intent("showMembershipExpired"));
            } else {
                userSettings.setClearOnLogoutValue("showMembershipExpired", null);
            }
        }

        // bail if not CUSTOMER_SUBSCRIBED
        if (newSubscriptionStatus != CUSTOMER_SUBSCRIBED &&
                newSubscriptionStatus != CUSTOMER_SUBSCRIBED_WITH_PAYMENT_PROBLEM) {
            AppLog.debug(TAG, "no alert needed, newSubscriptionStatus != SUBSCRIBED");
            return;
        }

        // bail if is_auto_renewable
        final boolean isAutoRenewable =
                Wire.get(userSubscriptionInfo.is_auto_renewable,
                         UserSubscriptionInfoProto.DEFAULT_IS_AUTO_RENEWABLE);
        // Wire.get substitutes the proto default when the field is absent. An auto-renewing plan
        // never gets an expiry warning.
        if (isAutoRenewable) {
            AppLog.debug(TAG, "no alert needed, IsAutoRenewable");
            return;
        }

        // bail if no end date
        TimestampProto endDate = userSubscriptionInfo.end_date;
        if (endDate == null) {
            AppLog.debug(TAG, "no alert needed, no End Date");
            return;
        }

        // if both checks pass, user is an expiring premium user
        if (!hasExpiringSubscriberFlag) {
            userSettings.setClearOnLogoutValue("HAS_EXPIRING_SUBSCRIBER_FLAG", "YES");
        }

        // stop here if the expiration alert is suppressed
        boolean skipMessage =
                "YES".equals(userSettings.getClearOnLogoutValue("SUPPRESS_EXPIRATION_ALERT"));
        // When suppressed, any stored expires-soon text is overwritten with null, so a message
        // from an earlier run is not kept.
        if (skipMessage) {
            userSettings.setClearOnLogoutValue("showMembershipExpiresSoon", null);
            AppLog.debug(TAG, "no alert needed, SUPPRESS_EXPIRATION_ALERT");
            return;
        }

        // show message if the remaining time falls into a valid level
        final long endTime = Wire.get(endDate.millis_since_epoch,
                                      TimestampProto.DEFAULT_MILLIS_SINCE_EPOCH);
        // Remaining time is the end time minus the current time in milliseconds; it is negative
        // once the end date has passed. TimeUtils decides which levels count as valid.
        int timeLevel = TimeUtils.getTimeLevel(endTime - System.currentTimeMillis());
        boolean showMembershipExpiresSoon = TimeUtils.isValidLevel(timeLevel);
        AppLog.debug(TAG, endTime + " showMembershipExpiresSoon, " + timeLevel);

        if (showMembershipExpiresSoon) {
            AppLog.debug(TAG, "showMembershipExpiresSoon");
            Resources res = context.getResources();
            // timeLevel is used twice: as the plural quantity that picks the string form, and as
            // the format argument written into the text.
            String quantitytext =
                    res.getQuantityString(StringResources.your_membership_ends_soon_message, timeLevel,
                                          timeLevel);

            // The text is stored as well as broadcast, so it stays available after the broadcast
            // has been delivered.
            userSettings.setClearOnLogoutValue("showMembershipExpiresSoon", quantitytext);

            Intent intent = new Intent("showMembershipExpiresSoon");
            intent.putExtra("message", quantitytext);
            broadcastManager.sendBroadcast(intent);
        } else {
            userSettings.setClearOnLogoutValue("showMembershipExpiresSoon", null);
        }
    }

    /**
     * Only paramsList[0] is used. The loading flag is cleared on success and on failure. A null
     * response or any exception falls through to the logout check below.
     */
    @Override
    protected Void doInBackground(final Params... paramsList) {
        // Only the first Params is read; any others are ignored.
        final Params params = paramsList[0];
        final SessionManager sessionManager = params.sessionManager;
        final CredentialsManager credentialsManager = AppServices.getCredentialsManager(params.context);

        try {
            final UserInfoResponseProto response = fetchUserInfo(params);
            if (response != null) {

                final UserSettings settings = params.app.getUserSettings();
                // Store settings are updated only when the purchasing config flag is on; otherwise
                // the previous values stay.
                if (params.context.getResources().getBoolean(
                        BoolRes.app_config_cmx_purchasing_enabled)) {
                    // save the new store param and user currency
                    settings.setStoreParam(response.store_param, true);
                    if (!TextUtils.isEmpty(response.user_currency)) {
                        settings.setUserCurrency(response.user_currency);
                    }
                    // This reads the store param back after saving it, so the payment-needed flag
                    // follows the value just written: an empty store param means a valid payment
                    // is needed.
                    settings.setValidPaymentNeeded(TextUtils.isEmpty(settings.getStoreParam()));
                    settings.setValidatePaymentUrl(response.validate_payment_url);
                    final String balance = response.egift_card_balance;
                    // A missing balance is stored as an empty string rather than null.
                    settings.setEgiftRemainingAmount(balance != null ? balance : "");
                }

                // This stays null unless visibility is enabled and the response carries
                // subscription info; the AccountInfo built below then holds null.
                UserSubscriptionInfoProto subscriptionInfo = null;
                final SubscriptionManager subscriptionManager =
                        SubscriptionManager.getInstance(params.context);
                if (params.context.getResources().getBoolean(
                        BoolRes.app_config_comics_unlimited_visibility_enabled)) {
                    if (response.subscription_info != null) {
                        settings.setShowCuPaymentsProblemMessaging(false);
                        subscriptionInfo = response.subscription_info;

                        final TokenCredentials credentials = credentialsManager.getCredentials();
                        final AccountInfo prevAccountInfo = subscriptionManager.getSubscription();

                        // A status of FAILED_TO_GET_STATUS means the server could not read the
                        // subscription. In that case the previously known info is reused, but only
                        // for a user with credentials who is still premium and whose stored
                        // amazonId matches the response.
                        final boolean gotUnknownSubStatus = FAILED_TO_GET_STATUS ==
                                subscriptionInfo.subscription_status;
                        if (credentials != null && gotUnknownSubStatus) {
                            AppLog.debug(TAG, "getUserInfo returned FAILED_TO_GET_STATUS");
                            // restore the previously known subscription info
                            final boolean updatingLoggedInUser =
                                    subscriptionManager.isPremium() &&
                                            prevAccountInfo.amazonId.equals(response.amazonId);
                            if (updatingLoggedInUser) {
                                AppLog.debug(TAG, "restoring last known status=" +
                                        prevAccountInfo.subscriptionInfo.subscription_status);
                                subscriptionInfo = prevAccountInfo.subscriptionInfo;
                            }
                        }

                        // show any membership messaging and alerts
                        updateMembershipAlerts(params.context, subscriptionInfo);
                    }
                }

                // The account info is built from the response before anything is saved, so the
                // credentials and the subscription manager receive the same object.
                final AccountInfo newAccountInfo = new AccountInfo(
                        response.email,
                        response.fullName,
                        response.cmxUsername,
                        response.amazonId,
                        response.comixologyId,
                        subscriptionInfo);

                credentialsManager.saveCredentials(params.credentials, newAccountInfo);
                subscriptionManager.setSubscription(newAccountInfo);
                //update login info
                AppServices.getLoginStateManager(params.app).setLoginInfo(
                        new LoginInfo(Wire.get(response.userMessage,
                                               UserInfoResponseProto.DEFAULT_USERMESSAGE),
                                      response.messageAction,
                                      response.messageText));
                // This runs after credentials, subscription and login info are updated, so
                // receivers of the finished broadcast see the new state.
                publishProgress(params);

                //migrate user purchases and library
                final String oldAccountID = params.credentials.getAccountId();
                final String newAccountID = newAccountInfo.cmxUsername;
                if (TextUtils.isEmpty(oldAccountID) || TextUtils.isEmpty(newAccountID)
                        || oldAccountID.equals(newAccountID)) {
                    if (TextUtils.isEmpty(oldAccountID)) {
                        AppLog.warn(TAG,
                                    "newAccountID/credentials.getUniqueAccountId is null or empty");
                    }
                } else {
                    // UUID.nameUUIDFromBytes gives a name-based (MD5) UUID from amazonId + "_" +
                    // new id, so the marker key depends only on the new account. For example,
                    // amazonId "A" and new id "u" always give the key for "A_u", whatever the old
                    // id was.
                    final String keyUUID =
                            UUID.nameUUIDFromBytes(
                                    (newAccountInfo.amazonId + "_" + newAccountID)
                                            .getBytes()).toString();
                    final String key = "GUIT_mdb_" + keyUUID;
                    if (!"1".equals(sessionManager.getSetting(key))) {
                        try {
                            AppLog.debug(TAG, "migrate db records, started");
                            // The && means the library is migrated only if migratePurchases
                            // returns true. The marker becomes "1" only when both calls succeed,
                            // so a false result or an exception (marker "0") lets a later run try
                            // again.
                            if (params.purchaseManager.migratePurchases(oldAccountID,
                                                                              newAccountID) &&
                                    params.library.migrateLibrary(oldAccountID, newAccountID)) {
                                AppLog.debug(TAG, "migrate db records, success");
                                sessionManager.setSetting(key, "1");
                            }
                        } catch (Exception e) {
                            AppLog.debugWithThrowable(TAG,
                                                      "failed to migrate db records, " +
                                                              e.getMessage(), e);
                            sessionManager.setSetting(key, "0");
                        }
                        AppLog.debug(TAG, "migrate db records, completed");
                        // The smart lists are refreshed after every migration attempt, whether it
                        // succeeded or not.
                        params.app.getSmartLists().refresh();
                    }
                }
                // The success path returns here, so it never reaches the logout step below.
                params.app.setLoadingUserInfo(false);
                return null;
            }
        } catch (Exception e) {
            if (params.logoutOnError) {
                AppLog.debugWithThrowable(TAG, "getUserInfo failed, logging user out", e);
            } else {
                AppLog.warnWithThrowable(TAG,
                                         "getUserInfo failed, leaving user logged in", e);
            }
        }

        // This is reached after an exception, or when fetchUserInfo returned null.
        if (params.logoutOnError) {
            credentialsManager.updateCredentials(null);
        }

        params.app.setLoadingUserInfo(false);
        return null;
    }

    /**
     * sendBroadcastSync delivers to all registered receivers before it returns.
     */
    @Override
    protected void onProgressUpdate(final Params... results) {
        super.onProgressUpdate(results);

        LocalBroadcastManager.getInstance(results[0].app).sendBroadcastSync(new Intent
                                                                                    ("notifyGetUserInfoFinished"));
    }
}
