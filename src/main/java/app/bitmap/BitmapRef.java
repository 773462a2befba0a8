package app.bitmap;

import android.graphics.Bitmap;
import android.os.Debug;

import app.util.AppLog;
import com.google.common.base.Preconditions;

/**
 * This class manages a Bitmap reference that can be shared by multiple
 * consumers of the reference. When the reference count for a BitmapRef
 * reaches zero (when it is released by all consumers), then the Bitmap
 * resource is recycled.
 * 
 */
public class BitmapRef {
    private Bitmap bitmap;
    /**
     * Starts at 1 and only changes through acquire and release. Once it reaches 0 the bitmap is
     * recycled, and every public method except setTag then throws.
     */
    private int refCount;
    private String tag;

    /**
     * Creates a new Bitmap reference. The initial reference count will be 1.
     * 
     * @param bitmap
     *            the bitmap to store a reference to
     */
    public BitmapRef(Bitmap bitmap) {
        Preconditions.checkNotNull(bitmap, "Bitmap must be non-null.");
        this.bitmap = bitmap;
        this.refCount = 1;
    }

    /**
     * Gets the Bitmap reference associated with this BitmapRef.
     * 
     * @return a Bitmap
     */
    public Bitmap getBitmap() {
        // Does not take a reference. Callers that keep the bitmap must hold one through acquire.
        if (refCount == 0)
            throw new IllegalStateException("Reference count is already zero!");

        return bitmap;
    }

    /**
     * Releases a reference to this Bitmap. When the last reference is
     * released, the Bitmap is recycled. While references remain,
     * {@link #acquire()} can be called to acquire this resource again.
     */
    public void release() {
        if (refCount == 0)
            throw new IllegalStateException("Reference count is already zero!");

        // Recycling happens only on the transition to 0, so each acquire needs exactly one
        // matching release.
        if (--refCount == 0) {
            AppLog.debug("BitmapRef", "recycling image: tag=" + tag +
                    " w=" + bitmap.getWidth() + " h=" + bitmap.getHeight());
            
            // These stay 0 when logging is off. They are read only inside the logging branches, so
            // the diff is never computed from unset values.
            long before_alloc_size = 0;
            long before_free_size = 0;
            long before_total_size = 0;

            long after_alloc_size = 0;
            long after_free_size = 0;
            long after_total_size = 0;
            
            // The snapshot is taken before recycle so the logged diff shows the native memory
            // freed by this release.
            if (AppLog.isLoggingEnabled()) {
                before_alloc_size = Debug.getNativeHeapAllocatedSize();
                before_free_size = Debug.getNativeHeapFreeSize();
                before_total_size = Debug.getNativeHeapSize();

                AppLog.debug("BitmapRef", "before recycle: alloc=" + before_alloc_size + " free=" + before_free_size + " total=" + before_total_size);
            }
            
            bitmap.recycle();
            // Drops the reference after recycling so the recycled bitmap is no longer reachable
            // through this object.
            bitmap = null;
            
            if (AppLog.isLoggingEnabled()) {
                after_alloc_size = Debug.getNativeHeapAllocatedSize();
                after_free_size = Debug.getNativeHeapFreeSize();
                after_total_size = Debug.getNativeHeapSize();
                
                AppLog.debug("BitmapRef", "recycled image: tag=" + tag + "\t" +
                        "after recycle: alloc=" + after_alloc_size + " free=" + after_free_size + " total=" + after_total_size +
                        "\t" + 
                        "diff: alloc=" + (after_alloc_size - before_alloc_size) + " free=" + (after_free_size - before_free_size) + " total=" + (after_total_size - before_total_size));
            }
        }
    }

    /**
     * 
     * @return this BitmapRef
     * @throws IllegalStateException
     *             if attempting to re-acquire a resource when the reference
     *             count is already zero
     */
    public BitmapRef acquire() {
        if (refCount == 0)
            throw new IllegalStateException("Reference count is already zero!");

        // Returning this lets a caller acquire and hand over the same object in one expression.
        ++refCount;
        return this;
    }

    /**
     * Set a tag value that's useful for debugging and logging.
     * 
     * @param tag the tag to use in log output
     */
    public void setTag(String tag) {
        this.tag = tag;
    }
}
