package com.elnovel.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.auth.CredentialsManager;
import app.security.UserSettings;

import com.elnovel.catalog.repository.CatalogRepository;

/** Helper class to help watch for changes to currency and login state. */
public abstract class CurrencyLoginTracker {

    private final static String KEY_USER_CURRENCY = "KEY_USER_CURRENCY";
    private final static String KEY_IS_USER_LOGGED_IN = "KEY_IS_USER_LOGGED_IN";

    private UserSettings config;
    private CatalogRepository catalog;
    private CredentialsManager user;
    private String currency;
    /**
     * Held as "true" or "false" so it fits a Bundle string. Null in the Bundle means it was never
     * saved.
     */
    private String loggedIn;

    /**
     * With no CredentialsManager, the login state is always "false", so refreshLoginStateIfChanged
     * never returns true.
     */
    protected CurrencyLoginTracker(@NonNull UserSettings config,
                                   @NonNull CatalogRepository catalog) {
        this(config, catalog, null);
    }

    /**
     * Returns "true" if the user is logged in, "false" otherwise.
     * @return Whether or not the user is logged in, as a string.
     */
    private String getLoggedInState() {
        return Boolean.toString(user != null && user.getCredentials() != null);
    }

    /**
     * Gets the catalog repository.
     */
    protected final CatalogRepository getCatalog() {
        return catalog;
    }

    /**
     * Checks if the user's currency has changed.
     * @return True if changed, false otherwise.
     */
    protected boolean refreshCurrencyIfChanged() {
        // currency is null until restoreState runs, so restoreState must be called first. The
        // comparison ignores case: "usd" and "USD" count as unchanged.
        if (!currency.equalsIgnoreCase(config.getUserCurrency())) {
            currency = config.getUserCurrency();
            catalog.clearCache();
            return true;
        }
        return false;
    }

    protected void saveState(@NonNull Bundle outState) {
        outState.putString(KEY_USER_CURRENCY, currency);
        outState.putString(KEY_IS_USER_LOGGED_IN, loggedIn);
    }

    protected void restoreState(@Nullable Bundle savedInstanceState) {
        // With no saved state, the current values are taken, so the first refresh after creation
        // reports no change.
        if (savedInstanceState != null && savedInstanceState.get(KEY_USER_CURRENCY) != null) {
            currency = savedInstanceState.getString(KEY_USER_CURRENCY);
        } else {
            currency = config.getUserCurrency();
        }

        if (savedInstanceState != null &&
                savedInstanceState.getString(KEY_IS_USER_LOGGED_IN) != null) {
            loggedIn = savedInstanceState.getString(KEY_IS_USER_LOGGED_IN);
        } else {
            loggedIn = getLoggedInState();
        }
    }

    /**
     * Checks if the user's login state has changed.
     * @return True if changed, false otherwise.
     */
    protected boolean refreshLoginStateIfChanged() {
        // loggedIn is null until restoreState runs.
        if (!loggedIn.equalsIgnoreCase(getLoggedInState())) {
            loggedIn = getLoggedInState();
            return true;
        }
        return false;
    }

    protected CurrencyLoginTracker(@NonNull UserSettings config,
                                   @NonNull CatalogRepository catalog,
                                   @Nullable CredentialsManager user) {
        this.config = config;
        this.catalog = catalog;
        this.user = user;
    }

    /** Whether the currency or the sign-in state changed since the last check; both are updated. */
    protected boolean shouldRefresh() {
        return refreshCurrencyIfChanged() | refreshLoginStateIfChanged();
    }
}
