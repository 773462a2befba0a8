package com.elnovel.library.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import app.resources.StringResources2;
import app.network2.AppServices;
import app.util.AppLog;

import com.elnovel.library.model.Book2;
import com.elnovel.library.model.ImageRepresentation.ImageType;
import com.elnovel.library.model.StorageErrorCode;
import com.elnovel.library.model.StorageException;
import com.elnovel.protobuf.fileformat.BinaryComicProto;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A class for managing storage of books.
 *
 * Currently handles writing book data to external storage.
 */
public class BookStorage {

    private static final String TAG = "BookStorage";

    /**
     * Implement this interface to listen for storage events
     */
    public interface Listener {
        void onBroadcast(Intent broadcastIntent);
    }

    private List<StorageLocation> locations;

    private StorageLocation currentLocation;

    private @Nullable Set<Listener> listeners;

    private static BookStorage instance;

    /**
     * Gets the singleton BookStorage instance.
     *
     * <p>
     * If the singleton doesn't exist, then it creates the instance based on the given context.
     *
     * @param context a Context that can perform I/O operations for getting the instance data.
     * @return The BookStorage singleton instance
     */
    public static synchronized BookStorage getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new BookStorage(context);
        }
        return instance;
    }

    /**
     * Broadcast to inform components some storage location is available, which may be a previously
     * removed location, or a new location that appeared.
     */
    public static final String EVENT_DISK_AVAILABLE = "bookStorage_available";

    /**
     * Broadcast to inform that the current storage location is no longer available.
     */
    public static final String EVENT_DISK_UNAVAILABLE = "bookStorage_unavailable";

    /**
     * Broadcast to inform that the current storage location has changed.
     */
    public static final String EVENT_CURRENT_LOCATION_CHANGED = "bookStorage_locationChanged";

    /**
     * Receiver to receive events from broadcasts when disks are mounted or unmounted.
     */
    private class MediaReceiver extends BroadcastReceiver {

        private static final String TAG = "StorageMediaReceiver";

        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            String action = aIntent.getAction();
            if (action != null) {
                AppLog.debug(TAG,
                        "Received media event broadcast. [action=" + action + "]");
                switch (action) {
                    case Intent.ACTION_MEDIA_MOUNTED:
                    case Intent.ACTION_MEDIA_UNMOUNTED:
                        // before querying for disk information,
                        // remember how many locations were known
                        int locationCount = 0;
                        if (locations != null) {
                            locationCount = locations.size();
                        }

                        // determine if current disk has been removed
                        Uri broadcastDiskUri = aIntent.getData();
                        // The current disk counts as removed only on an unmount whose data URI
                        // matches the current location. A mount event, or an unmount of some other
                        // volume, never clears the current location through this flag.
                        boolean currentDiskRemoved = Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                                && (currentLocation != null)
                                && currentLocation.matchesUri(broadcastDiskUri);

                        // check for disks again
                        locations = findLocations(aContext);

                        // the current location is kept when several locations were and still are
                        // available and the current disk has not been removed
                        boolean multipleLocationsChanged = locations.size() > 1 &&
                                !currentDiskRemoved && locationCount > 1;
                        // The current location is kept only when more than one location was known
                        // before, more than one is known now, and the current disk was not
                        // removed. In every other case it is reset, and the persisted preference
                        // is cleared. When two or more locations are now found, pickSingleLocation
                        // returns null, so the unavailable event is sent.
                        if (!multipleLocationsChanged) {
                            StorageLocation storageLocation = pickSingleLocation(locations);
                            setCurrentLocation(aContext, storageLocation);
                            if (storageLocation == null) {
                                broadcastUnavailable(aContext);
                            } else if (locationCount == 0) {
                                broadcastAvailable(aContext);
                            } else {
                                broadcastLocationChanged(aContext);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            // Listeners get every intent this receiver is handed, whatever its action, including a
            // null action. They run after locations and the current location have been updated.
            notifyListeners(aIntent);
        }
    }

    /**
     * Broadcast that this service is available.
     */
    private void broadcastAvailable(Context context) {
        Intent intent = new Intent(EVENT_DISK_AVAILABLE);

        // sendBroadcastSync runs the local receivers on the calling thread before it returns. They
        // see the new current location at once.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    /**
     * Broadcast that this service is unavailable.
     */
    private void broadcastUnavailable(Context context) {
        Intent intent = new Intent(EVENT_DISK_UNAVAILABLE);

        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);

    }

    /**
     * Broadcast that the current location has changed.
     *
     * A location may change or be modified but a storage disk is still available.
     */
    private void broadcastLocationChanged(Context context) {
        Intent intent = new Intent(EVENT_CURRENT_LOCATION_CHANGED);

        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }


    /**
     * Calculate the size of all stored books with the given bookIds.
     *
     * @param bookIds the bookIds to calculate the size of
     * @return a storage label which is a human readable string representation, i.e. "401 MB", or
     * null if no book size could be determined.
     */
    @Nullable public String calculateSizeLabel(@Nullable Set<String> bookIds) {
        if (bookIds == null || bookIds.isEmpty()) return null;

        StringBuilder sb = new StringBuilder();
        long totalSize = 0;

        for (String bookId : bookIds) {
            StorageLocation location = findLocationForBook(bookId);
            // Books with no location add nothing, and findLocationForBook logs a warning for each
            // one.
            totalSize += (location != null) ? location.getBookSize(bookId) : 0;
        }

        // Calculate the book size in megabytes.
        float sizeInMb = (float) totalSize / (float) (1024 * 1024);
        // Also reached when no listed book is found on any location, since each missing book adds
        // 0.
        if (sizeInMb <= 0) {
            return null;
        }
        sb.append(Math.round(sizeInMb)).append(" MB");

        return sb.toString();
    }

    /**
     * Private constructor.
     * Loads the current preferred location and initiates the broadcast receiver
     * used for updating the locations as the Android media mounting events occur.
     *
     * @param context a Context that can perform I/O operations for getting the instance
     *                data.
     *
     */
    private BookStorage(@NonNull Context context) {
        // AppServices must be ready before loadPreferredLocation and setCurrentLocation, which
        // both fetch it.
        AppServices.initialize(context);
        // Legacy directories are moved before the scan, so the books they hold are found under the
        // new paths.
        normalizeStoragePaths(context);
        // Must run before loadPreferredLocation, which matches the stored UUID against
        // getLocations().
        locations = findLocations(context);
        listeners = new HashSet<>();
        StorageLocation location = loadPreferredLocation(context);
        if (location == null) {
            // With no usable preference, a location is chosen only if exactly one exists, and the
            // stored preference is cleared. A found preference is kept as it is and not written
            // again.
            setCurrentLocation(context, pickSingleLocation(locations));
        } else {
            currentLocation = location;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount and unmount intents carry a file: URI. Without a data scheme the filter
        // would not match intents that have data.
        filter.addDataScheme("file");
        // Registered once, because the constructor runs only through the synchronized getInstance.
        context.registerReceiver(new MediaReceiver(), filter);
    }

    /**
     * Locates all external directories for storage and returns a list.
     *
     * @param context current context
     * @return List of the available storage locations
     */
    private List<StorageLocation> findLocations(@NonNull Context context) {
        List<StorageLocation> newLocations = new ArrayList<>();
        List<File> externalDirs = getExternalDirs(context);

        if (externalDirs.size() > 0) {
            AppLog.info(TAG, "Found " + externalDirs.size() + " external directories.");

            String primaryStoragePath = Environment.getExternalStorageDirectory().getPath();
            for (File externalFilesDir : externalDirs) {
                // indexOf == 0 is a prefix test. A directory under the primary storage path gets
                // the primary storage name; any other gets the SD card name.
                boolean isPrimary = (externalFilesDir.getPath().indexOf(primaryStoragePath) == 0);
                String locationName = isPrimary
                        ? context.getString(StringResources2.primary_storage)
                        : context.getString(StringResources2.sd_card);
                StorageLocation location = new StorageLocation(externalFilesDir, locationName);
                // Only available locations are kept, so every entry in locations was available
                // when it was scanned.
                if (location.isAvailable()) {
                    newLocations.add(location);
                }
            }
        } else {
            AppLog.verbose(TAG, "No external directories were found.");
        }

        return newLocations;
    }

    /**
     * Moves legacy external storage directories so that
     * the book storage path is in a consistent location.
     *
     * @param context current application context.
     */
    private void normalizeStoragePaths(@NonNull Context context) {
        File publicDirRoot = Environment.getExternalStorageDirectory();
        String packageName = context.getPackageName();

        // The migration runs in three steps, and each one feeds the next. The old package's
        // "books" goes to this package's "books", then to the public "library", then into the
        // app's external files "library". Every step runs only when its target is missing.
        // Existing data is never overwritten, and the steps do nothing once they are done.
        File defaultPath = new File(publicDirRoot,
                "/Android/data/" + packageName + "/books");

        // Only this package name migrates data from the com.elnovel.comics.app directory.
        if ("com.elnovel.comics".equals(packageName)) {
            migrateLegacyBooks(publicDirRoot, defaultPath);
        }

        // Correct the previous book storage path if necessary
        File oldLegacyPath = new File(publicDirRoot,
                "/Android/data/" + packageName + "/library");

        if (defaultPath.exists() && !oldLegacyPath.exists()) {
            // A failed rename is only logged. Setup goes on, and the old directory stays where it
            // was.
            if (defaultPath.renameTo(oldLegacyPath)) {
                AppLog.debug(TAG, "Legacy book storage path corrected. [previous="
                        + defaultPath.getAbsolutePath() + ", current="
                        + oldLegacyPath.getAbsolutePath() + "]");
            } else {
                AppLog.warn(TAG, "Failed to rename book storage path, files may be orphaned. [path="
                        + defaultPath.getAbsolutePath() + "]");
            }
        }

        // Move the library directory into the app's external files directory
        File newLegacyPath = new File(context.getExternalFilesDir(null), "library");

        if (oldLegacyPath.exists() && !newLegacyPath.exists()) {
            if (oldLegacyPath.renameTo(newLegacyPath)) {
                AppLog.debug(TAG, "Legacy library storage path corrected. [previous="
                                + oldLegacyPath.getAbsolutePath() + ", current="
                                + newLegacyPath.getAbsolutePath() + "]");
            } else {
                AppLog.warn(TAG, "Failed to rename library storage path, files may be orphaned. [path="
                        + oldLegacyPath.getAbsolutePath() + "]");
            }
        }

        // Only checked for logging. Book locations come from findLocations, not from this value.
        File currentLegacyPath = context.getExternalFilesDir("library");
        if (currentLegacyPath != null) {
            AppLog.debug(TAG, "Normalized library storage path. [path="
                            + currentLegacyPath.getAbsolutePath() + "]");
        } else {
            AppLog.warn(TAG, "Failed to get external files directory from context.");
        }
    }

    /**
     * Moves the book directory of the legacy package name to the given default path.
     *
     * @param publicDirRoot top level public directory
     * @param defaultPath path the current application will read and write with the {@link BookStorage} class.
     */
    private void migrateLegacyBooks(File publicDirRoot, File defaultPath) {
        File legacyPath = new File(publicDirRoot,
                "/Android/data/com.elnovel.comics.app/books");
        // Runs only when the legacy directory exists and the target does not, so a target with
        // data is never replaced.
        if (legacyPath.exists() && !defaultPath.exists()) {
            AppLog.debug(TAG, "Found legacy book storage, correcting package name...");
            if (legacyPath.renameTo(defaultPath)) {
                AppLog.debug(TAG, "Legacy book storage path corrected. [previous=" +
                        legacyPath.getAbsolutePath() + ", current=" +
                        defaultPath.getAbsolutePath() + "]");
            } else {
                AppLog.warn(TAG, "Failed to rename legacy book storage path, files may be orphaned. [path="
                        + legacyPath.getAbsolutePath() + "]");
            }
        }
    }

    /**
     * Finds the {@link StorageLocation} saved to user preferences and return it.
     *
     * @param context application context
     * @return the previously selected storage location
     */
    private StorageLocation loadPreferredLocation(@NonNull Context context) {
        AppServices services = AppServices.getInstance(context);
        // A null UUID, or one with no match, gives a null result. The constructor then falls back
        // to pickSingleLocation.
        UUID preferredUuid = services.getPreferredStorageUuid();

        StorageLocation location = findLocationByUuid(preferredUuid);
        if (location == null) {
            String uuidLabel = (preferredUuid == null)
                    ? "null" : preferredUuid.toString();
            AppLog.debug(TAG, "No storage location found for preferred UUID. [uuid="
                    + uuidLabel + "]");
        }

        return location;
    }

    /**
     * Helper method for finding a StorageLocation based on its UUID.
     *
     * @param uuid UUID to match
     * @return null or a {@link StorageLocation} which matches the UUID
     */
    private StorageLocation findLocationByUuid(UUID uuid) {
        for (StorageLocation location : getLocations()) {
            UUID currentLocationUuid = location.getUuid();
            // Locations without a UUID never match, even when the requested UUID is null.
            if (currentLocationUuid != null && currentLocationUuid.equals(uuid)) {
                return location;
            }
        }
        return null;
    }

    /**
     * @param id is the ID of the book to get the image for.
     * @param pageIndex is the index of the page that the image is for.
     * @param imageType is the descriptor information of the image that we want to write.
     * @return true if we have stored an image for the specified book: page index: imageType
     * combination.
     */
    public boolean hasImage(String id, int pageIndex, BinaryComicProto.ImageDescriptor.Type imageType) {
        StorageLocation location = findLocationForBook(id);
        return location != null &&
                location.hasPageRepresentation(id, pageIndex, ImageType.fromProto(imageType));
    }

    /**
     * Removes the book with the given input book id.
     */
    public void removeBook(String id) {
        // Deletes the book from every location that holds it, not just the first. A failure on one
        // location is logged and the loop goes on.
        for (StorageLocation location : locations) {
            if (location.hasBook(id)) {
                try {
                    location.deleteBook(id);
                    AppLog.debug(TAG, "Removed book from storage location. [bookId=" + id
                            + ", location= " + location.toString() + "]");
                } catch (StorageException e) {
                    AppLog.debugWithThrowable(TAG, "Failed to remove book from storage location"
                            + ", files may be orphaned. [bookId=" + id + ", location = "
                            + location.toString() + "]", e);
                }

            }
        }
    }

    /**
     * Removes a listener from the <code>BookStorage</code>
     *
     * @param listener is the listener to remove.
     */
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Removes all the books that do not have ids in the given input.
     */
    public void removeBooks(Set<String> bookIds) {
        // Keeps only the given ids. Every other book on every known location is deleted.
        for (StorageLocation location : locations) {
            location.deleteBooksExcept(bookIds);
        }
    }

    /**
     * Adds an entry to the storage for a book.
     *
     * @param id is the ID of the book to add data for.
     * @param jpegImageIn is an InputStream with the data to store.
     */
    public void writeBook(String id, InputStream jpegImageIn) {
        // Writes always go to the current location only, while reads search all locations. No
        // current location means a StorageException.
        if (currentLocation == null) {
            throw new StorageException(StorageErrorCode.DISK_NOT_AVAILABLE);
        }

        currentLocation.saveCover(id, jpegImageIn);
    }

    /**
     * Writes the input entry from the binary comic to an image at the given page number
     * location.
     *
     * @param comic is the <code>BinaryComicProto</code> containing the entry to write as an image.
     * @param page is the page number in the binary comic that is the be written.
     * @param imageDesc is the descriptor information of the image that we want to write.
     * @param jpegImageIn is an InputStream for the image to store.
     * @param isInlineImage whether the image is inline.
     * @return the result of writing the page to the current location.
     */
    public long writeImage(BinaryComicProto comic,
                              int page,
                              BinaryComicProto.ImageDescriptor imageDesc,
                              InputStream jpegImageIn,
                              boolean isInlineImage) {
        if (currentLocation == null) {
            throw new StorageException(StorageErrorCode.DISK_NOT_AVAILABLE);
        }

        return currentLocation.writePage(comic, page, imageDesc, jpegImageIn, isInlineImage);
    }

    /**
     * Adds an entry to the storage for a book cover.
     *
     * @param id is the ID of the book to add data for.
     * @param isIn is an InputStream for the image to store.
     */
    public void writeCover(String id, InputStream isIn) {
        if (currentLocation == null) {
            throw new StorageException(StorageErrorCode.DISK_NOT_AVAILABLE);
        }

        currentLocation.saveCover(id, isIn);
    }

    /**
     * Adds an entry to the storage for a series image, kept under the series id.
     *
     * @param seriesId is the ID of the series to add the image for.
     * @param isIn is an InputStream for the image to store.
     */
    public void writeSeriesImage(String seriesId, InputStream isIn) {
        if (currentLocation == null) {
            throw new StorageException(StorageErrorCode.DISK_NOT_AVAILABLE);
        }

        currentLocation.saveSeriesImage(seriesId, isIn);
    }

    /**
     * Sets the preferred location for the application, which is persisted as a preferred location
     * across app lifecycle.
     *
     * @param storageLocation The storage location to change to.
     */
    public void changeLocation(@NonNull Context context, @Nullable StorageLocation storageLocation) {
        // Checks identity first, then equals. Null to null counts as no change, and so does an
        // equal location, so nothing is persisted or broadcast.
        boolean locationChanged = currentLocation != storageLocation &&
                (currentLocation == null || !currentLocation.equals(storageLocation));

        if (locationChanged) {
            currentLocation = storageLocation;
            // Unlike setCurrentLocation, this stores the chosen location, so loadPreferredLocation
            // can restore it on the next start.
            persistLocation(context, storageLocation);
            broadcastLocationChanged(context);
        }
    }

    /**
     * Adds a listener to the <code>BookStorage</code>
     *
     * @param listener adds the <code>BookStorage.Listener</code> that should be notified of events.
     */
    public void addListener(Listener listener) {
        // Held in a HashSet, so adding the same listener twice registers it once. Listeners must
        // not add or remove listeners from inside onBroadcast, since the set is being iterated
        // then.
        listeners.add(listener);
    }

    /**
     * Gets a cover bitmap from the disk for a given bookId, in the given
     * dimensions.
     *
     * @param bookId the ID of the book
     * @param width desired width in pixels
     * @param height desired height in pixels
     * @return null or a bitmap which best matches the desired dimensions.
     */
    @Nullable
    public Bitmap getCover(String bookId, int width, int height) {
        StorageLocation location = findLocationForBook(bookId);
        return (location == null)
                ? null : location.getCoverBitmap(bookId, width, height);
    }

    /**
     * Gets the current storage location chosen to Store books.
     *
     * @return the current <code>StorageLocation</code>.
     */
    @Nullable public StorageLocation getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Gets all the known locations on the system for storage.
     *
     * @return List<StorageLocation> List of possible storage locations.
     */
    public List<StorageLocation> getLocations() {
        return locations;
    }

    @NonNull public String describeDirs(@NonNull Context context) {
        // Diagnostic text only. Each directory is followed by a comma, the last one included.
        StringBuilder msg = new StringBuilder();
        msg.append("getExternalFilesDirs: [");
        for (File dir : getExternalDirs(context)) {
            msg.append(dir.getAbsolutePath()).append(",");
        }
        msg.append("]");

        // log getExternalFilesDir as a supplemental piece of info
        File defaultExternalDir = context.getExternalFilesDir("library");
        if (defaultExternalDir != null) {
            msg.append("\n").append("getExternalFilesDir: [")
                    .append(defaultExternalDir.getAbsolutePath())
                    .append("]");
        }

        return msg.toString();
    }

    @Nullable
    public Bitmap getPageImage(@Nullable Book2 book, int pageNumber,
                                      ImageType imageType, int desiredHeightPixels,
                                      BitmapFactory.Options inOptions) {
        if (book == null) {
            AppLog.verbose(TAG, "Null book given for getPageImage, returning null. [pageNumber="
                    + pageNumber + "type=" + imageType.name() + "]");
            return null;
        }

        StorageLocation storageLocation = findLocationForBook(book.getBookId());
        if (storageLocation == null) {
            AppLog.verbose(TAG, "Failed to find storage location for book, returning null page image. [book="
                    + book.toString() + ", pageNumber=" + pageNumber + "]");
            return null;
        }
        return storageLocation.getPageImage(book, pageNumber, imageType, desiredHeightPixels,
                inOptions);
    }

    @Nullable
    private StorageLocation findLocationForBook(String bookId) {
        // Returns the first location in list order that holds the book.
        for (StorageLocation location : locations) {
            if (location.hasBook(bookId)) {
                return location;
            }
        }
        AppLog.warn(TAG, "Could not find a storage location for the given book ID. [bookId="
                + bookId + "]");
        return null;
    }

    @Nullable
    private StorageLocation findLocationForSeries(String seriesId) {
        for (StorageLocation location : locations) {
            if (location.hasSeriesImage(seriesId)) {
                return location;
            }
        }
        AppLog.warn(TAG, "Could not find a storage location for the given series ID. [seriesId="
                + seriesId + "]");
        return null;
    }

    /**
     * Picks the single available location to be the current location, if possible.
     *
     * @param current
     *            the current list of available storage locations.
     * @return null or chosen StorageLocation
     */
    @Nullable
    private StorageLocation pickSingleLocation(@NonNull List<StorageLocation> current) {
        // Zero or several locations give null. There is no rule here for choosing among several.
        return (current.size() == 1) ? current.get(0) : null;
    }

    /**
     * Set the StorageLocation to the current location and clears the persisted preference.
     * If the location is null, the current location is set to null.
     *
     * @param storageLocation the new current location to use
     */
    private void setCurrentLocation(@NonNull Context context, @Nullable StorageLocation storageLocation) {
        // Passes null to the stored preference. Only changeLocation records a chosen location.
        currentLocation = storageLocation;
        persistLocation(context, null);
    }

    /**
     * Broadcasts Intent event to notify Listeners of changes in the StorageLocations.
     *
     * @param intent the received media event
     */
    private void notifyListeners(Intent intent) {
        if (null != listeners && !listeners.isEmpty()) {
            for (Listener l : listeners) {
                l.onBroadcast(intent);
            }
        }
    }

    /**
     * Saves the currentLocation to preferences
     *
     * @param context app context
     * @param currentLocation where to save book contents
     */
    private void persistLocation(@NonNull Context context,
                                 @Nullable StorageLocation currentLocation) {
        AppServices services = AppServices.getInstance(context);
        services.setPreferredStorageLocation(currentLocation);
    }

    /**
     * Helper method
     *
     * @return the non-null external files directories for the library, using ContextCompat.
     */
    private List<File> getExternalDirs(@NonNull Context context) {
        List<File> externalFileDirs = new ArrayList<>();

        // Entries for volumes that are not available come back as null and are dropped.
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, "library");
        if (externalFilesDirs != null) {
            for (File f : externalFilesDirs) {
                if (f != null) {
                    externalFileDirs.add(f);
                }
            }
        } else {
            AppLog.verbose(TAG, "ContextCompat reported no external files directories, " +
                    "falling back to getExternalFilesDir().");
            // The fallback list has the single default external files directory.
            externalFileDirs.add(0, context.getExternalFilesDir("library"));
        }

        return externalFileDirs;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("locations=");
        for (StorageLocation sl : locations) {
            sb.append(sl.toString()).append(", ");
        }

        return "BookStorage [current=" +
                ((currentLocation == null) ? "null" : currentLocation.toString()) + ", " +
                sb.toString() + "]";
    }

    /** Gets the series image for a series bitmap from the disk for a given
     * seriesId, in the given dimensions.
     *
     * @param seriesId the ID of the series
     * @param width desired width in pixels
     * @param height desired height in pixels
     * @return null or a bitmap which best matches the desired dimensions.
     */
    @Nullable
    public Bitmap getSeriesImage(String seriesId, int width, int height) {
        StorageLocation location = findLocationForSeries(seriesId);
        return (location == null) ? null : location.getSeriesImageBitmap(seriesId, width, height);
    }

    public boolean hasPagesFor(@Nullable String bookId, @Nullable List<List<ImageType>> pageImageTypes) {
        // A null id is treated as not stored, with no lookup and no warning.
        if (bookId == null) return false;

        StorageLocation storageLocation = findLocationForBook(bookId);
        return (storageLocation != null) &&
                storageLocation.isBookComplete(bookId, pageImageTypes);
    }
}
