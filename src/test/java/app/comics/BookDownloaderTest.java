/*
 * Runs BookDownloader against an in-memory ComicApi that serves one book and its images
 * synchronously, with real book storage, the books database and the app's purchase manager. serve
 * builds the book's protobuf description, and each image descriptor carries the size and MD5
 * digests that the downloader checks the fetched bytes against. download starts one book and polls
 * until the downloader no longer reports a state for it. The test serves a page whose bytes never
 * match their digest and checks the page fetch count, the last error event and that no page image
 * was stored.
 */
package app.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import app.books.database.BooksDatabase;
import app.network2.AppServices;
import app.util.ByteUtils;

import com.elnovel.client.account.Account;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.library.MultiSelectCallback;
import com.elnovel.library.storage.BookStorage;
import com.elnovel.protobuf.common.DigestProto;
import com.elnovel.protobuf.fileformat.BinaryComicProto;
import com.elnovel.protobuf.fileformat.BinaryComicProto.ImageDescriptor;
import com.elnovel.protobuf.network.PostComicSummaryProto;
import com.elnovel.purchase.PurchaseManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.ByteString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookDownloaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Serves one book and its image files from memory, as the server would. */
    static class ServedBook extends ComicApi {
        /**
         * Keyed by the uri in each image descriptor, and an unknown uri yields null bytes.
         */
        final Map<String, byte[]> files = new HashMap<>();
        BinaryComicProto comic;
        /**
         * Counts only fetches whose uri starts with page, so the cover and series images are left
         * out.
         */
        int pageFetches;

        ServedBook(Context context) {
            // Passes null for the remaining dependencies, and the overrides below answer without
            // using them.
            super(context, null, null, null);
        }

        @Override
        void fetchUserPurchase(String itemId, Account account, String receipt,
                               ResponseCallback<BinaryComicProto> callback) {
            // Answers at once on the calling thread with the book that serve set.
            callback.onSuccess(comic);
        }

        @Override
        void fetchPostComicSummary(String comicId, ResponseCallback<PostComicSummaryProto> callback) {
            // The summary always fails, and the page assertions show that the download still
            // fetches pages without it.
            callback.onFailure(new IOException("no summary"));
        }

        @Override
        void fetchImage(ImageDescriptor descriptor, ResponseCallback<byte[]> callback) {
            if (descriptor.uri.startsWith("page")) {
                pageFetches++;
            }
            callback.onSuccess(files.get(descriptor.uri));
        }
    }

    /**
     * Records state changes and errors in order as the book id followed by the value, and ignores
     * progress, so the last entry is the outcome.
     */
    static class Events implements BookDownloader.StatusListener {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onStateChanged(String bookId, DownloadState state) {
            seen.add(bookId + " " + state);
        }

        @Override
        public void onProgress(String bookId, DownloadState state, int percent) {
        }

        @Override
        public void onError(String bookId, DownloadError error) {
            seen.add(bookId + " " + error);
        }
    }

    private BookStorage storage;
    private MultiSelectCallback files;
    private ServedBook server;
    private Events events;
    private BookDownloader downloader;

    @Before
    public void setUp() throws Exception {
        // Marks the library directory's storage as mounted so that BookStorage can write there.
        ShadowEnvironment.setExternalStorageState(context.getExternalFilesDir("library"),
                Environment.MEDIA_MOUNTED);
        // BookStorage is a singleton, and clearing its instance field makes getInstance build a
        // new one for this test's context.
        java.lang.reflect.Field instance = BookStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        storage = BookStorage.getInstance(context);
        files = new MultiSelectCallback(storage, BooksDatabase.getInstance(context));
        server = new ServedBook(context);
        events = new Events();
        // The book's owner must be known to the purchase manager: the device account owns book 52.
        AppServices.getUserSettings(context).setGoogleDeviceAccountId("device-1");
        PurchaseManager purchases = AppServices.getPurchaseManager(context);
        // Runs what the purchase manager posted to the main looper before its state is forced.
        shadowOf(Looper.getMainLooper()).idle();
        // Book 52 is owned by the device account, and it is the id the test downloads.
        purchases.forcePurchaseState("52", purchases.getDeviceAccount());
        downloader = new BookDownloader(server, files, ((ComicsApp) context).getLibraryStore(),
                purchases, events);
    }

    private static byte[] png(int color) {
        // 2 by 2 matches the width and height given in each ImageDescriptor, and native graphics
        // mode makes compress write real PNG bytes.
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static ImageDescriptor image(String uri, byte[] digestOf) {
        // The same digest fills both digest fields and the size is digestOf's length, so the
        // descriptor describes digestOf whatever bytes are served under uri.
        DigestProto md5 = new DigestProto(ByteString.of(ByteUtils.md5(digestOf)));
        return new ImageDescriptor(ImageDescriptor.Type.FULL, uri, 2, 2, md5, md5, digestOf.length);
    }

    /** Serves a one-page book whose page digest is the MD5 of digestOf. */
    private void serve(String bookId, byte[] page, byte[] digestOf) {
        // The cover and series images are served with their own digest, so only the page can
        // mismatch.
        byte[] cover = png(Color.GREEN);
        server.files.put("cover", cover);
        server.files.put("series", cover);
        server.files.put("page0", page);
        BinaryComicProto.IssueInfo info = new BinaryComicProto.IssueInfo(
                new BinaryComicProto.IssueInfo.Publisher("3", "P", null),
                new BinaryComicProto.IssueInfo.Series("9", "S", null, null, null, null, 1,
                        new BinaryComicProto.ImageDescriptorSet(Collections.singletonList(image("series", cover)))),
                null, null, null, "T", null, null, null, Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList(),
                new BinaryComicProto.ImageDescriptorSet(Collections.singletonList(image("cover", cover))));
        BinaryComicProto.BookInfo.Page bookPage = new BinaryComicProto.BookInfo.Page(null, null, null,
                new BinaryComicProto.ImageDescriptorSet(Collections.singletonList(image("page0", digestOf))),
                Collections.emptyList());
        // The book has a single page, and its id is bookId, which download later asks for.
        server.comic = new BinaryComicProto(bookId, "1", null, info, new BinaryComicProto.BookInfo(
                Collections.singletonList(bookPage), false, 0, 0, false, null, null));
    }

    private void download(String bookId) throws InterruptedException {
        downloader.startDownloads(Collections.singletonList(bookId));
        long end = System.currentTimeMillis() + 30000;
        // A null state is taken as the download having ended, successfully or not, and the
        // 30-second limit bounds the wait.
        while (downloader.getState(bookId) != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The pause and the idle let events the downloader posts to the main looper reach Events
        // before the assertions.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageNotMatchingItsDigestIsFetchedAgainThenFails() throws Exception {
        // Red bytes served against the digest of a black image never match, so every fetch of the
        // page fails its check.
        serve("52", png(Color.RED), png(Color.BLACK));

        download("52");

        // Each retry fetches the page again, and this pins the total number of fetches before the
        // downloader gives up at 12.
        assertEquals(12, server.pageFetches);
        assertEquals("52 PAGE_DIGEST_MISMATCH", events.seen.get(events.seen.size() - 1));
        // A page that failed its digest check is not kept in storage.
        assertFalse(storage.hasImage("52", 0, ImageDescriptor.Type.FULL));
    }
}
