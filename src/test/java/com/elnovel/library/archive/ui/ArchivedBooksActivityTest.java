package com.elnovel.library.archive.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import app.network2.AppServices;
import app.resources.ViewIds;

import com.elnovel.auth.ui.LoginActivity;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.widget.MessageView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The archived books screen as the drawer opens it, with nobody signed in. */
@RunWith(RobolectricTestRunner.class)
public class ArchivedBooksActivityTest {

  private stubserver.StubServer server;
  private ComicsApp app;

  @Before
  public void setUp() throws Exception {
    server = stubserver.StubServer.start(8089);
    app = (ComicsApp) RuntimeEnvironment.getApplication();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private static void await(BooleanSupplier condition, int rounds) throws InterruptedException {
    for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(25);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private ArchivedBooksActivity openFromDrawer(FeaturedStandIn from) throws Exception {
    from.onItemSelected(NavigationItem.ARCHIVED_BOOKS);
    Intent intent = shadowOf(from).getNextStartedActivity();
    ArchivedBooksActivity activity = Robolectric.buildActivity(ArchivedBooksActivity.class, intent).setup().get();
    await(() -> false, 20);
    return activity;
  }

  /** The navigation screen the drawer is opened from. */
  public static class FeaturedStandIn extends com.elnovel.ui.navigation.NavigationActivity {
    @Override
    public String getScreenName() {
      return null;
    }
  }

  @Test
  public void signedOutShowsTheSignInPrompt() throws Exception {
    AppServices.getCredentialsManager(app).clear();
    ArchivedBooksActivity activity =
        openFromDrawer(Robolectric.buildActivity(FeaturedStandIn.class).setup().get());
    MessageView message = activity.findViewById(ViewIds.messageView);
    assertEquals(View.VISIBLE, message.getVisibility());
    Button signIn = null;
    for (int i = 0; i < message.getChildCount(); i++) {
      if (message.getChildAt(i) instanceof Button) {
        signIn = (Button) message.getChildAt(i);
      }
    }
    signIn.performClick();
    assertEquals(LoginActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
