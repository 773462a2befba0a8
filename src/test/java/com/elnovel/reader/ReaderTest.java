/*
 * Robolectric tests that drive the comic reader on one downloaded book. Each setUp starts a stub
 * server, turns guided view off for new books, mounts the library storage, signs in, orders and
 * loads item 101, then downloads book "101" and waits for the download listener to report it. Each
 * test opens the reader through open(), which replays the intent that ComicReaderActivity.launch
 * starts. It then swipes, taps settings or uses the page browser, and checks page and panel
 * indexes, bookmark markers and view state. The home and settings fields are set only by
 * openSettings, and tearDown destroys them before stopping the server.
 */
package com.elnovel.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import app.auth.TokenCredentials;
import app.comics.DownloadError;
import app.comics.ImageCacheManager;
import app.network2.AppServices;
import app.resources.StringResources2;
import app.util.DeviceUtils;

import com.elnovel.Launcher;
import com.elnovel.MainLooper;
import com.elnovel.R;
import com.elnovel.client.bookmarks.BookmarkStore;
import com.elnovel.client.bookmarks.BookmarkType;
import com.elnovel.client.bookmarks.Marker;
import com.elnovel.client.cart.ShoppingCart;
import com.elnovel.comics.reader.ComicReaderLayout;
import com.elnovel.protobuf.network.CartResponseProto;
import com.elnovel.protobuf.network.ItemProto;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.reader.ComicReaderActivity;
import com.elnovel.ui.settings.SettingsActivity;
import com.elnovel.ui.store.featured.FeaturedActivity;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The reader on a free book that the signed-in user got from the stub server and downloaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
    /**
     * A new server is started in every setUp and stopped in every tearDown, so tests share no
     * server state.
     */
    private StubServer server;
    /**
     * Assigned in openSettings before settings, so when settings is non-null this is set too.
     */
    private ActivityController<FeaturedActivity> home;
    /**
     * Stays null in tests that never open settings; tearDown checks it to decide whether any
     * screens need destroying.
     */
    private ActivityController<SettingsActivity> settings;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Started before any app service call so that the sign-in, order and download below can
        // reach it.
        server = StubServer.start(8089);
        // Books open full page unless a test asks for guided view (the default follows the device).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(
                app.getString(StringResources2.preference_key_guided_view_default_for_new_books), false)
                .commit();
        // The card with the book storage comes in, as the system tells the app.
        File card = app.getExternalFilesDir("library");
        // The shadow storage state is set before the broadcast so that receivers see the card as
        // mounted when they check it.
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
        // Runs the broadcast's receivers on the main looper before the download is requested.
        shadowOf(Looper.getMainLooper()).idle();
        // Sign-in comes before the order so that the purchase and the download run as this user.
        AppServices.getCredentialsManager(app).updateCredentials(new TokenCredentials("reader", "secret1"));
        PurchaseManager purchases = AppServices.getPurchaseManager(app);
        // A cart with the single item id 101; loadPurchases then refreshes what the purchase
        // manager holds.
        purchases.getStoreClient().processOrder(new ShoppingCart(new CartResponseProto.Builder()
                .item(Collections.singletonList(new ItemProto.Builder().item_id(101).build())).build(),
                Collections.emptySet()));
        purchases.loadPurchases();
        // Stays null until the listener's first report, which is what the await below waits for.
        AtomicReference<String> done = new AtomicReference<>();
        AppServices.getImageCacheManager(app).addDownloadListener(new ImageCacheManager.DownloadListener() {
            @Override
            public void onDownloadComplete(String bookId, DownloadError error) {
                // Joins id and error into one string so one assertion checks both; a successful
                // download gives "101 null", because a null error concatenates as "null".
                done.set(bookId + " " + error);
            }
        });
        DeviceUtils.requestBookDownload(app, "101", true, false);
        await(() -> done.get() != null);
        // Fails setUp when the first reported download is another book or carries an error.
        assertEquals("101 null", done.get());
    }

    @After
    public void tearDown() {
        // Destroys settings before home, the reverse of the order openSettings created them in.
        if (settings != null) {
            settings.pause().stop().destroy();
            home.pause().stop().destroy();
        }
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // All waits in these tests go through MainLooper.await with one fixed bound.
        MainLooper.await(condition, 400);
    }

    /** Opens the reader as the book tile does. */
    private ActivityController<ComicReaderActivity> open() {
        // launch only records the started intent; getNextStartedActivity takes it back so the
        // activity is built exactly as the book tile would start it.
        ComicReaderActivity.launch(app, "101", "My Books");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<ComicReaderActivity> controller =
                Robolectric.buildActivity(ComicReaderActivity.class, intent).setup();
        // Runs work posted during setup so the first page is laid out before callers inspect it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void openingADownloadedBookShowsItsFirstPage() {
        ComicReaderActivity activity = open().get();

        FullPageBookReaderView reader = reader(activity);
        assertEquals(0, reader.getCurrentPageIndex());
        // A bitmap on the first page view shows the downloaded page was decoded, not just that the
        // view exists.
        assertNotNull(((PageZoomView) reader.getChildAt(0)).getBitmap());
    }

    private static FullPageBookReaderView reader(ComicReaderActivity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the reader being the first child of a ComicReaderLayout that is the first
        // child of the content view; the casts throw if that nesting changes.
        return (FullPageBookReaderView) ((ComicReaderLayout) content.getChildAt(0)).getChildAt(0);
    }

    /** A one-finger swipe across the page: to the left is the next page in reading order. */
    private static void swipe(View view, int dx) {
        long t = SystemClock.uptimeMillis();
        // Every event shares down time t and is 20 ms after the previous one; for dx = -100 the x
        // positions go 200, 150, 100, 100 at a fixed y of 200.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200 + dx, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200 + dx, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipeLeft(View view) {
        // Moves 100 pixels to the left, which the swipe helper's doc names the next page in
        // reading order.
        swipe(view, -100);
    }

    @Test
    public void turnedPageIsKeptAndTheEndMarksTheBookRead() {
        BookmarkStore bookmarks = AppServices.getBookmarkStore(app);
        ActivityController<ComicReaderActivity> first = open();
        swipeLeft(reader(first.get()));
        assertEquals(1, reader(first.get()).getCurrentPageIndex());
        // Destroying the activity is what stores the position marker checked next.
        first.pause().stop().destroy();

        Marker kept = bookmarks.getMarker("101");
        assertEquals(BookmarkType.POSITION, kept.type);
        // The turned page is saved as the position.
        assertEquals(1, kept.pageNumber);

        ActivityController<ComicReaderActivity> again = open();
        FullPageBookReaderView reader = reader(again.get());
        // The reopened reader starts at the stored page 1, not page 0.
        assertEquals(1, reader.getCurrentPageIndex());
        swipeLeft(reader);
        swipeLeft(reader);
        // Two more swipes reach page 2 and go past it; idling two seconds lets delayed work run
        // before the marker is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(BookmarkType.COMPLETE, bookmarks.getMarker("101").type);
        // The completion marker keeps the last page, index 2 of the three pages the browser test
        // counts.
        assertEquals(2, bookmarks.getMarker("101").pageNumber);
        assertTrue(((ComicReaderLayout) reader.getParent()).isPostComicVisible());
    }

    /** Opens the settings screen from the launcher's home screen, as its drawer row does. */
    private SettingsActivity openSettings() {
        home = Launcher.home();
        // tapDrawerRow returns the intent the drawer would start, which is then built as a real
        // settings activity.
        Intent intent = Launcher.tapDrawerRow(home.get(), NavigationItem.SETTINGS);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return settings.get();
    }

    /** Picks the entry with the given text in the open list dialog. */
    private static void pick(int entry) {
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // Compares each adapter item's text with the resource string and clicks every match;
            // when nothing matches, nothing is clicked.
            if (entries.getAdapter().getItem(i).toString().equals(entries.getContext().getString(entry))) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * On a wide screen, fit to width with no letterbox (set on the settings screen) fills the
     * width; a letterbox shows the whole page.
     */
    @Test
    @Config(qualifiers = "land")
    public void letterboxSettingDecidesHowTheTallPageFits() {
        SettingsActivity screen = openSettings();
        String letterbox = app.getString(StringResources2.preference_key_letterboxing);
        // Fit to width is tapped once before the letterbox choice, so both settings are in place
        // when the reader opens.
        Launcher.tapSetting(screen, app.getString(StringResources2.preference_key_fit_to_width));
        Launcher.tapSetting(screen, letterbox);
        pick(StringResources2.preference_entry_letterboxing_none);
        ActivityController<ComicReaderActivity> first = open();
        // In landscape a tall page fit to width without letterbox zooms past 1.5.
        assertTrue(((PageZoomView) reader(first.get()).getChildAt(0)).getZoom() > 1.5f);
        first.pause().stop().destroy();

        // The settings screen stays open while the reader is destroyed, so the same screen changes
        // the letterbox for the second open.
        Launcher.tapSetting(screen, letterbox);
        pick(StringResources2.preference_entry_letterboxing_black);
        PageZoomView page = (PageZoomView) reader(open().get()).getChildAt(0);
        // With a black letterbox the whole page fits at zoom 1 and the bars are black.
        assertEquals(1, page.getZoom(), 0.001f);
        assertEquals(Color.BLACK, ((ColorDrawable) page.getBackground()).getColor());
    }

    /** Clear cache on the settings screen deletes the reading markers and says it is done. */
    @Test
    public void clearCacheDeletesTheMarkersAndSaysDone() throws Exception {
        ActivityController<ComicReaderActivity> read = open();
        // One swipe stores a marker, so the clear below has something to delete.
        swipeLeft(reader(read.get()));
        read.pause().stop().destroy();
        assertNotNull(AppServices.getBookmarkStore(app).getMarker("101"));

        Preference clear = Launcher.tapSetting(openSettings(), "clear_cache_data");
        // Waits until the preference is enabled again; the toast and summary are checked only
        // after that.
        await(clear::isEnabled);

        assertEquals(app.getString(StringResources2.task_completed), ShadowToast.getTextOfLatestToast());
        assertNull(clear.getSummary());
        assertNull(AppServices.getBookmarkStore(app).getMarker("101"));
    }

    /** The browser jumps to the chosen page; a night mode switch while it is open keeps the reader. */
    @Test
    public void browsingPagesJumpsToTheChosenPage() {
        ActivityController<ComicReaderActivity> read = open();
        ComicReaderActivity activity = read.get();
        activity.findViewById(R.id.page_browser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment browser = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("browsePages");
        GridView grid = (GridView) browser.getView();
        // The browser grid holds one cell per page, three for this book.
        assertEquals(3, grid.getAdapter().getCount());

        // Clicking the third cell jumps to page index 2 and closes the browser.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, reader(activity).getCurrentPageIndex());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("browsePages"));

        activity.findViewById(R.id.page_browser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Configuration night = new Configuration(app.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        // A night mode change recreates the activity; the checks below show a new instance with a
        // reader and without the reopened browser.
        read.configurationChange(night);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(read.get() != activity);
        assertNull(read.get().getSupportFragmentManager().findFragmentByTag("browsePages"));
        assertNotNull(reader(read.get()));
    }

    /** Guided view: panel by panel, on to the next page's first panel, and back to the last one. */
    @Test
    public void guidedViewStepsThroughThePanelsInOrder() {
        // Overrides the false value from setUp so the book opens in guided view.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(
                app.getString(StringResources2.preference_key_guided_view_default_for_new_books), true)
                .commit();
        FullPageBookReaderView reader = reader(open().get());
        assertTrue(reader instanceof GuidedBookReaderView);
        // Page and panel are joined as "page/panel" so one assertion checks both.
        assertEquals("0/0", reader.getCurrentPageIndex() + "/" + reader.getCurrentPanelIndex());

        swipeLeft(reader);
        assertEquals("0/1", reader.getCurrentPageIndex() + "/" + reader.getCurrentPanelIndex());
        swipeLeft(reader);
        // The second swipe leaves page 0's last panel for panel 0 of page 1, and the marker stores
        // that page and panel.
        assertEquals("1/0", reader.getCurrentPageIndex() + "/" + reader.getCurrentPanelIndex());
        Marker marker = AppServices.getBookmarkStore(app).getMarker("101");
        assertEquals(1, marker.pageNumber);
        assertEquals(0, marker.panelNumber);

        swipe(reader, 100);
        // A swipe to the right goes back from page 1's first panel to page 0's last panel, index
        // 1.
        assertEquals("0/1", reader.getCurrentPageIndex() + "/" + reader.getCurrentPanelIndex());
    }

    /** With the whole page shown after the last panel, the next step goes on to the next page. */
    @Test
    public void guidedViewShowsTheWholePageAfterTheLastPanelThenTheNextPage() {
        // Show page on exit adds a whole-page step after the last panel.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(
                app.getString(StringResources2.preference_key_guided_view_default_for_new_books), true)
                .putBoolean(app.getString(StringResources2.preference_key_show_page_on_exit), true)
                .commit();
        FullPageBookReaderView reader = reader(open().get());

        swipeLeft(reader);
        swipeLeft(reader);
        // Panel index -1 is the whole-page step shown after page 0's last panel.
        assertEquals("0/-1", reader.getCurrentPageIndex() + "/" + reader.getCurrentPanelIndex());
        swipeLeft(reader);
        assertEquals("1/0", reader.getCurrentPageIndex() + "/" + reader.getCurrentPanelIndex());
    }
}
