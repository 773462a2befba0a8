/*
 * Turns an incoming link into a screen launch and then closes itself. Every route call builds a
 * fresh UriRouter whose handlers are registered by name. Its default handler opens the featured
 * store, so unknown or empty links land on home. navigate wraps a link in an intent aimed at this
 * activity, while route dispatches straight from an existing activity without starting this one.
 */
package com.elnovel.ui.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import app.network2.AppServices;

import com.elnovel.catalog.creators.detail.CreatorDetailActivity;
import com.elnovel.catalog.genres.GenreSeriesActivity;
import com.elnovel.catalog.series.SeriesDetailActivity;
import com.elnovel.catalog.storyarcs.StoryArcDetailActivity;
import com.elnovel.catalog.storyarcs.StoryArcsActivity;
import com.elnovel.ui.store.StoreSection;
import com.elnovel.ui.store.featured.FeaturedActivity;
import com.elnovel.ui.store.onboarding.OnboardingActivity;

/**
 * The app's entry: the launcher and the app-scheme links ("scheme://host/path"). It opens the
 * screen the link's "host/path" names, or the home screen, and finishes.
 */
public class RouterActivity extends Activity {

    /** Opens the screen of a link, from any context. */
    public static void navigate(@NonNull Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link), context, RouterActivity.class);
        // A non-activity context has no task to add the activity to, so it needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the screen of a link from the given activity. */
    public static void route(@NonNull Activity activity, @NonNull String uri) {
        // Builds a new router on each call and ignores whether a handler took the link.
        createRouter().route(activity, Uri.parse(uri));
    }

    private static UriRouter createRouter() {
        // Shared by the featured route and the default, so both open the same screen.
        UriHandler home = (context, uri) -> {
            FeaturedActivity.launch(context, StoreSection.FEATURED);
            return true;
        };
        UriRouter router = new UriRouter();
        router.registerHandler("featured", home);
        // A catalog link names its item in the query: "series?id=1", "creator?id=1&name=...".
        router.registerHandler("series", (context, uri) -> {
            SeriesDetailActivity.startDetailFromRoot(context, uri.getQueryParameter("id"));
            return true;
        });
        router.registerHandler("storyarc", (context, uri) -> {
            StoryArcDetailActivity.startInNewTask(context, uri.getQueryParameter("id"));
            return true;
        });
        router.registerHandler("storyarcs", (context, uri) -> {
            StoryArcsActivity.startInNewTask(context);
            return true;
        });
        router.registerHandler("creator", (context, uri) -> {
            CreatorDetailActivity.launchInNewTask(context, uri.getQueryParameter("id"), uri.getQueryParameter("name"));
            return true;
        });
        router.registerHandler("genre", (context, uri) -> {
            GenreSeriesActivity.startInNewTask(context, uri.getQueryParameter("id"), uri.getQueryParameter("name"));
            return true;
        });
        // Any link without a matching handler, including an empty one, opens the home screen.
        router.setDefaultHandler(home);
        return router;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // A missing data URI, as when started from the launcher, becomes Uri.EMPTY and so goes to
        // the default handler.
        createRouter().route(this, uri != null ? uri : Uri.EMPTY);
        // A first launcher start shows onboarding over the home screen.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction())
                && !AppServices.getUserSettings(this).isOnboardingShown()) {
            startActivity(new Intent(this, OnboardingActivity.class));
        }
        // Finishes in the same call, so only the screens started above stay on the back stack.
        finish();
    }
}
