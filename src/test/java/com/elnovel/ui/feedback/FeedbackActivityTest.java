/*
 * Drives the feedback screen under Robolectric. A helper types a message, taps send and pumps the
 * main looper until the screen finishes or shows an error. With the stub server up, a send must
 * close the screen and clear the saved draft. With no server, the failure text must show and the
 * draft must stay. A third test opens the form from the drawer after signing in and checks its
 * starting state.
 */
package com.elnovel.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import app.resources.StringResources2;
import app.resources.ViewIds;
import com.elnovel.Launcher;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.store.featured.FeaturedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /** Types the message, taps send and waits for the answer; the activity is then shown. */
    private FeedbackActivity send(String message) throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the views and their
        // click listeners exist before the text is set.
        ActivityController<FeedbackActivity> controller =
                Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity activity = controller.get();
        ((EditText) activity.findViewById(ViewIds.FeedbackFragment_message)).setText(message);
        activity.findViewById(ViewIds.FeedbackFragment_submit).performClick();
        TextView error = activity.findViewById(ViewIds.FeedbackFragment_errorMessage);
        // Polls at most 200 times at 25 ms, about five seconds. It stops as soon as the activity
        // is finishing, which means success, or the error view has text, which means failure.
        // Sleeping lets the request progress, and idling the main looper runs whatever it posted
        // back.
        for (int i = 0; i < 200 && !activity.isFinishing() && error.getText().length() == 0; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void feedbackReachesTheServerAndTheDraftIsCleared() throws Exception {
        // Started before sending and stopped in finally even when an assertion fails, so the port
        // is free for the next test.
        StubServer server = StubServer.start(8089);
        try {
            FeedbackActivity activity = send("The pages load slowly");
            assertTrue(activity.isFinishing());
            assertNull(((ComicsApp) RuntimeEnvironment.getApplication()).getSettings().getFeedbackDraft());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutTheServerTheFailureShowsAndTheDraftStays() throws Exception {
        // No server is started here, so the send can only fail, and the helper returns once the
        // error text appears.
        FeedbackActivity activity = send("Keep this");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(StringResources2.feedback_failure_message),
                ((TextView) activity.findViewById(ViewIds.FeedbackFragment_errorMessage)).getText().toString());
        assertEquals("Keep this", ((ComicsApp) RuntimeEnvironment.getApplication()).getSettings().getFeedbackDraft());
    }

    /** The form the drawer opens for a signed-in user: it can't be sent empty, and offers the e-mail. */
    @Test
    public void theFreshFormCannotBeSentAndOffersTheAccountsEmail() throws Exception {
        StubServer server = StubServer.start(8089);
        // The home screen stays alive through sign-in and the drawer tap, and is torn down in
        // finally together with the form.
        ActivityController<FeaturedActivity> home = Launcher.home();
        ActivityController<FeedbackActivity> form = null;
        try {
            Launcher.signIn(home.get(), "reader", "secret1");
            form = Robolectric.buildActivity(FeedbackActivity.class,
                    Launcher.tapDrawerRow(home.get(), NavigationItem.FEEDBACK)).setup();
            FeedbackActivity activity = form.get();

            // A fresh form has an empty message, so send stays disabled until something is typed.
            assertFalse(activity.findViewById(ViewIds.FeedbackFragment_submit).isEnabled());
            assertEquals("reader@example.com", ((EditText) activity.findViewById(
                    ViewIds.FeedbackFragment_emailAddress)).getText().toString());
        } finally {
            // form is still null if sign-in or the drawer tap threw, so only a form that was
            // actually built is torn down.
            if (form != null) {
                form.pause().stop().destroy();
            }
            home.pause().stop().destroy();
            server.stop();
        }
    }
}
