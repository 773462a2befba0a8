package com.elnovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.ViewIds;

import com.elnovel.auth.ui.LoginActivity;
import com.elnovel.protobuf.network.ItemProto;
import com.elnovel.protobuf.network.MerchantAccountProto;
import com.elnovel.protobuf.network.OrderRequestProto;
import com.elnovel.protobuf.network.UserCredentialsProto;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.navigation.RouterActivity;
import com.elnovel.ui.store.featured.FeaturedActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app as a user reaches its screens: the home screen the launcher intent opens through
 * RouterActivity, the drawer's rows, and the sign-in form of the drawer's My account. Screens
 * started here are stopped by {@link #stopAll()}.
 */
public final class FromLauncher {

  private static final List<ActivityController<?>> started = new ArrayList<>();

  private FromLauncher() {
  }

  /** The home screen the launcher intent opens. */
  public static Activity home() {
    Context context = RuntimeEnvironment.getApplication();
    Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Activity router = Robolectric.buildActivity(RouterActivity.class, launcher).create().get();
    return start(FeaturedActivity.class, shadowOf(router).getNextStartedActivity());
  }

  /** Taps the drawer's row of the item and starts the screen that opens. */
  public static <T extends Activity> T open(Activity from, NavigationItem item, Class<T> screen) {
    RecyclerView rows = from.findViewById(ViewIds.NavigationActivity_navigationList);
    rows.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
    rows.layout(0, 0, 600, 3000);
    String title = from.getString(item.titleRes);
    for (int i = 0; i < rows.getChildCount(); i++) {
      TextView label = rows.getChildAt(i).findViewById(ViewIds.label);
      if (label != null && title.contentEquals(label.getText())) {
        rows.getChildAt(i).performClick();
      }
    }
    return start(screen, shadowOf(from).getNextStartedActivity());
  }

  private static <T extends Activity> T start(Class<T> screen, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
    started.add(controller);
    shadowOf(Looper.getMainLooper()).idle();
    return controller.get();
  }

  /** Signs in on the drawer's My account screen with the sign-in form, and waits for it to close. */
  public static void signIn(Activity from, String user, String password) throws InterruptedException {
    LoginActivity login = open(from, NavigationItem.MY_ACCOUNT, LoginActivity.class);
    login.findViewById(ViewIds.signInWithComixology).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) form.findViewById(android.R.id.text1)).setText(user);
    ((EditText) form.findViewById(android.R.id.text2)).setText(password);
    form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    MainLooper.await(login::isFinishing, 400);
  }

  /** The user takes the free issues elsewhere (an order on the stub server), as the web store does. */
  public static void ownOnServer(String user, String password, Integer... issueIds) throws Exception {
    List<ItemProto> items = new ArrayList<>();
    for (Integer id : issueIds) {
      items.add(new ItemProto.Builder().item_id(id).build());
    }
    byte[] order = new OrderRequestProto.Builder().user(new UserCredentialsProto.Builder()
        .account(new MerchantAccountProto.Builder().identifier(user).build()).auth_token(password)
        .build()).item(items).build().encode();
    HttpURLConnection post = (HttpURLConnection)
        new URL("http://127.0.0.1:8089/comics/v1/?action=processOrder").openConnection();
    post.setDoOutput(true);
    try (OutputStream out = post.getOutputStream()) {
      out.write(order);
    }
    post.getResponseCode();
    post.disconnect();
  }

  /** Stops the screens started here, so their background work ends with the test. */
  public static void stopAll() {
    for (ActivityController<?> controller : started) {
      controller.pause().stop();
    }
    started.clear();
  }
}
