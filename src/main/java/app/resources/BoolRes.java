/*
 * Lets code name these bool resource ids without importing the generated R class. Each field is an
 * id, not the flag's value, so it has to be read through Resources.getBoolean, which returns the
 * value for the current configuration.
 */
package app.resources;

/**
 * Boolean resource ids, taken from the R that aapt generates.
 */
public final class BoolRes {
    public static final int app_config_archived_books_visibility_enabled = com.elnovel.R.bool.app_config_archived_books_visibility_enabled;
    public static final int app_config_cmx_purchasing_enabled = com.elnovel.R.bool.app_config_cmx_purchasing_enabled;
    public static final int app_config_comics_unlimited_visibility_enabled = com.elnovel.R.bool.app_config_comics_unlimited_visibility_enabled;
    public static final int app_config_cu_a_la_carte_visibility_enabled = com.elnovel.R.bool.app_config_cu_a_la_carte_visibility_enabled;
    public static final int app_config_genres_featured_tab_enabled = com.elnovel.R.bool.app_config_genres_featured_tab_enabled;
    public static final int app_config_genres_thumbnail_visibility_enabled = com.elnovel.R.bool.app_config_genres_thumbnail_visibility_enabled;
    public static final int app_config_localized_store = com.elnovel.R.bool.app_config_localized_store;
    public static final int app_config_register_marvel_registration = com.elnovel.R.bool.app_config_register_marvel_registration;
    public static final int app_config_search_refine_show_languages = com.elnovel.R.bool.app_config_search_refine_show_languages;
    public static final int app_config_show_cart_intro = com.elnovel.R.bool.app_config_show_cart_intro;
    public static final int app_config_show_featured_guides = com.elnovel.R.bool.app_config_show_featured_guides;
    public static final int app_config_show_seller_of_record = com.elnovel.R.bool.app_config_show_seller_of_record;
    /**
     * Like any resource, its value comes from whichever resource set the current configuration
     * selects, so it can differ between devices and change after a configuration change.
     */
    public static final int isSmallestWidth533Dp = com.elnovel.R.bool.isSmallestWidth533Dp;
    public static final int map_global_sign_in = com.elnovel.R.bool.map_global_sign_in;
}
