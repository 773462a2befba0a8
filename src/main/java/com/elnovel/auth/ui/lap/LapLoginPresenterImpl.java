/*
 * Drives the LAP login screen from the state of an AuthClient account. While the view has a
 * context, onContextAvailable renders the current state and subscribes a state listener and a
 * local broadcast receiver, and onContextUnavailable removes both. A sign-in from this screen
 * starts a MAP web-view login with finishOnSignIn set. When LOGGED_IN is then reached,
 * onSignInComplete sets a result if one was requested, starts any pending purchase and finishes
 * the view. Without that flag, LOGGED_IN finishes the view when it arrives through the listener,
 * and renders the account details when it comes through updateView. Sign-out first logs out of MAP
 * when the credentials are MapCredentials, then resets purchases and shows the signed-out state.
 */
package com.elnovel.auth.ui.lap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.resources.BoolRes;
import app.resources.StringResources2;
import app.account.AccountState;
import app.account.AccountStateListener;
import app.subscription.SubscriptionManager;
import app.auth.AuthClient;
import app.auth.CredentialsManager;
import app.auth.MapCredentials;
import app.auth.SignInHandler;
import app.signin.map.MapRegistrationOptions;
import app.core.concurrent.CallbackExecutors;
import app.security.UserSettings;
import app.util.AppLog;

import com.amazon.identity.auth.device.api.SigninOption;
import com.elnovel.client.account.AccountInfo;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.web.WebViewActivity;

public class LapLoginPresenterImpl implements LapLoginPresenter {

    /**
     * Keys under which saveState stores the error text and the finish flag for restoreState.
     */
    private static final String EXTRA_MAP_ERROR_MESSAGE = "MapErrorMessage";
    private static final String EXTRA_FINISH_ON_SIGNIN = "FinishOnSignIn";

    private final LapLoginView view;
    private final AuthClient mapClient;
    private final CredentialsManager authState;
    private final SignInHandler signInHelper;
    private final UserSettings cmxSettings;
    private final PurchaseManager purchaseManager;
    private final SubscriptionManager accountManager;
    private final Resources resources;
    /**
     * Bound to the main looper so that MAP listener callbacks can post their view updates to the
     * UI thread.
     */
    private final Handler handler;
    @Nullable
    private String mapErrorMessage;
    /**
     * True from the start of a sign-in on this screen until onSignInComplete or onUserIdChanged
     * clears it.
     */
    private boolean finishOnSignIn;
    private boolean isStartedForResult;

    /**
     * Registered only between onContextAvailable and onContextUnavailable, and called on the
     * default callback executor.
     */
    private final AccountStateListener authListener = new AccountStateListener() {
        @Override
        public void onUserIdChanged(String newUserId) {
            // A user id change cancels the pending completion. The new id is then shown through
            // the error label, or the sign-in-failed text when it is empty; for example, "" shows
            // account_sign_in_failed.
            finishOnSignIn = false;
            if (TextUtils.isEmpty(newUserId)) {
                newUserId = resources.getString(StringResources2.account_sign_in_failed);
            }
            view.showError(newUserId);
        }

        @Override
        public void onStateChanged(AccountState state) {
            // LOGGED_IN always finishes here. A sign-in started from this screen completes here,
            // once the credentials are saved. Every other state re-renders the screen.
            if (state == AccountState.LOGGED_IN) {
                if (finishOnSignIn) onSignInComplete(); else view.finish();
            } else {
                updateView(state);
            }
        }
    };

    /**
     * Re-renders from the client's current state whenever the local "notifyGetUserInfoFinished"
     * broadcast arrives while the presenter is subscribed.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateView(mapClient.getState());
        }
    };

    LapLoginPresenterImpl(@NonNull LapLoginView view,
      @NonNull AuthClient mapClient,
      @NonNull CredentialsManager authStateManager,
      @NonNull SignInHandler signInHelper,
      @NonNull PurchaseManager purchaseManager,
      @NonNull SubscriptionManager accountManager,
      @NonNull UserSettings cmxSettings,
      @NonNull Resources resources) {

        this.mapClient = mapClient;
        this.authState = authStateManager;
        this.signInHelper = signInHelper;
        this.purchaseManager = purchaseManager;
        this.accountManager = accountManager;
        this.cmxSettings = cmxSettings;
        this.resources = resources;

        // The handler uses the main looper whichever thread builds the presenter.
        handler = new Handler(Looper.getMainLooper());

        // The view is bound last, so the presenter is fully set up before the view can call back
        // into it.
        this.view = view;
        view.bind(this);
    }

    /**
     * Re-enables the library size log, resets purchases, logs out of the client and then shows the
     * signed-out layout. It runs directly for non-MAP credentials, or from the handler after a MAP
     * logout.
     */
    private void completeDeregistration(@NonNull final Context context) {
        cmxSettings.setLibrarySizeLogEnabled(true);
        purchaseManager.reset();
        mapClient.logout(context, true);
        view.showSignedOut();
    }

    private void updateView(@NonNull final AccountState state) {
        // A stored error is shown before the state-specific layout is applied. When no error is
        // stored, a visible error label is left as it is.
        if (!TextUtils.isEmpty(mapErrorMessage)) {
            view.showError(mapErrorMessage);
        }

        // Only these three states change the screen; any other state leaves the view as it is
        // apart from the error.
        if (state == AccountState.LOGGING_IN) {
            view.showProgress();
        } else if (state == AccountState.LOGGED_OUT) {
            view.showSignedOut();
        } else if (state == AccountState.LOGGED_IN) {
            // finishOnSignIn is set when sign-in starts from this screen. Reaching LOGGED_IN then
            // completes the sign-in instead of rendering account details.
            if (finishOnSignIn) {
                onSignInComplete();
                return;
            }
            // Assumes that LOGGED_IN always has credentials with a user, which the name and the
            // fallback user id come from.
            String userName = authState.getCredentials().getUser().getName();
            String message =
              resources.getString(StringResources2.unmerged_cmx_account_text, userName);
            final AccountInfo subscriber = accountManager.getSubscription();
            // Without subscriber info the merge upsell is always shown.
            boolean showMergeUpsell = true;
            // With subscriber info, the upsell shows only when cmxUsername is empty; for example,
            // a non-empty cmxUsername hides it. The Comics Unlimited status needs both the config
            // flag and an active subscription.
            if (subscriber != null) {
                view.setUserId(subscriber.displayName);
                showMergeUpsell = TextUtils.isEmpty(subscriber.cmxUsername);
                message = resources.getString(StringResources2.unmerged_lwa_account_text,
                  subscriber.displayName);
                view.setCuStatusVisible(
                  resources.getBoolean(
                    BoolRes.app_config_comics_unlimited_visibility_enabled) && subscriber
                    .isActive());
            } else {
                view.setUserId(userName);
            }

            view.showMergeUpsell(showMergeUpsell, message);
            // The eGift balance is shown only when purchasing is enabled and the stored balance is
            // non-empty; for example, the flag set with a balance of "" still hides it.
            boolean eGiftPurchasingEnabled =
              resources.getBoolean(BoolRes.app_config_cmx_purchasing_enabled);
            String eGiftCardBalance = cmxSettings.getEgiftRemainingAmount();

            if (!eGiftPurchasingEnabled || TextUtils.isEmpty(eGiftCardBalance)) {
                view.setEGiftVisible(false);
            } else {
                view.showEGiftBalance(eGiftCardBalance);
            }

            // The signed-in layout is switched on only after all of its fields have been filled.
            view.showSignedIn();
        }
    }

    /**
     * Drops the stored message as well as hiding the label, so the next updateView does not show
     * the error again.
     */
    private void clearMapError() {
        mapErrorMessage = null;
        view.setErrorVisible(false);
    }

    private void signInWithMap(@Nullable final Activity activity,
      @NonNull final MapRegistrationOptions.MapOptionType mapOptionType) {
        // A null activity leaves finishOnSignIn and the error state unchanged.
        if (activity == null) {
            AppLog.verbose("LapLoginPresenter",
              "MAP sign in called with a null activity, cannot sign in.");
            return;
        }
        // The old error is cleared and the finish flag is set before login starts, so a LOGGED_IN
        // that follows is treated as completing this sign-in.
        clearMapError();
        finishOnSignIn = true;
        final Bundle mapOptions = new MapRegistrationOptions().getOptions(activity, mapOptionType);
        AuthClient.MapAccountController.MapAccountListener mapListener =
          new AuthClient.MapAccountController.MapAccountListener() {

              @Override
              public void onError(final int errorCode,
                @Nullable String message,
                @Nullable String sslErrorMessage,
                final int httpErrorCode) {
                  // Null or empty texts become the literal "null" in both the log line and the
                  // user-facing error.
                  message = TextUtils.isEmpty(message) ? "null" : message;
                  sslErrorMessage =
                    TextUtils.isEmpty(sslErrorMessage) ? "null" : sslErrorMessage;
                  final String warnMessage = "User was not registered. "
                                             + "[message=" + message +
                                             ", sslErrorMessage=" + sslErrorMessage + "]";
                  AppLog.warn("LapLoginPresenter", warnMessage);

                  // Stored, so updateView shows it again, and shown now on the main thread.
                  mapErrorMessage = resources.getString(StringResources2.account_map_error,
                    errorCode,
                    message);
                  handler.post(() -> view.showError(mapErrorMessage));
              }

              @Override
              public void onLoginSuccess(@Nullable final String userId) {
                  // Completion waits for LOGGED_IN, after the profile task saves the credentials.
              }

              @Override
              public void onLogoutSuccess() {
              }
          };

        // The login uses the web-view sign-in option with options built for the chosen type.
        mapClient.getMapController()
          .login(activity, signInHelper, mapOptionType, SigninOption.WebviewSignin, mapOptions,
            mapListener);
    }

    @Override
    public void onContextAvailable(@NonNull final Context context) {
        // The view is rendered before the listener is added, so it shows the current state even
        // when no change event follows.
        updateView(mapClient.getState());
        mapClient.addStateListener(authListener, CallbackExecutors.getDefault());
        IntentFilter intentFilter = new IntentFilter("notifyGetUserInfoFinished");
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(logoutReceiver, intentFilter);
    }

    @Override
    public void onContextUnavailable(@NonNull final Context context) {
        // Both subscriptions are removed here, so no callback reaches the view while the fragment
        // is stopped.
        mapClient.removeStateListener(authListener);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(logoutReceiver);
    }

    @Override
    public void signInWithComixology(@Nullable Activity activity) {
        // A null activity is only logged; the view is not changed.
        if (activity == null) {
            AppLog.verbose("LapLoginPresenter",
              "signInWithComixology called with a null Activity, "
              + "no view state will be modified.");
        } else {
            signInWithMap(activity, MapRegistrationOptions.MapOptionType.LAP);
        }
    }

    @Override
    public void signInWithAmazon(@Nullable Activity activity) {
        if (activity == null) {
            AppLog.verbose("LapLoginPresenter",
              "signInWithAmazon called with a null Activity, no view state will be modified.");
        } else {
            signInWithMap(activity, MapRegistrationOptions.MapOptionType.AMAZON);
        }
    }

    @Override
    public void openAccountHelp(@NonNull Context context) {
        // Opens the account help web page under the "user" path.
        WebViewActivity.startWithPath(context, "user");
    }

    @Override
    public void saveState(@NonNull final Bundle outBundle) {
        // The message is stored only when non-null; when the key is missing, restoreState reads
        // null anyway.
        if (mapErrorMessage != null) {
            outBundle.putString(EXTRA_MAP_ERROR_MESSAGE, mapErrorMessage);
        }
        outBundle.putBoolean(LapLoginFragment.EXTRA_IS_STARTED_FOR_RESULT, isStartedForResult);
        outBundle.putBoolean(EXTRA_FINISH_ON_SIGNIN, finishOnSignIn);
    }

    /**
     * This needs to be called during before this presenter should do anything. It will restore any
     * necessary state.
     *
     * @param arguments  Arguments passed into the host fragment from its creator.
     * @param state The savedInstanceState passed into the host fragment for its creator.
     */
    public void restoreState(@Nullable Bundle arguments, @Nullable Bundle state) {
        // Saved state is read first, then the arguments overwrite isStartedForResult. For example,
        // arguments holding true and state holding false give true.
        if (state != null) {
            mapErrorMessage = state.getString(EXTRA_MAP_ERROR_MESSAGE);
            isStartedForResult = state.getBoolean(LapLoginFragment.EXTRA_IS_STARTED_FOR_RESULT);
            finishOnSignIn = state.getBoolean(EXTRA_FINISH_ON_SIGNIN);
        }

        if (arguments != null) {
            isStartedForResult = arguments.getBoolean(
              LapLoginFragment.EXTRA_IS_STARTED_FOR_RESULT);
        }
    }

    @Override
    public void signOut(@NonNull final Context context) {
        // Only MAP credentials need a remote logout before local deregistration; every other
        // credential type deregisters at once.
        if (authState.getCredentials() instanceof MapCredentials) {
            mapClient.getMapController().logout(new AuthClient.MapAccountController.MapAccountListener() {
                @Override
                public void onError(int errorCode,
                                     @Nullable String message,
                                     @Nullable String sslErrorMessage,
                                     int httpErrorCode) {
                    message = TextUtils.isEmpty(message) ? "null" : message;
                    sslErrorMessage =
                            TextUtils.isEmpty(sslErrorMessage) ? "null" : sslErrorMessage;
                    final String warnMessage = "User was not de-registered. "
                            + "[message=" + message +
                            ", sslErrorMessage=" + sslErrorMessage + "]";
                    AppLog.warn("LapLoginPresenter", warnMessage);

                    // An effectively final copy is needed because the lambda captures the message,
                    // which the parameter reassignment above rules out.
                    final String finalMessage = message;
                    // The error is posted to the main thread before it touches the view.
                    handler.post(() -> {
                        showDeregistrationError(errorCode, finalMessage);
                    });

                }

                @Override
                public void onLogoutSuccess() {
                    AppLog.warn("LapLoginPresenter", "User was de-registered successfully.");

                    // Local deregistration runs on the main thread because it updates the view.
                    handler.post(() -> {
                        finishDeregistration(context);
                    });
                }

                @Override
                public void onLoginSuccess(@Nullable String userId) {
                }

                private void finishDeregistration(@NonNull final Context context) {
                    completeDeregistration(context);
                }

                private void showDeregistrationError(int errorCode, String message) {
                    // The error is stored as well as shown, so it appears again on the next
                    // updateView; the signed-in layout stays.
                    mapErrorMessage = resources.getString(StringResources2.account_map_error,
                            errorCode, message);
                    view.showError(mapErrorMessage);
                }
            });
        } else {
            completeDeregistration(context);
        }
    }

    @Override
    public void onSignInComplete() {
        // Cleared so that a later refresh of the signed-in state does not complete it again.
        finishOnSignIn = false;
        // The result is set before finish, so the calling activity receives RESULT_OK.
        if (isStartedForResult) {
            view.setResult(Activity.RESULT_OK);
        }
        // The pending purchase starts while the fragment is still attached to LoginActivity,
        // before the view finishes it.
        view.canRestorePurchase();
        view.finish();
    }
}
