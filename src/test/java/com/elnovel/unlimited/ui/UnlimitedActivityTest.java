package com.elnovel.unlimited.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.auth.TokenCredentials;
import app.network2.AppServices;

import com.elnovel.MainLooper;
import com.elnovel.comics.app.ComicsApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The Unlimited page: the server's Unlimited galleries and the signed-in user's picks. */
@RunWith(RobolectricTestRunner.class)
public class UnlimitedActivityTest {
  private stubserver.StubServer server;

  @Before
  public void setUp() throws Exception {
    server = stubserver.StubServer.start(8089);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private static void await(BooleanSupplier condition) throws InterruptedException {
    MainLooper.await(condition, 200);
  }

  private static void texts(View view, List<String> out) {
    if (view instanceof TextView && view.isShown()) {
      out.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  private static List<String> texts(UnlimitedActivity activity) {
    List<String> out = new ArrayList<>();
    texts(activity.getWindow().getDecorView(), out);
    return out;
  }

  @Test
  public void showsTheUnlimitedGalleriesAndTheUsersRecommendations() throws Exception {
    ComicsApp app = (ComicsApp) RuntimeEnvironment.getApplication();
    AppServices.getCredentialsManager(app)
        .saveCredentials(new TokenCredentials("reader", "secret1"), null);

    // The drawer's Unlimited item opens the page.
    UnlimitedActivity.start(app);
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(UnlimitedActivity.class.getName(), started.getComponent().getClassName());
    UnlimitedActivity activity =
        Robolectric.buildActivity(UnlimitedActivity.class, started).setup().get();

    await(() -> texts(activity).contains("Recommended for you"));
    List<String> shown = texts(activity);
    assertTrue(shown.toString(), shown.contains("Recommended for you"));
    // The recommendations come after the first of the server's galleries.
    assertTrue(shown.toString(), shown.indexOf("Recommended for you") > 0);
  }
}
