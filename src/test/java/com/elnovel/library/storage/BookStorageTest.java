/*
 * Tests the on-disk book storage under a mounted external volume, resetting its singleton so each
 * test starts as a new process would. Pages are written from a real PNG through writeImage with an
 * MD5 descriptor, and a Book2 whose pages carry the same digest is used to read them back through
 * getPageImage. One test checks that the stored bytes differ from the PNG but keep its length and
 * still decode to the same pixels; the other checks that removing one book, or all but a kept set,
 * deletes their folders and leaves only the kept book's files.
 */
package com.elnovel.library.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import app.util.ByteUtils;

import com.elnovel.library.model.Book2;
import com.elnovel.library.model.ImageRepresentation;
import com.elnovel.library.model.ImageRepresentation.ImageType;
import com.elnovel.library.model.Page;
import com.elnovel.library.model.ResourceId;
import com.elnovel.protobuf.common.DigestProto;
import com.elnovel.protobuf.fileformat.BinaryComicProto;
import com.elnovel.protobuf.fileformat.BinaryComicProto.ImageDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
public class BookStorageTest {

    /**
     * The Robolectric application context, whose external files directory for "library" is where
     * books are stored.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The volume is mounted, and each test starts a storage of its own, as a new process does. */
    @Before
    public void mountStorage() throws Exception {
        // Storage checks the volume state, so it is marked mounted for the library folder before
        // any read or write.
        ShadowEnvironment.setExternalStorageState(context.getExternalFilesDir("library"),
                Environment.MEDIA_MOUNTED);
        // Clearing the private static field by reflection makes the next getInstance build a new
        // storage instead of reusing one from an earlier test.
        java.lang.reflect.Field instance = BookStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * A 3 by 2 white image with red at (0, 0) and blue at (2, 1); those two pixels let a read-back
     * check tell a correct decode from a blank or shifted one. Encoding and decoding real pixels
     * needs the native graphics mode set on the class.
     */
    static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(2, 1, Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The same MD5 of the data fills both digest fields, and the size is the data's byte count, so
     * the descriptor matches exactly the bytes written.
     */
    static ImageDescriptor fullPage(byte[] data) {
        DigestProto md5 = new DigestProto(ByteString.of(ByteUtils.md5(data)));
        return new ImageDescriptor(ImageDescriptor.Type.FULL, "http://127.0.0.1/p", 3, 2, md5, md5,
                data.length);
    }

    /**
     * Every page gets a FULL 3 by 2 representation whose digests equal the descriptor's, so a page
     * the storage holds can be matched to its file.
     */
    private static Book2 book(String id, int pageCount, ImageDescriptor descriptor) {
        byte[] digest = descriptor.digest.data.toByteArray();
        List<Page> pages = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            pages.add(new Page(ResourceId.of(0), ResourceId.of(0), null, Collections.singletonList(
                    new ImageRepresentation(null, 3, 2, ImageType.FULL, digest, digest, 0, 0)), null));
        }
        return new Book2(id, "3", null, ResourceId.of(0), ResourceId.of(0), false, false, false, 0,
                pages);
    }

    /**
     * The book message carries only the id and "3"; the page index is 0, and the stream supplies
     * exactly the bytes described by fullPage.
     */
    private void savePage(BookStorage storage, String bookId, byte[] data) {
        storage.writeImage(new BinaryComicProto(bookId, "3", null, null, null), 0, fullPage(data),
                new ByteArrayInputStream(data), false);
    }

    private File bookDir(String bookId) {
        return new File(context.getExternalFilesDir("library"), bookId);
    }

    @Test
    public void pageIsStoredScrambledAndReadsBackAsTheSameImage() throws Exception {
        BookStorage storage = BookStorage.getInstance(context);
        byte[] data = png();
        savePage(storage, "41", data);

        // The page file sits in the book's folder and is named from the book id and page index.
        byte[] stored = Files.readAllBytes(new File(bookDir("41"), "41-0-f").toPath());
        assertEquals(data.length, stored.length);
        // Same length but different bytes shows the file is scrambled rather than stored as plain
        // PNG.
        assertFalse(java.util.Arrays.equals(data, stored));

        Book2 book = book("41", 2, fullPage(data));
        // Reading page 0 must undo the scrambling, since the pixel checks only pass on a correct
        // decode.
        Bitmap page = storage.getPageImage(book, 0, ImageType.FULL, 0, new BitmapFactory.Options());
        assertEquals(Color.RED, page.getPixel(0, 0));
        assertEquals(Color.BLUE, page.getPixel(2, 1));
        // The second page has no file: it fails to load instead of throwing.
        assertNull(storage.getPageImage(book, 1, ImageType.FULL, 0, new BitmapFactory.Options()));
    }

    @Test
    public void removingBooksDeletesTheirFiles() {
        BookStorage storage = BookStorage.getInstance(context);
        byte[] data = png();
        for (String id : new String[] {"43", "44", "45"}) {
            storage.writeCover(id, new ByteArrayInputStream(data));
            savePage(storage, id, data);
        }

        // Book 43 is removed by itself; its folder goes, and afterwards no size label is given for
        // it.
        storage.removeBook("43");
        assertFalse(bookDir("43").exists());
        assertNull(storage.calculateSizeLabel(Collections.singleton("43")));

        // Orphans: every book but the kept ones goes.
        storage.removeBooks(Collections.singleton("45"));
        // removeBooks keeps only the ids passed in, so 44, which is not in the set, loses its
        // folder.
        assertFalse(bookDir("44").exists());
        assertTrue(storage.hasImage("45", 0, ImageDescriptor.Type.FULL));
        // The kept book keeps both its page file and its cover; list() has no set order, so the
        // names are sorted before comparing.
        assertArrayEquals(new String[] {"45-0-f", "45-metadata-cover"},
                sorted(bookDir("45").list()));
    }

    private static String[] sorted(String[] names) {
        java.util.Arrays.sort(names);
        return names;
    }
}
