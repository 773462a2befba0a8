/*
 * Manages one storage root directory that holds downloaded books and related images. Each book
 * lives in a subdirectory named by its numeric id, holding page image files and metadata files
 * such as the cover; series images live in a shared "seriesImages" subdirectory; and a ".uuid"
 * file identifies the location. Pages are written plain or XOR-scrambled with a key from
 * buildPageKey. getPageImage reads them back: it opens password-protected zip pages with a key
 * from deriveKey and unscrambles other pages with the same buildPageKey key. Equality, hashing and
 * availability all depend on the UUID, which getUuid creates lazily on disk.
 */
package com.elnovel.library.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import app.crypto.XorOutputStream;
import app.util.AppLog;
import app.util.ByteUtils;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.ImageUtils;
import app.util.StreamUtils;
import app.util.VersionUtils;
import app.util.io.IoUtils;

import com.elnovel.library.model.Book2;
import com.elnovel.library.model.ImageRepresentation;
import com.elnovel.library.model.ImageRepresentation.ImageType;
import com.elnovel.library.model.Page;
import com.elnovel.library.model.StorageErrorCode;
import com.elnovel.library.model.StorageException;
import com.elnovel.protobuf.fileformat.BinaryComicProto;
import com.elnovel.protobuf.fileformat.BinaryComicProto.ImageDescriptor;
import com.squareup.wire.Wire;

import net.lingala.zip4j.model.FileHeader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class StorageLocation {
    /**
     * Root of every path this class builds; book, series-image and UUID files all sit directly or
     * one level beneath it.
     */
    private final File directory;
    /**
     * Only reported through getLabel and toString; it plays no part in equality or path building.
     */
    private final String label;
    private static final String LOG_TAG = "ContentValues";
    private static final String UTF8 = "UTF-8";
    private static final String ASCII = "US-ASCII";

    StorageLocation(File directory, String label) {
        this.directory = directory;
        this.label = label;
    }

    /**
     * Reads ".uuid" or, when it is absent, generates and writes a fresh one. Returns null when the
     * write fails or the file cannot be read or parsed. Being synchronized on this instance keeps
     * two concurrent callers from each writing a different UUID. Every call touches the disk.
     */
    @Nullable
    public synchronized UUID getUuid() {
        UUID uuid;
        File file = new File(this.directory, ".uuid");
        if (!file.exists()) {
            UUID newUuid = UUID.randomUUID();
            if (writeUuid(newUuid)) {
                uuid = newUuid;
            } else {
                uuid = null;
            }
        } else {
            try {
                // An empty file makes readLine return null and a malformed line makes fromString
                // throw; both surface here as RuntimeException and turn into a null result.
                uuid = readUuid(file);
            } catch (IOException | RuntimeException e) {
                AppLog.debugWithThrowable(LOG_TAG, "Failed to get UUID for this storage location, returning null. [path=" + this.directory.getAbsolutePath() + "]", e);
                uuid = null;
            }
        }
        return uuid;
    }

    private UUID readUuid(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = reader.readLine();
        reader.close();
        return UUID.fromString(line);
    }

    /**
     * Reports failure as false rather than throwing, so getUuid can fall back to null.
     */
    private boolean writeUuid(UUID uuid) {
        try {
            File file = new File(this.directory, ".uuid");
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(uuid.toString());
            writer.close();
            return true;
        } catch (IOException e) {
            AppLog.debugWithThrowable(LOG_TAG, "Failed to set UUID for this storage location. [path=" + this.directory.getAbsolutePath() + "]", e);
            return false;
        }
    }

    boolean matchesUri(Uri uri) {
        return matchesPath(uri.getPath());
    }

    /**
     * True when the given path is a string prefix of this directory's absolute path. For a
     * directory "/storage/sdcard0/books", both "/storage/sdcard0" and the full path match, but
     * "/storage/sdcard0/books/123" does not. Null or empty never matches.
     */
    public boolean matchesPath(String path) {
        String absolutePath = this.directory.getAbsolutePath();
        return (path == null || path.length() == 0 || !absolutePath.startsWith(path)) ? false : true;
    }

    /**
     * Picks the per-path state query on Lollipop and later, the per-path getStorageState on
     * KitKat, and on older releases only the primary external storage state, whichever directory
     * this is.
     */
    boolean isAvailable() {
        boolean isSdkAtLeast;
        String externalStorageState;
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            isSdkAtLeast = true;
        } else {
            isSdkAtLeast = false;
        }
        if (isSdkAtLeast) {
            externalStorageState = Environment.getExternalStorageState(this.directory);
        } else if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            externalStorageState = Environment.getStorageState(this.directory);
        } else {
            externalStorageState = Environment.getExternalStorageState();
        }
        boolean equals = Environment.MEDIA_MOUNTED.equals(externalStorageState);
        if (!equals) {
            AppLog.verbose(LOG_TAG, "Discoverable but not mounted, will not be considered available. [state=" + externalStorageState + ", path=" + this.directory.getAbsolutePath());
        }
        // Calling getUuid here creates the ".uuid" file on the first check of a mounted location,
        // so an unwritable location is reported as unavailable.
        return equals && getUuid() != null;
    }

    /**
     * Compares the UUIDs stored in each directory, so two instances for the same directory are
     * equal, and so are directories holding the same ".uuid" content.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StorageLocation)) {
            return false;
        }
        UUID uuid = getUuid();
        UUID otherUuid = ((StorageLocation) obj).getUuid();
        return uuid == otherUuid || (uuid != null && uuid.equals(otherUuid));
    }

    /**
     * Falls back to the directory's hash when no UUID can be read or written.
     */
    @Override
    public int hashCode() {
        UUID uuid = getUuid();
        if (uuid == null) {
            return this.directory.hashCode();
        }
        return uuid.hashCode();
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * The outer list index is the page index. Returns false at the first missing file, so a book
     * with an empty page list counts as complete.
     */
    boolean isBookComplete(@NonNull String bookId, @NonNull List<List<ImageType>> pageTypes) {
        for (int i = 0; i < pageTypes.size(); i++) {
            for (ImageType imageType : pageTypes.get(i)) {
                if (!hasPageRepresentation(bookId, i, imageType)) {
                    AppLog.warn(LOG_TAG, "Page resource missing for book, book is not complete. [bookId=" + bookId + " page=" + i + " type=" + imageType + "]");
                    return false;
                }
            }
        }
        return true;
    }

    boolean hasPageRepresentation(String bookId, int pageIndex, ImageType imageType) {
        return pageFile(bookId, pageIndex, imageType).exists();
    }

    /**
     * Rejects out-of-range page indexes with an exception, but returns null for a missing
     * representation, a missing file or a decode failure. On OutOfMemoryError it runs garbage
     * collection and retries the decode once; a second OutOfMemoryError yields null.
     */
    Bitmap getPageImage(Book2 book, int pageIndex, ImageType imageType, int keySeed, BitmapFactory.Options options) {
        int pageCount = book.getPageCount();
        if (pageIndex < 0 || pageIndex >= pageCount) {
            throw new IllegalArgumentException("Page index must be within range of book page count. [bookId=" + book.getBookId() + ", page=" + pageIndex + ", count=" + pageCount + ", type=" + imageType.name() + "]");
        }
        ImageRepresentation representation = ((Page) book.getPages().get(pageIndex)).getRepresentation(imageType);
        if (representation == null) {
            AppLog.warn(LOG_TAG, "No page representation for found. [bookId=" + book.getBookId() + ", page=" + pageIndex + ", type=" + imageType + "]");
            return null;
        }
        // Thumbnails are first tried as a plain, unkeyed image; a null result, as from a scrambled
        // or zipped thumbnail, falls through to the keyed path below.
        Bitmap thumbnail = imageType == ImageType.THUMBNAIL ? decodeThumbnail(book.getBookId(), pageIndex, representation, options) : null;
        if (thumbnail != null) {
            return thumbnail;
        }
        // The key is built once before the try, so the retry after OutOfMemoryError reuses it.
        byte[] pageKey = buildPageKey(book.getBookId(), book.getVersion(), pageIndex, representation.getType(), representation.getData());
        try {
            return decodePage(book, pageIndex, representation, keySeed, pageKey, options);
        } catch (OutOfMemoryError e) {
            AppLog.debugWithThrowable(LOG_TAG, "OutOfMemoryError in getPageImage, will retry.", e);
            DeviceUtils.runGarbageCollection();
            try {
                AppLog.debug(LOG_TAG, "getPageImage retry was successful.");
                return decodePage(book, pageIndex, representation, keySeed, pageKey, options);
            } catch (OutOfMemoryError e2) {
                AppLog.debugWithThrowable(LOG_TAG, "getPageImage retry failed, returning null.", e2);
                AppLog.verbose(LOG_TAG, "Failed to get page bitmap from this storage location. [bookId=" + book.getBookId() + ", page=" + pageIndex + ", type=" + imageType.name() + "]");
                return null;
            }
        }
    }

    /**
     * isZipStream consumes the first four bytes of the stream. The zip path therefore reopens the
     * file itself, and the scrambled path seeks back to the start before decoding.
     */
    private Bitmap decodePage(Book2 book, int pageIndex, ImageRepresentation representation, int keySeed, byte[] pageKey, BitmapFactory.Options options) {
        FileInputStream pageStream = openPageStream(book.getBookId(), pageIndex, representation);
        if (pageStream == null) {
            return null;
        }
        if (isZipStream(pageStream)) {
            return decodeZipBitmap(book, pageIndex, representation, keySeed, options, pageStream);
        }
        return decodeScrambledPage(pageKey, options, pageStream);
    }

    @Nullable
    private Bitmap decodeZipBitmap(Book2 book, int pageIndex, ImageRepresentation representation, int keySeed, BitmapFactory.Options options, FileInputStream fileInputStream) {
        Bitmap bitmap;
        try {
            fileInputStream.close();
            File file = pageFile(book.getBookId(), pageIndex, representation.getType());
            String password = deriveKey(representation.getData(), Integer.parseInt(book.getBookId()), book.getVersion(), keySeed, pageIndex);
            net.lingala.zip4j.ZipFile zipFile = new net.lingala.zip4j.ZipFile(file, password.toCharArray());
            FileHeader fileHeader = (FileHeader) zipFile.getFileHeaders().get(0);
            if (fileHeader == null) {
                throw new IllegalStateException("Null file header for zip file, cannot get bitmap. [bookId=" + book.getBookId() + ", page=" + pageIndex + ", representation=" + representation.getType().name() + "]");
            }
            net.lingala.zip4j.io.inputstream.ZipInputStream zipStream = zipFile.getInputStream(fileHeader);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(zipStream, 8192);
            bitmap = ImageUtils.decodeStreamWithOptions(bufferedInputStream, options);
            IoUtils.closeQuietly(bufferedInputStream);
            closeZipStream(zipStream);
            if (bitmap == null) {
                AppLog.verbose(LOG_TAG, "Failed to decode encrypted zip bitmap. [book=" + book.toString() + ", pageIndex=" + pageIndex + ", representation=" + representation.getType().name() + "]");
            }
        } catch (Exception e) {
            AppLog.debugWithThrowable(LOG_TAG, "Failed to load zip file bitmap, returning null.[book=" + book.toString() + ", pageIndex=" + pageIndex + ", representation=" + representation.getType().name() + "]", e);
            return null;
        } finally {
            IoUtils.closeQuietly(fileInputStream);
        }
        return bitmap;
    }

    // Checks for the zip local file header signature "PK\3\4".
    private boolean isZipStream(InputStream inputStream) {
        try {
            byte[] header = new byte[4];
            return inputStream.read(header) == 4 && header[0] == 80 && header[1] == 75 && header[2] == 3 && header[3] == 4;
        } catch (IOException e) {
            return false;
        }
    }

    // Derives the password of an encrypted page zip file.
    private String deriveKey(byte[] data, int bookNumber, String version, int keySeed, int pageIndex) throws UnsupportedEncodingException {
        int seedPlusOne = keySeed + 1;
        // With keySeed 2, an odd bookNumber gives multiplier 3 and an even one gives 4. For page 5
        // the fourth piece is then "15" or "20".
        int multiplier = bookNumber % 2 == 0 ? seedPlusOne + 1 : seedPlusOne;
        byte[] keyBytes = ByteUtils.md5(ByteUtils.concat(("" + pageIndex % 10).getBytes(ASCII), new StringBuilder(version).reverse().toString().getBytes(ASCII), ("" + bookNumber % 10).getBytes(ASCII), ("" + multiplier * pageIndex).getBytes(ASCII), data, version.getBytes(ASCII), ("" + keySeed % 10).getBytes(ASCII)));
        byte mask = (byte) (pageIndex % 256);
        for (int i = 0; i < keyBytes.length; i++) {
            keyBytes[i] = (byte) (keyBytes[i] ^ mask);
        }
        String md5Hex = ByteUtils.md5Hex(keyBytes);
        ByteUtils.reverse(keyBytes);
        // Two 32-character hex digests give 64 ASCII bytes, whose Base64 form is well over 50
        // characters, so the substring never runs past the end.
        return Base64.encodeToString((md5Hex + ByteUtils.md5Hex(keyBytes)).getBytes(ASCII), 1).substring(0, 50);
    }

    private void closeZipStream(net.lingala.zip4j.io.inputstream.ZipInputStream zipStream) {
        if (zipStream != null) {
            try {
                zipStream.close();
            } catch (Exception e) {
                AppLog.debugWithThrowable(LOG_TAG, "Failed to close zip input stream.", e);
            }
        }
    }

    @Nullable
    private Bitmap decodeScrambledPage(byte[] pageKey, BitmapFactory.Options options, FileInputStream fileInputStream) {
        try {
            fileInputStream.getChannel().position(0L);
        } catch (IOException e) {
            AppLog.warnWithThrowable(LOG_TAG, "Unable to seek to beginning of scrambled file stream, decode may fail.", e);
        }
        Bitmap bitmap = ImageUtils.decodeEncryptedStream(fileInputStream, options, pageKey);
        if (bitmap == null) {
            AppLog.verbose(LOG_TAG, "Failed to decode scrambled page bitmap. [options=" + options + "]");
        } else {
            // Density 0 is Bitmap.DENSITY_NONE, so the page is drawn at its pixel size without
            // density scaling.
            bitmap.setDensity(0);
        }
        return bitmap;
    }

    // Builds the scrambling key of a page from the book id, version, page index, image type and digest.
    private byte[] buildPageKey(String bookId, String version, int pageIndex, ImageType imageType, byte[] digest) {
        try {
            byte[] idBytes = bookId.getBytes(UTF8);
            byte[] versionBytes = version.getBytes(UTF8);
            String hexString = ByteUtils.toHexString(digest);
            byte[] hexBytes = null;
            int hexLength;
            if (hexString != null) {
                hexBytes = hexString.getBytes(UTF8);
                hexLength = hexBytes.length;
            } else {
                hexLength = 0;
            }
            // Ten fixed slots are added to the id, version and hex lengths: three before the id,
            // five between the id and the version, one after the version and one at the end, which
            // fill the array exactly. For id "123", version "1.0" and no digest hex, the length is
            // 3 + 3 + 0 + 10 = 16.
            byte[] key = new byte[idBytes.length + versionBytes.length + hexLength + 10];
            // Together, the nibbles at shifts 8, 12 and 4 and the single bits at 3, 1, 0 and 2
            // cover all sixteen low bits of pageIndex.
            key[0] = (byte) ((pageIndex >> 8) & 15);
            // A marker byte that differs between FULL and every other image type.
            key[1] = (byte) (imageType == ImageType.FULL ? 46 : 79);
            key[2] = (byte) ((pageIndex >> 12) & 15);
            int offset = 3;
            for (int index = idBytes.length - 1; index >= 0; index--) {
                key[offset] = idBytes[index];
                offset++;
            }
            key[offset++] = (byte) ((pageIndex >> 3) & 1);
            // Reads the first and last id bytes, so an empty book id throws
            // ArrayIndexOutOfBoundsException here.
            key[offset++] = idBytes[0];
            key[offset++] = (byte) ((pageIndex >> 1) & 1);
            key[offset++] = idBytes[idBytes.length - 1];
            key[offset++] = (byte) (pageIndex & 1);
            for (int index = versionBytes.length - 1; index >= 0; index--) {
                key[offset] = versionBytes[index];
                offset++;
            }
            key[offset++] = (byte) ((pageIndex >> 4) & 15);
            for (int index = 0; index < hexLength; index++) {
                key[offset] = hexBytes[index];
                offset++;
            }
            key[offset] = (byte) ((pageIndex >> 2) & 1);
            return key;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unsupported encoding", e);
        }
    }

    @Nullable
    private Bitmap decodeThumbnail(@NonNull String bookId, int pageIndex, ImageRepresentation representation, BitmapFactory.Options options) {
        FileInputStream pageStream = openPageStream(bookId, pageIndex, representation);
        try {
            return ImageUtils.decodeStreamWithOptions(pageStream, options);
        } finally {
            IoUtils.closeQuietly(pageStream);
        }
    }

    /**
     * Returns null rather than throwing when the page file does not exist.
     */
    private FileInputStream openPageStream(String bookId, int pageIndex, ImageRepresentation representation) {
        File file = pageFile(bookId, pageIndex, representation.getType());
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            AppLog.debugWithThrowable(LOG_TAG, "imageFile does not exist", e);
            return null;
        }
    }

    void deleteBook(String bookId) {
        try {
            FileUtils.deleteRecursively(getBookDirectory(bookId));
        } catch (IOException e) {
            throw new StorageException(StorageErrorCode.STORAGE_FAILURE);
        }
    }

    /**
     * Only numeric subdirectories count as books, so "seriesImages" and ".uuid" are never removed.
     * removeAll works on a freshly built set, leaving the caller's set untouched. The first
     * failing delete stops the loop with a StorageException.
     */
    void deleteBooksExcept(Set<String> keepIds) {
        Set<String> bookIds = listBookIds();
        bookIds.removeAll(keepIds);
        for (String bookId : bookIds) {
            deleteBook(bookId);
        }
    }

    private Set<String> listBookIds() {
        Set<String> bookIds = new HashSet<>();
        File[] files = this.directory.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isDirectory() && TextUtils.isDigitsOnly(name)) {
                    bookIds.add(name);
                }
            }
        }
        return bookIds;
    }

    void saveCover(String bookId, InputStream inputStream) {
        // Creates the book directory first, because writeFileAtomically places its temporary file
        // in the target's parent directory.
        createBookDirectory(bookId);
        writeFileAtomically(metadataFile(bookId, "cover"), inputStream);
    }

    void saveSeriesImage(String seriesId, InputStream inputStream) {
        if (seriesId == null) {
            throw new StorageException(StorageErrorCode.INVALID_BOOK_METADATA);
        }
        File seriesImagesDirectory = getSeriesImagesDirectory();
        if (!seriesImagesDirectory.exists()) {
            if (!seriesImagesDirectory.mkdirs()) {
                throw new StorageException(StorageErrorCode.DISK_NOT_AVAILABLE);
            }
        }
        writeFileAtomically(seriesImageFile(seriesId), inputStream);
    }

    /**
     * Only FULL images are stored unscrambled, and only when the flag is set; all other types are
     * always scrambled. Returns the number of bytes in the written file.
     */
    long writePage(BinaryComicProto proto, int pageIndex, ImageDescriptor descriptor, InputStream inputStream, boolean storeFullUnscrambled) {
        if (storeFullUnscrambled && Wire.get(descriptor.type, ImageDescriptor.DEFAULT_TYPE) == ImageDescriptor.Type.FULL) {
            return writePageData(proto, pageIndex, descriptor, inputStream, false);
        }
        return writePageData(proto, pageIndex, descriptor, inputStream, true);
    }

    boolean hasBook(String bookId) {
        return getBookDirectory(bookId).exists();
    }

    boolean hasSeriesImage(String seriesId) {
        return seriesImageFile(seriesId).exists();
    }

    /**
     * A missing cover file raises StorageException from getCoverStream directly. An undecodable
     * cover arrives as IOException and is rethrown as READ_FAILED with its cause.
     */
    Bitmap getCoverBitmap(String bookId, int width, int height) {
        try {
            return decodeScaledBitmap(getCoverStream(bookId), width, height);
        } catch (IOException e) {
            AppLog.debugWithThrowable(LOG_TAG, "Error in getCover: code=READ_FAILED", e);
            throw new StorageException(StorageErrorCode.READ_FAILED, e);
        }
    }

    Bitmap getSeriesImageBitmap(String seriesId, int width, int height) {
        try {
            // A missing series image throws FileNotFoundException, which is an IOException and so
            // is reported as READ_FAILED.
            return decodeScaledBitmap(openSeriesImage(seriesId), width, height);
        } catch (IOException e) {
            AppLog.debugWithThrowable(LOG_TAG, "Error in getSeriesImage: code=READ_FAILED", e);
            throw new StorageException(StorageErrorCode.READ_FAILED, e);
        }
    }

    @NonNull
    private File getSeriesImagesDirectory() {
        return new File(this.directory, "seriesImages");
    }

    private InputStream getCoverStream(String bookId) {
        InputStream metadataStream = openMetadataStream(bookId, "cover");
        if (metadataStream == null) {
            AppLog.warn(LOG_TAG, "Error in getCover: code=READ_FAILED");
            throw new StorageException(StorageErrorCode.READ_FAILED);
        }
        return metadataStream;
    }

    private InputStream openSeriesImage(String seriesId) throws FileNotFoundException {
        return new FileInputStream(seriesImageFile(seriesId));
    }

    /**
     * Swallows FileNotFoundException and returns null; callers decide how to report the missing
     * file.
     */
    private InputStream openMetadataStream(String bookId, String kind) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(metadataFile(bookId, kind));
        } catch (FileNotFoundException e) {
        }
        return fileInputStream;
    }

    /**
     * Closes the stream once decoding finishes. When the size differs from the request, it scales
     * the bitmap and recycles the original; otherwise it returns the decoded bitmap unchanged.
     */
    private Bitmap decodeScaledBitmap(InputStream inputStream, int width, int height) throws IOException {
        Bitmap bitmap = ImageUtils.decodeStream(inputStream);
        inputStream.close();
        if (bitmap == null) {
            throw new IOException("Unable to decode bitmap from the stream");
        }
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            Bitmap scaledBitmap = ImageUtils.scaleDrawable(new BitmapDrawable(bitmap), width, height).getBitmap();
            bitmap.recycle();
            return scaledBitmap;
        }
        return bitmap;
    }

    long getBookSize(String bookId) {
        return computeSize(getBookDirectory(bookId));
    }

    /**
     * Sums file lengths recursively. Null, missing or unreadable entries count as zero, so a book
     * that was never downloaded reports size 0.
     */
    private long computeSize(@Nullable File file) {
        long size = 0;
        if (file != null && file.exists() && file.canRead()) {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    size += computeSize(child);
                }
            } else {
                size = 0 + file.length();
            }
        }
        return size;
    }

    @NonNull
    private File getBookDirectory(String bookId) {
        return new File(this.directory, bookId);
    }

    private void createBookDirectory(String bookId) {
        File bookDirectory = getBookDirectory(bookId);
        if (!bookDirectory.exists() && !bookDirectory.mkdirs()) {
            throw new StorageException(StorageErrorCode.DISK_NOT_AVAILABLE);
        }
    }

    /**
     * A null descriptor type falls back to the proto default through Wire.get. The same type then
     * chooses both the file name and the image type used in the key. Returns the written file's
     * length, which for scrambled pages is whatever XorOutputStream produced.
     */
    private long writePageData(BinaryComicProto proto, int pageIndex, ImageDescriptor descriptor, InputStream inputStream, boolean scramble) {
        createBookDirectory(proto.comic_id);
        ImageDescriptor.Type type = Wire.get(descriptor.type, ImageDescriptor.DEFAULT_TYPE);
        File file = resolvePageFile(proto.comic_id, pageIndex, type);
        try {
            if (scramble) {
                XorOutputStream.encryptFile(inputStream, file, buildPageKey(proto.comic_id, proto.version, pageIndex, ImageType.fromProto(type), descriptor.digest.data.toByteArray()));
            } else {
                StreamUtils.copyToFile(inputStream, file);
            }
            return file.length();
        } catch (IOException e) {
            AppLog.warn(LOG_TAG, "Error in writeDataForPageRepresentation(): code=READ_FAILED filesize=" + ((file == null || !file.exists()) ? "n/a" : Long.valueOf(file.length())));
            throw new StorageException(StorageErrorCode.READ_FAILED, e);
        }
    }

    private void writeFileAtomically(File file, InputStream inputStream) {
        if (inputStream == null) {
            AppLog.warn(LOG_TAG, "Error in saveImage(), imageStream is null: code=READ_FAILED");
            throw new StorageException(StorageErrorCode.READ_FAILED);
        }
        // The temporary file gets a random name in the target's own directory, so the rename stays
        // within one directory.
        File tempFile = new File(file.getParentFile(), "tempMetadataFile-" + UUID.randomUUID());
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            FileUtils.copyStream(inputStream, fileOutputStream);
            fileOutputStream.close();
            tempFile.renameTo(file);
        } catch (Exception e) {
            AppLog.warn(LOG_TAG, "Error in saveImage(): code=READ_FAILED\tfile=" + file + "\tfilesize=" + (file.exists() ? Long.valueOf(file.length()) : "n/a"));
            throw new StorageException(StorageErrorCode.READ_FAILED, e);
        } finally {
            // Runs on success too; after a successful rename nothing remains under the temporary
            // name, so this only cleans up after a failed write.
            tempFile.delete();
        }
    }

    private File resolvePageFile(String bookId, int pageIndex, ImageDescriptor.Type type) {
        return pageFile(bookId, pageIndex, ImageType.fromProto(type));
    }

    @NonNull
    private File seriesImageFile(String seriesId) {
        // Example: series id "42" maps to "seriesImages/42-metadata-square".
        return new File(getSeriesImagesDirectory(), seriesId + "-metadata-square");
    }

    /**
     * Example: book "123" with kind "cover" maps to "123/123-metadata-cover".
     */
    private File metadataFile(String bookId, String kind) {
        String fileName = bookId + "-metadata-" + kind;
        return new File(getBookDirectory(bookId), fileName);
    }

    /**
     * Builds a new StatFs on each call, so the figures reflect the filesystem's current free
     * space.
     */
    StatFs getStatFs() {
        return new StatFs(this.directory.getPath());
    }

    /**
     * FULL pages end in "f" and every other type in "t"; page 4 of book "123" at FULL maps to
     * "123/123-4-f".
     */
    private File pageFile(String bookId, int pageIndex, ImageType imageType) {
        return new File(getBookDirectory(bookId), bookId + "-" + pageIndex + "-" + (imageType == ImageType.FULL ? "f" : "t"));
    }

    @Override
    public String toString() {
        String uuidText;
        UUID uuid = getUuid();
        StringBuilder builder = new StringBuilder().append("StorageLocation [label=").append(this.label).append(", directory=").append(this.directory).append(", uuid=");
        if (uuid == null) {
            uuidText = "null";
        } else {
            uuidText = uuid.toString();
        }
        return builder.append(uuidText).append("]").toString();
    }
}
