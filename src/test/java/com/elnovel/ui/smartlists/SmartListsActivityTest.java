package com.elnovel.ui.smartlists;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.resources.ViewIds;

import com.elnovel.comics.app.ComicsApp;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.smartlists.views.BookItemView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The smart-lists screen of a signed-in user: the recently purchased row holds that user's books. */
@RunWith(RobolectricTestRunner.class)
public class SmartListsActivityTest {

  @Test
  public void recentlyPurchasedShowsTheUsersBooks() throws Exception {
    ComicsApp app = (ComicsApp) RuntimeEnvironment.getApplication();
    TokenCredentials user = new TokenCredentials("reader-1", "token");
    AppServices.getCredentialsManager(app).saveCredentials(user, null);
    PurchaseManager purchases = app.getPurchaseManager();
    purchases.forcePurchaseState("21", user);
    purchases.forcePurchaseState("22", user);

    SmartListsActivity activity = Robolectric.buildActivity(SmartListsActivity.class).setup().get();
    ListView lists = activity.findViewById(ViewIds.listView);
    List<String> shown = new ArrayList<>();
    // The lists load in the background; with no server they are the ones the device knows.
    for (int i = 0; i < 200 && shown.isEmpty(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
      lists.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      lists.layout(0, 0, 1080, 1920);
      collect(lists, "Recently purchased", shown);
    }
    assertEquals(2, shown.size());
  }

  /** The tiles of the row whose title is the given one. */
  private static void collect(ViewGroup group, String row, List<String> out) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (child instanceof ViewGroup && hasText((ViewGroup) child, row)) {
        tiles((ViewGroup) child, out);
      }
    }
  }

  private static boolean hasText(ViewGroup group, String text) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (child instanceof TextView && text.contentEquals(((TextView) child).getText())
          || child instanceof ViewGroup && hasText((ViewGroup) child, text)) {
        return true;
      }
    }
    return false;
  }

  private static void tiles(ViewGroup group, List<String> out) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (child instanceof BookItemView) {
        out.add(child.toString());
      } else if (child instanceof ViewGroup) {
        tiles((ViewGroup) child, out);
      }
    }
  }
}
