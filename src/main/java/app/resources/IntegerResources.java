/*
 * Fifty-three int constants named in ASCII order, with capitals before lower case, whose values
 * rise by one per declaration from 2131427328 to 2131427380 with no gaps or repeats. They are
 * compile-time constants, so code compiled against them holds the numbers themselves and must be
 * rebuilt if any value here changes.
 */
package app.resources;

public final class IntegerResources {
    /**
     * Every later value is this one plus its position: design_snackbar_text_max_lines, the
     * twenty-second entry, is 2131427328 + 21 = 2131427349.
     */
    public static final int Cart_CenterAligned_Layout_Weight = 2131427328;
    public static final int CollectionsView_gridColumns = 2131427329;
    public static final int CreatorsActivity_tabCount = 2131427330;
    public static final int KEY_BOOKMARK_SYNC_SHOW_COUNT = 2131427331;
    public static final int KEY_BOOKMARK_SYNC_SHOW_COUNT_MAX = 2131427332;
    public static final int KEY_BOOKMARK_SYNC_SHOW_INTERVAL = 2131427333;
    public static final int KEY_BOOKMARK_SYNC_SHOW_INTERVAL_ATTEMPT = 2131427334;
    public static final int PostComicSeriesView_maxSeriesPerGroup = 2131427335;
    public static final int SectionedPageView_columns = 2131427336;
    public static final int SeriesActivity_tabCount = 2131427337;
    public static final int StoryArcsActivity_tabCount = 2131427338;
    public static final int abc_config_activityDefaultDur = 2131427339;
    public static final int abc_config_activityShortDur = 2131427340;
    public static final int app_bar_elevation_anim_duration = 2131427341;
    public static final int bottom_sheet_slide_duration = 2131427342;
    public static final int cancel_button_image_alpha = 2131427343;
    public static final int catalogColumnCount = 2131427344;
    public static final int catalogMaxSectionItems = 2131427345;
    public static final int config_maskLocaleOrientationKeyboardKeyboardHiddenLayoutDirectionScreenSize = 2131427346;
    public static final int config_tooltipAnimTime = 2131427347;
    public static final int default_grid_view_columns = 2131427348;
    public static final int design_snackbar_text_max_lines = 2131427349;
    public static final int design_tab_indicator_anim_duration_ms = 2131427350;
    /**
     * Each field is a plain int, so the compiler cannot tell one of these from an IdResources or
     * StringResources value passed in the wrong place.
     */
    public static final int google_play_services_version = 2131427351;
    public static final int hide_password_duration = 2131427352;
    public static final int horizontal_orientation_when_landscape = 2131427353;
    public static final int list_widget_column_count = 2131427354;
    /**
     * The fifteen ll_ entries sit together, from 2131427355 here to 2131427369 at
     * ll_wifi_upload_interval_seconds.
     */
    public static final int ll_bad_network_upload_interval_seconds = 2131427355;
    public static final int ll_decent_network_upload_interval_seconds = 2131427356;
    public static final int ll_default_places_channel_priority = 2131427357;
    public static final int ll_default_push_channel_priority = 2131427358;
    public static final int ll_great_network_upload_interval_seconds = 2131427359;
    public static final int ll_location_fastest_update_interval_minutes = 2131427360;
    public static final int ll_location_max_wait_time_minutes = 2131427361;
    public static final int ll_location_priority = 2131427362;
    public static final int ll_location_update_interval_minutes = 2131427363;
    public static final int ll_max_monitoring_regions = 2131427364;
    public static final int ll_max_region_dwell_time = 2131427365;
    public static final int ll_min_region_dwell_time = 2131427366;
    public static final int ll_region_throttle_time = 2131427367;
    public static final int ll_session_timeout_seconds = 2131427368;
    public static final int ll_wifi_upload_interval_seconds = 2131427369;
    /**
     * The four mtrl_ entries take 2131427370 through 2131427373.
     */
    public static final int mtrl_btn_anim_delay_ms = 2131427370;
    public static final int mtrl_btn_anim_duration_ms = 2131427371;
    public static final int mtrl_chip_anim_duration = 2131427372;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131427373;
    /**
     * This entry follows the mtrl_ ones because 't' sorts before 'y', not because of what the
     * names mean.
     */
    public static final int myBooksGridColumnCount = 2131427374;
    public static final int myBooksListColumnCount = 2131427375;
    public static final int pageSelector_columns = 2131427376;
    public static final int show_password_duration = 2131427377;
    public static final int status_bar_notification_info_maxnum = 2131427378;
    public static final int twoPaneLayout_leftPaneWeight = 2131427379;
    /**
     * Last entry: 2131427328 + 52 = 2131427380, the fifty-third value.
     */
    public static final int twoPaneLayout_rightPaneWeight = 2131427380;
}
