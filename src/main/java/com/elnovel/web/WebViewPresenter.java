/*
 * Drives a web screen that hosts sign-in and account-merge pages: it sets up the WebView, loads
 * the URL and title taken from the launching intent, and decides what to do with URLs the page
 * navigates to. Links in the app's own schemes are dispatched by authority. Any other URL that
 * carries a merge-result query parameter is mapped to a MergeResult. A successful merge starts a
 * two-step chain, sign out and then sign in again, and its outcome reaches the screen only through
 * view.setResult or view.showErrorMessage. registerUserInfoReceiver and unregisterUserInfoReceiver
 * share one receiver instance, so the caller pairs them.
 */
package com.elnovel.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.resources.StringResources2;
import app.account.ClientConfig;
import app.account.SessionManager;
import app.auth.AuthClient;
import app.auth.CredentialsManager;
import app.auth.MapCredentials;
import app.auth.MergeResult;
import app.auth.SignInHandler;
import app.auth.TokenCredentials;
import app.signin.map.MapRegistrationOptions;
import app.signin.map.MapRegistrationOptions.MapOptionType;
import app.network2.AppServices;
import c.app.signin.SignInManager;
import app.util.AppLog;

import com.amazon.identity.auth.device.api.SigninOption;
import com.elnovel.ui.navigation.RouterActivity;

class WebViewPresenter implements WebPresenter {
    private static final String TAG = "WebViewPresenter";

    /**
     * The screen this presenter drives; every outcome, from RESULT_OK to an error message, is
     * reported through it rather than returned.
     */
    private final WebPage view;

    private final SessionManager sessionManager;
    private final CredentialsManager userManager;
    private final SignInManager signInManager;
    private final WebLoginConfig config;

    /**
     * The last scale task posted by scheduleScale, kept so that a newer call can remove it before
     * it runs.
     */
    private Runnable pendingScale;

    /**
     * One shared instance, so unregisterUserInfoReceiver removes the same object
     * registerUserInfoReceiver added; any matching broadcast finishes the screen with RESULT_OK.
     */
    private final BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            view.setResult(Activity.RESULT_OK);
        }
    };

    WebViewPresenter(@NonNull WebPage webView,
                     @NonNull SessionManager sessionManager,
                     @NonNull CredentialsManager userManager,
                     @NonNull SignInManager signInManager,
                     @NonNull Resources resources) {
        view = webView;
        // Two-way link: the view gets this presenter here, before the managers and config below
        // are assigned.
        webView.setPresenter(this);
        this.sessionManager = sessionManager;
        this.userManager = userManager;
        this.signInManager = signInManager;
        // The scheme, authority and parameter names that handleUrl compares against are read from
        // resources once, here, and are not refreshed afterwards.
        config = new WebLoginConfig(resources);
    }

    /**
     * JavaScript is enabled because scheduleScale injects a javascript: URL into the loaded page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(@NonNull WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode zooms the page out to fit the screen width;
        // pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);

        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookies are allowed for this WebView only, so pages can set cookies for
        // domains other than the top-level page.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    private void handleUri(@NonNull Activity activity, @NonNull Uri uri) {
        // Only the encoded authority picks the action; the query matters only in the merge-error
        // branch.
        final String authority = uri.getEncodedAuthority();

        // If two configured authorities were equal, the earlier branch in this chain would always
        // win.
        if (config.createSubscriptionAuthority.equals(authority)) {
            view.setResult(Activity.RESULT_OK);
        } else if (config.legacyMergeResultAuthority.equals(authority)) {
            signOutForMerge(activity);
        } else if (config.legacyMergeErrorAuthority.equals(authority)) {
            final String error = uri.getQueryParameter("error");
            AppLog.warn(TAG, "Failed to perform login with Amazon: " + error);

            // The literal LWA_NO_AUTHENTICATION error is treated as a cancellation and closes the
            // screen with RESULT_CANCELED; any other or missing error keeps the screen open with a
            // generic message.
            if ("LWA_NO_AUTHENTICATION".equals(error)) {
                view.setResult(Activity.RESULT_CANCELED);
            } else {
                view.showErrorMessage(StringResources2.sign_in_request_error);
            }
        } else {
            // Authorities matching none of the configured values are handed, as the full URI
            // string, to RouterActivity for in-app routing.
            RouterActivity.route(activity, uri.toString());
        }
    }

    /**
     * Only SUCCESS continues the flow. The three failure values show distinct messages and leave
     * the screen open, and a value outside these four cases does nothing.
     */
    private void handleMergeResult(@NonNull Activity activity, @NonNull MergeResult mergeResult) {
        switch (mergeResult) {
            case SUCCESS:
                signOutForMerge(activity);
                break;
            case ALREADY_MERGED:
                view.showErrorMessage(StringResources2.account_merge_error_already_merged);
                break;
            case CANNOT_RESOLVE_USER:
                view.showErrorMessage(StringResources2.account_merge_error_cannot_resolve_user);
                break;
            case ERROR:
                view.showErrorMessage(StringResources2.sign_in_request_error);
                break;
        }
    }

    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Removal runs asynchronously with no callback; flush then asks for the cookie store to be
        // written to storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * Second half of the merge chain, run only after a sign-out. It always signs in with the
     * AMAZON option and WebView sign-in, whatever account type was active before.
     */
    private void signInAfterMerge(@NonNull final Activity activity) {
        final AuthClient auth = AppServices.getAuthClient(activity);
        final MapOptionType option = MapOptionType.AMAZON;
        final Bundle options = new MapRegistrationOptions().getOptions(activity, option);
        final AuthClient.MapAccountController.MapAccountListener listener =
                new AuthClient.MapAccountController.MapAccountListener() {
                    @Override
                    public void onError(final int errorCode, @Nullable final String message,
                                         @Nullable final String sslErrorMessage,
                                         final int mapServiceType) {
                        // Empty and null messages are both logged as the text "null", so the log
                        // line keeps the same shape.
                        final String loggedErrorMessage = TextUtils.isEmpty(message) ?
                                "null" :
                                message;
                        final String loggedSslErrorMsg = TextUtils.isEmpty(sslErrorMessage) ?
                                "null" :
                                sslErrorMessage;
                        AppLog.warn(TAG, "Failed to log in after merge. " +
                                "[message=" + loggedErrorMessage + ", " +
                                "sslErrorMessage=" + loggedSslErrorMsg + "]");
                        // A failed re-login closes the screen as cancelled, unlike a failed
                        // sign-out, which keeps it open with an error.
                        view.setResult(Activity.RESULT_CANCELED);
                    }

                    @Override
                    public void onLogoutSuccess() {
                        // Do nothing
                    }

                    // The returned user id is not used; success alone finishes the screen.
                    @Override
                    public void onLoginSuccess(@Nullable final String amazonUserId) {
                        view.setResult(Activity.RESULT_OK);
                    }
                };
        final SignInHandler handler = AppServices.getSignInHandler(activity);
        auth.getMapController().login(activity,
                handler,
                option,
                SigninOption.WebviewSignin,
                options,
                listener);
    }

    /**
     * First half of the merge chain; the current credentials type picks the branch. For
     * MapCredentials the MAP controller logout runs asynchronously, and only its success callback
     * continues to signInAfterMerge. Any other credentials are logged out through
     * AuthClient.logout, and re-login starts right away in the same call.
     */
    private void signOutForMerge(@NonNull final Activity activity) {
        final AuthClient auth = AppServices.getAuthClient(activity);
        final CredentialsManager user = AppServices.getCredentialsManager(activity);
        boolean signedInWithMap = false;
        if (user.getCredentials() instanceof MapCredentials) {
            signedInWithMap = true;
        }

        // Handling for if the user is in a MAP context and you are having them sign out.
        if (signedInWithMap) {
            auth.getMapController().logout(new AuthClient.MapAccountController.MapAccountListener() {
                @Override
                public void onError(final int errorCode, @Nullable final String message,
                                     @Nullable final String sslErrorMessage,
                                     final int mapServiceType) {
                    final String loggedErrorMessage = TextUtils.isEmpty(message) ?
                            "null" :
                            message;
                    final String loggedSslErrorMsg = TextUtils.isEmpty(sslErrorMessage) ?
                            "null" :
                            sslErrorMessage;
                    AppLog.warn(TAG, "Failed to log out for post-merge flow. " +
                            "[message=" + loggedErrorMessage + ", " +
                            "sslErrorMessage=" + loggedSslErrorMsg + "]");
                    // A failed sign-out leaves the screen open with a generic error and never
                    // attempts the re-login.
                    view.showErrorMessage(StringResources2.sign_in_request_error);
                }

                @Override
                public void onLogoutSuccess() {
                    AppLog.debug(TAG, "MAP/LAP user singed out for post-merge flow sign in.");
                    signInAfterMerge(activity);
                }

                @Override
                public void onLoginSuccess(@Nullable String amazonUserId) {
                }
            });
        } else {
            //sign out of LWA if the user was LAP signed in.
            auth.logout(activity, false);
            AppLog.debug(TAG, "LWA user singed out for post-merge flow sign in.");
            signInAfterMerge(activity);
        }
    }

    @Override
    public void registerUserInfoReceiver(@NonNull Context context) {
        // The action string has to match the sender's exactly; LocalBroadcastManager delivers only
        // broadcasts sent inside this app's process.
        IntentFilter filter = new IntentFilter("notifyGetUserInfoFinished");
        LocalBroadcastManager.getInstance(context).registerReceiver(userInfoReceiver, filter);
    }

    @Override
    public void unregisterUserInfoReceiver(@NonNull Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(userInfoReceiver);
    }

    @Override
    public Bundle createLoginExtras(@NonNull Context context) {
        // Starts from AMAZON and replaces it with the option mapped from the merchant only when
        // the user holds MapCredentials; any other or null credentials keep AMAZON.
        TokenCredentials credentials = userManager.getCredentials();
        MapOptionType option = MapOptionType.AMAZON;
        if (credentials instanceof MapCredentials) {
            option = MapOptionType.fromAccountType(((MapCredentials) credentials).getMerchant());
        }
        return new MapRegistrationOptions().getOptions(context, option);
    }

    @Override
    public boolean isAmazonUser() {
        TokenCredentials credentials = userManager.getCredentials();
        // True only for MapCredentials whose merchant is AMAZON; null credentials fail the
        // instanceof test and give false.
        return credentials instanceof MapCredentials &&
                (MapCredentials.MerchantType.AMAZON == ((MapCredentials) credentials).getMerchant());
    }

    @Override
    public void onReceivedSslError(@NonNull Context context, @NonNull SslErrorHandler handler,
                                   @NonNull SslError error) {
        ClientConfig clientConfig = sessionManager.getRequestManager().getEnvironment();
        // In the devo environment the load proceeds despite the certificate error; in every other
        // environment the error is logged and the load cancelled.
        if (clientConfig.isDevoEnvironment()) {
            handler.proceed();
        } else {
            AppLog.warn(TAG, "onReceivedSslError received while loading page." +
                    "[error: " + error.toString() + "]");
            handler.cancel();
        }
    }

    @Override
    public boolean hasActiveSession(@NonNull Context context) {
        // The session id comes from signInManager.getSession(), and the active state is looked up
        // for that same id.
        return signInManager.getSessionState(context, signInManager.getSession().id).isActive();
    }

    @Override
    public void showUrl(@Nullable Bundle savedInstanceState, @Nullable Intent intent,
                        @NonNull WebView webView) {
        // A missing intent or a missing "url" extra closes the screen with RESULT_CANCELED before
        // any WebView setup.
        if (intent == null || !intent.hasExtra("url")) {
            AppLog.warn(TAG, "Cannot show a web view without a URL.");
            view.setResult(Activity.RESULT_CANCELED);
        } else {
            // Settings are applied before loadUrl, so the first page load already runs with
            // JavaScript and the zoom setup.
            configureWebView(webView);

            // Set the title.
            String title = intent.getStringExtra("title");
            // A missing "title" extra passes null here.
            view.setTitle(title);

            // Clear cookies if requested.
            boolean shouldClearCookies = intent.getBooleanExtra("clearCookies", false);
            // Cookie removal is requested before the URL is loaded; the extra defaults to false
            // when absent.
            if (shouldClearCookies) {
                clearCookies();
            }

            String url = intent.getStringExtra("url");
            view.loadUrl(url);
        }
    }

    @Override
    public boolean isExchangeTokenUrl(@NonNull String url) {
        Uri uri = Uri.parse(url);
        // Substring test on the path only: "/a/exchangetoken/b" and "/exchangetokens" both match,
        // while the word appearing in the host or query does not.
        return uri.getPath().contains("exchangetoken");
    }

    @Override
    public void scheduleScale(@NonNull WebView webView) {
        // Debounce: each call cancels the still-pending task and starts a new 250 ms delay, so
        // calls at 0, 100 and 200 ms run the script once, at about 450 ms.
        if (pendingScale != null) {
            webView.removeCallbacks(pendingScale);
            pendingScale = null;
        }
        webView.postDelayed(pendingScale = () -> {
            // The script checks that scaleMe exists, so pages without that function are left
            // unchanged.
            webView.loadUrl("javascript:if (typeof scaleMe === 'function') { scaleMe(); }");
        }, 250);
    }

    @Override
    public boolean hasEphemeralParams(@NonNull String url) {
        Uri uri = Uri.parse(url);
        String param = uri.getQueryParameter("ephemeralAuthenticationContext");
        String result = uri.getQueryParameter("ephemeralAuthenticationResult");
        // True when either parameter has a non-empty value; a parameter present but empty, as in
        // "?ephemeralAuthenticationResult=", counts as absent.
        return !TextUtils.isEmpty(param) || !TextUtils.isEmpty(result);
    }

    @Override
    public boolean handleUrl(@NonNull Activity activity, @NonNull String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        // Links in either configured scheme are always consumed, even when their authority falls
        // through to RouterActivity.
        if (config.uriScheme.equals(scheme) || config.intentScheme.equals(scheme)) {
            handleUri(activity, uri);
            return true;
        } else {
            // Uri.getQueryParameter throws on non-hierarchical URIs such as "mailto:x", so those
            // skip the merge check with null.
            String mergeResult = uri.isHierarchical() ? uri.getQueryParameter(config.mergeResultsParam) : null;
            if (!TextUtils.isEmpty(mergeResult)) {
                // A non-empty merge result is converted with MergeResult.fromValue, and the URL
                // counts as handled.
                handleMergeResult(activity, MergeResult.fromValue(mergeResult));
                return true;
            }
        }

        // False tells the caller this presenter did not handle the URL.
        return false;
    }

    /**
     * Holds the six resource strings that identify app links and merge results; it is built once
     * per presenter.
     */
    private static class WebLoginConfig {
        public final String uriScheme;
        public final String intentScheme;
        public final String createSubscriptionAuthority;
        public final String legacyMergeResultAuthority;
        public final String legacyMergeErrorAuthority;
        public final String mergeResultsParam;

        WebLoginConfig(@NonNull Resources resources) {
            this.uriScheme = resources.getString(StringResources2.app_config_uri_scheme);
            this.intentScheme = resources.getString(StringResources2.app_config_intent_scheme);
            this.createSubscriptionAuthority = resources.getString(StringResources2.app_config_create_subscription_authority);
            this.legacyMergeResultAuthority = resources.getString(StringResources2.app_config_legacy_merge_result_authority);
            this.legacyMergeErrorAuthority = resources.getString(StringResources2.app_config_legacy_merge_result_error_authority);
            this.mergeResultsParam = resources.getString(StringResources2.app_config_merge_results_param);
        }
    }
}
