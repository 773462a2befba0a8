/*
 * Re-exports the generated id of ic_stat_notify_logo for code in app.core.
 */
package app.core;

/**
 * Drawable resource ids, taken from the R that aapt generates.
 */
public final class Drawables {
    public static final int ic_stat_notify_logo = com.elnovel.R.drawable.ic_stat_notify_logo;
}
