package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.account.AccountState;
import app.network2.AppServices;
import app.resources.ViewIds;
import app.signin.map.MapRegistrationOptions;
import app.subscription.SubscriptionManager;

import com.elnovel.MainLooper;
import com.elnovel.auth.ui.LoginActivity;
import com.elnovel.auth.ui.map.MAPLoginFragment;
import com.elnovel.comics.app.ComicsApp;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in, sign-out and the start-up re-login through the app's wiring and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ComicsApp.class)
public class AuthFlowTest {

  private stubserver.StubServer server;
  private ComicsApp app;
  private FragmentActivity activity;

  @Before
  public void setUp() throws Exception {
    server = stubserver.StubServer.start(8089);
    app = (ComicsApp) RuntimeEnvironment.getApplication();
    activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @After
  public void tearDown() throws InterruptedException {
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
    activity.findViewById(ViewIds.signInWithComixology).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    fillForm(userName, password);
  }

  private static void fillForm(String userName, String password) {
    AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) form.findViewById(android.R.id.text1)).setText(userName);
    ((EditText) form.findViewById(android.R.id.text2)).setText(password);
    form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void signInStoresCredentialsAndUserInfo() throws Exception {
    AuthClient auth = AppServices.getAuthClient(app);
    signIn("reader", "secret1");
    await(() -> auth.getState() == AccountState.LOGGED_IN
        && SubscriptionManager.getInstance(app).getSubscription() != null);

    assertEquals(AccountState.LOGGED_IN, auth.getState());
    TokenCredentials stored = AppServices.getCredentialsManager(app).getCredentials();
    assertTrue(stored instanceof MapCredentials);
    assertEquals("reader", ((MapCredentials) stored).getAccountId());
    assertEquals("reader@example.com", SubscriptionManager.getInstance(app).getSubscription().email);
    // The signed-in screen closes once the credentials are saved.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void mapScreenOfAnAuthLaunchSignsInAtOnceAndCloses() throws Exception {
    activity.getSupportFragmentManager().beginTransaction().replace(ViewIds.container,
        MAPLoginFragment.newInstance(MapRegistrationOptions.MapOptionType.MARVEL, true)).commitNow();
    shadowOf(Looper.getMainLooper()).idle();
    fillForm("reader", "secret1");
    await(() -> activity.isFinishing());

    MapCredentials stored = (MapCredentials) AppServices.getCredentialsManager(app).getCredentials();
    assertEquals(MapCredentials.MerchantType.MARVEL, stored.getMerchant());
    assertEquals(AccountState.LOGGED_IN, AppServices.getAuthClient(app).getState());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void emptyPasswordShowsTheErrorAndSignsNobodyIn() throws Exception {
    signIn("reader", "");
    await(() -> activity.findViewById(ViewIds.errorLabel).getVisibility() == View.VISIBLE);

    TextView error = activity.findViewById(ViewIds.errorLabel);
    assertEquals(View.VISIBLE, error.getVisibility());
    assertTrue(error.getText().toString().contains("Enter a user name and a password"));
    assertNull(AppServices.getCredentialsManager(app).getCredentials());
    assertNotEquals(AccountState.LOGGED_IN, AppServices.getAuthClient(app).getState());
  }

  @Test
  public void signOutDropsTheCredentials() throws Exception {
    CredentialsManager credentials = AppServices.getCredentialsManager(app);
    credentials.saveCredentials(new MapCredentials("comixology", "reader"), null);
    app.getSharedPreferences("map_accounts", 0).edit().putString("account", "reader").commit();
    activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    // The library sync the sign-in started ends before the user signs out.
    await(() -> !app.isSyncOngoing());

    activity.findViewById(ViewIds.signOut).performClick();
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
    AppServices.getCredentialsManager(app)
        .saveCredentials(new MapCredentials("comixology", "reader"), null);

    AppServices.getAuthClient(app).onAppStart(app);
    await(() -> SubscriptionManager.getInstance(app).getSubscription() != null);

    String token = app.getSharedPreferences("map_accounts", 0).getString("token:reader", null);
    assertTrue(token, token.startsWith("maptoken-"));
    assertEquals("reader@example.com", SubscriptionManager.getInstance(app).getSubscription().email);
    assertEquals(AccountState.LOGGED_IN, AppServices.getAuthClient(app).getState());
  }
}
