/*
 * Checks the app's entry points under Robolectric. A launcher intent or an app link must resolve
 * to RouterActivity, which finishes at once and starts the screen it chose. The drawer rows and
 * the home toolbar must open their screens. Onboarding appears only on the first launch, so the
 * launcher test relies on what dismissing onboarding records before the second start.
 */
package com.elnovel.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.Launcher;
import com.elnovel.ui.mybooks.MyBooksActivity;
import com.elnovel.ui.store.featured.FeaturedActivity;
import com.elnovel.ui.store.onboarding.OnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The program's entries: the launcher, an app link and the drawer each open their screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A screen of the drawer other than the home screen. */
    public static class Host extends NavigationActivity {
    }

    /**
     * The application context, used here for the package manager and for string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts what the system would start for the intent, and returns what that opened. */
    private Intent startAsTheSystemDoes(Intent intent) {
        // Resolving through the package manager proves that the manifest's intent filters route
        // this intent to RouterActivity, not just that the router copes with it when started
        // directly.
        ResolveInfo resolved = context.getPackageManager().resolveActivity(intent, 0);
        assertEquals(RouterActivity.class.getName(), resolved.activityInfo.name);
        ActivityController<RouterActivity> router =
                Robolectric.buildActivity(RouterActivity.class, intent).create();
        assertTrue(router.get().isFinishing());
        // The next activity started on the router's shadow is the screen it forwarded to.
        return shadowOf(router.get()).getNextStartedActivity();
    }

    /** The first start shows onboarding over the home screen; the next start opens home alone. */
    @Test
    public void launcherShowsOnboardingOnceThenTheHomeScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        Intent onboarding = startAsTheSystemDoes(launcher);
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
        // The featured screen meant to sit beneath onboarding is read from the application's
        // shadow, not from the router's.
        Intent below = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeaturedActivity.class.getName(), below.getComponent().getClassName());
        // Backing out of onboarding marks it as seen, so the second launcher start goes straight
        // to the featured screen.
        Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get().onBackPressed();

        Intent opened = startAsTheSystemDoes(launcher);
        assertEquals(FeaturedActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void appLinkOpensItsScreen() {
        // Links use the scheme from the app's string resources, with the screen named as the host.
        Uri link = Uri.parse(context.getString(StringResources2.app_config_uri_scheme) + "://featured");
        Intent opened = startAsTheSystemDoes(new Intent(Intent.ACTION_VIEW, link));
        assertEquals(FeaturedActivity.class.getName(), opened.getComponent().getClassName());
        // A link that names no screen opens the home screen.
        Uri unknown = Uri.parse(context.getString(StringResources2.app_config_uri_scheme) + "://nowhere?id=1");
        opened = startAsTheSystemDoes(new Intent(Intent.ACTION_VIEW, unknown));
        assertEquals(FeaturedActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void drawerOpensTheScreenOfTheTappedItem() {
        // Host is used rather than the home screen, so the featured row leads away from the
        // current screen and starts a new activity.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView list = host.findViewById(ViewIds.NavigationActivity_navigationList);
        // A RecyclerView creates view holders only after measure and layout; without this,
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);

        // Row 0 is the Discover header, row 1 the featured page.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(FeaturedActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void eachDrawerScreenShowsItsOwnTitle() throws Exception {
        ActivityController<FeaturedActivity> home = Launcher.home();
        // Each row's intent is built into a real activity so that its toolbar title can be checked
        // against the item's titleRes.
        NavigationItem[] items = {NavigationItem.SERIES, NavigationItem.GENRES,
                NavigationItem.PUBLISHERS, NavigationItem.STORY_ARCS, NavigationItem.CREATORS,
                NavigationItem.UNLIMITED, NavigationItem.MY_BOOKS, NavigationItem.SMART_LISTS};
        for (NavigationItem item : items) {
            Intent opened = Launcher.tapDrawerRow(home.get(), item);
            // Class.forName narrowed with asSubclass builds whichever screen the row's intent
            // names, without knowing its class in advance.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class),
                    opened).setup();
            Toolbar toolbar = screen.get().findViewById(ViewIds.toolbar);
            assertEquals(context.getString(item.titleRes), toolbar.getTitle().toString());
            // Each screen is torn down before the next row is tapped, and the home screen is torn
            // down after the loop.
            screen.pause().stop().destroy();
        }
        home.pause().stop().destroy();
    }

    @Test
    public void homeToolbarOpensMyBooks() {
        ActivityController<FeaturedActivity> home = Launcher.home();
        Toolbar toolbar = home.get().findViewById(ViewIds.toolbar);
        // performIdentifierAction runs the item's handler without the toolbar being measured or
        // drawn.
        toolbar.getMenu().performIdentifierAction(ViewIds.StoreMenu_myBooks, 0);
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MyBooksActivity.class.getName(), opened.getComponent().getClassName());
        home.pause().stop().destroy();
    }
}
