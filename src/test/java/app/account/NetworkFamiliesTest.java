/*
 * Runs request families against a StubServer that is started once on port 8089 for the whole
 * class. The families are the featured page, series by letter, feedback, settings and
 * translations, and an unknown issue. Synchronous calls go through the session manager's store
 * client. The two asynchronous fetches report through callbacks that count down a shared latch and
 * store what they received.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.network2.AppServices;
import app.settings.SettingsClient;
import app.settings.TranslationsClient;

import com.elnovel.MainLooper;
import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.featured.model.FeaturedPage;
import com.elnovel.protobuf.network.SettingsProto;
import com.elnovel.settings.model.Translations;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** Each request family through ApiClient and the session's clients, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ComicsApp.class)
public class NetworkFamiliesTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test and stopped after all of them, so both tests share one
        // server.
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static ApiClient api() {
        return ((ComicsApp) RuntimeEnvironment.getApplication()).getSessionManager().getStoreClient();
    }

    @Test
    public void catalogFeedbackSettingsAndTranslationsComeFromTheServer() throws Exception {
        ComicsApp app = (ComicsApp) RuntimeEnvironment.getApplication();
        assertFalse(api().getFeaturedPage(FeaturedPage.PageType.GENRES, 10000L).cover_gallery.isEmpty());
        Page<SeriesSummary> series = api().getSeriesByLetter('a', 'z', false);
        // Passes only when the returned page holds every match, that is, when its item count
        // equals totalCount.
        assertEquals(series.items.size(), series.totalCount);
        api().sendFeedback("hello", "me@example.test");

        // One count per asynchronous fetch. Each callback counts down once, whether it succeeds or
        // fails, and stores its result, so the type checks below can tell success from error.
        final CountDownLatch latch = new CountDownLatch(2);
        final AtomicReference<Object> settings = new AtomicReference<>();
        final AtomicReference<Object> translations = new AtomicReference<>();
        AppServices.getSettingsClient(app).fetchApplicationSettings(new SettingsClient.SettingsCallback() {
            public void onError(Exception e) { settings.set(e); latch.countDown(); }
            public void onSuccess(SettingsProto s) { settings.set(s); latch.countDown(); }
        });
        AppServices.getTranslationsClient(app).fetchTranslations("en", new TranslationsClient.TranslationsCallback() {
            public void onError(Exception e) { translations.set(e); latch.countDown(); }
            public void onSuccess(Translations t) { translations.set(t); latch.countDown(); }
        });
        // The answers come back on the main looper.
        MainLooper.await(() -> latch.getCount() == 0, 400);
        // Checked after the wait, because await can reach its limit of 400 while the latch is
        // still open.
        assertEquals(0, latch.getCount());
        assertTrue(settings.get() instanceof SettingsProto);
        assertTrue(translations.get() instanceof Translations);
    }

    @Test
    public void serverErrorCodeReachesTheCaller() {
        try {
            // An id the stub does not know. The call must throw, and fail() catches the case where
            // it returns instead.
            api().getIssue("99999999", null, 10000L);
            fail();
        } catch (ClientException e) {
            // The server's not-found answer must arrive as the client's NOT_FOUND code.
            assertEquals(ClientException.ClientErrorCode.NOT_FOUND, e.getErrorCode());
        }
    }
}
