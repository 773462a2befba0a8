package app.util;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;

/**
 * Utility methods for handling navigation up within an application.
 */
public class NavigationUtils {

    /**
     * Navigates up to an activity's parent, accounting for whether or not the
     * parent activity is in the same task or not.
     *
     * @param navigatingActivity The activity from which we wish to navigate up from.
     */
    public static boolean navigateUp(@NonNull Activity navigatingActivity) {

        final Intent intent = NavUtils.getParentActivityIntent(navigatingActivity);
        boolean retVal = false;

        if (intent == null) {
            // If we could not resolve the parent activity to navigate to, just finish
            // this activity (NB: Make sure you add the android:parentActivityName or
            // <activity-meta-data> tag in the manifest to this activity)
            AppLog.debug("Navigation",
                    "Could not resolve parent activity intent while navigating up, finishing activity. [activity="
                            + navigatingActivity.toString()
                            + "]");
            navigatingActivity.finish();
            // Finishing counts as handled, so navigateUp returns true on every path.
            retVal = true;

        } else {
            // When the task does not need recreating, this falls back to same-task navigation,
            // which always reports true.
            retVal = navigateUpWithIntent(navigatingActivity, intent)
                    || navigateUpFromSameTask(navigatingActivity);
        }

        return retVal;
    }

    /**
     * Navigates up from a given activity "navigatingActivity" by recreating the task
     * stack with the provided intent, if
     * {@link android.support.v4.app.NavUtils#shouldUpRecreateTask(android.app.Activity, android.content.Intent)}
     * says so or the activity is the root of its task.
     *
     * @param navigatingActivity The current activity (i.e. the source activity for navigating
     *                           up to a parent activity).
     *
     * @param upIntent The intent of the parent activity.
     *
     * @return True if the task stack was recreated; false otherwise.
     */
    private static boolean navigateUpWithIntent(@NonNull Activity navigatingActivity,
                                                @Nullable Intent upIntent) {
        boolean retVal = false;

        // Recreates the task when the platform says the parent belongs to another task, or when no
        // activity lies beneath this one.
        if (upIntent != null
            && (NavUtils.shouldUpRecreateTask(navigatingActivity, upIntent)
                || navigatingActivity.isTaskRoot())) {

            retVal = true;
            // Builds the parent chain declared in the manifest and starts it as a new back stack.
            TaskStackBuilder
                .create(navigatingActivity)
                .addNextIntentWithParentStack(upIntent)
                .startActivities();
        }

        return retVal;
    }

    /**
     * Navigates up from a given activity "navigatingActivity".
     *
     * @param navigatingActivity The current activity (i.e. the source activity for navigating
     *                           up to a parent activity).
     *
     * @return Always true.
     */
    private static boolean navigateUpFromSameTask(@NonNull Activity navigatingActivity) {
        NavUtils.navigateUpFromSameTask(navigatingActivity);
        return true;
    }

    /**
     * Navigates up to a parent activity if the activity is the root of its task,
     * otherwise finishes it.
     *
     * @param navigatingActivity The current activity.
     * @return Always true.
     */
    public static boolean finishOrNavigateUp(@NonNull Activity navigatingActivity) {
        // Only a task root navigates up; otherwise finishing returns to the activity below. The
        // result of navigateUp is ignored.
        if (navigatingActivity.isTaskRoot()) {
            navigateUp(navigatingActivity);
        } else {
            navigatingActivity.finish();
        }

        return true;
    }
}
