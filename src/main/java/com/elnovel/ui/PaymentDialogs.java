package com.elnovel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.resources.StringResources2;
import app.core.analytics.AnalyticsEvent;
import app.network2.AppServices;
import app.util.DeviceUtils;

import com.elnovel.comics.app.ComicsApp;

/** Generic dialogs related to payment that are presented to the user. */
public class PaymentDialogs {
    /**
     * Create a dialog alert that should be shown to the user if there's something wrong with their
     * payment method
     * @param activity The current activity responding to this method.
     * @param builder An {@link android.app.AlertDialog.Builder} that this method will use to build the dialog.
     * @return The dialog.
     */
    public static AlertDialog createInvalidPaymentDialog(FragmentActivity activity,
                                                         AlertDialog.Builder builder) {
        Resources res = activity.getResources();

        final String txtMessage = res.getString(StringResources2.invalid_payment_message);
        final String txtHeader = res.getString(StringResources2.invalid_payment_header);
        final String txtBtnReviewPayment = res.getString(StringResources2.invalid_payment_review);
        final String txtBtnCancel = res.getString(StringResources2.cancel);
        // The event is logged when the dialog is created, whether or not it is ever shown. Both
        // dialog types use the same event name.
        trackEvent("Did See Enter Payment Info Dialog", activity);
        return buildPaymentDialog(activity, builder, txtMessage,
                txtHeader, txtBtnReviewPayment, txtBtnCancel);
    }

    /**
     * Create and returns a dialog alert meant to be shown to the user if they need to add a payment
     * method to current account
     * @param activity The current activity responding to this method.
     * @param builder An {@link android.app.AlertDialog.Builder} that this method will use to build the dialog.
     * @return The dialog.
     */
    public static AlertDialog createValidatePaymentDialog(FragmentActivity activity,
                                                          AlertDialog.Builder builder) {
        Resources res = activity.getResources();

        final String txtMessage = res.getString(StringResources2.validate_payment_message);
        final String txtHeader = res.getString(StringResources2.validate_payment_header);
        final String txtBtnSetupPayment = res.getString(StringResources2.validate_payment_setup);
        final String txtBtnCancel = res.getString(StringResources2.cancel);
        // Uses the same event name as the invalid-payment dialog, so analytics cannot tell the two
        // apart.
        trackEvent("Did See Enter Payment Info Dialog", activity);
        return buildPaymentDialog(activity, builder, txtMessage,
                txtHeader, txtBtnSetupPayment, txtBtnCancel);
    }

    /**
     * A helper method to show the account payment dialog.
     * @param activity The current activity responding to this method.
     * @param builder An {@link android.app.AlertDialog.Builder} that this method will use to build the dialog.
     * @param message Payment message to be displayed in the dialog.
     * @param header Payment header to be displayed in the dialog.
     * @param positiveBtnText Positive button text to be displayed in the dialog.
     * @param negativeBtnText Negative button text to be displayed in the dialog.
     * @return The dialog.
     */
    private static AlertDialog buildPaymentDialog(final FragmentActivity activity,
                                                  AlertDialog.Builder builder,
                                                  String message,
                                                  String header,
                                                  String positiveBtnText,
                                                  String negativeBtnText) {
        // The activity's Application must be ComicsApp, or this cast throws.
        ComicsApp app = (ComicsApp) activity.getApplication();
        String username = AppServices.getInstance(app).getAccountService().getCredentials().getUsername();
        // The configured URL is joined with "&", so it must already carry a query string.
        // Uri.encode keeps the username from breaking the query. Example: "a b@c" becomes
        // "a%20b%40c". The URL is fixed when the dialog is built, not when the button is tapped.
        final String url = app.getUserSettings().getValidatePaymentUrl() + "&username=" + Uri.encode(username);

        // set title
        builder.setTitle(header);
        builder.setMessage(message);
        // Cancelling with back or an outside tap closes the dialog without logging a tap event.
        builder.setCancelable(true);

        // set positive button
        builder.setPositiveButton(positiveBtnText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The tap event is logged only after the browser has been asked to open
                        // the URL.
                        dialog.dismiss();
                        DeviceUtils.openUrlInBrowser(activity, url);
                        trackEvent("Did Tap Enter Payment Info Link", activity);
                    }
                });

        // set negative button
        builder.setNegativeButton(negativeBtnText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }


    private static void trackEvent(String eventName, Context ctx) {
        // Skips empty event names and a null context. The application context must be ComicsApp.
        if (!TextUtils.isEmpty(eventName) && ctx != null) {
            ((ComicsApp)ctx.getApplicationContext())
                    .getAnalytics().track(new AnalyticsEvent.Builder(eventName).build());
        }
    }
}
