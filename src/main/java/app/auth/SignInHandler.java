package app.auth;

import android.content.Context;
import android.support.annotation.NonNull;

import app.task.GetMobileProfileTask;
import app.task.GetUserInfoTask;
import app.util.AppLog;

/**
 * Chooses the profile task to start after a sign-in. Marvel map credentials use the quiet
 * mobile profile task, all other credentials use the user info task.
 */
public class SignInHandler {
    /**
     * The task of each kind most recently started. A sign-in starts a new one unless the last
     * one of its kind is still running: the task's own requests check the account status, which
     * would otherwise start another.
     */
    private GetUserInfoTask lwaProfileClient;
    private GetMobileProfileTask mobileProfileClient;

    private void startMobileProfile(
            final @NonNull Context context,
            final @NonNull MapCredentials credentials) {
        AppLog.debug("ProfileClient", "Performing quiet mobile profile for login.");

        if (mobileProfileClient == null || mobileProfileClient.isDone()) {
            mobileProfileClient = new GetMobileProfileTask();
            // The quiet path always passes false for the prompt flag, whatever the caller asked.
            mobileProfileClient.execute(new GetMobileProfileTask.Params[]{
                    new GetMobileProfileTask.Params(context, credentials, false)});
        }
    }

    private void startLwaProfile(
            final @NonNull Context context,
            final @NonNull TokenCredentials credentials,
            final boolean isPrompt) {
        if (lwaProfileClient == null || lwaProfileClient.isDone()) {
            lwaProfileClient = new GetUserInfoTask();
            lwaProfileClient.execute(new GetUserInfoTask.Params[]{
                    new GetUserInfoTask.Params(context, credentials, isPrompt)});
        }
    }

    private void routeSignIn(
            final @NonNull Context context,
            final @NonNull TokenCredentials credentials,
            final boolean isPrompt) {

        // Only MAP credentials with the Marvel merchant take the mobile profile path. Credentials
        // that are neither MapCredentials nor AmazonCredentials start no task.
        if (credentials instanceof MapCredentials) {
            MapCredentials mapCredentials = (MapCredentials) credentials;
            if (MapCredentials.MerchantType.MARVEL == mapCredentials.getMerchant()) {
                startMobileProfile(context, mapCredentials);
            } else {
                startLwaProfile(context, credentials, isPrompt);
            }
        } else if (credentials instanceof AmazonCredentials) {
            startLwaProfile(context, credentials, isPrompt);
        }
    }

    public void signInWithPrompt(
            final @NonNull Context context,
            final @NonNull TokenCredentials credentials) {
        routeSignIn(context, credentials, true);
    }

    public void signInSilently(
            final @NonNull Context context,
            final @NonNull TokenCredentials credentials) {
        routeSignIn(context, credentials, false);
    }
}
