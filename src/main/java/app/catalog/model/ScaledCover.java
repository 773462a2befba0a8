/*
 * Describes one scaled cover image by its URL, its positive pixel width and height, and the
 * scaling method used, all fixed at construction. equals and hashCode cover all four fields. The
 * nested ScaleMethod enum maps each method to an integer code and back.
 */
package app.catalog.model;

import com.google.common.base.Preconditions;

/**
 * A cover that is produced by the system for a particular width and height.
 */
public class ScaledCover {
    private final String url;
    private final int width;
    private final int height;
    private final ScaleMethod scaleMethod;

    /**
     * Rejects a null URL or method with NullPointerException and a zero or negative dimension with
     * IllegalArgumentException, so the null branches in equals and hashCode are never taken for a
     * constructed instance.
     */
    public ScaledCover(String url, int width, int height, ScaleMethod scaleMethod) {
        Preconditions.checkNotNull(url, "url must be non-null");

        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("width and height must be positive");
        }

        Preconditions.checkNotNull(scaleMethod, "scaleMethod must be non-null");
        this.url = url;
        this.width = width;
        this.height = height;
        this.scaleMethod = scaleMethod;
    }

    public int getHeight() {
        return height;
    }

    public ScaleMethod getScaleMethod() {
        return scaleMethod;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (ScaledCover.class != obj.getClass())
            return false;
        ScaledCover other = (ScaledCover) obj;
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (!url.equals(other.url))
            return false;
        if (width != other.width)
            return false;
        if (height != other.height)
            return false;
        if (scaleMethod == null) {
            if (other.scaleMethod != null)
                return false;
        } else if (!scaleMethod.equals(other.scaleMethod))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Mixes the same four fields that equals compares, in a different order, which is all that
        // hash consistency requires.
        result = prime * result + height;
        result = prime * result + ((scaleMethod == null) ? 0 : scaleMethod.hashCode());
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        result = prime * result + width;
        return result;
    }

    public enum ScaleMethod {
        ASPECT_FIT(0), ASPECT_FILL(1);

        private final int value;

        private ScaleMethod(int value) {
            this.value = value;
        }

        /**
         * Searches the constants by their stored code, not their ordinal. fromValue(1) returns
         * ASPECT_FILL, while an unknown code such as 2 returns null, so callers must handle a null
         * result.
         */
        public static ScaleMethod fromValue(int value) {
            for (ScaleMethod scaleMethod : ScaleMethod.values()) {
                if (value == scaleMethod.getValue()) {
                    return scaleMethod;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }
}
