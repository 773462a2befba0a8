/*
 * Drives a MAP sign-in screen. onStart renders the auth client's current state and subscribes to
 * state changes. The button starts a MAP login or logout, and an auth launch starts the login by
 * itself once. signIn sets finishOnSignIn, and onStateChanged closes the screen through
 * LoginActivity when LOGGED_IN arrives with that flag set; any MAP error or user-id message clears
 * the flag. A MAP logout success is passed on to the auth client's own logout.
 */
package com.elnovel.auth.ui.map;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.account.AccountState;
import app.account.AccountStateListener;
import app.auth.AuthClient;
import app.auth.TokenCredentials;
import app.core.concurrent.CallbackExecutors;
import app.network2.AppServices;
import app.resources.StringResources2;
import app.signin.map.MapRegistrationOptions;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.SigninOption;
import com.elnovel.R;
import com.elnovel.auth.ui.LoginActivity;
import com.elnovel.ui.BaseFragment;

/**
 * Login screen for the MAP flow: shows who is signed in, or that nobody is, with one button that
 * signs in through MAP with the given options or signs out. Closes once a sign-in started here
 * reaches LOGGED_IN.
 */
public class MAPLoginFragment extends BaseFragment implements AccountStateListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String EXTRA_MAP_OPTION_TYPE = "mapOptionType";
    private static final String EXTRA_AUTH_LAUNCH = "authLaunch";

    private AuthClient authClient;
    private MapRegistrationOptions.MapOptionType optionType;
    /** True until the sign-in an auth launch opens by itself has been started. */
    private boolean authLaunch;
    /**
     * Set only when this screen starts a sign-in and cleared by any error, so a LOGGED_IN state
     * that was already there on opening renders the user instead of closing the screen.
     */
    private boolean finishOnSignIn;

    private TextView usernameView;
    private TextView errorView;
    private Button actionButton;

    /**
     * One listener instance serves both the login and the logout calls, so its callbacks handle
     * either flow.
     */
    private final AuthClient.MapAccountController.MapAccountListener mapListener =
      new AuthClient.MapAccountController.MapAccountListener() {
          @Override
          public void onLoginSuccess(@Nullable String account) {
              // Completion waits for LOGGED_IN, after the profile task saves the credentials.
          }

          @Override
          public void onLogoutSuccess() {
              // The callback can arrive after the fragment is detached, when there is no context
              // to log out with; the logout is skipped then.
              if (getContext() != null) {
                  authClient.logout(getContext(), true);
              }
          }

          @Override
          public void onError(int errorCode, @Nullable String message,
            @Nullable String rawMessage, int subError) {
              // Clearing the flag first means a later LOGGED_IN does not close the screen after a
              // failed attempt.
              finishOnSignIn = false;
              // A closed sign-in form is a cancel: the screen closes with nobody signed in.
              if (errorCode == MAPAccountManager.RegistrationError.REGISTER_FAILED.ordinal()
                  && subError == 4) {
                  // getActivity is null once detached, and finishing is skipped then.
                  if (getActivity() != null) {
                      getActivity().finish();
                  }
              } else if (isAdded()) {
                  // isAdded guards getString, which needs the fragment attached; the text carries
                  // MAP's error code and message.
                  showError(getString(StringResources2.account_map_error, errorCode, message));
              }
          }
      };

    /**
     * @param optionType The MAP sign-in options to sign in with.
     * @param authLaunch True to open the MAP sign-in at once, as an auth flow does.
     */
    public static MAPLoginFragment newInstance(
      @NonNull MapRegistrationOptions.MapOptionType optionType, boolean authLaunch) {
        MAPLoginFragment fragment = new MAPLoginFragment();
        Bundle arguments = new Bundle();
        // The option type travels as a Serializable, so onCreate casts it back to MapOptionType.
        arguments.putSerializable(EXTRA_MAP_OPTION_TYPE, optionType);
        arguments.putBoolean(EXTRA_AUTH_LAUNCH, authLaunch);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The auth client is fetched once per fragment instance from AppServices.
        authClient = AppServices.getAuthClient(getContext());
        optionType = (MapRegistrationOptions.MapOptionType) getArguments()
          .getSerializable(EXTRA_MAP_OPTION_TYPE);
        // A recreated screen does not open the sign-in a second time.
        authLaunch = savedInstanceState == null && getArguments().getBoolean(EXTRA_AUTH_LAUNCH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_login, container, false);
        usernameView = (TextView) view.findViewById(R.id.username);
        errorView = (TextView) view.findViewById(R.id.errorMessage);
        actionButton = (Button) view.findViewById(R.id.callToAction);
        // The button acts on the state at click time: logout when LOGGED_IN, otherwise a new
        // sign-in, including while LOGGING_IN.
        actionButton.setOnClickListener(v -> {
            if (authClient.getState() == AccountState.LOGGED_IN) {
                authClient.getMapController().logout(mapListener);
            } else {
                signIn();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rendering the current state before subscribing shows the right labels even if no change
        // ever arrives.
        onStateChanged(authClient.getState());
        // Listener calls go through the default callback executor and stop in onStop, so updates
        // only reach a started screen.
        authClient.addStateListener(this, CallbackExecutors.getDefault());
        // The launch runs once because the flag drops before signIn. An already signed-in user
        // skips it and the flag stays set, so a later start while signed out still launches.
        if (authLaunch && authClient.getState() != AccountState.LOGGED_IN) {
            authLaunch = false;
            signIn();
        }
    }

    @Override
    public void onStop() {
        authClient.removeStateListener(this);
        super.onStop();
    }

    private void signIn() {
        FragmentActivity activity = getActivity();
        // Hides an earlier error and marks this sign-in so that the LOGGED_IN it leads to closes
        // the screen.
        errorView.setVisibility(View.GONE);
        finishOnSignIn = true;
        // The options bundle is built for the option type kept in onCreate; the login uses the
        // activity's sign-in handler and a web-view sign-in.
        Bundle options = new MapRegistrationOptions().getOptions(activity, optionType);
        authClient.getMapController().login(activity, AppServices.getSignInHandler(activity),
          optionType, SigninOption.WebviewSignin, options, mapListener);
    }

    private void showError(@NonNull String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    /** Starts the purchase the login was opened for, if any, and closes the screen. */
    private void closeScreen() {
        FragmentActivity activity = getActivity();
        // Only a LoginActivity host is closed; in any other activity the screen stays open.
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).purchaseIssue();
            activity.finish();
        }
    }

    @Override
    public void onUserIdChanged(String message) {
        // The message shows as an error, or a generic sign-in failure text when it is null, and
        // the screen stops waiting to close.
        finishOnSignIn = false;
        showError(message == null ? getString(StringResources2.account_sign_in_failed) : message);
    }

    @Override
    public void onStateChanged(AccountState state) {
        if (state == AccountState.LOGGED_IN) {
            // Returning early skips updating labels on a screen that is closing.
            if (finishOnSignIn) {
                closeScreen();
                return;
            }
            // The name is read from the stored credentials on each LOGGED_IN; missing credentials
            // leave the name empty.
            TokenCredentials credentials = AppServices.getCredentialsManager(getContext())
              .getCredentials();
            usernameView.setText(credentials == null ? null : credentials.getName());
            actionButton.setText(StringResources2.sign_out);
        } else if (state == AccountState.LOGGING_IN) {
            actionButton.setText(StringResources2.retrieving_account_info);
        } else {
            // Any other state, including null, shows the signed-out labels.
            usernameView.setText(StringResources2.you_are_logged_out);
            actionButton.setText(StringResources2.sign_in);
        }
    }

    @Override
    public String getScreenName() {
        // Fixed screen name reported through BaseFragment.
        return "MAPLogin";
    }
}
