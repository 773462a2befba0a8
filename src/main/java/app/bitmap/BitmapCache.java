package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import app.util.DeviceUtils;
import app.util.VersionUtils;

import com.android.volley.toolbox.ImageLoader;

/**
 * Keys are image URLs from the Volley image loader, and sizes are counted in kilobytes.
 */
public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	/** Static instance. */
	private static BitmapCache instance;
	
	/**
	 * Computes the proper cache size for an application to have. This size is a
	 * hard cap on the amount of memory consumed by image data, and so should be
	 * carefully viewed with respect to the device's total memory and average
	 * image size.
	 */
	private static int computeCacheSize(final Context context) {
		final int memClass = DeviceUtils.getMaxMemoryClass(context);
		// One eighth of memClass, scaled by 1024 into the kilobyte units that sizeOf returns. For
		// example, memClass 64 gives 8192.
		return 1024 * memClass / 8;
	}
	
	/**
	 * Creates the static singleton, if it does not already exist, and returns it.
	 */
	public static BitmapCache getInstance(final Context context) {
		// Only the first caller's context sets the size. Later contexts are ignored, and no
		// context is kept.
		if (instance == null) {
			instance = new BitmapCache(context);
		}
		return instance;
	}

	/** Private Constructor */
	private BitmapCache(final Context context) {
		this(computeCacheSize(context));
	}

	/**
	 * @param maxSize of the cache, in kilobytes
	 */
	private BitmapCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Size in kilobytes, using the most precise byte count the platform offers.
		if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
			// Integer division rounds down, so a bitmap under 1024 bytes counts as 0 toward the
			// cap.
			return bitmap.getAllocationByteCount() / 1024;
		} else if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB_MR1)) {
			return bitmap.getByteCount() / 1024;
		} else {
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}
	}

	/* ******* VOLLEY CACHE ******* */

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
