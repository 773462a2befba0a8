package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import app.bitmap.BitmapCache;
import app.crypto.XorInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provides some utility methods for dealing with images.
 */
public class ImageUtils {

    private static com.android.volley.toolbox.ImageLoader imageRequestQueue;

    /**
     * Returns null instead of throwing when the bitmap cannot be allocated. Opaque bitmaps use
     * RGB_565, 2 bytes per pixel with no alpha; others use ARGB_8888, 4 bytes per pixel.
     */
    private static Bitmap createBitmapSafe(int width, int height,
            boolean forceOpaque) {
        // Bitmap.createBitmap() can throw an error if there is not enough memory
        try {
            // Force a GC before trying to create the Bitmap
            System.gc();
            return Bitmap.createBitmap(width, height,
                (forceOpaque ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888));
        } catch (OutOfMemoryError ex) {
            // There is not enough memory
            AppLog.debugWithThrowable("Images", "OutOfMemoryError in createBitmap, returning null", ex);
        }
        return null;
    }

    /**
     * Creates options for bitmap decoding:
     *          * Specifying a dedicated temp storage buffer.
     *          * Specifying the preferred config be RGB_565.
     *
     * @return Image optimizations/hints.
     */
    public static BitmapFactory.Options createDecodeOptions() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Gives the decoder its own 16 KB scratch buffer.
        options.inTempStorage = new byte[16 * 1024];
        // This is only a preference; the decoder may still choose another config.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    /**
     * Scales the drawable to fit within the given width and height, keeping its
     * aspect ratio.
     *
     * @param drawable The drawable to be rescaled
     * @param width The maximum width
     * @param height The maximum height
     * @return The rescaled drawable, or null if a bitmap could not be created
     */
    public static BitmapDrawable scaleDrawable(Drawable drawable, int width, int height) {
        // Scales in a single step, without forcing filtering.
        return scaleDrawableInternal(drawable, width, height, false);
    }

    /**
     * Internal method used by scaleDrawable() which rescales a drawable to fit
     * within the specified width and height.
     *
     * @param drawable The drawable to be rescaled
     * @param width The width to be scaled to
     * @param height The height to be scaled to
     * @param allowIncrementalScaling If true, the drawable is first redrawn with
     * filtering while it is more than twice the target size, and filtering is also
     * used for the final draw.
     * @return The rescaled drawable
     */
    private static BitmapDrawable scaleDrawableInternal(
            Drawable drawable, int width, int height, boolean allowIncrementalScaling) {

        int sourceWidth = drawable.getIntrinsicWidth();
        int sourceHeight = drawable.getIntrinsicHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To fit within the final size, the final scaling will be the smaller
        // of these two.
        float dx = width / (float)sourceWidth;
        float dy = height / (float)sourceHeight;
        // Example: 2000x1000 into a 500x500 box gives dx 0.25, dy 0.5, a scale of 0.25 and a
        // 500x250 result.
        float scale = Math.min(dx, dy);
        int scaledWidth = Math.round(sourceWidth * scale);
        int scaledHeight = Math.round(sourceHeight * scale);

        if (allowIncrementalScaling) {
            if (sourceWidth > scaledWidth && sourceHeight > scaledHeight) {
                Drawable src = drawable;
                Bitmap disposable = null;
                // Each pass draws src into a bitmap of the full width by height box, not of the
                // scaled size.
                while ((sourceWidth / 2) > scaledWidth && (sourceHeight / 2) > scaledHeight) {
                    // Create an empty bitmap the width/height of the target size.
                    Bitmap intermediate = createBitmapSafe(width, height, ImageUtils.isOpaque(src));
                    if (intermediate == null) {
                        return null;
                    }

                    intermediate.setDensity(Bitmap.DENSITY_NONE); // set null density

                    // Create a canvas in order to draw onto the empty/transparent bitmap.
                    Canvas canvas = new Canvas(intermediate);
                    canvas.setDensity(Bitmap.DENSITY_NONE); // set null density

                    // Set the drawable's bounds to match the destination size, then
                    // draw it onto the canvas to perform the rescale.
                    Rect originalBounds = src.getBounds();
                    src.setBounds(0,
                                  0,
                                  width,
                                  height);
                    src.setFilterBitmap(true);
                    src.draw(canvas);
                    src.setBounds(originalBounds);

                    // Get rid of the previous intermediate bitmap, we don't need it anymore
                    if (disposable != null)
                        disposable.recycle();

                    // The bitmap just drawn becomes the next source. Only intermediates created
                    // here are recycled, never the caller's drawable.
                    sourceWidth = intermediate.getWidth();
                    sourceHeight = intermediate.getHeight();
                    src = new BitmapDrawable(intermediate);
                    disposable = intermediate;
                }
                // The source drawable changed if we did an incremental scale
                drawable = src;
            }
        }

        // Create an empty bitmap the width/height of the scaled bitmap.
        Bitmap newbmp = createBitmapSafe(scaledWidth, scaledHeight, isOpaque(drawable));
        if (newbmp == null) {
            return null;
        }
        // DENSITY_NONE on both the bitmap and the canvas stops density scaling during the draw, so
        // the bounds are used as pixel sizes.
        newbmp.setDensity(Bitmap.DENSITY_NONE); // set null density

        // Create a canvas in order to draw onto the empty/transparent bitmap.
        Canvas canvas = new Canvas(newbmp);
        canvas.setDensity(Bitmap.DENSITY_NONE); // set null density

        // Set the drawable's bounds to match the destination size, then
        // draw it onto the canvas to perform the rescale.
        Rect originalBounds = drawable.getBounds();
        drawable.setBounds(0,
                           0,
                           scaledWidth+0,
                           scaledHeight +0);

        // When incremental scaling is off, filtering keeps the drawable's current setting.
        if (allowIncrementalScaling)
            drawable.setFilterBitmap(true);

        drawable.draw(canvas);
        // Restores the caller's bounds so the drawable is left as it was.
        drawable.setBounds(originalBounds);

        return new BitmapDrawable(newbmp);
    }

    /**
     * Decodes with createDecodeOptions and returns null when the stream cannot be decoded.
     */
    @Nullable
    public static Bitmap decodeStream(InputStream in) {
        return decodeStreamWithOptions(in, ImageUtils.createDecodeOptions());
    }

    /**
     * Wrapper for BitmapFactory.decodeStream() which logs an error if the resulting
     * bitmap is null.
     *
     * @param in the InputStream
     * @param options the BitmapFactory.Options used for configuring the decoding operation.
     * @return A decoded, possibly null bitmap.
     */
    @Nullable
    public static Bitmap decodeStreamWithOptions(InputStream in, BitmapFactory.Options options) {

        // Decode the bitmap.
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);

        // If we were unable to decode a bitmap, log an error.
        if (bitmap == null) {
            AppLog.verbose("Images", "BitmapFactory failed to decode stream, will return a null bitmap. [options="
                    + ((options == null) ? "null" : options.toString()) + "]");

        // Otherwise log a message that we did successfully decode
        // the bitmap and how big it is.
        } else if (AppLog.isLoggingEnabled()) {
            // Built only when logging is on. The byte count assumes 2 bytes per pixel, as with
            // RGB_565.
            AppLog.debug("Images", "BitmapFactory successfully decoded stream. [width="
                    + bitmap.getWidth()
                    + ", height="
                    + bitmap.getHeight()
                    + ", config="
                    + bitmap.getConfig()
                    + ", bytes="
                    + (bitmap.getWidth() * bitmap.getHeight() * 2));
        }

        return bitmap;
    }

    /**
     * Decodes the encrypted input stream with the given options and key.
     *
     * @param in InputStream containing encrypted data
     * @param options Options for bitmap decoding
     * @param key Key to decrypt with
     * @return The decrypted and decoded bitmap or null if an error occured
     */
    public static Bitmap decodeEncryptedStream(InputStream in,
            BitmapFactory.Options options, byte[] key) {
        // Starts as the caller's stream, so the finally block still has something to close if
        // wrapping throws.
        InputStream decryptStream = in;

        try {
            final int fileBufferSize = 8 * 1024;
            decryptStream = new BufferedInputStream(in, fileBufferSize);
            // The XOR layer wraps the buffer, so the decoder reads transformed bytes while the
            // underlying stream is read in 8 KB chunks.
            decryptStream = new XorInputStream(decryptStream, key);

            return decodeStreamWithOptions(decryptStream, options);

        } catch (Exception ex) {
            AppLog.debugWithThrowable("Images", "Error reading image file", ex);
        } finally {

            try {
                if (decryptStream != null) {
                    // Closes the outermost stream created here, on success and on failure alike.
                    decryptStream.close();
                }
            } catch (IOException ioe) {
                // Swallow, nothing to do
            }

        }
        return null;
    }

    /** Lazy initialized on first access to getRequestQueue(Context) */
    public static synchronized com.android.volley.toolbox.ImageLoader getRequestQueue(final Context context) {
        // Because the method is synchronized, at most one loader is ever created.
        if (imageRequestQueue == null) {
            // The first caller's context builds the queue and cache for the rest of the process;
            // later contexts are ignored.
            imageRequestQueue = new com.android.volley.toolbox.ImageLoader(
                    com.android.volley.toolbox.Volley.newRequestQueue(context),
                    BitmapCache.getInstance(context));
            // Responses arriving within 300 ms are delivered together in one batch.
            imageRequestQueue.setBatchedResponseDelay(300);
        }
        return imageRequestQueue;
    }

    /**
     * Checks whether the drawable reports itself as opaque.
     *
     * @param drawable The drawable to check
     * @return True if the drawable's opacity is {@link PixelFormat#OPAQUE}
     */
    private static boolean isOpaque(Drawable drawable) {
        return drawable.getOpacity() == PixelFormat.OPAQUE;
    }
}
