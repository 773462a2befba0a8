package com.elnovel.auth.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.resources.BoolRes;
import app.auth.CredentialsManager;
import app.auth.TokenCredentials;

import com.elnovel.client.account.Account;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.purchase.PurchaseManager;

/**
 * A simple presenter for handling the purchase of an issue from {@link LoginActivity}.
 */
class LoginPresenterImpl implements LoginPresenter {

    private final LoginView view;
    private final CredentialsManager authManager;
    private final PurchaseManager purchaseManager;
    private final Resources resources;
    private boolean authLaunch;
    private boolean startedForResult;
    @Nullable
    private IssueSummary restoreIssue;
    @Nullable
    private String restoreLocation;

    /**
     * Creates a new presenter.
     *  @param view      The login view.
     * @param authManager The client to authenticate the user.
     */
    LoginPresenterImpl(@NonNull final LoginView view,
                       @NonNull final CredentialsManager authManager,
                       @NonNull final PurchaseManager purchaseManager,
                       @NonNull final Resources resources) {
        this.view = view;
        // Binding here is what gives the activity its presenter. The activity keeps no other
        // reference to it.
        view.bind(this);
        this.authManager = authManager;
        this.purchaseManager = purchaseManager;
        this.resources = resources;
    }

    @Override
    public void onContextAvailable(@NonNull final Context context) {
    }

    @Override
    public void onContextUnavailable(@NonNull final Context oldContext) {
    }

    @Override
    public boolean restorePurchase(@NonNull final Context context) {
        if (restoreIssue != null) {
            Account account = purchaseManager.getAccount();
            TokenCredentials authCredentials = authManager.getCredentials();
            String serverKey = restoreIssue.getServerKey();
            // An issue with no server key, while purchasing is disabled by config, is requested by
            // id. Every other case goes through the full purchase flow with price and location.
            if (serverKey == null && !resources.getBoolean(BoolRes.app_config_cmx_purchasing_enabled)) {
                purchaseManager.requestIssue(restoreIssue.getId(),
                        null,
                        account,
                        authCredentials,
                        null);
            } else {
                purchaseManager.startPurchaseFlow(context,
                        restoreIssue,
                        serverKey,
                        restoreIssue.getDisplayTitle(resources),
                        restoreIssue.getPrice(),
                        account,
                        authCredentials,
                        restoreLocation);
            }
            // True means a purchase was started, not that it completed.
            return true;
        }

        return false;
    }

    /**
     * This needs to be called during before this presenter should do anything. It will restore any
     * necessary state.
     *
     * @param arguments  Arguments passed into the host activity from its creator.
     * @param state The savedInstanceState passed into the host activity for its creator.
     */
    public void init(@Nullable final Bundle arguments, @Nullable Bundle state) {
        // Intent extras are not part of the saved state, so they are read again on every create,
        // including recreation.
        if (arguments != null) {
            authLaunch = arguments.getBoolean(LoginActivity.EXTRA_AUTH_LAUNCH);
            startedForResult = arguments.getBoolean(LoginActivity.EXTRA_IS_STARTED_FOR_RESULT);
            restoreIssue = arguments.getParcelable(
                    LoginActivity.EXTRA_RESTORE_PURCHASE_FLOW_ISSUE);
            restoreLocation = arguments.getString(LoginActivity.EXTRA_RESTORE_PURCHASE_FLOW_LOCATION);
        }

        // Only a first create adds a fragment. After recreation the fragment manager restores the
        // existing one.
        if (state == null) {
            // The MAP login is shown when the registration flag is set, otherwise the LAP login.
            // Each gets only the flag it uses.
            if (resources.getBoolean(BoolRes.app_config_register_marvel_registration)) {
                view.showMapLogin(authLaunch);
            } else {
                view.showLapLogin(startedForResult);
            }
        }
    }
}
