/*
 * Wraps Launcher in the steps of user-level tests and records each screen it starts in a static
 * list, so stopAll can end them all when a test finishes. Screens come from the launcher start or
 * from drawer taps. The remaining helpers act on state outside the screens: an order posted to the
 * stub server, a newly made book storage with its card mounted, and a dropped broadcast manager
 * singleton.
 */
package com.elnovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elnovel.library.storage.BookStorage;
import com.elnovel.protobuf.network.ItemProto;
import com.elnovel.protobuf.network.MerchantAccountProto;
import com.elnovel.protobuf.network.OrderRequestProto;
import com.elnovel.protobuf.network.UserCredentialsProto;
import com.elnovel.ui.navigation.NavigationActivity;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.store.featured.FeaturedActivity;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as a user reaches its screens: the home screen the launcher intent opens through
 * RouterActivity, the drawer's rows, and the sign-in form of the drawer's My account. Screens
 * started here are stopped by {@link #stopAll()}.
 */
public final class FromLauncher {

  /**
   * Static, so the screens started in one test stay listed until stopAll clears them.
   */
  private static final List<ActivityController<?>> started = new ArrayList<>();

  private FromLauncher() {
  }

  /** The home screen the launcher intent opens (past onboarding, as {@link Launcher#home()}). */
  public static Activity home() {
    ActivityController<FeaturedActivity> home = Launcher.home();
    started.add(home);
    return home.get();
  }

  /** Taps the drawer's row of the item and starts the screen that opens. */
  public static <T extends Activity> T open(Activity from, NavigationItem item, Class<T> screen) {
    // setup runs the new screen through create, start and resume with the intent the tapped row
    // started; from must be a NavigationActivity, or the cast fails.
    ActivityController<T> controller = Robolectric.buildActivity(screen,
        Launcher.tapDrawerRow((NavigationActivity) from, item)).setup();
    started.add(controller);
    // Idling the main looper lets the new screen's posted work run before the screen is returned.
    shadowOf(Looper.getMainLooper()).idle();
    return controller.get();
  }

  /** Signs in on the drawer's My account screen with the sign-in form ({@link Launcher#signIn}). */
  public static void signIn(Activity from, String user, String password) throws InterruptedException {
    Launcher.signIn((NavigationActivity) from, user, password);
  }

  /** The user takes the free issues elsewhere (an order on the stub server), as the web store does. */
  public static void ownOnServer(String user, String password, Integer... issueIds) throws Exception {
    List<ItemProto> items = new ArrayList<>();
    for (Integer id : issueIds) {
      items.add(new ItemProto.Builder().item_id(id).build());
    }
    // The order names the user as the account identifier and the password as the auth token, with
    // one item per issue id; passing no ids sends an empty item list.
    byte[] order = new OrderRequestProto.Builder().user(new UserCredentialsProto.Builder()
        .account(new MerchantAccountProto.Builder().identifier(user).build()).auth_token(password)
        .build()).item(items).build().encode();
    HttpURLConnection post = (HttpURLConnection)
        new URL("http://127.0.0.1:8089/comics/v1/?action=processOrder").openConnection();
    post.setDoOutput(true);
    try (OutputStream out = post.getOutputStream()) {
      out.write(order);
    }
    // HttpURLConnection sends the request lazily; reading the response code makes the post
    // complete before this method returns.
    post.getResponseCode();
    post.disconnect();
  }

  /** The card with the book storage comes in, as the system tells the app, to a new storage. */
  public static void mountCard() throws Exception {
    // The book storage (a singleton) is made for this app: one made by an earlier test's app, even
    // late by its work still running, would look at that app's card.
    Field storage = BookStorage.class.getDeclaredField("instance");
    storage.setAccessible(true);
    Application app = RuntimeEnvironment.getApplication();
    // Clearing the field and then calling getInstance makes a storage bound to this test's
    // application.
    storage.set(null, null);
    BookStorage.getInstance(app);
    File card = app.getExternalFilesDir("library");
    // The shadow environment reports the library folder as mounted, and the broadcast then
    // announces it, so the new storage already exists when the broadcast goes out.
    ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
    app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
  }

  /**
   * The next app gets a broadcast manager (a singleton) of its own: the apps of earlier tests,
   * still listening to the one before, would take its download requests too.
   */
  public static void dropBroadcastManager() throws Exception {
    Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
    instance.setAccessible(true);
    // With the field null, the next LocalBroadcastManager.getInstance builds a new manager that
    // has no receivers registered.
    instance.set(null, null);
  }

  /** Stops the screens started here, so their background work ends with the test. */
  public static void stopAll() {
    for (ActivityController<?> controller : started) {
      // Each screen is paused before it is stopped, the order the lifecycle requires; the screens
      // are not destroyed.
      controller.pause().stop();
    }
    // Cleared so that the next test's stopAll does not stop these screens a second time.
    started.clear();
  }
}
