/*
 * Shows a full-screen subscription offer dialog and chooses one of several states from the user's
 * sign-in and stored subscription info: sign in, account merge, free trial, paid start, subscribed
 * or not eligible. onActivityCreated gathers the store client, translations client and user
 * settings. onStart registers a local broadcast receiver and renders the view, and onStop
 * refreshes any issue detail fragment, cancels pending tasks and unregisters the receiver.
 * Subscribing runs SubscribeTask, which refetches translations to confirm the price and trial
 * length before calling the store client. On success it starts VerifyTask, which reloads user info
 * and then either closes the dialog or renders it again.
 */
package com.elnovel.ui.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.comics.LayoutResources;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.account.ApiClient;
import app.account.ClientException;
import app.subscription.SubscriptionManager;
import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.security.UserSettings;
import app.settings.TranslationsClient;
import app.async.BackgroundTask;
import app.task.GetUserInfoTask;
import app.util.AppLog;
import app.util.StringUtils;
import com.elnovel.client.account.AccountInfo;

import com.elnovel.auth.ui.LoginActivity;
import com.elnovel.client.comicsunlimited.Subscription;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.protobuf.network.UserSubscriptionInfoProto;
import com.elnovel.settings.model.Translations;
import com.elnovel.ui.dialog.AlertDialogFragment;
import com.elnovel.ui.store.issues.IssueDetailFragment;
import com.elnovel.ui.widget.CXButton;
import com.elnovel.ui.widget.CXTextView;
import com.elnovel.unlimited.ui.UnlimitedActivity;
import com.elnovel.web.WebViewActivity;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Dialog that presents the Comics Unlimited offer and handles subscribing to it. */
public class ComicsUnlimitedOverlayFragment extends DialogFragment
    implements AlertDialogFragment.Listener {

  /**
   * Log tag for AppLog messages from the fragment itself; SubscribeTask logs under its own literal
   * tag instead.
   */
  private static final String TAG = "ComicsUnlimitedOverlayFragment";

  /**
   * Request code passed to WebViewActivity.openForResult for the payment page; onActivityResult
   * subscribes only when this code comes back together with RESULT_OK.
   */
  private static final int REQUEST_CODE_PAYMENT = 100;

  /**
   * Listener tag given only to the update-payment alert, so onPositiveButtonClicked can tell it
   * apart from the other alerts, which are shown with a null tag.
   */
  private static final String TAG_UPDATE_PAYMENT = "tag_updatePayment";

  /**
   * Assigned in onActivityCreated; SubscribeTask uses apiClient for the subscribe call and
   * translationsApi to refetch translations.
   */
  private ApiClient apiClient;
  private TranslationsClient translationsApi;
  /**
   * Holds the cached API translations read by getPrice, getTrialLength and getTranslation; each of
   * those returns null while this is unset.
   */
  private UserSettings translationStore;

  /**
   * Bound in onCreateView; every show*State method sets the visibility of primaryButton,
   * disclaimerText and errorContainer, so no part of a previous state's layout stays visible.
   */
  private ViewGroup errorContainer;
  private CXButton primaryButton;
  private CXTextView disclaimerText;
  private CXTextView secondaryButton;
  private CXTextView programSellText;
  /**
   * At most one task of each kind is kept: subscribe and verifyAmazonSubscription cancel any
   * earlier task before starting a new one, and onStop cancels and clears both.
   */
  private SubscribeTask subscribeTask;
  private GetUserInfoTask verifyTask;

  /**
   * Handles the "notifyGetUserInfoFinished" local broadcast while the fragment is started and
   * renders the dialog again from the current credentials and subscription data.
   */
  private final BroadcastReceiver userInfoReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          TokenCredentials account = getAccount(getActivity());
          updateSubscriptionView(account);
        }
      };

  /**
   * Casts the application to ComicsApp to reach the session manager and user settings, so the host
   * activity must belong to that application.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Set up the subscription manager
    ComicsApp app = (ComicsApp) getActivity().getApplication();

    this.apiClient = app.getSessionManager().getStoreClient();
    this.translationsApi = AppServices.getTranslationsClient(app);
    this.translationStore = app.getUserSettings();
  }

  /**
   * Returning from the payment web page with RESULT_OK subscribes the currently signed-in user to
   * the STANDARD plan; a signed-out user, another request code or another result does nothing.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK) {
      TokenCredentials credentials = getAccount(getActivity());
      if (credentials != null) {
        subscribe(credentials, Subscription.Plan.STANDARD);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // With no frame and a translucent, title-less theme, the inflated layout supplies the dialog's
    // whole appearance.
    setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutResources.fragment_comics_unlimited_overlay, container, false);

    primaryButton = (CXButton) view.findViewById(ViewIds.primaryAction);

    // The close view and the secondary action share this listener and both dismiss the dialog;
    // only the secondary action's label changes from state to state.
    View.OnClickListener closeListener =
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onCloseClick(view);
          }
        };
    view.findViewById(ViewIds.close).setOnClickListener(closeListener);

    secondaryButton = (CXTextView) view.findViewById(ViewIds.secondaryAction);
    secondaryButton.setOnClickListener(closeListener);

    programSellText = (CXTextView) view.findViewById(ViewIds.programSell);
    errorContainer = (ViewGroup) view.findViewById(ViewIds.errorContainer);
    disclaimerText = (CXTextView) view.findViewById(ViewIds.disclaimer);
    // Makes the links in the HTML disclaimer that showDisclaimer sets respond to taps.
    disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    // The receiver is registered before the first render so a user-info refresh that finishes
    // later also renders the view again; onStop unregisters it.
    IntentFilter subscriptionIntentFilter = new IntentFilter("notifyGetUserInfoFinished");
    LocalBroadcastManager.getInstance(getActivity())
        .registerReceiver(userInfoReceiver, subscriptionIntentFilter);
    updateSubscriptionView(getAccount(getActivity()));
  }

  @Override
  public void onStop() {
    // Asks an open issue detail fragment to refresh before tearing down, so it can reflect a
    // subscription made in this dialog.
    refreshIssueDetail();
    // Cancels both tasks so neither reports back after the fragment has stopped.
    if (subscribeTask != null) {
      subscribeTask.cancel(true);
      subscribeTask = null;
    }
    if (verifyTask != null) {
      verifyTask.cancel(true);
      verifyTask = null;
    }
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userInfoReceiver);
    super.onStop();
  }

  @Override
  public void onPositiveButtonClicked(String tag) {
    // Only the update-payment alert carries this tag, so positive buttons on the other alerts do
    // nothing here.
    if (TAG_UPDATE_PAYMENT.equals(tag)) {
      openPaymentPage();
    }
  }

  @Override
  public void onDismissed(String tag) {
    // Any alert closing renders the view again from the current credentials and stored
    // subscription.
    updateSubscriptionView(getAccount(getActivity()));
  }

  @Override
  public void onNegativeButtonClicked(String tag) {}

  @Override
  public void onNeutralButtonClicked(String tag) {}

  @Override
  public void onCancelled(String tag) {}

  /**
   * Chooses a state in this order: no account leads to sign in; an account whose subscription
   * model or info is null leads to account merge; otherwise the choice follows the subscription
   * status and eligibility map. For example, a signed-in user with CUSTOMER_NOT_SUBSCRIBED, an
   * ineligible free trial and an eligible paid plan gets the start-now state.
   */
  private void updateSubscriptionView(@Nullable TokenCredentials account) {
    String formattedPrice = getPrice();
    // When the price translation is missing or empty, the literal "{price}" appears in both the
    // sell text and the disclaimer.
    if (TextUtils.isEmpty(formattedPrice)) formattedPrice = "{price}";
    String programSell = getString(StringResources2.over_n_comics, formattedPrice);
    programSellText.setText(programSell);

    UserSubscriptionInfoProto subscription = null;
    AccountInfo subscriptionModel = null;

    if (account != null) {
      // Subscription data is read from the SubscriptionManager instance only for a signed-in user.
      subscriptionModel = SubscriptionManager.getInstance(getActivity()).getSubscription();
      subscription = subscriptionModel != null ? subscriptionModel.subscriptionInfo : null;
    }

    // The different flows for this dialog are based on a combination of the subscription status
    // & the user's eligibility to subscribe.
    if (account == null) {
      // the user isn't signed in
      showSignInState(formattedPrice);
    } else if (subscription == null) {
      // the user is signed in but hasn't merged their accounts yet
      showAccountMergeState(formattedPrice);
    } else {
      // A status value not named in these cases leaves the view as it already is.
      switch (subscription.subscription_status) {
        case CUSTOMER_SUBSCRIBED:
        case CUSTOMER_SUBSCRIBED_WITH_PAYMENT_PROBLEM:
          // The user is already subscribed to CU.
          showSubscribedState();
          break;
        case CUSTOMER_NOT_SUBSCRIBED:
        case FAILED_TO_GET_STATUS:
          // The free trial is checked first, so a user eligible for both plans is offered the
          // trial; every other case with an eligibility map falls through to the not-eligible
          // state.
          if (subscription.eligibility_map != null) {
            if (subscription.eligibility_map.free_trial_plan != null
                && subscription.eligibility_map.free_trial_plan.eligible) {
              // The user isn't subscribed & is eligible for a free trial!
              showFreeTrialOffer(formattedPrice);
            } else if (subscription.eligibility_map.paid_plan != null
                && subscription.eligibility_map.paid_plan.eligible) {
              // The user isn't subscribed & is eligible for the paid tier.
              showStartNowState(account, formattedPrice);
            } else if (subscriptionModel.hasFlag("subscription.notLaunchedInCor")) {
              // CU isn't available to this user.  Go ahead & show the bare-bones not eligible
              // block.
              showNotEligibleState();
            } else {
              // The customer isn't eligible for any plan.  Just show the dismiss button.
              showNotEligibleState();
            }
          } else {
            // The customer currently shouldn't be able to subscribe for some reason. Go ahead &
            // present them with the bare bones dialog.
            showNotEligibleState();
          }
          break;
      }
    }
  }

  private void showSubscribedState() {
    // Subscribed users get an explore action and no disclaimer, and the secondary button reads
    // dismiss.
    primaryButton.setText(StringResources2.explore_comixology_unlimited);
    primaryButton.setOnClickListener(this::onExploreClick);
    secondaryButton.setText(StringResources2.dismiss);
    primaryButton.setVisibility(View.VISIBLE);
    disclaimerText.setVisibility(View.GONE);
    errorContainer.setVisibility(View.GONE);
  }

  /**
   * The free-trial action opens the payment preference page instead of subscribing directly; the
   * subscription is created in onActivityResult when that page returns OK.
   */
  private void showFreeTrialOffer(String price) {
    String primaryActionText = getTrialActionLabel();
    primaryButton.setText(primaryActionText);
    primaryButton.setOnClickListener(this::onUpdatePaymentClick);
    secondaryButton.setText(StringResources2.not_now);
    showDisclaimer(primaryActionText, price);
    primaryButton.setVisibility(View.VISIBLE);
    disclaimerText.setVisibility(View.VISIBLE);
    errorContainer.setVisibility(View.GONE);
  }

  private void showAccountMergeState(String price) {
    // Uses the same trial label and disclaimer as the free trial offer, but the primary action
    // opens the account merge page.
    String primaryActionText = getTrialActionLabel();
    primaryButton.setText(primaryActionText);
    primaryButton.setOnClickListener(this::onAccountMergeClick);
    secondaryButton.setText(StringResources2.not_now);
    showDisclaimer(primaryActionText, price);
    primaryButton.setVisibility(View.VISIBLE);
    disclaimerText.setVisibility(View.VISIBLE);
    errorContainer.setVisibility(View.GONE);
  }

  private void showNotEligibleState() {
    // Hides the primary action, so only the dismiss button, the error container and the sell text
    // remain visible.
    secondaryButton.setText(StringResources2.dismiss);
    primaryButton.setVisibility(View.GONE);
    disclaimerText.setVisibility(View.GONE);
    errorContainer.setVisibility(View.VISIBLE);
  }

  private void showSignInState(String price) {
    // The disclaimer is formatted with the sign-in label, matching the text on the button.
    String primaryActionText = getString(StringResources2.sign_in);
    primaryButton.setText(primaryActionText);
    primaryButton.setOnClickListener(
        view -> {
          Context context = view.getContext();
          LoginActivity.start(context);
        });
    secondaryButton.setText(StringResources2.not_now);
    showDisclaimer(primaryActionText, price);
    primaryButton.setVisibility(View.VISIBLE);
    disclaimerText.setVisibility(View.VISIBLE);
    errorContainer.setVisibility(View.GONE);
  }

  /**
   * The paid plan subscribes right away with the credentials captured here, with no payment page
   * step.
   */
  private void showStartNowState(TokenCredentials user, String price) {
    String primaryActionText = getString(StringResources2.start_now);
    primaryButton.setText(primaryActionText);
    primaryButton.setOnClickListener(view -> onStartSubscribeClick(user, view));
    secondaryButton.setText(StringResources2.not_now);
    showDisclaimer(primaryActionText, price);
    primaryButton.setVisibility(View.VISIBLE);
    disclaimerText.setVisibility(View.VISIBLE);
    errorContainer.setVisibility(View.GONE);
  }

  /**
   * For example, a trial length of "30" gives the n-day label formatted with "30", while a missing
   * or empty value gives the generic free trial label.
   */
  private String getTrialActionLabel() {
    String trialLength = getTrialLength();
    return TextUtils.isEmpty(trialLength)
        ? getString(StringResources2.start_your_free_trial)
        : getString(StringResources2.start_your_n_day_free_trial, trialLength);
  }

  /**
   * Returns null when user settings are unset or no translations are cached; callers treat null as
   * a missing price.
   */
  private String getPrice() {
    if (translationStore != null) {
      Translations translations = translationStore.getApiTranslations();
      return translations != null ? translations.get("unlimited.price") : null;
    }
    return null;
  }

  /**
   * Same lookup as getPrice for the trial length key. SubscribeTask calls both getters before and
   * after refetching to detect a change.
   */
  private String getTrialLength() {
    if (translationStore != null) {
      Translations translations = translationStore.getApiTranslations();
      return translations != null ? translations.get("unlimited.trialLength") : null;
    }
    return null;
  }

  /**
   * A null context, as when getActivity returns null after detaching, yields null, which callers
   * treat as signed out.
   */
  private @Nullable TokenCredentials getAccount(@Nullable Context context) {
    if (context == null) return null;
    return AppServices.getAuthManager(context).getCredentials();
  }

  // actions

  private void onCloseClick(View v) {
    dismiss();
  }

  private void onExploreClick(View v) {
    // Does not start UnlimitedActivity again when the host already is one; the dialog is dismissed
    // either way.
    if (!(getActivity() instanceof UnlimitedActivity)) {
      UnlimitedActivity.start(v.getContext());
    }
    dismiss();
  }

  private void onUpdatePaymentClick(View v) {
    openPaymentPage();
  }

  /**
   * Syncs the web session for this context before opening the account merge page, whose address
   * comes from a string resource.
   */
  private void onAccountMergeClick(View v) {
    Context context = v.getContext();
    AppServices.syncWebSession(context);
    WebViewActivity.open(context, getString(StringResources2.account_merge));
  }

  private void onStartSubscribeClick(@NonNull TokenCredentials account, View v) {
    subscribe(account, Subscription.Plan.STANDARD);
  }

  /**
   * Takes no arguments; the dialog's content comes entirely from the account and subscription data
   * at render time.
   */
  public static ComicsUnlimitedOverlayFragment newInstance() {
    return new ComicsUnlimitedOverlayFragment();
  }

  // Book Detail related actions

  private void refreshIssueDetail() {
    // Does nothing when detached. Otherwise it finds the fragment tagged with the book_detail
    // string and refreshes it only if it is an IssueDetailFragment.
    if (getActivity() != null) {
      FragmentManager fm = getActivity().getSupportFragmentManager();
      Fragment bookDetail = fm.findFragmentByTag(getString(StringResources2.book_detail));
      if (bookDetail instanceof IssueDetailFragment) {
        ((IssueDetailFragment) bookDetail).refresh();
      }
    }
  }

  // Web interactions and functionality

  private void openPaymentPage() {
    // Rebuilds the payment preference URL. It copies each query parameter, sets returnTo to the
    // app scheme plus "://cu-create-subscription/" (adding it if absent), and appends email when
    // known. For example, "...?a=1&returnTo=x" becomes
    // "...?a=1&returnTo=<scheme>://cu-create-subscription/" followed by an email parameter.
    SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(getActivity());
    AccountInfo subscriptionModel = subscriptionManager.getSubscription();
    UserSubscriptionInfoProto subscription = subscriptionModel.subscriptionInfo;

    if (subscription != null) {
      String urlStr = subscription.cu_payment_preference_url;
      Uri uri = Uri.parse(urlStr);
      Uri.Builder builder = uri.buildUpon();
      // Clearing the query lets the loop rebuild it in its original name order, with returnTo
      // replaced in place. A name repeated in the source keeps only its first value, because
      // getQueryParameter returns the first one.
      builder.clearQuery();
      boolean hasReturnUri = false;
      for (String paramName : uri.getQueryParameterNames()) {
        if ("returnTo".equals(paramName)) {
          hasReturnUri = true;
          builder.appendQueryParameter(
              paramName,
              getString(StringResources2.app_config_uri_scheme) + "://cu-create-subscription/");
        } else {
          builder.appendQueryParameter(paramName, uri.getQueryParameter(paramName));
        }
      }
      if (!hasReturnUri) {
        builder.appendQueryParameter(
            "returnTo",
            getString(StringResources2.app_config_uri_scheme) + "://cu-create-subscription/");
      }
      if (!TextUtils.isEmpty(subscriptionModel.email)) {
        builder.appendQueryParameter("email", subscriptionModel.email);
      }

      // Opened for a result so onActivityResult can create the subscription when the page finishes
      // OK.
      WebViewActivity.openForResult(
          getContext(), this, REQUEST_CODE_PAYMENT, builder.build().toString());
    } else {
      // Without subscription info there is no payment URL to open, so the click is only logged.
      AppLog.verbose(TAG, "User invoked payment flow but they have no subscription info.");
    }
  }

  private void subscribe(@NonNull TokenCredentials accountCreds, @NonNull Subscription.Plan planType) {
    // Cancels any subscribe task still in flight before starting a new one. Credentials and plan
    // travel as one Pair because the task takes a single params type.
    if (subscribeTask != null) {
      subscribeTask.cancel(true);
    }
    subscribeTask = new SubscribeTask();
    subscribeTask.execute(new android.util.Pair<>(accountCreds, planType));
  }

  private void showDisclaimer(String str, String price) {
    // Fills the legal disclaimer with the action label and price, then parses it as HTML so its
    // links work with the movement method set in onCreateView.
    Spanned disclaimerStr = Html.fromHtml(getString(StringResources2.cu_legal_disclaimer, str, price));
    disclaimerText.setText(disclaimerStr);
  }

  /**
   * doInBackground returns a Subscription.Response, or null when an exception was caught; onResult
   * turns that into the next UI step.
   */
  private class SubscribeTask
      extends BackgroundTask<
          android.util.Pair<TokenCredentials, Subscription.Plan>, Void, Subscription.Response> {
    @Override
    @SuppressWarnings("unchecked")
    protected final Subscription.Response doInBackground(
        android.util.Pair<TokenCredentials, Subscription.Plan>... params) {
      // Only the first params pair is read; subscribe always passes exactly one.
      android.util.Pair<TokenCredentials, Subscription.Plan> params0 = params[0];
      Subscription.Response subscriptionResponse = null;

      try {
        // The dialog must notify the user if the price or trial length should change in between
        // the time that the details were loaded & the subscription is created.  We'll make a
        // quick call to fetch the translations & see if the values have changed before attempting
        // to subscribe.
        String price = getPrice();
        String trialLength = getTrialLength();
        class ErrorHolder {
          Exception error;
        }
        ErrorHolder errorHolder = new ErrorHolder();

        // The latch turns the callback fetch into a blocking wait of up to 10 seconds; each
        // callback counts it down once. If the wait times out, no error is recorded, and the
        // comparison below uses whatever translations are cached.
        CountDownLatch latch = new CountDownLatch(1);
        translationsApi.fetchTranslations(
            Locale.getDefault().getLanguage(),
            new TranslationsClient.TranslationsCallback() {
              @Override
              public void onSuccess(@NonNull Translations translations) {
                translationStore.setApiTranslations(translations);
                latch.countDown();
              }

              @Override
              public void onError(@NonNull Exception e) {
                AppLog.warnWithThrowable(
                    "SubscribeToComicsUnlimitedTask",
                    "Failed to get API translations, labels may be stale.",
                    e);
                errorHolder.error = e;
                latch.countDown();
              }
            });
        latch.await(10, TimeUnit.SECONDS);

        // A fetch failure becomes a NETWORK_ERROR ClientException, caught below, so the task
        // returns null and onResult shows the generic failure alert.
        if (errorHolder.error != null) {
          throw new ClientException(
              "Failed to get API translations, cannot validate strings.",
              ClientException.ClientErrorCode.NETWORK_ERROR,
              null);
        }

        String currentPrice = getPrice();
        String currentTrialLength = getTrialLength();

        // For example, a price of "$5.99" before the refetch and "$6.99" after compares nonzero.
        // That produces an UNKNOWN response with the error key "unlimited.error.price.missmatch"
        // and skips the subscribe call; onResult then shows that key's translation if one exists.
        if (StringUtils.compareNullable(price, currentPrice) != 0
            || StringUtils.compareNullable(trialLength, currentTrialLength) != 0) {
          subscriptionResponse =
              new Subscription.Response(
                  Subscription.Response.ResultCode.UNKNOWN, "unlimited.error.price.missmatch");
        } else {
          subscriptionResponse = apiClient.subscribe(params0.first, params0.second);
        }
      } catch (ClientException | InterruptedException ex) {
        // Both exception types are only logged, with the username and plan label, leaving the
        // response null.
        AppLog.warn(
            "SubscribeToComicsUnlimitedTask",
            "Failed to subscribe user to plan. [user="
                + params0.first.getUsername()
                + ", planType="
                + params0.second.label
                + "]");
      }
      return subscriptionResponse;
    }

    @Override
    protected void onResult(Subscription.Response response) {
      // The activity is captured once, and each alert or verification is skipped when the fragment
      // is detached.
      FragmentActivity fragmentActivity = getActivity();
      if (response != null && response.status != null) {
        // The response's errorCode is used as a translation key. When it has no translation, the
        // generic failure string is used.
        String failureMessage = getTranslation(response.errorCode);
        AlertDialogFragment.Builder builder;
        if (TextUtils.isEmpty(failureMessage)) {
          failureMessage =
              getString(StringResources2.we_were_unable_to_process_your_request);
        }
        switch (response.status) {
          // Success does not close the dialog; the verification step reloads user info and
          // VerifyTask decides whether to dismiss.
          case SUBSCRIBE_SUCCEEDED:
            if (fragmentActivity != null) {
              verifyAmazonSubscription();
            }
            break;
          // This alert carries TAG_UPDATE_PAYMENT, so its positive button reaches
          // onPositiveButtonClicked and opens the payment page.
          case PAYMENT_PROBLEM:
            if (fragmentActivity != null) {
              builder = new AlertDialogFragment.Builder(fragmentActivity, ComicsUnlimitedOverlayFragment.this);
              builder.setMessage(failureMessage);
              builder.setTitle(StringResources2.update_payment_info);
              builder.setPositiveButton(StringResources2.update_info);
              builder.setNegativeButton(StringResources2.cancel);
              builder.build().show(getFragmentManager(), TAG_UPDATE_PAYMENT);
            }
            break;
          case CUSTOMER_INELIGIBLE:
            // When the flag reports the offer is not launched, the view switches to the
            // not-eligible state in place, with no alert.
            if (response.isNotLaunchedInCor()) {
              ComicsUnlimitedOverlayFragment.this.showNotEligibleState();
            } else if (fragmentActivity != null) {
              builder = new AlertDialogFragment.Builder(fragmentActivity, ComicsUnlimitedOverlayFragment.this);
              builder.setMessage(failureMessage);
              builder.setTitle(StringResources2.unable_to_subscribe);
              builder.setPositiveButton(StringResources2.ok);
              builder.build().show(getFragmentManager(), null);
            }
            break;
          default:
            if (fragmentActivity != null) {
              if (TextUtils.isEmpty(failureMessage)) {
                failureMessage =
                    getString(StringResources2.we_were_unable_to_process_your_request);
              }
              builder = new AlertDialogFragment.Builder(fragmentActivity, ComicsUnlimitedOverlayFragment.this);
              builder.setMessage(failureMessage);
              builder.setTitle(StringResources2.unable_to_subscribe);
              builder.setPositiveButton(StringResources2.ok);
              builder.build().show(getFragmentManager(), null);
            }
            break;
        }
      } else if (getActivity() != null) {
        // Covers a null response, as from a caught exception, or a response with no status; the
        // alert is built with no listener.
        AlertDialogFragment.Builder builder =
            new AlertDialogFragment.Builder(getActivity(), null);
        builder.setMessageRes(StringResources2.we_were_unable_to_process_your_request);
        builder.setTitle(StringResources2.unable_to_subscribe);
        builder.setPositiveButton(StringResources2.ok);
        builder.build().show(getFragmentManager(), null);
      }
    }

    /**
     * Looks the key up in the cached translations; returns null for an empty key, unset settings
     * or no cached translations.
     */
    private String getTranslation(String key) {
      if (!TextUtils.isEmpty(key)) {
        if (translationStore != null) {
          Translations translations = translationStore.getApiTranslations();
          return translations != null ? translations.get(key) : null;
        }
      }
      return null;
    }
  }

  private void verifyAmazonSubscription() {
    // Replaces any pending verify task. Credentials are read again because the signed-in user may
    // have changed since the subscribe call; with no user, it only logs.
    if (verifyTask != null) {
      verifyTask.cancel(true);
      verifyTask = null;
    }
    TokenCredentials cxCreds = getAccount(getActivity());

    if (cxCreds != null) {
      verifyTask = new VerifyTask();
      GetUserInfoTask.Params params = new GetUserInfoTask.Params(getActivity(), cxCreds, false);
      verifyTask.execute(params);
    } else {
      AppLog.verbose(
          TAG,
          "Subscribe success for an amazon user but the credentials have "
              + "changed, user won't be verified.");
    }
  }

  /**
   * Handles its result in onProgressUpdate, so the work below runs when GetUserInfoTask publishes
   * progress. It clears verifyTask first, then either welcomes an active subscriber and closes the
   * dialog, or renders the view again.
   */
  private class VerifyTask extends GetUserInfoTask {
    @Override
    protected void onProgressUpdate(Params... params) {
      super.onProgressUpdate(params);
      verifyTask = null;
      FragmentActivity fragmentActivity = ComicsUnlimitedOverlayFragment.this.getActivity();
      if (fragmentActivity != null) {
        TokenCredentials account = getAccount(fragmentActivity);
        SubscriptionManager cuManager =
            SubscriptionManager.getInstance(ComicsUnlimitedOverlayFragment.this.getContext());
        AccountInfo subscriptionModel = cuManager.getSubscription();

        if (subscriptionModel != null && subscriptionModel.isActive()) {
          Toast.makeText(fragmentActivity, StringResources2.welcome_to_cu, Toast.LENGTH_LONG)
              .show();
          // Unlike dismiss, dismissAllowingStateLoss does not throw if the activity has already
          // saved its state.
          dismissAllowingStateLoss();
        } else {
          updateSubscriptionView(account);
        }
      }
    }
  }
}
