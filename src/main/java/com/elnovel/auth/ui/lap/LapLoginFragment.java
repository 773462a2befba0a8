/*
 * Login screen fragment that shows either signed-in account details or sign-in buttons, and passes
 * each button tap to a presenter. onCreate builds a LapLoginPresenterImpl, which binds itself back
 * through bind, and then restores the presenter's flags from the fragment arguments and any saved
 * state. onCreateView finds the views and wires the click listeners. onStart and onStop hand the
 * context to and from the presenter, so it follows account changes only while the fragment is
 * started and renders them through the LapLoginView methods. The view fields stay null until
 * onCreateView runs, so the presenter must not call display methods before onStart.
 */
package com.elnovel.auth.ui.lap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.Layouts;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.subscription.SubscriptionManager;
import app.auth.AuthClient;
import app.auth.CredentialsManager;
import app.auth.SignInHandler;
import app.network2.AppServices;
import app.security.UserSettings;

import com.elnovel.auth.ui.LoginActivity;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.BaseFragment;

public class LapLoginFragment extends BaseFragment implements LapLoginView {

    /**
     * Argument key written by newInstance; the presenter reads it in restoreState and writes it
     * back in saveState under the same key.
     */
    static final String EXTRA_IS_STARTED_FOR_RESULT = "isStartedForResult";

    /**
     * Assigned through bind from the presenter's constructor during onCreate; null before
     * onCreate.
     */
    private LapLoginPresenter presenter;

    private View signedInContainer;
    private EditText userIdDisabled;

    private View mergeAccountUpsell;
    private View mergeLearnMore;
    private TextView mergeUsernameLabel;

    private TextView eGiftBalanceLabel;
    private TextView cuSubscriptionStatusLabel;

    private View signedOutContainer;

    private View legalLinksContainer;
    private TextView errorLabel;
    private ProgressBar progressBar;
    private Button signInWithComixologyButton;

    /**
     * Sign-out uses the clicked view's context, which the presenter needs for logout and
     * deregistration.
     */
    private void onSignOutClicked(final View v) {
        presenter.signOut(v.getContext());
    }

    /**
     * The create-account button starts the same Amazon sign-in as the sign-in button.
     * getActivity() may be null here, and the presenter then only logs the call.
     */
    private void onCreateAmazonAccountClicked(final View v) {
        presenter.signInWithAmazon(getActivity());
    }

    private void onSignInWithAmazonClicked(final View v) {
        presenter.signInWithAmazon(getActivity());
    }

    private void onSignInWithComixologyClicked(final View v) {
        presenter.signInWithComixology(getActivity());
    }

    /**
     * Opens the account help page from the merge upsell's learn-more link.
     */
    private void onMergeLearnMoreClicked(final View v) {
        presenter.openAccountHelp(v.getContext());
    }

    /**
     * Creates a new login fragment.
     * @param isStartedForResult True if the fragment was started for a result.
     */
    public static LapLoginFragment newInstance(boolean isStartedForResult) {
        // The flag goes into the arguments bundle so it is still there when the system recreates
        // the fragment, which happens without calling this factory.
        LapLoginFragment fragment = new LapLoginFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(EXTRA_IS_STARTED_FOR_RESULT, isStartedForResult);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void showSignedOut() {
        // Clears the user id, eGift balance and merge username so a previous account's details do
        // not linger after sign-out. The error label and the legal links are left as they are.
        userIdDisabled.setText(null);
        eGiftBalanceLabel.setVisibility(View.GONE);
        eGiftBalanceLabel.setText(null);
        mergeUsernameLabel.setText(null);
        mergeAccountUpsell.setVisibility(View.GONE);
        signedInContainer.setVisibility(View.GONE);
        signedOutContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEGiftBalance(@NonNull String balance) {
        // The raw balance string is formatted into a localized resource text before it is shown.
        String text = getString(StringResources2.e_gift_card_balance, balance);
        eGiftBalanceLabel.setText(text);
        eGiftBalanceLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(@NonNull String errorText) {
        errorLabel.setText(errorText);
        errorLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSignedIn() {
        // Switching to signed in also hides the legal links and shows the sign-in-with-comiXology
        // button. showSignedOut does not bring the legal links back.
        legalLinksContainer.setVisibility(View.GONE);
        signInWithComixologyButton.setVisibility(View.VISIBLE);
        signedOutContainer.setVisibility(View.GONE);
        signedInContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setEGiftVisible(boolean visible) {
        eGiftBalanceLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCuStatusVisible(boolean visible) {
        cuSubscriptionStatusLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMergeUpsell(boolean visible, @Nullable String mergeUsername) {
        // The learn-more listener is set again on every call and replaces the previous one, so
        // repeated renders leave only one listener attached.
        mergeUsernameLabel.setText(mergeUsername);
        mergeLearnMore.setOnClickListener(view -> {
            onMergeLearnMoreClicked(view);
        });
        mergeAccountUpsell.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean canRestorePurchase() {
        // This query also starts the pending purchase: LoginActivity.purchaseIssue asks the
        // activity's presenter to restore it and returns whether a purchase was started. It
        // returns false when the fragment is detached. The cast requires the host to be a
        // LoginActivity.
        LoginActivity activity = (LoginActivity) getActivity();
        return activity != null && activity.purchaseIssue();
    }

    @Override
    public void finish() {
        // RESULT_OK is set on every call, not only when the fragment was started for a result. The
        // isFinishing check avoids finishing an activity that is already finishing.
        final Activity context = getActivity();
        context.setResult(Activity.RESULT_OK);

        if (!context.isFinishing()) {
            context.finish();
        }
    }

    @Override
    public void bind(@NonNull final LapLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this request code completes the sign-in in the presenter;
        // every other result goes to the superclass.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            presenter.onSignInComplete();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        AuthClient authClient = AppServices.getAuthClient(context);
        CredentialsManager credentialsManager = AppServices.getCredentialsManager(context);
        SignInHandler signInHandler = AppServices.getSignInHandler(context);
        PurchaseManager purchaseManager = AppServices.getPurchaseManager(context);
        SubscriptionManager subscriptionManager = AppServices.getSubscriptionManager(context);
        UserSettings settings = AppServices.getUserSettings(context);
        // The presenter's constructor calls bind, so the presenter field is set before
        // restoreState runs. A new presenter is built on every onCreate, including after
        // recreation, and savedInstanceState carries its error message and flags across.
        LapLoginPresenterImpl presenter = new LapLoginPresenterImpl(this, authClient,
                credentialsManager, signInHandler, purchaseManager, subscriptionManager, settings,
                getResources());
        presenter.restoreState(getArguments(), savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
      @Nullable final ViewGroup container,
      @Nullable final Bundle savedInstanceState) {
        // The inflated view is not attached to the container here; the fragment manager attaches
        // it.
        View view = inflater.inflate(Layouts.fragment_lap_login, container, false);

        signedInContainer = view.findViewById(ViewIds.signedInContainer);
        userIdDisabled = (EditText) view.findViewById(ViewIds.userIdDisabled);
        mergeAccountUpsell = view.findViewById(ViewIds.mergeAccountUpsell);
        mergeLearnMore = view.findViewById(ViewIds.mergeLearnMore);
        mergeUsernameLabel = (TextView) view.findViewById(ViewIds.mergeUsernameLabel);
        eGiftBalanceLabel = (TextView) view.findViewById(ViewIds.eGiftBalanceLabel);
        cuSubscriptionStatusLabel = (TextView) view.findViewById(ViewIds.cuSubscriptionStatusLabel);

        // The sign-out listener is the only one attached to a view that is not kept in a field.
        view.findViewById(ViewIds.signOut).setOnClickListener(view1 -> {
            onSignOutClicked(view1);
        });

        signedOutContainer = view.findViewById(ViewIds.signedOutContainer);
        legalLinksContainer = view.findViewById(ViewIds.legalLinksContainer);
        errorLabel = (TextView) view.findViewById(ViewIds.errorLabel);
        progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);

        view.findViewById(ViewIds.create_an_amazon_account)
          .setOnClickListener(view1 -> {
              onCreateAmazonAccountClicked(view1);
          });

        view.findViewById(ViewIds.signInWithAmazon)
          .setOnClickListener(view1 -> {
              onSignInWithAmazonClicked(view1);
          });

        // The button is kept in a field because showSignedIn changes its visibility.
        signInWithComixologyButton =
          (Button) view.findViewById(ViewIds.signInWithComixology);
        signInWithComixologyButton.setOnClickListener(view1 -> {
            onSignInWithComixologyClicked(view1);
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The presenter writes the error message and its flags into the same bundle that onCreate
        // later passes to restoreState.
        presenter.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter renders the current account state and then subscribes to changes, so the
        // screen is up to date as soon as it is visible.
        presenter.onContextAvailable(getContext());
    }

    @Override
    public void onStop() {
        // The presenter unsubscribes before super.onStop, while getContext() still returns the
        // context that it registered with.
        presenter.onContextUnavailable(getContext());
        super.onStop();
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void setUserId(@NonNull final String userId) {
        // The user id is written into a disabled text field, so it is shown but cannot be edited.
        userIdDisabled.setText(userId);
    }

    @Override
    public void setResult(final int result) {
        // A detached fragment skips setting the result instead of failing.
        Activity activity = getActivity();

        if (activity != null) {
            activity.setResult(result);
        }
    }

    @Override
    public void setErrorVisible(final boolean visible) {
        // Hides the label only; the text stays until the next showError call replaces it.
        errorLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }
}
