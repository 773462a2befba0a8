/*
 * Counts the items owned under the current credentials and sends that count as one Library Size
 * analytics event, guarded by a flag in the user settings.
 */
package app.analytics;

import android.support.annotation.NonNull;

import com.elnovel.comics.app.ComicsApp;
import com.google.common.collect.Iterables;

import app.auth.TokenCredentials;
import app.core.analytics.AnalyticsEvent;
import app.network2.AppServices;
import app.security.UserSettings;

/**
 * Reports the size of the user's library to analytics, once after each sign-in: signing out
 * enables the report again (UserSettings.setLibrarySizeLogEnabled).
 */
public class InventoryReporter {

    public void report(@NonNull ComicsApp app) {
        UserSettings settings = app.getUserSettings();
        if (!settings.isLibrarySizeLogEnabled()) {
            return;
        }
        TokenCredentials credentials = AppServices.getCredentialsManager(app).getCredentials();
        // Iterables.size walks every owned id, so the cost grows with the library.
        int size = Iterables.size(app.getPurchaseManager().getOwnedIds(credentials));
        app.getAnalytics().track(new AnalyticsEvent.AnalyticsEventBuilder("Library Size")
                .putInt("size", size)
                .build());
        // The flag is cleared only after track returns, so if counting or tracking throws, the
        // report is tried again on the next call.
        settings.setLibrarySizeLogEnabled(false);
    }
}
