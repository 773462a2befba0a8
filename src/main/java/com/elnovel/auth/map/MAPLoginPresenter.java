/*
 * Drives the login screen from the account manager's login state and runs sign-in and sign-out
 * through its MAP auth client. onStart paints the current state and subscribes to state and token
 * changes on the main executor. When the user is not yet logged in, it also waits for a local
 * "notifyGetUserInfoFinished" broadcast that closes the screen; onStop undoes both subscriptions.
 * A successful sign-in stores a credential, while a failure is kept in errorMessage. That error
 * takes precedence over the login state in updateView and is saved across recreation through the
 * bundle.
 */
package com.elnovel.auth.map;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.SigninOption;
import com.elnovel.R;
import com.elnovel.api.Services;
import com.elnovel.auth.AuthManager;
import com.elnovel.auth.AuthManager.MapAuthClient;
import com.elnovel.auth.Credential;
import com.elnovel.auth.map.LoginContract.LoginPresenter;
import com.elnovel.auth.map.LoginContract.LoginView;
import com.elnovel.auth.map.MapOptionsHelper.MapOptions;
import app.account.AccountState;
import com.elnovel.client.user.UserInfoStore;
import app.util.AppLog;
import app.listeners.ThreadUtils;

/**
 * Interacts with Amazon's Mobile Application Platform (MAP) for user accounts.
 */
public class MAPLoginPresenter implements LoginPresenter {
  @NonNull private final LoginView view;
  @NonNull private final AuthManager accountManager;
  @NonNull private final UserInfoStore accountInfo;

  /**
   * Selects the copy set used to build the sign-in options; restoreState overwrites the
   * constructor's default with the value from the arguments.
   */
  @Nullable private MapOptions mapOptions;
  /**
   * Non-null after a failed sign-in or one restored from saved state; cleared by a successful or
   * cancelled sign-in.
   */
  @Nullable private ErrorMessage errorMessage;

  @NonNull private final Handler mainHandler;
  /**
   * Any matching broadcast closes the screen; the intent's contents are not read.
   */
  private final BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
    @Override public void onReceive(@NonNull Context context, @NonNull Intent intent) {
      view.closeScreen();
    }
  };

  MAPLoginPresenter(@NonNull LoginView view, @NonNull AuthManager accountManager, @NonNull UserInfoStore accountInfo) {
    this.view = view;
    this.view.setPresenter(this);
    this.accountManager = accountManager;
    this.accountInfo = accountInfo;

    mainHandler = new Handler(Looper.getMainLooper());
    // The field is always unset during construction, so this supplies the default; restoreState
    // then replaces it with whatever the arguments hold, including null if the key is absent.
    if (mapOptions == null) {
      mapOptions = MapOptions.MARVEL;
    }
  }

  @Override public void restoreState(@NonNull Bundle initialState, @Nullable Bundle savedState) {
    mapOptions = (MapOptions) initialState.getSerializable("mapOptions");
    if (savedState != null) {
      // The key is only written when an error was pending, so a missing key leaves errorMessage
      // null.
      errorMessage = savedState.getParcelable("errorMessage");
    }
  }

  @Override public void onStart(@NonNull final Context context) {
    AccountState loginState = accountManager.getLoginState();
    updateView(loginState, accountInfo);
    accountManager.addListener(this, ThreadUtils.mainExecutor());

    // A logged-in user has no user-info fetch to wait for here, so the close-on-broadcast receiver
    // is registered only for other states.
    if (loginState != AccountState.LOGGED_IN) {
      // Listen for when user info is retrieved.
      IntentFilter filter = new IntentFilter("notifyGetUserInfoFinished");
      LocalBroadcastManager.getInstance(context).registerReceiver(userInfoReceiver, filter);
    }
  }

  @Override public void onStop(@NonNull Context context) {
    accountManager.removeListener(this);
    // Stop listening for when user info was retrieved.
    LocalBroadcastManager.getInstance(context).unregisterReceiver(userInfoReceiver);
  }

  @Override public void saveState(@NonNull Bundle outState) {
    if (errorMessage != null) {
      outState.putParcelable("errorMessage", errorMessage);
    }
  }

  @Override public void signIn(@NonNull final Activity activity) {
    final Resources resources = activity.getResources();

    Bundle signInOptions = new MapOptionsHelper().buildSignInOptions(activity, mapOptions);
    accountManager.getMapAuth().signIn(
        activity, SigninOption.WebviewSignin, signInOptions, new MapAuthClient.SignInCallback() {
          @Override public void onSuccess(@NonNull String accountToken) {
            // Tags the token with the map_subtype resource string as its source before the
            // credential store persists it.
            String sourceSubtype = resources.getString(R.string.map_subtype);
            Credential credential = new Credential(sourceSubtype, accountToken);
            Services.getCredentialStore(activity).store(activity, credential);
            // Clearing the error lets the next updateView, such as one from onLoginStateChanged,
            // show the login state instead of an old failure.
            errorMessage = null;
          }

          @Override public void onError(int code, @NonNull String message, int shouldRetry) {
            // Only this exact code and retry pair counts as cancellation; every other failure is
            // stored.
            if (code == MAPAccountManager.RegistrationError.REGISTER_FAILED.ordinal()
                && shouldRetry == 4) {
              // Login was cancelled
              errorMessage = null;
              // Posted through the main-looper handler so closeScreen runs on the UI thread.
              mainHandler.post(view::closeScreen);
            } else {
              // The error is not shown immediately; it appears on the next updateView, for example
              // after a login state change or the fragment's next onStart.
              errorMessage = new ErrorMessage(code, message);
            }
          }
        });
  }

  @Override public void signOut(@NonNull final Context context) {
    accountManager.getMapAuth().deregister(new MapAuthClient.DeregisterCallback() {
      @Override public void onSuccess() {
        // Clearing the stored account is the only local step on success; the view is not touched
        // here.
        Services.getAccountStore(context).setAccount(null);

        AppLog.debug("MAPLoginPresenter", "User was de-registered successfully.");
      }

      @Override
      public void onError(final int code, @NonNull final String description, final int shouldRetry) {
        AppLog.debug("MAPLoginPresenter",
            "User was not de-registered. [message=" + description + "]");
        // The main-looper handler keeps the widget update on the UI thread.
        mainHandler.post(new Runnable() {
          @Override public void run() {
            view.showError(R.string.account_map_error, code, description);
          }
        });
      }
    });
  }

  @Override public void onLoginStateChanged(AccountState loginState) {
    // The passed state is ignored, and the current state is read again from the account manager.
    updateView(accountManager.getLoginState(), accountInfo);
  }

  @Override public void onTokenReceived(String token) {
    updateView(accountManager.getLoginState(), accountInfo);
  }

  /**
   * Picks one view state, and a pending error wins. For example, after a failed sign-in with the
   * state LOGGED_OUT, showError (with a sign in button) is called rather than showSignedOut.
   */
  private void updateView(@NonNull AccountState loginState, @NonNull UserInfoStore userInfoStore) {
    if (errorMessage != null) {
      view.showError(R.string.account_map_error, errorMessage.code, errorMessage.message);
    } else {
      switch (loginState) {
        case LOGGED_OUT:
          view.showSignedOut();
          break;
        case LOGGED_IN:
          // When the user is logged in without cached info, a fetch is requested. showAccount
          // still runs now with null, which leaves the placeholder text.
          if (userInfoStore.getUserInfo() == null) {
            accountManager.requestUserInfo(view.getContext());
          }
          view.showAccount(userInfoStore.getUserInfo());
          break;
        case LOGGING_IN:
          view.showRetrievingAccount();
          break;
      }
    }
  }

  /**
   * Lets a pending sign-in failure survive recreation; the write order (code, then message) must
   * match the read order in the Parcel constructor.
   */
  private static class ErrorMessage implements Parcelable {
    final int code;
    final String message;

    private ErrorMessage(int code, @NonNull String message) {
      this.code = code;
      this.message = message;
    }

    private ErrorMessage(@NonNull Parcel source) {
      code = source.readInt();
      message = source.readString();
    }

    @Override public int describeContents() {
      return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(code);
      dest.writeString(message);
    }

    /**
     * The raw Creator's overrides return Object and delegate to the typed helpers below, which do
     * the construction.
     */
    public static final Parcelable.Creator<ErrorMessage> CREATOR = new Parcelable.Creator() {
      @Override public Object createFromParcel(Parcel source) {
        return readFromParcel(source);
      }

      @Override public Object[] newArray(int size) {
        return createArray(size);
      }

      public ErrorMessage readFromParcel(Parcel source) {
        return new ErrorMessage(source);
      }

      public ErrorMessage[] createArray(int size) {
        return new ErrorMessage[size];
      }
    };
  }
}
