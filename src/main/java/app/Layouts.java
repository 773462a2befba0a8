/*
 * Re-exports the genres activity and catalog list layout ids for code in this package.
 */
package app;

/**
 * Layout resource ids, taken from the R that aapt generates.
 */
public final class Layouts {
    public static final int activity_genres = com.elnovel.R.layout.activity_genres;
    public static final int fragment_catalog_list = com.elnovel.R.layout.fragment_catalog_list;
}
