package app.rating;

import app.account.ClientException;
import app.account.SessionManager;
import app.core.analytics.Analytics;
import app.core.analytics.AnalyticsEvent;
import app.auth.TokenCredentials;
import app.catalog.CatalogStore;
import app.async.BackgroundTask;
import app.concurrent.ListenerSet;
import java.util.concurrent.Executor;
import app.util.AppLog;
import com.google.common.collect.Maps;

import com.elnovel.client.account.MerchantAccount;

import java.util.Map;

/**
 * Manages rating operations for the local user.
 * Ratings are also stored in the local CatalogStore instance.
 */
public class RatingManager {

    public interface RatingListener {

        void onRated(MerchantAccount account, String asin, int newRating);
    }

    private final SessionManager accountService;
    private final CatalogStore ratingDatabase;
    private final Analytics analytics;
    private final ListenerSet<RatingListener> listeners = new ListenerSet<RatingListener>();

    /**
     * Keyed by the ASIN string. At most one upload per ASIN is tracked, and the newest one
     * replaces the earlier entry.
     */
    private final Map<String, BackgroundTask<Void, Void, Void>> pendingTasks = Maps.newHashMap();

    /**
     * Construct an instance of {@link RatingManager}.
     * @param accountService The {@link SessionManager} instance to use for rating data.
     * @param ratingDatabase The {@link CatalogStore} instance to use for local data storage.
     * @param analytics The {@link Analytics} instance to use for tracking client events.
     */
    public RatingManager(SessionManager accountService, CatalogStore ratingDatabase,
        Analytics analytics) {

        this.accountService = accountService;
        this.ratingDatabase = ratingDatabase;
        this.analytics = analytics;
    }

    private void notifyRated(final MerchantAccount account, final String asin,
        final int newRating) {
        // Hands the listener set a callback that delivers these exact values to onRated.
        listeners.notify(new ListenerSet.ListenerSetCallback<RatingListener>() {
            @Override
            public void invoke(RatingListener listener) {
                listener.onRated(account, asin, newRating);
            }
        });
    }

    /**
     * Hands the provided listener to the listener set together with the given
     * {@link Executor}.
     * @param listener The listener.
     * @param notification The notification.
     */
    public void notifyListener(RatingListener listener, Executor notification) {
        listeners.add(listener, notification);
    }

    /**
     * Removes the provided listener from receiving notifications.
     * @param listener The listener to remove.
     */
    public void removeListener(RatingListener listener) {
        listeners.remove(listener);
    }

    /**
     * Get the rating (if any) for the provided ASIN.
     * @param ms The local user's merchant account string.
     * @param asin The ASIN to query rating data for.
     * @return The rating value, if one exists.
     */
    public Integer getRating(String ms, String asin) {
        // The ASIN must be a decimal integer string; anything else throws NumberFormatException.
        return ratingDatabase.findId(ms, Integer.valueOf(asin));
    }

    /**
     * Applies the given rating to the provided ASIN. This method returns immediately and posts to
     * the server in a background thread. Listeners are notified to their provided methods.
     * @param credentials The credentials for the local user.
     * @param asin The ASIN to rate, in string representation.
     * @param rating The local user's new rating.
     */
    public void rate(TokenCredentials credentials, final String asin, final int rating) {
        AnalyticsEvent.AnalyticsEventBuilder eventBuilder =
                new AnalyticsEvent.AnalyticsEventBuilder("Did Rate");
        // Keyed by the ASIN with the rating as the value. It is tracked before the login check, so
        // rating attempts made while logged out are still counted.
        eventBuilder.put(asin, "" + rating);
        analytics.track(eventBuilder.build());

        if (credentials == null) {
            AppLog.warn("RatingManager", "User is not logged in");
            return;
        }

        // A non-numeric ASIN throws here, before listeners are notified or any task is queued.
        final int numericAsin = Integer.parseInt(asin);
        final String merchantAccountString = credentials.getUsername();

        // Listeners hear about the new rating immediately, before the database or server write,
        // and are not told if those writes later fail.
        notifyRated(credentials.getMerchantAccount(), asin, rating);

        // Cancels the earlier upload for the same ASIN so that only the latest rating stays
        // queued.
        BackgroundTask<Void, Void, Void> task = pendingTasks.get(asin);
        if (task != null) {
            task.cancel(true);
            pendingTasks.remove(asin);
        }

        task = new BackgroundTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                // The local and server updates sit in separate try blocks, so a database failure
                // still lets the server submission run. Failures are only logged, with no retry.
                try {
                    ratingDatabase.updateField(merchantAccountString, numericAsin, rating);
                } catch (Exception e) {
                    AppLog.debugWithThrowable("RatingManager",
                            "Error updating rating in database", e);
                }
                try {
                    accountService.submitRating(credentials, asin, rating);
                } catch (ClientException e) {
                    AppLog.debugWithThrowable("RatingManager",
                            "Error updating rating on server", e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Drops the entry once the upload finishes, so the map holds only unfinished work.
                pendingTasks.remove(asin);
            }
        };
        // Registered before execute, so the next rate() call for this ASIN can find and cancel it.
        pendingTasks.put(asin, task);
        task.execute();
    }

}
