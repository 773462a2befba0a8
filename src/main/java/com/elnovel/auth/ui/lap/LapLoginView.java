package com.elnovel.auth.ui.lap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnovel.ui.ContextBinder;

/**
 * Every method here touches views and must run on the main thread. The presenter posts its
 * sign-out callbacks to a main-looper handler for this reason.
 */
interface LapLoginView extends ContextBinder<LapLoginPresenter> {

    /**
     * Displays a message for a signed out user.
     */
    void showSignedOut();

    /**
     * Updates the eGift message with the passed in balance.
     */
    void showEGiftBalance(@NonNull String balance);

    /**
     * Sets the error message.
     *
     * @param message The message to display.
     */
    void showError(@NonNull String message);

    /**
     * Displays a message for a signed in user.
     */
    void showSignedIn();

    /**
     * Shows the eGift card message.
     *
     * @param visible True to show the eGift card, false to hide it.
     */
    void setEGiftVisible(boolean visible);

    /**
     * Updates the merge upsell section.
     *
     * @param visible      True to set the upsell message visible, false to hide it.
     * @param mergeMessage The message describing the unmerged account.
     */
    void showMergeUpsell(boolean visible, @Nullable String mergeMessage);

    /**
     * Attempt to purchase the issue for which the login flow was started.
     *
     * @return True if the issue will be purchased.
     */
    boolean canRestorePurchase();

    /**
     * Finishes the hosting activity.
     */
    void finish();

    /**
     * Sets the user id associated with this account.
     *
     * @param userId The user id to show.
     */
    void setUserId(@NonNull String userId);

    /**
     * Sets the result code for the activity.
     *
     * @param result The result code.
     */
    void setResult(int result);

    /**
     * Sets error layout visibility.
     */
    void setErrorVisible(boolean visible);

    /**
     * Shows progress indicator.
     */
    void showProgress();

    /**
     * Shows or hides the subscription status label. The presenter passes true only when the
     * visibility config flag is on and the subscriber is a Comics Unlimited subscriber.
     */
    void setCuStatusVisible(boolean visible);
}
