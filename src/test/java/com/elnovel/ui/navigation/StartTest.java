package com.elnovel.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.ui.store.featured.FeaturedActivity;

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

    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts what the system would start for the intent, and returns what that opened. */
    private Intent startAsTheSystemDoes(Intent intent) {
        ResolveInfo resolved = context.getPackageManager().resolveActivity(intent, 0);
        assertEquals(RouterActivity.class.getName(), resolved.activityInfo.name);
        ActivityController<RouterActivity> router =
                Robolectric.buildActivity(RouterActivity.class, intent).create();
        assertTrue(router.get().isFinishing());
        return shadowOf(router.get()).getNextStartedActivity();
    }

    @Test
    public void launcherOpensTheHomeScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        Intent opened = startAsTheSystemDoes(launcher);
        assertEquals(FeaturedActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void appLinkOpensItsScreen() {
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
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView list = host.findViewById(ViewIds.NavigationActivity_navigationList);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);

        // Row 0 is the Discover header, row 1 the featured page.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(FeaturedActivity.class.getName(), opened.getComponent().getClassName());
    }
}
