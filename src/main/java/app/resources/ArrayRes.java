/*
 * Lets code name these array ids without importing the generated R class; each field equals its R
 * counterpart.
 */
package app.resources;

/**
 * Array resource ids, taken from the R that aapt generates.
 */
public final class ArrayRes {
    public static final int first_time_library_loading = com.elnovel.R.array.first_time_library_loading;
    public static final int map_additional_sign_in_domains = com.elnovel.R.array.map_additional_sign_in_domains;
}
