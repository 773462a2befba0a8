/*
 * Builds the rate-the-app prompt, with Yes, No and Later buttons that all call back into onClick.
 * The caller creates the dialog and passes it to showDialog. showDialog displays it, resets the
 * new-version launch time to -1, stores the current time as the last time feedback was shown, and
 * tracks a prompt event. Each button records its own analytics event and closes the dialog.
 */
package com.elnovel.ui.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.resources.StringResources2;
import app.core.analytics.AnalyticsEvent;
import app.core.analytics.Analytics;
import app.security.UserSettings;
import app.util.DeviceUtils;

import com.elnovel.comics.app.ComicsApp;

public class RateAppDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    private UserSettings prefs;
    private Analytics tracker;
    private Context context;

    public RateAppDialog(Context context, UserSettings prefs) {
        super(context);
        this.context = context;
        // Requires the application object to be a ComicsApp, or this cast throws
        // ClassCastException.
        this.tracker = ((ComicsApp) context.getApplicationContext()).getAnalytics();
        this.prefs = prefs;
        this.setTitle(StringResources2.feedback_alert_title);
        this.setMessage(StringResources2.feedback_alert_message);
        this.setPositiveButton(StringResources2.feedback_alert_yes, this);
        this.setNegativeButton(StringResources2.feedback_alert_no, this);
        this.setNeutralButton(StringResources2.feedback_alert_later, this);
    }

    public void showDialog(AlertDialog dialog) {
        dialog.show();
        // Both settings are written as soon as the dialog appears, whether or not the user then
        // presses a button.
        prefs.setNewAppVersionLaunchTime(-1L);
        prefs.setFeedbackLastShown(System.currentTimeMillis());
        if (tracker != null) {
            AnalyticsEvent event = new AnalyticsEvent.AnalyticsEventBuilder("User Prompted to Rate").build();
            tracker.track(event);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Later only tracks the deferral and leaves the stored choice as it was.
        if (which == AlertDialog.BUTTON_NEUTRAL) {
            tracker.track(new AnalyticsEvent.AnalyticsEventBuilder("User Deferred to Rate").build());
        } else if (which == AlertDialog.BUTTON_NEGATIVE) {
            prefs.setFeedbackUserChoseNo(true);
            tracker.track(new AnalyticsEvent.AnalyticsEventBuilder("User Declined to Rate").build());
        } else if (which == AlertDialog.BUTTON_POSITIVE) {
            // Opens the store before saving the choice, so Yes and No both set the same chose-no
            // flag.
            DeviceUtils.openAppStore(context);
            prefs.setFeedbackUserChoseNo(true);
            tracker.track(new AnalyticsEvent.AnalyticsEventBuilder("User Agreed to Rate").build());
        }

        // Closes the dialog for any button, including a value not matched above.
        dialog.dismiss();
    }
}
