package app.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.UserHandle;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import app.resources.BoolRes;
import app.core.analytics.AnalyticsEvent;
import app.resources.StringResources2;
import com.google.common.base.Joiner;

import com.elnovel.comics.app.ComicsApp;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * General device and system utilities for common operations.
 */
public class DeviceUtils {

    private static final String TAG = "Device";

    /** Cached user agent string. */
    private static String userAgentCache;

    /** Cache storing whether or not this is the primary user. */
    private static Boolean primaryUserCache;

    /** Cache storing whether or not this is a high end device. */
    private static Boolean highEndCache;

    /**
     * Determines whether or not this device is running as the primary user. If a device
     * does not have multiple users, this value will always be true.
     *
     * Amazon (Fire) devices are always treated as the primary user.
     */
    public static boolean isPrimaryUser(Context context) {
        // Computed once per process. Later calls return the cached value whatever context is
        // passed.
        if (primaryUserCache == null) {
            // The platform check still runs on Amazon devices; its result is replaced below.
            primaryUserCache = checkPrimaryUser(context);
            if (isAmazonDevice()) {
                primaryUserCache = Boolean.TRUE;
            }
        }
        return primaryUserCache;
    }

    /**
     * Determines if the given device can be considered high end.
     *
     * Currently, this means that the screen meets a miminum size of 720p and has a
     * large heap and ability to render large textures.
     */
    public static boolean isHighEndDevice(@NonNull Context context) {
        if (highEndCache == null) {
            // The checks short-circuit in this order, so the EGL texture query runs only when both
            // the screen-size and heap checks pass.
            highEndCache = hasMinimumScreenSize(context)
                && hasLargeHeap(context)
                && supportsLargeTextures();
            // Metrics are reported only when the high-end result is first computed, so at most
            // once per process. The EGL texture query runs again inside this call.
            recordDeviceMetrics(context);
        }
        return highEndCache;
    }

    /**
     * Requests that the provided book ID be downloaded.
     *
     * @param context The application context.
     * @param bookId The ID of the book to download.
     * @param broadcastError Whether an error should be reported if the download fails.
     * @param overwrite True to overwrite already downloaded content, false otherwise.
     */
    public static void requestBookDownload(@NonNull Context context,
                                           @NonNull String bookId,
                                           boolean broadcastError,
                                           boolean overwrite) {
        // TextUtils.isEmpty rejects both a null and an empty ID.
        if (!TextUtils.isEmpty(bookId)) {
            final HashSet<String> bookIds = new HashSet<>(1);
            bookIds.add(bookId);
            sendDownloadBroadcast(context, bookIds, broadcastError, overwrite);
        } else {
            AppLog.warn(TAG, "Book ID is null or empty, unable to request download.");
        }
    }

    /**
     * Requests that the given collection of book IDs be downloaded.
     *
     * @param context The application context.
     * @param bookIds The collection of book IDs to download.
     * @param broadcastError Whether an error should be reported if a download fails.
     */
    public static void requestBooksDownload(@NonNull Context context,
                                            @NonNull Collection<String> bookIds,
                                            boolean broadcastError) {
        // This path never overwrites existing content. Only requestBookDownload can request an
        // overwrite, and only for a single book.
        sendDownloadBroadcast(context, bookIds, broadcastError, false);
    }

    /**
     * Sends a local broadcast requesting that the given set of book IDs be downloaded.
     *
     * @param context The application context.
     * @param bookIds The set of book IDs to download.
     * @param broadcastError Whether an error should be reported if a download fails.
     * @param overwrite True to overwrite already downloaded content, false otherwise.
     */
    private static void sendDownloadBroadcast(@NonNull Context context,
                                              @NonNull Collection<String> bookIds,
                                              boolean broadcastError,
                                              boolean overwrite) {

        // An empty collection sends no broadcast and only logs a warning.
        if (!bookIds.isEmpty()) {
            // Use a linked hash set, so the receiver gets the book IDs in the
            // order that they were added to the set.
            final Intent intent = new Intent("BROADCAST_BOOK_DOWNLOAD_ACTION");
            // Copying into a LinkedHashSet drops duplicate IDs, keeps the collection's iteration
            // order, and gives a Serializable extra.
            intent.putExtra("BROADCAST_BOOK_DOWNLOAD_BOOK_ID_SET", new LinkedHashSet<>(bookIds));
            intent.putExtra("BROADCAST_BOOK_DOWNLOAD_NOTIFY_ERROR", broadcastError);
            intent.putExtra("BROADCAST_BOOK_DOWNLOAD_OVERWRITE", overwrite);

            // Delivers to registered receivers on the calling thread before returning.
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
        } else {
            AppLog.warn(TAG, "The set of book IDs are null or empty, unable to request downloads.");
        }
    }

    /**
     * Requests that the system start a garbage collection.
     */
    public static void runGarbageCollection() {
        // System.gc() is only a request, and the runtime may ignore it.
        System.gc();
    }

    /**
     * Returns the string name of the device type.
     */
    public static String getDeviceType(Context context) {
        final DisplayUtils.ScreenSizeCategory category =
            DisplayUtils.getScreenSizeCategory(context);

        // The device is a tablet if the smallest-width resource flag is set or the screen category
        // is LARGE or above. The ordinal comparison depends on the declaration order of
        // ScreenSizeCategory.
        if (context.getResources().getBoolean(BoolRes.isSmallestWidth533Dp)
                || category.ordinal() >= DisplayUtils.ScreenSizeCategory.LARGE.ordinal()) {
            return "android-tablet";

        } else {
            return "android-phone";
        }
    }

    /**
     * Returns the user agent string, built from the device model and OS release.
     */
    public static String getUserAgent() {
        // Build values are fixed for the process, so the string is built once. Example: model "X1"
        // on release "8.1" gives "android-X1-8.1".
        if (TextUtils.isEmpty(userAgentCache)) {
            userAgentCache = new StringBuilder("android-")
                    .append(android.os.Build.MODEL)
                    .append("-")
                    .append(android.os.Build.VERSION.RELEASE)
                    .toString();
        }
        return userAgentCache;
    }

    /**
     * Returns the current locale
     */
    public static Locale getLocale(@NonNull Context context) {
        // Reads the configuration's single locale field, which holds only the primary locale.
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Returns the memory class, in MB, reported by the platform. On API 11 and above
     * the large memory class is returned.
     *
     * @param context The application context.
     */
    @SuppressLint("NewApi")
    private static int getMemoryClass(Context context) {
        final ActivityManager activityManager =
            (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        // On API 11 and above this reports the large memory class, the limit that applies when the
        // manifest requests a large heap.
        return VersionUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)
            ? activityManager.getLargeMemoryClass()
            : activityManager.getMemoryClass();
    }

    /**
     * Returns the navigation bar thickness in pixels. Returns 0 when hasHardwareButtons reports no
     * bar or when the dimension cannot be read.
     */
    public static int getNavigationBarSize(Context context)
    {
        if (!hasHardwareButtons(context)) return 0;
        Resources resources = context.getResources();

        boolean portrait = resources.getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;

        // Fixed value for this model, returned before any resource lookup.
        if (Build.MODEL.equals("Kindle Fire")) return 60;

        // In portrait, both tablets and phones use navigation_bar_height. In landscape, tablets
        // use navigation_bar_height_landscape and phones use navigation_bar_width.
        int id = isTablet(context) ?
                resources.getIdentifier(
                        portrait
                                ? "navigation_bar_height"
                                : "navigation_bar_height_landscape", "dimen", "android") :
                resources.getIdentifier(
                        portrait
                                ? "navigation_bar_height"
                                : "navigation_bar_width", "dimen", "android");

        int result = 0;
        // getIdentifier returns 0 when the platform defines no such dimension. The result then
        // stays 0, as it also does when the lookup throws.
        if (id > 0) {
            try {
                result = resources.getDimensionPixelSize(id);
            } catch (Resources.NotFoundException e) {

            }
        }
        return result;
    };

    /**
     * Returns the smaller of the standard and the large memory class, in MB.
     *
     * @param context The application context.
     */
    @SuppressLint("NewApi")
    public static int getMaxMemoryClass(Context context) {
        final ActivityManager activityManager =
                (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        int maxMemoryClass = activityManager.getMemoryClass();
        // Example: a standard class of 192 and a large class of 512 returns 192.
        return VersionUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)
                ? Math.min(maxMemoryClass, activityManager.getLargeMemoryClass())
                : maxMemoryClass;
    }

    /**
     * Queries every EGL configuration for its maximum pbuffer width and treats it as
     * the texture size the configuration supports.
     *
     * @return Pair of Min/Max Texture Capability. If no valid value is found, the
     * minimum is {@link Integer#MAX_VALUE} and the maximum is 0.
     */
    public static Pair<Integer, Integer> getTextureSizeRange() {
        EGL10 egl = (EGL10) EGLContext.getEGL();

        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        // The array receives the EGL major and minor version, which are not used.
        egl.eglInitialize(display, new int[2]);

        int[] totalConfigurations = new int[1];

        // This first call passes a null list and only reads the number of configurations into
        // totalConfigurations[0].
        egl.eglGetConfigs(display, null, 0, totalConfigurations);

        EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];

        // This second call fills a list sized from the first call, and may rewrite the count with
        // the number actually returned.
        egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);

        int texSize = 0;

        int[] textureSize2 = new int[1];

        AppLog.debug(TAG, " Manufacturer =" + Build.MANUFACTURER +" Model=" + Build.MODEL
            + " Display=" + Build.DISPLAY  +" Board=" + Build.BOARD);

        int maxTextureSize = 0;
        int minTextureSize = Integer.MAX_VALUE;
        AppLog.debug(TAG, " EGL Configurations Size =" + totalConfigurations[0]);

        for (int i = 0; i < totalConfigurations[0]; i++) {
            // Get the max texture size against each configuration
            egl.eglGetConfigAttrib(display, configurationsList[i],
                EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize2);

            // Keep track of the minimum and maximum texture size
            texSize = textureSize2[0];
            // Configurations reporting zero or a negative width are skipped. An empty or
            // all-invalid list therefore leaves the range at (Integer.MAX_VALUE, 0).
            if (texSize <= 0) {
                AppLog.warn(TAG, "Ignoring Invalid TextureSize, TextureSize =" +
                        texSize);
                continue;
            }
            if (texSize > maxTextureSize) {
                maxTextureSize = texSize;
            }
            if (texSize < minTextureSize) {
                minTextureSize = texSize;
            }
        }

        // Releases the display initialized above. The loop has no early exit, so this is always
        // reached after a successful query.
        egl.eglTerminate(display);

        AppLog.debug(TAG, "getTextureSizes() MinTextureSize=" + minTextureSize +
                " MaxTextureSize=" + maxTextureSize);

        return Pair.create(minTextureSize, maxTextureSize);
    }

    /**
     * Checks whether the device is expected to show an on-screen navigation bar.
     *
     * Returns false only if the system does not configure a navigation bar and the
     * device has a permanent menu key or a back key.
     */
    @SuppressLint("NewApi")
    public static boolean hasHardwareButtons(Context context) {

        final boolean hasMenu;
        final boolean hasBack;

        // First, check for explicit menu key buttons denoted via SDK (API >= 14).
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            final ViewConfiguration viewConfig = ViewConfiguration.get(context);
            // Only the menu key depends on the API level; the back key check below runs at every
            // level.
            hasMenu = viewConfig.hasPermanentMenuKey();

        // Otherwise use some heuristics
        } else {
            // Returns before the back key or the navigation bar resource is read.
            if (isAmazonDevice()) {
                // Amazon devices below API 14 are always treated as having a navigation bar.
                return true;
            } else {
                // Assume no menu key exists
                hasMenu = false;
            }
        }

        // check for back key
        hasBack = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        // check to see if the resources say we have a navigation bar
        int id = context.getResources().getIdentifier(
                "config_showNavigationBar", "bool", "android");

        // A missing config_showNavigationBar resource counts as no navigation bar configured.
        final boolean disableHardwareButtons =
                id > 0 ? !context.getResources().getBoolean(id) : true;

        // True when the system shows a navigation bar, or when there is neither a menu key nor a
        // back key. Example: resource false, no menu key and a back key present gives false.
        return !disableHardwareButtons || (!hasMenu && !hasBack);
    }

    /**
     * Hides the soft keyboard associated with the view's context.
     *
     * @param view The currently focused view. Its context and window token
     * will be used by this method.
     */
    public static void hideSoftKeyboard(View view) {
        // A null view is ignored. The view's window token identifies which window's keyboard to
        // hide.
        if (view != null) {
            InputMethodManager inputMgr =
                (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

            inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Checks the build manufacturer to determine whether or not this is an Amazon
     * device, i.e. Fire.
     */
    public static boolean isAmazonDevice() {
        return Build.MANUFACTURER.toUpperCase().equals("AMAZON");
    }

    /**
     * Checks to see if this is the primary user on a multi-user device, or true
     * if the platform is below API 17.
     *
     * @param context The application context.
     * @return True if this is the primary user on a device, false otherwise.
     */
    @TargetApi(17)
    private static boolean checkPrimaryUser(Context context) {
        // UserManager serial numbers need API 17, so older devices always count as the primary
        // user.
        if (!VersionUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            return true;
        }

        boolean retVal = false;
        final UserHandle handle = android.os.Process.myUserHandle();
        final UserManager manager =
            (UserManager) context.getSystemService(Context.USER_SERVICE);
        // Without a user service, the user is reported as not primary.
        if (manager != null) {
            final long serialNumber = manager.getSerialNumberForUser(handle);
            // The primary user is the one with a serial number of zero.
            retVal = (0L == serialNumber);
        }

        return retVal;
    }

    /**
     * Returns true if the device is a low memory device, or if the screen is narrower
     * than 400 dp in width or in height, computed from the physical dpi values.
     *
     * @param context The application context.
     */
    public static boolean isLargeScreen(Context context) {

        boolean retVal = false;
        // A low-memory device returns true without looking at the display.
        if (isLowMemoryDevice(context)) {
            retVal = true;

        } else {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            final float widthPxl = metrics.widthPixels;
            final float heightPxl = metrics.heightPixels;
            // Uses the physical xdpi and ydpi, not the density bucket. Example: 1080 pixels at 420
            // xdpi is 1080 / (420 / 160) ≈ 411 dp, which is not below 400.
            final float widthDp = widthPxl / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
            final float heightDp = heightPxl / (metrics.ydpi / DisplayMetrics.DENSITY_DEFAULT);
            retVal = (widthDp < 400 || heightDp < 400);
        }

        return retVal;
    }

    /**
     * Determines if this is a device that could be considered low-memory in some
     * way.
     *
     * @param context The application context.
     */
    public static boolean isLowMemoryDevice(Context context) {
        boolean retVal = false;
        // Below API 11, every device except the "Kindle Fire" model counts as low memory without
        // its memory class being read.
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)
                || "Kindle Fire".equals(Build.MODEL)) {
            // The memory class is in MB. On API 11 and above it is the large class that is
            // compared with 32.
            retVal = getMemoryClass(context) < 32;
        } else {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Gets whether the smallest texture size reported by the device exceeds 2048.
     *
     * @return True if the device supports the large textures, false otherwise.
     */
    private static boolean supportsLargeTextures() {
        // Compares the minimum, so every valid configuration must exceed 2048; exactly 2048 fails.
        return getTextureSizeRange().first > 2048;
    }

    /**
     * Gets whether the device has a "large" heap of at least 200 MB available.
     * This is used in determining whether or not this is a "high end" device.
     *
     * @param context The application context.
     * @return True if the device's heap size is large, false otherwise.
     */
    private static boolean hasLargeHeap(@NonNull Context context) {
        // Reads the large memory class on API 11 and above. Exactly 200 MB qualifies.
        return getMemoryClass(context) >= 200;
    }

    /**
     * Gets whether the device has a minimum screen resolution available.
     * This is used in determining whether or not this is a "high end" device.
     *
     * @param context The application context.
     * @return True if the device's screen size is large, false if not.
     */
    private static boolean hasMinimumScreenSize(@NonNull Context context) {
        return DisplayUtils.isScreenAtLeast(context, 1280, 720);
    }

    /**
     * Gets whether or not this device's type is "android-tablet".
     *
     * @param context The application context.
     */
    public static boolean isTablet(Context context) {
        // Matches the exact string getDeviceType returns for tablets, so the two must change
        // together.
        return getDeviceType(context).equals("android-tablet");
    }

    /**
     * True only when called on the thread that owns the main Looper.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Attempts to open the device's app store via an {@link android.content.Intent},
     * using an inline link to the app's store listing. Upon failing to handle
     * the Intent, this method will open a web-browser with an appropriate url pointing
     * directly to the app.
     *
     * @param context The {@link android.content.Context} context from which to launch the market intent.
     */
    public static void openAppStore(Context context) {
        final String packageName = context.getPackageName();

        // Create the uri for our app in the app store
        final Uri appUri =
                Uri.parse(context.getString(StringResources2.app_store_base_uri, packageName));

        final Uri appStoreUrl =
                Uri.parse(context.getString(StringResources2.app_store_base_url, packageName));

        final Intent intent =
                new Intent(Intent.ACTION_VIEW, appUri);

        // Needed to start an activity from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Checks for a handler first, so the store URI is launched only when something can open
        // it. Otherwise the web URL is used.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            // Fallback to launching URL to point to the app store in a browser
            final Intent webIntent = new Intent(Intent.ACTION_VIEW, appStoreUrl);
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (webIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(webIntent);
            }
        }
    }

    /**
     * Attempts to open the desired {@link Uri} in the device's default browser.
     * If the Uri is not able to be resolved as a browser intent, the method
     * will fail, logging a verbose message and return false.
     *
     * @param context The context used to launch the intent.
     * @param uri The Uri to load in the browser.
     * @return True if the intent was able to be resolved and successfully launched,
     * false otherwise.
     */
    public static boolean openInBrowser(Context context, Uri uri) {
        if (context != null && uri != null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Tags the intent with this package, so a browser may reuse one window for links from
            // this app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());

            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            }
        }

        // Reached when either argument is null or no activity handles the intent.
        AppLog.verbose(TAG, "Device browser could not be resolved for url="
                + ((uri == null) ? "null" : uri.toString())
                + "& context="
                + ((context == null) ? "null" : context.getClass().getSimpleName()));
        return false;
    }

    /** @see #openInBrowser(android.content.Context, android.net.Uri) */
    public static boolean openUrlInBrowser(Context context, String url) {
        return openInBrowser(context, Uri.parse(url));
    }

    /**
     * Helper method for recording various device metrics. A hash of the metrics is stored
     * in the preferences, and the metrics are only sent to the analytics tracker when
     * that hash changes.
     *
     * @param context The application context.
     */
    private static void recordDeviceMetrics(@NonNull Context context) {
        final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(context);
        // The value stored under this key is the hash of the last reported metrics.
        final String metricPreferenceKey =
            context.getString(StringResources2.preference_key_device_metric);

        try {
            // Get the real screen size
            final DisplayUtils.ScreenSize screenSize =
                DisplayUtils.getRealScreenSize(context);
            // The shorter side comes first, so the string is the same in either orientation.
            // Example: 1920 wide by 1080 high gives "1080x1920".
            final String screenSizeStr = Math.min(screenSize.getHeight(), screenSize.getWidth())
                + "x"
                + Math.max(screenSize.getHeight(), screenSize.getWidth());

            final Pair<Integer, Integer> textureSizeRange = getTextureSizeRange();

            final AnalyticsEvent.AnalyticsEventBuilder builder =
                new AnalyticsEvent.AnalyticsEventBuilder("Device Metric Tracking");
            builder.putAttribute("manufacturer", Build.MANUFACTURER);
            builder.putAttribute("model", Build.MODEL);
            builder.putAttribute("build ID", Build.DISPLAY);
            builder.putAttribute("min texture size", Integer.toString(textureSizeRange.first));
            builder.putAttribute("max texture size", Integer.toString(textureSizeRange.second));
            builder.putAttribute("screensize", screenSizeStr);
            builder.putBooleanAttribute("isTablet", isTablet(context));
            builder.putAttribute("heapsize", Integer.toString(getMemoryClass(context)));
            builder.putAttribute("app name", ComicsApp.getAppName());
            builder.putAttribute("app version", ComicsApp.getAppVersion());
            builder.putAttribute("fingerprint", Build.FINGERPRINT);
            builder.putAttribute("board", Build.BOARD);

            final AnalyticsEvent event = builder.build();

            // Calculate a hash so we can determine if we want to log this or not.
            final Joiner.MapJoiner joiner = Joiner.on("!|!").withKeyValueSeparator("!_!");
            // A name-based UUID of the joined attributes acts as a fingerprint, so any change to
            // device, build or app values gives a new value and a new event. getBytes() uses the
            // platform default charset.
            final String hash =
                UUID.nameUUIDFromBytes(joiner.join(event.getAttributes()).getBytes()).toString();

            // Only record the hash if we haven't already done so previously.
            final String previousHash = preferences.getString(metricPreferenceKey, "");
            // An empty stored value always forces a report, whether the hash was never written or
            // was cleared after a failure.
            final boolean shouldRecord =
                TextUtils.isEmpty(previousHash) || !previousHash.equals(hash);

            if (shouldRecord) {
                // The hash is saved before tracking. If track() then throws, the catch below
                // clears it, and the next computation retries.
                preferences
                    .edit()
                    .putString(metricPreferenceKey, hash)
                    .apply();

                // The application object must be a ComicsApp. Any other type throws
                // ClassCastException, which the catch below handles.
                ComicsApp comicsApp =
                    (ComicsApp)context.getApplicationContext();
                comicsApp.getAnalyticsTracker()
                    .track(event);
            }

        } catch (Exception e) {
            // Clearing the stored hash makes the next computation report again.
            preferences
                .edit()
                .putString(metricPreferenceKey, "")
                .apply();
            AppLog.debugWithThrowable(TAG, "Failed to record device metrics.", e);

        }
    }
}
