package com.elnovel.unlimited.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.ViewIds;
import app.subscription.SubscriptionManager;

import com.elnovel.MainLooper;
import com.elnovel.ui.navigation.RouterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
    for (ActivityController<?> screen : screens) {
      screen.pause().stop().destroy();
    }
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

  private static List<String> texts(Activity activity) {
    List<String> out = new ArrayList<>();
    texts(activity.getWindow().getDecorView(), out);
    return out;
  }

  private final List<ActivityController<?>> screens = new ArrayList<>();

  private Activity show(Intent intent) throws Exception {
    ActivityController<? extends Activity> screen = Robolectric.buildActivity(
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    screens.add(screen);
    return screen.get();
  }

  /** Taps the drawer row with this text and returns the screen it opens. */
  private Activity tapDrawerRow(Activity from, String row) throws Exception {
    RecyclerView list = from.findViewById(ViewIds.NavigationActivity_navigationList);
    // Tall enough for every row.
    list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 600, 5000);
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView label = list.getChildAt(i).findViewById(ViewIds.label);
      if (row.contentEquals(label.getText())) {
        list.getChildAt(i).performClick();
      }
    }
    return show(shadowOf(from).getNextStartedActivity());
  }

  /** From the launcher to the home screen, then signed in on the screen the drawer's My account row opens. */
  private Activity homeSignedIn(String user, String password) throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Activity router = Robolectric.buildActivity(RouterActivity.class,
        context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).create().get();
    Activity home = show(shadowOf(router).getNextStartedActivity());
    Activity login = tapDrawerRow(home, "My account");
    login.findViewById(ViewIds.signInWithComixology).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) form.findViewById(android.R.id.text1)).setText(user);
    ((EditText) form.findViewById(android.R.id.text2)).setText(password);
    form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    await(() -> login.isFinishing() && SubscriptionManager.getInstance(context).getSubscription() != null);
    return home;
  }

  @Test
  public void showsTheUnlimitedGalleriesAndTheUsersRecommendations() throws Exception {
    Activity home = homeSignedIn("reader", "secret1");
    UnlimitedActivity activity = (UnlimitedActivity) tapDrawerRow(home, "Unlimited");

    await(() -> texts(activity).contains("Recommended for you"));
    List<String> shown = texts(activity);
    assertTrue(shown.toString(), shown.contains("Recommended for you"));
    // The recommendations come after the first of the server's galleries.
    assertTrue(shown.toString(), shown.indexOf("Recommended for you") > 0);
  }
}
