/*
 * Drives the app from its launcher intent through its screens as a user would, on Robolectric.
 * home resets two catalog singletons, creates RouterActivity and follows the intents it starts,
 * leaving onboarding with back. The drawer, settings, menu and sign-in helpers tap real views and
 * return the intent, screen or popup that appears. They idle the main looper or wait through
 * MainLooper.await so that posted work has run. texts, find and selectModeMenu walk view trees
 * depth first, and assertTitleAbove uses find to compare on-screen positions.
 */
package com.elnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.resources.ViewIds;
import app.subscription.SubscriptionManager;

import com.elnovel.auth.ui.LoginActivity;
import com.elnovel.catalog.merchandising.MerchandisingManager;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.ui.navigation.NavigationActivity;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.navigation.RouterActivity;
import com.elnovel.ui.store.featured.FeaturedActivity;
import com.elnovel.ui.store.onboarding.OnboardingActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The tests' start of the program as a user starts it: the launcher intent, then the app's screens. */
public final class Launcher {

  private Launcher() {
  }

  /** Starts the app from the launcher, leaves onboarding with back on a first start, and shows home. */
  public static ActivityController<FeaturedActivity> home() {
    // A launcher start begins a new process: the catalog's singletons of an earlier test's app go.
    for (Class<?> type : new Class<?>[] {CatalogRepository.class, MerchandisingManager.class}) {
      try {
        // Each class keeps its singleton in a static field named instance, and nulling it drops
        // the object an earlier test's app made. A missing field fails as an AssertionError.
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
      } catch (ReflectiveOperationException e) {
        throw new AssertionError(e);
      }
    }
    Context context = RuntimeEnvironment.getApplication();
    Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // The router is only created, not resumed; the test reads the intent it started instead of
    // running it.
    Activity router = Robolectric.buildActivity(RouterActivity.class, launcher).create().get();
    Intent next = shadowOf(router).getNextStartedActivity();
    // On a first start the router opens onboarding: back leaves it, the screen is torn down, and
    // the next started intent is read again.
    if (next.getComponent().getClassName().equals(OnboardingActivity.class.getName())) {
      ActivityController<OnboardingActivity> onboarding =
          Robolectric.buildActivity(OnboardingActivity.class, next).setup();
      onboarding.get().onBackPressed();
      onboarding.pause().stop().destroy();
      next = shadowOf(router).getNextStartedActivity();
    }
    assertEquals(FeaturedActivity.class.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(FeaturedActivity.class, next).setup();
  }

  /** Taps the drawer's row of the item and returns the intent of the screen it opens. */
  public static Intent tapDrawerRow(NavigationActivity screen, NavigationItem item) {
    RecyclerView list = screen.findViewById(ViewIds.NavigationActivity_navigationList);
    // The list is measured and laid out at a fixed 600 by 2400 because a RecyclerView adds its
    // rows as children only during layout; without this the loop would find no rows.
    list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 600, 2400);
    // Rows are matched by label text against the item's title string, and every matching row is
    // clicked, not just the first.
    String title = screen.getString(item.titleRes);
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView label = list.getChildAt(i).findViewById(ViewIds.label);
      if (title.contentEquals(label.getText())) {
        list.getChildAt(i).performClick();
      }
    }
    // Returns null if the tap started nothing.
    return shadowOf(screen).getNextStartedActivity();
  }

  /** Taps the settings row of the preference with the given key. */
  public static Preference tapSetting(PreferenceActivity screen, String key) {
    Preference preference = screen.findPreference(key);
    ListView list = screen.getListView();
    // The preference's row is found by identity in the list's adapter and clicked with a view from
    // that adapter, with the position passed as the id.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (list.getAdapter().getItem(i) == preference) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
    return preference;
  }

  /** Loads the page the web screen shows, as its WebView would: its text, once it came with HTTP 200. */
  public static String loadedPage(Activity web) throws IOException {
    WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
    // The page is fetched again over HTTP from the URL the shadowed WebView last loaded, because
    // Robolectric's WebView does not load pages itself.
    HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
    assertEquals(200, page.getResponseCode());
    try (Scanner text = new Scanner(page.getInputStream(), "UTF-8")) {
      // The \A delimiter matches only at the start of the input, so next() returns the whole body
      // as one token; an empty body makes next() throw NoSuchElementException.
      return text.useDelimiter("\\A").next();
    }
  }

  /** Fills the sign-in stand-in's form that the sign-in button opened, and sends it. */
  public static void fillSignInForm(String userName, String password) {
    // The latest dialog must be the sign-in form, with its user and password fields at text1 and
    // text2.
    AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) form.findViewById(android.R.id.text1)).setText(userName);
    ((EditText) form.findViewById(android.R.id.text2)).setText(password);
    form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Signs in on the account screen that the drawer's My account row opens, until the user info is in. */
  public static void signIn(NavigationActivity screen, String userName, String password)
      throws InterruptedException {
    signIn(tapDrawerRow(screen, NavigationItem.MY_ACCOUNT), userName, password);
  }

  /** Signs in on the sign-in screen that the app started with the intent; returns that screen. */
  public static LoginActivity signIn(Intent loginScreen, String userName, String password)
      throws InterruptedException {
    ActivityController<LoginActivity> login = sendSignInForm(loginScreen, userName, password);
    // Waits until the screen is finishing and a subscription has been stored; 400 is the limit
    // passed to MainLooper.await.
    MainLooper.await(() -> login.get().isFinishing()
        && SubscriptionManager.getInstance(login.get()).getSubscription() != null, 400);
    // The screen is torn down after the wait but still returned, so callers can inspect its final
    // state.
    login.pause().stop().destroy();
    return login.get();
  }

  /** Starts the sign-in screen with the intent, opens its form and sends it; returns the screen. */
  public static ActivityController<LoginActivity> sendSignInForm(Intent loginScreen,
      String userName, String password) {
    ActivityController<LoginActivity> login =
        Robolectric.buildActivity(LoginActivity.class, loginScreen).setup();
    // Idles after setup so the button is ready, and again after the click so the form dialog is
    // shown before fillSignInForm reads it.
    shadowOf(Looper.getMainLooper()).idle();
    login.get().findViewById(ViewIds.signInWithComixology).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    fillSignInForm(userName, password);
    return login;
  }

  /** Taps a menu button and returns the list of the popup menu it shows. */
  public static ListView openMenu(View menuButton) throws InterruptedException {
    Application app = RuntimeEnvironment.getApplication();
    // The popup shown before the click is kept, so the wait ends only when a different popup has
    // appeared.
    PopupWindow before = shadowOf(app).getLatestPopupWindow();
    menuButton.performClick();
    MainLooper.await(() -> shadowOf(app).getLatestPopupWindow() != before, 400);
    return (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
  }

  /** The select mode's menu (the one with Select) that a shown bar in the view holds, or null. */
  public static Menu selectModeMenu(View view) {
    // Only a shown ActionMenuView whose menu holds the select item matches; otherwise the children
    // are searched depth first and the first match is returned.
    if (view instanceof ActionMenuView && view.isShown()
        && ((ActionMenuView) view).getMenu().findItem(ViewIds.select) != null) {
      return ((ActionMenuView) view).getMenu();
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      Menu found = selectModeMenu(((ViewGroup) view).getChildAt(i));
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The texts the view and the views in it show, in order. */
  public static List<String> texts(View view) {
    List<String> out = new ArrayList<>();
    // Hidden text views add nothing, and text views are leaves here, so only view groups are
    // descended into.
    if (view instanceof TextView && view.isShown()) {
      out.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        out.addAll(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return out;
  }

  /** Checks that the screen shows its title, on its bar, above the view that holds its rows. */
  public static void assertTitleAbove(Activity screen, String title, View rows) {
    View window = screen.getWindow().getDecorView();
    // The rows view is skipped during the search, so a row showing the same text as the title
    // cannot be taken for it.
    TextView shown = find(window, title, rows);
    assertTrue(texts(window).toString(), shown != null && shown.isShown() && shown.getHeight() > 0);
    int[] titleAt = new int[2];
    int[] rowsAt = new int[2];
    shown.getLocationInWindow(titleAt);
    rows.getLocationInWindow(rowsAt);
    // Compares window y positions: a title at y 24 with height 56 ends at 80, so the rows must
    // start at 80 or further down.
    assertTrue(titleAt[1] + " " + rowsAt[1], titleAt[1] + shown.getHeight() <= rowsAt[1]);
  }

  /** The text view in the view that shows the text, or null. */
  public static TextView find(View view, String text) {
    return find(view, text, null);
  }

  private static TextView find(View view, String text, View skipped) {
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return (TextView) view;
    }
    // The skipped view can still match itself when it is a text view, but its children are never
    // searched.
    for (int i = 0; view != skipped && view instanceof ViewGroup
        && i < ((ViewGroup) view).getChildCount(); i++) {
      TextView found = find(((ViewGroup) view).getChildAt(i), text, skipped);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
