/*
 * Drives sign-in, sign-out, the start-up token refresh, the account screen's merge offer and the
 * settings rows through the real application class. The server they run against is started on port
 * 8089 for each test. setUp builds a LoginActivity whose buttons most tests press, helpers fill
 * the sign-in form, and await runs the main looper while background tasks finish. Credentials,
 * auth state and the subscription are read back through AppServices and SubscriptionManager, and
 * the map_accounts preferences hold the signed-in account name and its token.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.account.AccountState;
import app.network2.AppServices;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.signin.map.MapRegistrationOptions;
import app.subscription.SubscriptionManager;

import com.elnovel.Launcher;
import com.elnovel.MainLooper;
import com.elnovel.auth.ui.LoginActivity;
import com.elnovel.auth.ui.map.MAPLoginFragment;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.settings.SettingsActivity;
import com.elnovel.ui.store.featured.FeaturedActivity;
import com.elnovel.web.WebViewActivity;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, sign-out and the start-up re-login through the app's wiring and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ComicsApp.class)
public class AuthFlowTest {

  /**
   * A new server for each test, stopped in tearDown only after any sync has ended.
   */
  private stubserver.StubServer server;
  private ComicsApp app;
  private FragmentActivity activity;
  /**
   * home and account are set only by the tests that open the home screen and a further account
   * screen, and tearDown destroys both.
   */
  private ActivityController<FeaturedActivity> home;
  private ActivityController<LoginActivity> account;

  @Before
  public void setUp() throws Exception {
    server = stubserver.StubServer.start(8089);
    app = (ComicsApp) RuntimeEnvironment.getApplication();
    activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    // Lets the work the screen posted during setup run before a test clicks anything.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @After
  public void tearDown() throws InterruptedException {
    // In the shown tests home is always assigned before account, so checking account alone covers
    // both controllers.
    if (account != null) {
      account.pause().stop().destroy();
      home.pause().stop().destroy();
    }
    // The library sync a sign-in starts ends here, not in the next test.
    await(() -> !app.isSyncOngoing());
    server.stop();
  }

  /** Runs the main looper until the condition holds, while background tasks work. */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    MainLooper.await(condition, 200);
  }

  /** Fills the sign-in stand-in's form that the own-merchant button opens, and sends it. */
  private void signIn(String userName, String password) {
    // The idle lets the click open the sign-in form before fillSignInForm looks for it.
    activity.findViewById(ViewIds.signInWithComixology).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Launcher.fillSignInForm(userName, password);
  }

  @Test
  public void signInStoresCredentialsAndUserInfo() throws Exception {
    AuthClient auth = AppServices.getAuthClient(app);
    signIn("reader", "secret1");
    // Both conditions are awaited because the test then reads both, and a LOGGED_IN state alone
    // does not show that the subscription has been loaded.
    await(() -> auth.getState() == AccountState.LOGGED_IN
        && SubscriptionManager.getInstance(app).getSubscription() != null);

    assertEquals(AccountState.LOGGED_IN, auth.getState());
    TokenCredentials stored = AppServices.getCredentialsManager(app).getCredentials();
    assertTrue(stored instanceof MapCredentials);
    // The account id stored is the user name typed into the form.
    assertEquals("reader", ((MapCredentials) stored).getAccountId());
    assertEquals("reader@example.com", SubscriptionManager.getInstance(app).getSubscription().email);
    // The signed-in screen closes once the credentials are saved.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void mapScreenOfAnAuthLaunchSignsInAtOnceAndCloses() throws Exception {
    // The fragment's second argument marks an auth launch, which the test expects to sign in as
    // soon as the form is sent and to finish the activity without further taps.
    activity.getSupportFragmentManager().beginTransaction().replace(ViewIds.container,
        MAPLoginFragment.newInstance(MapRegistrationOptions.MapOptionType.MARVEL, true)).commitNow();
    shadowOf(Looper.getMainLooper()).idle();
    Launcher.fillSignInForm("reader", "secret1");
    await(() -> activity.isFinishing());

    MapCredentials stored = (MapCredentials) AppServices.getCredentialsManager(app).getCredentials();
    // The merchant stored is the one the fragment was created with.
    assertEquals(MapCredentials.MerchantType.MARVEL, stored.getMerchant());
    assertEquals(AccountState.LOGGED_IN, AppServices.getAuthClient(app).getState());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void emptyPasswordShowsTheErrorAndSignsNobodyIn() throws Exception {
    signIn("reader", "");
    // The error label becomes visible asynchronously, so the test waits for it before reading its
    // text.
    await(() -> activity.findViewById(ViewIds.errorLabel).getVisibility() == View.VISIBLE);

    TextView error = activity.findViewById(ViewIds.errorLabel);
    assertEquals(View.VISIBLE, error.getVisibility());
    assertTrue(error.getText().toString().contains("Enter a user name and a password"));
    // Nothing was saved, and the state never became LOGGED_IN.
    assertNull(AppServices.getCredentialsManager(app).getCredentials());
    assertNotEquals(AccountState.LOGGED_IN, AppServices.getAuthClient(app).getState());
  }

  @Test
  public void signOutDropsTheCredentials() throws Exception {
    CredentialsManager credentials = AppServices.getCredentialsManager(app);
    // Seeds a signed-in account directly, as saved credentials plus the account name in the
    // map_accounts preferences.
    credentials.saveCredentials(new MapCredentials("comixology", "reader"), null);
    app.getSharedPreferences("map_accounts", 0).edit().putString("account", "reader").commit();
    // Rebuilt after seeding so the new screen starts from the signed-in state and offers the
    // sign-out button.
    activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    // The library sync the sign-in started ends before the user signs out.
    await(() -> !app.isSyncOngoing());

    activity.findViewById(ViewIds.signOut).performClick();
    // Sign-out clears the credentials asynchronously, and the assertions below also expect
    // LOGGED_OUT and the stored account name removed.
    await(() -> credentials.getCredentials() == null);

    assertNull(credentials.getCredentials());
    assertEquals(AccountState.LOGGED_OUT, AppServices.getAuthClient(app).getState());
    assertNull(app.getSharedPreferences("map_accounts", 0).getString("account", null));
  }

  @Test
  public void expiredTokenIsRefreshedAtStart() throws Exception {
    // A signed-in account whose sign-in token the server no longer takes.
    app.getSharedPreferences("map_accounts", 0).edit()
        .putString("account", "reader").putString("token:reader", "expired").commit();
    // The token stored for reader is one the server rejects, so start-up must obtain a new one for
    // the subscription to load.
    AppServices.getCredentialsManager(app)
        .saveCredentials(new MapCredentials("comixology", "reader"), null);

    // Runs the start-up path directly on the application object.
    AppServices.getAuthClient(app).onAppStart(app);
    await(() -> SubscriptionManager.getInstance(app).getSubscription() != null);

    String token = app.getSharedPreferences("map_accounts", 0).getString("token:reader", null);
    // The token itself is the failure message, so a wrong value shows up in the report.
    assertTrue(token, token.startsWith("maptoken-"));
    assertEquals("reader@example.com", SubscriptionManager.getInstance(app).getSubscription().email);
    assertEquals(AccountState.LOGGED_IN, AppServices.getAuthClient(app).getState());
  }

  /** Signs the user in from the launcher's home screen, then opens the account screen again. */
  private FragmentActivity accountScreenOf(String userName, String password) throws Exception {
    // Launcher.home returns a controller, which is kept in home so that tearDown can destroy it.
    home = Launcher.home();
    Launcher.signIn(home.get(), userName, password);
    // The intent that the account drawer row starts is used to build the account screen.
    account = Robolectric.buildActivity(LoginActivity.class,
        Launcher.tapDrawerRow(home.get(), NavigationItem.MY_ACCOUNT)).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return account.get();
  }

  @Test
  public void mergedAccountScreenDoesNotSayNotMerged() throws Exception {
    // The server reports reader as merged, so neither merge view is shown.
    FragmentActivity screen = accountScreenOf("reader", "secret1");

    assertEquals(View.VISIBLE, screen.findViewById(ViewIds.signOut).getVisibility());
    assertFalse(screen.findViewById(ViewIds.mergeUsernameLabel).isShown());
    assertFalse(screen.findViewById(ViewIds.mergeLearnMore).isShown());
  }

  @Test
  public void unmergedAccountSeesTheMergeOfferWhoseLearnMoreOpensTheAccountPage() throws Exception {
    // The server reports collector as not merged, so the label and the learn-more link are shown.
    FragmentActivity screen = accountScreenOf("collector", "secret2");

    TextView label = screen.findViewById(ViewIds.mergeUsernameLabel);
    assertTrue(label.isShown());
    assertTrue(label.getText().toString(), label.getText().toString().contains("not merged"));
    screen.findViewById(ViewIds.mergeLearnMore).performClick();
    // The click only records the started intent, so the test builds the web screen from it by
    // hand.
    Intent page = shadowOf(screen).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("/user"));
    WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
    // loadedPage returns the text of the page that the web screen loaded from the url extra.
    String text = Launcher.loadedPage(web);
    assertTrue(text, text.contains("Your account"));

    // The page's merge link signs out, then in with the partner account; the page closes with OK.
    WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
    // Through (?s) the regex spans newlines, and its greedy leading .* makes it keep the last href
    // value in the text, which is passed as the url to load. A true result means the screen
    // handles the link itself.
    assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
        text.replaceFirst("(?s).*href=\"([^\"]*)\".*", "$1")));
    shadowOf(Looper.getMainLooper()).idle();
    // The link opens a sign-in dialog rather than loading another page.
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    Launcher.fillSignInForm("reader", "secret1");
    assertTrue(web.isFinishing());
    // Signing in from the dialog finishes the web screen with RESULT_OK for its caller.
    assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
  }

  @Test
  public void settingsShowsItsTitleAboveRowsThatEachActAndTheAccountRowOpensTheAccountScreen()
      throws Exception {
    home = Launcher.home();
    Intent settings = Launcher.tapDrawerRow(home.get(), NavigationItem.SETTINGS);
    SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
    // Checks that the title text is laid out above the settings list.
    Launcher.assertTitleAbove(screen, "Settings", screen.getListView());
    // Runs once while signed out and again after signing in below, since rows may act differently
    // in each state.
    eachRowActs(screen);
    String row = screen.getString(StringResources2.preference_key_account);
    // The account row's key comes from a string resource, and tapping the row starts the account
    // screen.
    Launcher.tapSetting(screen, row);
    assertEquals(LoginActivity.class.getName(),
        shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

    Launcher.signIn(home.get(), "reader", "secret1");
    eachRowActs(screen);
    Launcher.tapSetting(screen, row);
    // Now signed in, the account row's intent opens an account screen that shows sign-out.
    account = Robolectric.buildActivity(LoginActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, account.get().findViewById(ViewIds.signOut).getVisibility());
  }

  /** Taps each row: it opens a screen or a dialog, changes what is stored or shows a message. */
  private static void eachRowActs(SettingsActivity screen) throws InterruptedException {
    SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(screen);
    // Joins every stored preference with the latest dialog and toast, so a row that changes a
    // value or shows something new changes this string.
    Supplier<String> shown = () ->
        stored.getAll() + " " + ShadowDialog.getLatestDialog() + ShadowToast.getLatestToast();
    ListAdapter rows = screen.getListView().getAdapter();
    for (int i = 0; i < rows.getCount(); i++) {
      Preference row = (Preference) rows.getItem(i);
      String before = shown.get();
      Launcher.tapSetting(screen, row.getKey());
      // Rows that start work may be disabled until it ends, and waiting for isEnabled keeps one
      // row's work from overlapping the next tap.
      MainLooper.await(row::isEnabled, 400);
      // getNextStartedActivity also consumes the started intent, so a later row is not credited
      // with this row's screen, and the row title is the failure message.
      assertTrue(row.getTitle().toString(),
          shadowOf(screen).getNextStartedActivity() != null || !shown.get().equals(before));
      if (ShadowDialog.getLatestDialog() != null) {
        // Dismissed so the next row starts with no dialog showing, while the latest dialog stays
        // referenced, so only a newer one changes the snapshot.
        ShadowDialog.getLatestDialog().dismiss();
      }
    }
  }
}
