package com.elnovel.auth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import app.core.Layouts;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.auth.CredentialsManager;
import app.signin.map.MapRegistrationOptions;
import app.network2.AppServices;
import app.util.NavigationUtils;

import com.elnovel.auth.ui.lap.LapLoginFragment;
import com.elnovel.auth.ui.map.MAPLoginFragment;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.BaseActivity;
import com.elnovel.ui.store.onboarding.OnboardingActivity;

/**
 * A simple activity for logging the user in.
 */
public class LoginActivity extends BaseActivity implements LoginView {

    /**
     * These extra keys are package-private so LoginPresenterImpl can read the intent extras back
     * under the same names.
     */
    static final String EXTRA_IS_STARTED_FOR_RESULT = "isStartedForResult";
    static final String EXTRA_AUTH_LAUNCH = "authLaunch";
    static final String EXTRA_RESTORE_PURCHASE_FLOW_ISSUE = "restorePurchaseFlowIssue";
    static final String EXTRA_RESTORE_PURCHASE_FLOW_LOCATION = "restorePurchaseFlowLocation";
    private LoginPresenter presenter;

    /**
     * Creates an Intent start the activity.
     *
     * @param context The context which will create the intent.
     * @return The intent which will launch the activity.
     */
    private static Intent createIntent(@NonNull final Context context) {
        // Every launch path builds its intent here, so the started-for-result flag is applied the
        // same way everywhere.
        Intent intent = new Intent(context, LoginActivity.class);
        // Only a launch from OnboardingActivity is flagged. Launches from anywhere else leave the
        // extra unset, and the presenter then reads false.
        if (context instanceof OnboardingActivity) {
            intent.putExtra(EXTRA_IS_STARTED_FOR_RESULT, true);
        }
        return intent;
    }

    /**
     * Launches the activity.
     *
     * @param context The context to launch the activity from.
     */
    public static void start(@NonNull final Context context) {
        // Plain start carries no restore issue, no location and no auth launch. It is the same
        // intent startWithRestore would build with two nulls.
        startWithRestoreFlow(context, null, null, false);
    }

    /**
     * Launches the login activity set up to restore an in-progress purchase.
     *
     * @param context  The context to launch the activity from.
     * @param issue    The issue to purchase once the user is logged in.
     * @param location The location the user is coming from.
     */
    public static void startWithRestore(@NonNull final Context context,
      @Nullable final IssueSummary issue,
      @Nullable final String location) {
        startWithRestoreFlow(context, issue, location, false);
    }

    /**
     * Launches the login activity set up to restore an in-progress purchase or auth flow.
     *
     * @param context    The context to launch the activity from.
     * @param issue      The issue to purchase once the user is logged in.
     * @param location   The location the user is coming from.
     * @param authLaunch If true, the MAP UI during an auth flow.
     */
    public static void startWithRestoreFlow(@NonNull final Context context,
      @Nullable final IssueSummary issue,
      @Nullable final String location,
      final boolean authLaunch) {
        Intent intent = createIntent(context);
        if (issue != null) {
            intent.putExtra(EXTRA_RESTORE_PURCHASE_FLOW_ISSUE, issue);
        }
        // An empty location is never stored, so the presenter reads null for both a missing and an
        // empty location.
        if (!TextUtils.isEmpty(location)) {
            intent.putExtra(EXTRA_RESTORE_PURCHASE_FLOW_LOCATION, location);
        }
        // authLaunch is always written, even when false, unlike the optional issue and location
        // extras.
        intent.putExtra(EXTRA_AUTH_LAUNCH, authLaunch);
        context.startActivity(intent);
    }

    /**
     * Launches the activity for re-auth purposes.
     *
     * @param context The context to launch the activity from.
     */
    public static void startForAuth(@NonNull final Context context) {
        startWithRestoreFlow(context, null, null, true);
    }

    /**
     * Launches the login activity and returns the result in the event of success.
     *
     * @param fromActivity      The activity to launch the login Activity for result from.
     * @param startActivityCode Used as the request code for the activity when started.
     */
    public static void startForResult(@NonNull final Activity fromActivity,
      final int startActivityCode) {

        // No restore extras are added here. The started-for-result flag is still only true when
        // fromActivity is an OnboardingActivity.
        Intent intent = createIntent(fromActivity);

        fromActivity.startActivityForResult(intent, startActivityCode);
    }

    @Override
    public void showMapLogin(final boolean authLaunch) {
        // The fragment is tagged "login". The presenter only calls this on a first create, so a
        // recreated activity does not get a second fragment stacked in the container.
        getSupportFragmentManager().beginTransaction()
                .add(ViewIds.container, MAPLoginFragment
                  .newInstance(MapRegistrationOptions.MapOptionType.MARVEL, authLaunch), "login")
                .commit();
    }

    /**
     * Purchase an issue that is in progress before the login was launched.
     *
     * @return True if an issue will be purchased.
     */
    public boolean purchaseIssue() {
        // This relies on bind() having run. The presenter built in onCreate calls bind() from its
        // constructor.
        return presenter.restorePurchase(this);
    }

    @Override
    public void bind(@NonNull final LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_container);
        setTitle(StringResources2.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The new presenter binds itself to this activity through bind(). The presenter field is
        // the only reference kept to it.
        CredentialsManager manager = AppServices.getCredentialsManager(this);
        PurchaseManager purchaseManager = AppServices.getPurchaseManager(this);
        new LoginPresenterImpl(this, manager, purchaseManager, getResources())
          .init(getIntent().getExtras(), savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavigationUtils.navigateUp(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showLapLogin(final boolean isStartedForResult) {
        getSupportFragmentManager().beginTransaction()
          .add(ViewIds.container,
            LapLoginFragment.newInstance(isStartedForResult), "login")
          .commit();
    }

    @Override
    public String getScreenName() {
        // Fixed screen name reported by this activity.
        return "Login";
    }
}
