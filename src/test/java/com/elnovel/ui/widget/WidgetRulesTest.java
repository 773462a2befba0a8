/*
 * Tests three widgets on their own. MessageView hides its button until it is given an action, and
 * hides it again when told to. CheckedLinearLayout puts state_checked into its drawable state
 * while checked. AlertDialogFragment tells its listener which button closed it, passing along the
 * tag it was shown with.
 */
package com.elnovel.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elnovel.ui.dialog.AlertDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Looks only at the group's direct children and fails the test with an AssertionError when
     * none is a Button.
     */
    private static Button findButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                return (Button) child;
            }
        }
        throw new AssertionError("no button");
    }

    @Test
    public void messageViewShowsItsButtonOnlyOnceGivenAnAction() {
        MessageView view = new MessageView(context);
        Button button = findButton(view);
        // Before setButton the button is GONE.
        assertEquals(View.GONE, button.getVisibility());

        List<View> clicks = new ArrayList<>();
        // setButton sets the text from the resource and makes the button visible; each click hands
        // the clicked view to the action, so the list counts clicks.
        view.setButton(android.R.string.ok, clicks::add);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(context.getString(android.R.string.ok), button.getText().toString());
        button.performClick();
        assertEquals(1, clicks.size());

        // setShowButton(false) hides the button again even though an action is set.
        view.setShowButton(false);
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void checkedRowCarriesTheCheckedDrawableState() {
        CheckedLinearLayout row = new CheckedLinearLayout(context);
        // The checked state has to show in getDrawableState, where a state-list background reads
        // it.
        row.setChecked(true);
        assertTrue(hasCheckedState(row.getDrawableState()));
        // Toggling from checked leaves the row unchecked and removes state_checked.
        row.toggle();
        assertFalse(row.isChecked());
        assertFalse(hasCheckedState(row.getDrawableState()));
    }

    private static boolean hasCheckedState(int[] state) {
        // Scans the whole array, since where state_checked falls among the states is not fixed.
        for (int s : state) {
            if (s == android.R.attr.state_checked) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void alertDialogTellsItsListenerTheButtonAndTagThatClosedIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> heard = new ArrayList<>();
        // The listener records each callback with its tag, in the order the calls arrive.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity,
                new AlertDialogFragment.Listener() {
                    public void onPositiveButtonClicked(String tag) { heard.add("positive " + tag); }
                    public void onNegativeButtonClicked(String tag) { heard.add("negative " + tag); }
                    public void onNeutralButtonClicked(String tag) { heard.add("neutral " + tag); }
                    public void onDismissed(String tag) { heard.add("dismissed " + tag); }
                    public void onCancelled(String tag) { heard.add("cancelled " + tag); }
                });
        builder.setTitle(android.R.string.dialog_alert_title);
        builder.setMessage("Payment failed");
        builder.setPositiveButton(android.R.string.ok);
        builder.setNegativeButton(android.R.string.cancel);
        AlertDialogFragment fragment = builder.build();
        fragment.show(activity.getSupportFragmentManager(), "payment");
        // Idling the main looper runs the fragment transaction, so the dialog exists before its
        // button is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The positive click reaches the listener first and the dismissal after it, both with the
        // "payment" tag; no cancel is reported.
        assertEquals(List.of("positive payment", "dismissed payment"), heard);
    }
}
