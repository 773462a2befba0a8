/*
 * Launches the app from its launcher path against a local stub server and checks that the home and
 * Unlimited screens show what the server serves. Tests poll the main looper until background loads
 * land. They then fetch the same pages again through the app's own clients to learn what to
 * expect. The visibleText helpers flatten a view tree into newline-separated text, which feeds
 * both the saved first-screen files and the matching of gallery headers. Controllers listed in
 * screens are torn down before the server stops.
 */
package com.elnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.account.ApiClient;
import app.network2.AppServices;
import app.resources.ViewIds;

import com.elnovel.catalog.ui.view.BookCatalogItemView;
import com.elnovel.catalog.ui.view.HeaderCatalogItemView;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.featured.model.FeaturedPage;
import com.elnovel.protobuf.network.FeaturedPageProto;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.store.featured.FeaturedActivity;
import com.elnovel.ui.store.issues.IssueDetailActivity;
import com.elnovel.unlimited.ui.UnlimitedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Starts the program as Android does, from the launcher intent, against the stub server on
 * 127.0.0.1:8089 (where the app's host settings point), and writes what its first screen shows
 * to target/start/first-screen.txt and target/start/first-screen.png.
 * Run: mvn -B test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    private StubServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(8089);
    }

    @After
    public void stopServer() {
        // Screens go first, so none is still loading when its server stops.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void launcherOpensTheFeaturedPageOfTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first start's onboarding is left with back, as a user does.
        Activity screen = Launcher.home().get();
        View featured = screen.findViewById(ViewIds.featuredView);
        // The page loads on a background thread and comes back on the main one.
        for (int i = 0; i < 400 && featured.getVisibility() != View.VISIBLE; i++) {
            // Up to 400 rounds of 50 ms, ending once the featured view is visible; a timeout shows
            // up in the visibility assert below.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View decor = screen.getWindow().getDecorView();
        // An exact 1080×1920 measure and layout gives each view a size, so the draw below fills a
        // bitmap of the same size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        StringBuilder text = new StringBuilder();
        visibleText(decor, text);
        File dir = new File("target/start");
        dir.mkdirs();
        Files.write(new File(dir, "first-screen.txt").toPath(),
                text.toString().getBytes(StandardCharsets.UTF_8));
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(dir, "first-screen.png"))) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // A second fetch of the primary page from the same server gives the gallery titles the
        // screen must show.
        FeaturedPageProto served = AppServices.getSessionManager(context).getStoreClient()
                .getFeaturedPage(FeaturedPage.PageType.PRIMARY, 10000L);
        assertEquals(View.VISIBLE, featured.getVisibility());
        for (FeaturedPageProto.Gallery gallery : served.cover_gallery) {
            // The whole screen text is the failure message, so a missing title comes with what was
            // on screen instead.
            assertTrue(text.toString(), text.toString().contains(gallery.title));
        }
    }

    @Test
    public void galleriesListTheirBooksOnTheHomeAndUnlimitedPagesSignedOutAndIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<FeaturedActivity> homeScreen = Launcher.home();
        screens.add(homeScreen);
        FeaturedActivity home = homeScreen.get();
        ApiClient api = AppServices.getInstance(context).getApiClient();
        List<BookCatalogItemView> books = assertGalleriesShowTheirBooks(home,
                api.getFeaturedPage(FeaturedPage.PageType.PRIMARY, 10000L));

        // A book cell opens its issue's screen.
        books.get(1).performClick();
        // The cell clicked above, books.get(1), is the second book cell in tree order, so the home
        // page needs at least two; Robolectric records its click as a started intent.
        Intent issue = shadowOf(home).getNextStartedActivity();
        assertEquals(IssueDetailActivity.class.getName(), issue.getComponent().getClassName());
        assertEquals(books.get(1).getItem().id, issue.getStringExtra("issueId"));

        // Unlimited is opened twice, signed out and then signed in, each time as a new screen
        // checked against a fresh getCuFeatured fetch.
        assertGalleriesShowTheirBooks(unlimited(home), api.getCuFeatured());
        Launcher.signIn(home, "reader", "secret1");
        assertGalleriesShowTheirBooks(unlimited(home), api.getCuFeatured());
    }

    /** The Unlimited page, opened from the drawer. */
    private Activity unlimited(FeaturedActivity home) {
        // setup runs the screen up to resumed and visible, and the controller joins screens for
        // teardown.
        ActivityController<UnlimitedActivity> unlimited = Robolectric.buildActivity(
                UnlimitedActivity.class, Launcher.tapDrawerRow(home, NavigationItem.UNLIMITED)).setup();
        screens.add(unlimited);
        return unlimited.get();
    }

    /**
     * Each served gallery's header is followed by a cell for each of its books, and every book
     * cell shows its book's title and price as the server gives them. Returns the cells.
     */
    private static List<BookCatalogItemView> assertGalleriesShowTheirBooks(Activity screen,
            FeaturedPageProto served) throws Exception {
        // The featured view's first child holds the headers and book cells as direct children, in
        // page order.
        ViewGroup sections = (ViewGroup) ((ViewGroup) screen.findViewById(ViewIds.featuredView))
                .getChildAt(0);
        // Only the first section is awaited; the scan below sees the children present at that
        // moment.
        MainLooper.await(() -> sections.getChildCount() > 0, 400);
        List<BookCatalogItemView> books = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        // Book cells and their ids are collected in step, so ids.get(k) belongs to books.get(k).
        for (int i = 0; i < sections.getChildCount(); i++) {
            if (sections.getChildAt(i) instanceof BookCatalogItemView) {
                books.add((BookCatalogItemView) sections.getChildAt(i));
                ids.add(books.get(books.size() - 1).getItem().id);
            }
        }
        for (FeaturedPageProto.Gallery gallery : served.cover_gallery) {
            int at = 0;
            // Matching the title plus a newline pins the header's first text to the exact title:
            // for a gallery titled Harbor, a header beginning Harbor Lights\n does not start with
            // Harbor\n.
            while (!(sections.getChildAt(at) instanceof HeaderCatalogItemView
                    && visibleText(sections.getChildAt(at)).startsWith(gallery.title + "\n"))) {
                at++;
            }
            // The gallery's items must fill the cells right after its header, in order; ids are
            // integers in the proto and strings on the cells, hence String.valueOf.
            for (Integer id : gallery.item_id) {
                at++;
                assertEquals(String.valueOf(id),
                        ((BookCatalogItemView) sections.getChildAt(at)).getItem().id);
            }
        }
        ApiClient api = AppServices.getInstance(screen).getApiClient();
        // One summaries request covers all shown ids; a book in several galleries maps by indexOf
        // to its first cell.
        for (IssueSummary summary : api.getIssueSummaries(ids, 10000L)) {
            BookCatalogItemView book = books.get(ids.indexOf(summary.getId()));
            String expected = summary.getTitle() + "\n" + summary.getPrice().getDisplayPrice();
            // Title and price bind after the ids, so each cell gets up to 200 rounds before the
            // assert.
            MainLooper.await(() -> shows(book, expected), 200);
            assertTrue(visibleText(book), shows(book, expected));
        }
        return books;
    }

    /**
     * Joins the title and call-to-action texts with a newline, the same shape as the expected
     * title and display price.
     */
    private static boolean shows(BookCatalogItemView book, String titleAndPrice) {
        return titleAndPrice.equals(((TextView) book.findViewById(ViewIds.title)).getText() + "\n"
                + ((TextView) book.findViewById(ViewIds.callToAction)).getText());
    }

    private static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        visibleText(view, text);
        return text.toString();
    }

    /**
     * Walks depth-first in child order. A view that is not VISIBLE hides its whole subtree, and
     * each non-empty TextView adds its text and a newline, so texts A then B give A\nB\n.
     */
    private static void visibleText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleText(group.getChildAt(i), out);
            }
        }
    }
}
