package app.task;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.account.SessionManager;
import app.async.BackgroundTask;
import app.auth.CredentialsManager;
import app.auth.MapCredentials;
import app.network2.AppServices;
import app.subscription.SubscriptionManager;
import app.util.AppLog;
import com.elnovel.client.account.AccountInfo;
import com.elnovel.comics.app.ComicsApp;

import org.json.JSONObject;

public class GetMobileProfileTask extends BackgroundTask<GetMobileProfileTask.Params,
    GetMobileProfileTask.Params, Void> {

  private Profile fetchProfile(Params params) {
    // Any exception thrown here is caught in doInBackground and handled like an error response.
    JSONObject json = params
        .session
        .getStoreClient()
        .getPartnerProfile(params.credentials);

    // Check to see if a response code has been returned (happens on error)
    String responseCode = json.optString("responseCode");
    String message = json.optString("message");
    if (!TextUtils.isEmpty(responseCode)) {
      // A response code has been returned: return no profile.
      AppLog.warn("GetMobileProfileTask", "Mobile profile failed, response + " + responseCode);
      AppLog.warn("GetMobileProfileTask", "Mobile profile failed, message + " + message);
      return null;
    } else {
      // Attempt to parse the user's profile from the API response.
      String email = json.optString("email");
      String fullName = json.optString("fullName");
      return new Profile(email, fullName);
    }
  }

  @Override
  protected Void doInBackground(Params... params) {
    Params request = params[0];
    CredentialsManager credentialsManager = AppServices.getCredentialsManager(request.context);

    Profile profile = null;
    try {
      profile = fetchProfile(request);
    } catch (Exception e) {
      // Log the exception; the user stays logged in.
      AppLog.warnWithThrowable("GetMobileProfileTask",
          "profile/mobile failed, leaving user logged in", e);
    }

    SubscriptionManager subsManager = SubscriptionManager.getInstance(request.context);
    // Without a profile, only the credentials are updated and a failure is recorded. The account
    // state is not refreshed.
    if (profile == null) {
      // Fetching the profile failed: update the stored credentials only.
      credentialsManager.updateCredentials(request.credentials);
      subsManager.recordFailure();
    } else {
      // Fetching the profile didn't fail: update credentials and user profile.
      AccountInfo account = new AccountInfo(
          profile.email,
          profile.fullName,
          null,
          request.credentials.getAccountId(),
          null,
          null,
          null);
      // Only email, full name and account id are filled in. The other AccountInfo fields are null.
      credentialsManager.saveCredentials(request.credentials, account);
      subsManager.setSubscription(account);
      
      request.app.refreshAccountState(false);
    }

    // This runs in both branches, so listeners are notified whether the profile fetch worked or
    // not.
    publishProgress(request);
    return null;
  }

  @Override
  protected void onProgressUpdate(Params... values) {
    super.onProgressUpdate(values);
    Params request = values[0];

    // sendBroadcastSync delivers to all receivers before returning.
    LocalBroadcastManager.getInstance(request.app)
        .sendBroadcastSync(new Intent("notifyGetUserInfoFinished"));
  }

  public static class Params {

    public final Context context;
    public final ComicsApp app;
    public final SessionManager session;

    final MapCredentials credentials;

    public Params(Context context, MapCredentials credentials, boolean isFacebook) {
      this.context = context;
      app = (ComicsApp) context.getApplicationContext();
      session = app.getPurchaseManager().getSessionManager();
      this.credentials = credentials;
    }

  }

  /**
   * Small utility class for storing the account profile information returned by the API.
   */
  private class Profile {
    @Nullable
    final String email;
    @Nullable
    final String fullName;

    Profile(@Nullable String email, @Nullable String fullName) {
      this.email = email;
      this.fullName = fullName;
    }
  }

}
