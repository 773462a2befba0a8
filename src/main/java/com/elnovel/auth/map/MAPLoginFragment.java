/*
 * Renders the login screen's name line, error line and one action button, and passes every user
 * action to a presenter that decides which show method runs. onCreate builds a MAPLoginPresenter,
 * whose constructor registers itself back through setPresenter, and restores the options from the
 * arguments. onStart and onStop bracket the presenter's listening. Each show method rebinds the
 * button's click handler, so one button switches between sign in and sign out. closeScreen
 * finishes the host activity when the presenter decides the screen is done.
 */
package com.elnovel.auth.map;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnovel.R;
import com.elnovel.api.Services;
import com.elnovel.auth.AuthManager;
import com.elnovel.auth.map.LoginContract.LoginPresenter;
import com.elnovel.auth.map.LoginContract.LoginView;
import com.elnovel.auth.map.MapOptionsHelper.MapOptions;
import com.elnovel.client.account.AccountInfo;
import com.elnovel.client.user.UserInfoStore;
import com.elnovel.ui.BaseFragment;

/**
 * A {@link LoginView} that interacts with Amazon's Mobile Application Platform (MAP)
 * for user accounts. Configurable to render the copy of a particular {@link MapOptions mapOptions}
 * passed via {@link MAPLoginFragment#newInstance(MapOptions)}
 */
public class MAPLoginFragment extends BaseFragment implements LoginView {
  private LoginPresenter presenter;
  private TextView usernameView;
  private TextView errorView;
  private Button actionButton;

  /**
   * The options travel in the arguments bundle under "mapOptions", the key restoreState reads, so
   * the configuration survives recreation.
   */
  public static MAPLoginFragment newInstance(@NonNull MapOptions mapOptions) {
    MAPLoginFragment mapLoginFragment = new MAPLoginFragment();

    Bundle args = new Bundle();
    args.putSerializable("mapOptions", mapOptions);
    mapLoginFragment.setArguments(args);

    return mapLoginFragment;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Context context = getContext();
    AuthManager accountManager = Services.getAuthManager(context);
    UserInfoStore accountInfo = Services.getUserInfoStore(context);

    // The local variable is not stored; the constructor calls setPresenter(this), which fills the
    // field that onStart, onStop and the click handlers use.
    LoginPresenter presenter = new MAPLoginPresenter(this, accountManager, accountInfo);
    // getArguments() is passed as the non-null initial state, so instances should come from
    // newInstance; savedInstanceState is null on first creation, and then only the options are
    // read.
    presenter.restoreState(getArguments(), savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_map_login, container, false);

    actionButton = (Button) view.findViewById(R.id.callToAction);
    errorView = (TextView) view.findViewById(R.id.errorMessage);
    usernameView = (TextView) view.findViewById(R.id.username);
    // Default text until the presenter pushes its first update in onStart.
    usernameView.setText(R.string.you_are_logged_out);

    return view;
  }

  @Override public void onStart() {
    super.onStart();
    // The presenter reads the login state and calls a show method here, which needs the widgets
    // bound in onCreateView.
    presenter.onStart(getContext());
  }

  @Override public void onStop() {
    // Detaches the presenter's account listener and broadcast receiver so no view updates arrive
    // while the fragment is stopped.
    presenter.onStop(getContext());

    super.onStop();
  }

  @Override public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only a pending sign-in error is written here; the options are recovered from the arguments
    // instead.
    presenter.saveState(outState);
  }

  @Override public void closeScreen() {
    // getActivity() returns null when the fragment is detached, for example if a posted close
    // arrives after the user left; finishing is skipped then.
    FragmentActivity listener = getActivity();
    if (listener != null) {
      listener.finish();
    }
  }

  @Override public void setPresenter(@NonNull LoginPresenter presenter) {
    this.presenter = presenter;
  }

  @Override public void showError(int errorTitle, int errorCode, @NonNull String message) {
    // TODO - Translate error code into a localized string
    // errorTitle and message can be presented to the user in sensible ways
    this.usernameView.setText(R.string.you_are_logged_out);
    this.errorView.setText(message);
    this.errorView.setVisibility(View.VISIBLE);

    this.actionButton.setText(R.string.sign_in);
    // Each show method replaces the listener, so the button's action always matches the last state
    // shown; here it retries sign in.
    this.actionButton.setOnClickListener(v -> onErrorSignInClicked(v));
  }

  private void onErrorSignInClicked(View v) {
    presenter.signIn(getActivity());
  }

  @Override public void showAccount(@Nullable AccountInfo accountInfo) {
    // The placeholder stays when accountInfo is null or its display name is empty, which happens
    // while the presenter is still fetching user info.
    this.usernameView.setText(R.string.retrieving_account_info);
    if (accountInfo != null && !TextUtils.isEmpty(accountInfo.displayName)) {
      usernameView.setText(accountInfo.displayName);
    }
    this.errorView.setText(null);
    this.errorView.setVisibility(View.GONE);

    this.actionButton.setText(R.string.sign_out);
    this.actionButton.setOnClickListener(v -> onSignOutClicked(v));
  }

  private void onSignOutClicked(View v) {
    presenter.signOut(getContext());
  }

  @Override public void showRetrievingAccount() {
    // Only the button text changes; the name line, the error line and the click handler keep
    // whatever the previous state set.
    this.actionButton.setText(R.string.retrieving_account_info);
  }

  @Override public void showSignedOut() {
    this.usernameView.setText(R.string.you_are_logged_out);
    this.errorView.setText(null);
    this.errorView.setVisibility(View.GONE);

    this.actionButton.setText(R.string.sign_in);
    this.actionButton.setOnClickListener(v -> onSignInClicked(v));
  }

  private void onSignInClicked(View v) {
    presenter.signIn(getActivity());
  }

  @Override public String getScreenName() {
    return "MAPLogin";
  }
}
