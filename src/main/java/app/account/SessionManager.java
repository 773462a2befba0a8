/*
 * Ties a ClientConfig to the network clients and stored settings of one session. The constructor
 * builds a RequestManager and an ApiClient on it, then clears the saved current-username
 * preference. start acts once per instance: it registers a connection receiver and launches a
 * settings load, and each later connection event reruns the load until one succeeds, at which
 * point the receiver is removed. The other methods post through the RequestManager (UUID
 * generation, rating submission) and turn error replies into ClientException, or read user and
 * entitlement data from app-wide services.
 */
package app.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.resources.StringResources2;
import app.subscription.SubscriptionManager;
import app.core.analytics.Analytics;
import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.security.SecurePreferences;
import app.security.UserSettings;
import app.settings.SettingsClient;
import app.settings.SettingsFinder;
import app.settings.TranslationsClient;
import app.async.BackgroundTask;
import app.util.AppLog;
import com.google.common.collect.Maps;
import com.google.common.base.Preconditions;

import com.elnovel.client.account.AccountInfo;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.protobuf.network.GenerateUUIDResponseProto;
import com.elnovel.protobuf.network.SettingsProto;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.settings.model.Translations;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Holds session specific information that pertains to the session of a given {@link
 * ClientConfig} configuration.
 *
 * <p>This class also handles acquiring a user uuid and starting the application settings{@link
 * #start()}.
 *
 */
public class SessionManager {

  /**
   * Holds only the latest load. refreshSettings cancels the previous task before it starts a new
   * one.
   */
  private SettingsLoadTask settingsTask;

  /**
   * Registered in start. Its onReceive does nothing except call refreshSettings when the intent
   * reports a connection.
   */
  private final BroadcastReceiver connectionReceiver =
      new PurchaseManager.ConnectionBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // We only unregister the receiver if the settings fetch is successful.
          if (isConnected(intent)) {
            // This will be unregistered if successful. If it fails we will try again next time.
            refreshSettings();
          }
        }
      };
  private final Context context;

  private final SecurePreferences settings;
  private final ApiClient storeClient;
  private final RequestManager requestManager;

  /**
   * Not final: setAccount replaces it and passes the new value to the request manager.
   */
  @NonNull private ClientConfig account;
  /**
   * Guards start, so that registration and the first load happen at most once per instance.
   */
  private boolean needsStart;

  public SessionManager(
      ComicsApp application, ClientConfig account, Analytics analytics) {
    this.context = application;
    this.needsStart = true;
    this.settings = SecurePreferences.getInstance(application);
    this.account = account;

    // The request manager is built first because ApiClient takes it as an argument, so both hold
    // the same instance.
    this.requestManager = new RequestManager(application, account);
    this.storeClient = new ApiClient(application, requestManager);

    // Clear the stored username preference.
    final String prefKey = application.getString(StringResources2.preference_key_current_username);
    // apply() updates the in-memory preferences at once and writes them to disk in the background.
    // The key is removed every time a SessionManager is built.
    PreferenceManager.getDefaultSharedPreferences(application).edit().remove(prefKey).apply();
  }

  private void refreshSettings() {
    if (settingsTask != null) {
      settingsTask.cancel(true);
    }

    // The anonymous subclass adds the success hook; SettingsLoadTask itself only loads and returns
    // a result, and each call builds a fresh one from the AppServices clients.
    settingsTask =
        new SettingsLoadTask(
            AppServices.getSettingsClient(context),
            AppServices.getTranslationsClient(context),
            AppServices.getUserSettings(context)) {
          @Override
          protected void onPostExecute(Exception exception) {
            // only unregister when successful
            if (exception == null) {
              LocalBroadcastManager.getInstance(context).unregisterReceiver(connectionReceiver);
            }
          }
        };

    settingsTask.execute();
  }

  public ClientConfig getAccount() {
    return account;
  }

  public String getCurrentUsername() {
    return settings.getMessage();
  }

  /** The request manager, whose User-Agent carries the device account id. */
  public RequestManager getRequestManager() {
    return requestManager;
  }

  /** The catalog and store client. */
  public ApiClient getStoreClient() {
    return storeClient;
  }

  public TokenCredentials getCredentials() {
    return AppServices.getCredentialsManager(context).getCredentials();
  }

  /** The signed-in user's e-mail address, from the user info the server last gave, or null. */
  public String getEmailAddress() {
    // With no credentials this returns null without asking SubscriptionManager; otherwise it
    // returns null when there is no subscription.
    AccountInfo info = getCredentials() == null ? null
        : SubscriptionManager.getInstance(context).getSubscription();
    return info == null ? null : info.email;
  }

  /** A new device account id: a UUID the server generates. */
  public String generateDeviceAccountId() throws ClientException {
    // Delegates to fetchUuid, so each call makes one blocking request and returns a new value.
    return fetchUuid();
  }

  public String getSetting(String key) {
    return settings.get(key);
  }

  public void setSetting(String key, String value) {
    this.settings.put(key, value);
  }

  public String fetchUuid() throws ClientException {
    // Posts to generateUUID with null credentials and null parameters.
    ServerResponse serverResponse = requestManager.postWithAuth(null, "generateUUID", null, false, 60000L);
    // Every error reply becomes BAD_REQUEST whatever the server code is; the code appears only in
    // the message text.
    if (serverResponse.hasErrorDetails()) {
      throw new ClientException(
          "Failed to fetch a UUID from the server [error="
              + serverResponse.getCode()
              + "]",
          ClientException.ClientErrorCode.BAD_REQUEST,
          serverResponse.getMessage());
    }

    try {
      // Decoding failures are caught below and rethrown as RESPONSE_INVALID with the cause
      // attached.
      GenerateUUIDResponseProto response = GenerateUUIDResponseProto.ADAPTER.decode(
          serverResponse.getBody());
      // TextUtils.isEmpty is true for both a null and an empty uuid, so both are rejected.
      if (TextUtils.isEmpty(response.uuid)) {
        throw new ClientException(
            "Generated UUID from the user is empty, cannot use this UUID.",
            ClientException.ClientErrorCode.RESPONSE_INVALID,
            serverResponse.getMessage());
      }

      return response.uuid;
    } catch (IOException | NullPointerException | IllegalStateException e) {
      throw new ClientException(
          "Failed to parse UUID protobuf response.",
          ClientException.ClientErrorCode.RESPONSE_INVALID,
          serverResponse.getMessage(),
          e);
    }
  }

  public void submitRating(TokenCredentials credentials, String comicId, int rating)
      throws ClientException {
    // Throws NullPointerException before any network call when credentials is null.
    Preconditions.checkNotNull(
        credentials, "Cannot operate with the this API with null user credentials.");

    // For example, comicId "c1" and rating 4 give {item_id=c1, rating=4}; the rating is sent as
    // decimal text.
    Map<String, String> postParams = Maps.newHashMap();
    postParams.put("item_id", comicId);
    postParams.put("rating", String.valueOf(rating));

    ServerResponse serverResponse =
        requestManager.postWithAuth(credentials, "updateDigitalItem", postParams, true, 60000L);

    // Only the error check matters here; the body of a successful reply is ignored.
    if (serverResponse.hasErrorDetails()) {
      throw new ClientException(
          "Failed to submit user rating for comicId=["
              + comicId
              + "] error=["
              + serverResponse.getCode()
              + "]",
          ClientException.ClientErrorCode.BAD_REQUEST,
          serverResponse.getMessage());
    }
  }

  public void start() {
    if (needsStart) {
      // The flag is cleared before the work, so every later call returns at once.
      needsStart = false;

      // Registered before the first load, so if that load fails, the next connection event starts
      // another.
      PurchaseManager.registerConnectionReceiver(context, connectionReceiver);

      refreshSettings();
    }
  }

  public void setAccount(@NonNull ClientConfig account) {
    this.account = account;
    // Keeps the request manager's environment in step with the stored account.
    requestManager.setEnvironment(account);
  }

  public boolean isCorRequired() {
    // Both entitlement checks ask SubscriptionManager on every call; nothing is cached here.
    return SubscriptionManager.getInstance(context).hasEntitlement("subscription.needCor");
  }

  public boolean isNotLaunchedInCor() {
    return SubscriptionManager.getInstance(context).hasEntitlement("subscription.notLaunchedInCor");
  }

  /**
   * Loads application settings and translations in parallel and returns null on success, or the
   * exception that ended the load.
   */
  static class SettingsLoadTask extends BackgroundTask<Void, Void, Exception> {
    private final SettingsClient settingsApi;
    private final TranslationsClient translationsApi;
    private final UserSettings storage;

    SettingsLoadTask(
        @NonNull SettingsClient settingsApi,
        @NonNull TranslationsClient translationsApi,
        @NonNull UserSettings userSettings) {
      this.settingsApi = settingsApi;
      this.translationsApi = translationsApi;
      this.storage = userSettings;
    }

    @Override
    protected Exception doInBackground(Void... params) {
      // The callbacks can capture only effectively final locals, so they report failures through
      // this mutable holder.
      final ErrorHolder errorHolder = new ErrorHolder();
      // The count is 2: each fetch counts down once, on success or on error, so await returns
      // early only after both have reported. countDown happens-before a successful await returns,
      // so their writes are visible after the wait.
      final CountDownLatch latch = new CountDownLatch(2);

      // Fetch application settings.
      settingsApi.fetchApplicationSettings(
          new SettingsClient.SettingsCallback() {
            @Override
            public void onSuccess(SettingsProto settings) {
              // Each setting is found by name and handed to storage; the country,
              // registration-email and startup-message setters also receive the defaults
              // "default", false and null.
              SettingsFinder settingsFinder = new SettingsFinder(settings);

              SettingsProto.Setting countryCodeSetting = settingsFinder.findSetting("country");
              storage.setCountryCodeFromSetting("default", countryCodeSetting);

              SettingsProto.Setting lapPageIdSetting = settingsFinder.findSetting("lapPageId");
              storage.setLapPageId(lapPageIdSetting);

              SettingsProto.Setting authPortalLocaleSetting =
                  settingsFinder.findSetting("authPortalLocale");
              storage.setAuthPortalLocale(authPortalLocaleSetting);

              SettingsProto.Setting displayRegistrationEmailOptionsSetting =
                  settingsFinder.findSetting("displayRegistrationEmailOptions");
              storage.setRegistrationEmailOptions(
                  false, /* default */ displayRegistrationEmailOptionsSetting);

              SettingsProto.Setting startupMessageSetting =
                  settingsFinder.findSetting("startupMessage");
              storage.setAppSettingsMessageFromSetting(
                  null, /* default */ startupMessageSetting);

              SettingsProto.Setting userCurrencySetting =
                  settingsFinder.findSetting("user_currency");
              storage.setUserCurrencyFromSetting(userCurrencySetting);

              // The count goes down only after every value is stored, so a completed wait sees all
              // of them.
              latch.countDown();
            }

            @Override
            public void onError(Exception error) {
              AppLog.error("GetAppSettingsAndTranslationsTask", "Failed to get app settings.", error);
              // If both fetches fail, whichever error is written last is returned; the other is
              // only logged.
              errorHolder.error = error;
              latch.countDown();
            }
          });

      // Fetch translation keys.
      translationsApi.fetchTranslations(
          Locale.getDefault().getLanguage(),
          new TranslationsClient.TranslationsCallback() {
            @Override
            public void onSuccess(@NonNull Translations translations) {
              storage.setApiTranslations(translations);
              latch.countDown();
            }

            @Override
            public void onError(@NonNull Exception error) {
              AppLog.warnWithThrowable("GetAppSettingsAndTranslationsTask", "Failed to get API translations.", error);
              errorHolder.error = error;
              latch.countDown();
            }
          });

      try {
        // Waits at most 10 seconds for both callbacks; a timeout counts as a failed load.
        if (!latch.await(10, TimeUnit.SECONDS)) {
          // Callbacks that arrive after the timeout can still write to storage.
          errorHolder.error = new TimeoutException("App settings and translations did not load.");
        }
      } catch (InterruptedException e) {
        AppLog.verbose("GetAppSettingsAndTranslationsTask", "");
        // The interrupt is returned as the load's error, which leaves the connection receiver
        // registered.
        errorHolder.error = e;
      }

      // Null means both callbacks succeeded within the time limit, and only then does
      // onPostExecute unregister the receiver.
      return errorHolder.error;
    }

    class ErrorHolder {
      Exception error;
    }
  }

}
