/*
 * Declares one table of 964 named int constants whose values run without gaps from 2131820544
 * through 2131821507, so other code can refer to each entry by a name rather than by its number.
 * The class has no methods and no state: every member is a public static final int set from a
 * literal, which makes each one a compile-time constant. Names appear in ascending character-code
 * order, and every value is exactly one more than the value declared before it. Sorting by name
 * and sorting by value therefore give the same sequence.
 */
package app.ui.strings;

/**
 * Each field is a constant variable in the Java sense, so the compiler copies its value into every
 * class that reads it rather than loading it from here at run time. Changing a number in this
 * class leaves the old number inside any dependent class that is not recompiled. The class is
 * final but declares no constructor, so the compiler supplies a public no-argument one; an
 * instance would carry nothing, since every member is static. All 964 values are distinct, so any
 * of them can appear together as case labels in one switch.
 */
public final class StringResources {
    /**
     * This is the first and smallest value; every later field equals this base plus its zero-based
     * position. Subtracting 2131820544 from a value therefore yields that position: accept at
     * 2131820597 gives 53, making it the 54th field. This name sorts ahead of all the others
     * because the underscore has character code 95, below lowercase a at 97, and every other name
     * here begins with a lowercase letter.
     */
    public static final int _tag_ = 2131820544;
    /**
     * Names sharing a prefix sort together, so each prefix occupies one unbroken range of values.
     * The abc_ fields are 39 entries from 2131820545 to 2131820583. A new abc_ name inserted among
     * them would need a value inside that range to keep value order matching name order.
     */
    public static final int abc_action_bar_home_description = 2131820545;
    public static final int abc_action_bar_up_description = 2131820546;
    public static final int abc_action_menu_overflow_description = 2131820547;
    public static final int abc_action_mode_done = 2131820548;
    /**
     * abc_activity_chooser_view_see_all comes before abc_activitychooserview_choose_application
     * although the words read alike. After the shared abc_activity, the underscore (95) is
     * compared with c (99). Ordering is by raw character codes, not by words, and this pair
     * differs by exactly one, 2131820549 and 2131820550.
     */
    public static final int abc_activity_chooser_view_see_all = 2131820549;
    public static final int abc_activitychooserview_choose_application = 2131820550;
    public static final int abc_capital_off = 2131820551;
    public static final int abc_capital_on = 2131820552;
    /**
     * The twelve font-family names occupy 2131820553 to 2131820564. The four numbered display
     * entries are consecutive, so display_n equals 2131820556 plus n for n from 1 to 4; for
     * example, display_3 is 2131820559. body_1 and body_2 follow the same pattern from 2131820552.
     */
    public static final int abc_font_family_body_1_material = 2131820553;
    public static final int abc_font_family_body_2_material = 2131820554;
    public static final int abc_font_family_button_material = 2131820555;
    public static final int abc_font_family_caption_material = 2131820556;
    public static final int abc_font_family_display_1_material = 2131820557;
    public static final int abc_font_family_display_2_material = 2131820558;
    public static final int abc_font_family_display_3_material = 2131820559;
    public static final int abc_font_family_display_4_material = 2131820560;
    public static final int abc_font_family_headline_material = 2131820561;
    public static final int abc_font_family_menu_material = 2131820562;
    public static final int abc_font_family_subhead_material = 2131820563;
    public static final int abc_font_family_title_material = 2131820564;
    /**
     * The ten shortcut-label names run from 2131820565 to 2131820574. The nine abc_menu_ entries
     * come first, and abc_prepend_shortcut_label closes the run because p sorts after m. Modifier
     * names such as alt, ctrl and meta are ordered by spelling, so their values say nothing about
     * key order.
     */
    public static final int abc_menu_alt_shortcut_label = 2131820565;
    public static final int abc_menu_ctrl_shortcut_label = 2131820566;
    public static final int abc_menu_delete_shortcut_label = 2131820567;
    public static final int abc_menu_enter_shortcut_label = 2131820568;
    public static final int abc_menu_function_shortcut_label = 2131820569;
    public static final int abc_menu_meta_shortcut_label = 2131820570;
    public static final int abc_menu_shift_shortcut_label = 2131820571;
    public static final int abc_menu_space_shortcut_label = 2131820572;
    public static final int abc_menu_sym_shortcut_label = 2131820573;
    public static final int abc_prepend_shortcut_label = 2131820574;
    public static final int abc_search_hint = 2131820575;
    /**
     * The five search-view descriptions (clear, query, search, submit and voice) hold 2131820576
     * through 2131820580 in that spelling order. abc_search_hint, just above at 2131820575, comes
     * first because the underscore after search sorts before the v of searchview.
     */
    public static final int abc_searchview_description_clear = 2131820576;
    public static final int abc_searchview_description_query = 2131820577;
    public static final int abc_searchview_description_search = 2131820578;
    public static final int abc_searchview_description_submit = 2131820579;
    public static final int abc_searchview_description_voice = 2131820580;
    public static final int abc_shareactionprovider_share_with = 2131820581;
    public static final int abc_shareactionprovider_share_with_application = 2131820582;
    public static final int abc_toolbar_collapse_description = 2131820583;
    /**
     * The thirteen about_ names span 2131820584 to 2131820596. Four topics (ads, cookies, legal
     * and software) each have a _link and a _subheader name. Link sorts before subheader and
     * nothing falls between them, so each subheader value is its link value plus one; for example,
     * about_cookies_link is 2131820587 and about_cookies_subheader is 2131820588.
     */
    public static final int about_ads_link = 2131820584;
    public static final int about_ads_subheader = 2131820585;
    public static final int about_app_title = 2131820586;
    public static final int about_cookies_link = 2131820587;
    public static final int about_cookies_subheader = 2131820588;
    public static final int about_design_by = 2131820589;
    public static final int about_dev = 2131820590;
    public static final int about_legal_link = 2131820591;
    public static final int about_legal_subheader = 2131820592;
    public static final int about_software_link = 2131820593;
    public static final int about_software_subheader = 2131820594;
    public static final int about_version_copyright = 2131820595;
    public static final int about_website_button_title = 2131820596;
    /**
     * This is the base plus 53. reject, the name that reads as its counterpart, sits much later at
     * 2131821309, 712 higher, because values follow spelling and nothing places related words near
     * each other.
     */
    public static final int accept = 2131820597;
    /**
     * The fifteen account_ names run from 2131820598 to 2131820612. Inside them, the nine
     * account_promo_ names (2131820603 to 2131820611) start with the callout entry and then give
     * four topics a _description and a _title each. Description sorts before title, so every title
     * value is its description value plus one; for example, the sync title is 2131820609 after
     * 2131820608.
     */
    public static final int account_action_create_account = 2131820598;
    public static final int account_map_error = 2131820599;
    public static final int account_merge = 2131820600;
    public static final int account_merge_error_already_merged = 2131820601;
    public static final int account_merge_error_cannot_resolve_user = 2131820602;
    public static final int account_promo_callout = 2131820603;
    public static final int account_promo_gvn_description = 2131820604;
    public static final int account_promo_gvn_title = 2131820605;
    public static final int account_promo_library_description = 2131820606;
    public static final int account_promo_library_title = 2131820607;
    public static final int account_promo_sync_description = 2131820608;
    public static final int account_promo_sync_title = 2131820609;
    public static final int account_promo_wishlist_description = 2131820610;
    public static final int account_promo_wishlist_title = 2131820611;
    public static final int account_sign_in_failed = 2131820612;
    /**
     * The eight action_ names fill 2131820613 to 2131820620. action_sign_in (2131820618) and
     * action_sign_out (2131820619) are separate constants from the bare sign_in (2131821403) and
     * sign_out (2131821408), which are 785 and 789 higher. A comparison against one of these pairs
     * does not match the other.
     */
    public static final int action_agree = 2131820613;
    public static final int action_back = 2131820614;
    public static final int action_dismiss = 2131820615;
    public static final int action_purchase = 2131820616;
    public static final int action_remove = 2131820617;
    public static final int action_sign_in = 2131820618;
    public static final int action_sign_out = 2131820619;
    public static final int action_view_purchases = 2131820620;
    /**
     * The twenty-nine activity_ names take 2131820621 through 2131820649, one per suffix in
     * spelling order from about to wish_list.
     */
    public static final int activity_about = 2131820621;
    public static final int activity_ads_notice = 2131820622;
    public static final int activity_archived_books = 2131820623;
    public static final int activity_collections = 2131820624;
    public static final int activity_cookies_notice = 2131820625;
    public static final int activity_create_account = 2131820626;
    public static final int activity_creators = 2131820627;
    public static final int activity_delete_comics = 2131820628;
    public static final int activity_featured = 2131820629;
    public static final int activity_feedback = 2131820630;
    public static final int activity_genres = 2131820631;
    public static final int activity_issue_detail = 2131820632;
    public static final int activity_login = 2131820633;
    public static final int activity_my_comics = 2131820634;
    public static final int activity_order_confirmation = 2131820635;
    public static final int activity_privacy_policy = 2131820636;
    public static final int activity_publisher_detail = 2131820637;
    public static final int activity_publishers = 2131820638;
    public static final int activity_reader_settings = 2131820639;
    public static final int activity_retail_locator = 2131820640;
    public static final int activity_return_books = 2131820641;
    public static final int activity_search = 2131820642;
    public static final int activity_series = 2131820643;
    public static final int activity_settings = 2131820644;
    public static final int activity_shopping_cart = 2131820645;
    public static final int activity_software_notice = 2131820646;
    public static final int activity_story_arcs = 2131820647;
    public static final int activity_unlimited = 2131820648;
    public static final int activity_wish_list = 2131820649;
    /**
     * add_to_cart (2131820650) and add_to_wishlist (2131820651) precede the two added_ names
     * because the underscore after add sorts before the e of added.
     */
    public static final int add_to_cart = 2131820650;
    public static final int add_to_wishlist = 2131820651;
    public static final int added_kindle_books = 2131820652;
    public static final int added_kindle_books_message = 2131820653;
    public static final int all = 2131820654;
    public static final int ampersand = 2131820655;
    public static final int app_center_crash_data_send_fail = 2131820656;
    public static final int app_center_crash_data_sent = 2131820657;
    /**
     * The app_config_ prefix is the largest run before the preference_ block: 61 names from
     * 2131820658 to 2131820718. Every value in that interval belongs to an app_config_ name, and
     * no app_config_ name lies outside it.
     */
    public static final int app_config_about_app_website_url = 2131820658;
    public static final int app_config_about_dev_website_url = 2131820659;
    public static final int app_config_about_facebook_url = 2131820660;
    public static final int app_config_about_twitter_url = 2131820661;
    /**
     * In this group of nine, each host name for prod, qa and stage is followed directly by the
     * same name with _cmx appended, and url is followed by url_cmx. Every _cmx value is therefore
     * the plain value plus one; for example, the qa host is 2131820665 and its _cmx form is
     * 2131820666. The plain name comes first because a name that is a prefix of another sorts
     * ahead of it.
     */
    public static final int app_config_account_merge_brand = 2131820662;
    public static final int app_config_account_merge_host_prod = 2131820663;
    public static final int app_config_account_merge_host_prod_cmx = 2131820664;
    public static final int app_config_account_merge_host_qa = 2131820665;
    public static final int app_config_account_merge_host_qa_cmx = 2131820666;
    public static final int app_config_account_merge_host_stage = 2131820667;
    public static final int app_config_account_merge_host_stage_cmx = 2131820668;
    public static final int app_config_account_merge_url = 2131820669;
    public static final int app_config_account_merge_url_cmx = 2131820670;
    public static final int app_config_api_id = 2131820671;
    public static final int app_config_app_center_id = 2131820672;
    public static final int app_config_app_name = 2131820673;
    /**
     * The bookmarks_ entries base, qa and stage hold 2131820674 to 2131820676. The digital_ set
     * (base, dev, qa, stage) and the secure_ set further down use the same suffixes in the same
     * spelling order, at 2131820679 to 2131820682 and 2131820713 to 2131820716.
     */
    public static final int app_config_bookmarks_base = 2131820674;
    public static final int app_config_bookmarks_qa = 2131820675;
    public static final int app_config_bookmarks_stage = 2131820676;
    public static final int app_config_create_subscription_authority = 2131820677;
    public static final int app_config_default_user_currency = 2131820678;
    public static final int app_config_digital_base = 2131820679;
    public static final int app_config_digital_dev = 2131820680;
    public static final int app_config_digital_qa = 2131820681;
    public static final int app_config_digital_stage = 2131820682;
    public static final int app_config_featured_getting_started_collection_id = 2131820683;
    public static final int app_config_forgot_password_url = 2131820684;
    public static final int app_config_intent_scheme = 2131820685;
    /**
     * lambda_api_host (2131820686) and its _beta form (2131820687) are adjacent by the same prefix
     * rule as the _cmx pairs.
     */
    public static final int app_config_lambda_api_host = 2131820686;
    public static final int app_config_lambda_api_host_beta = 2131820687;
    public static final int app_config_legacy_merge_result_authority = 2131820688;
    public static final int app_config_legacy_merge_result_error_authority = 2131820689;
    public static final int app_config_localytics_api_key = 2131820690;
    public static final int app_config_merge_results_param = 2131820691;
    public static final int app_config_payment_url_suffix = 2131820692;
    public static final int app_config_proto_api_id = 2131820693;
    public static final int app_config_proto_api_version = 2131820694;
    public static final int app_config_register_ads_notice_html = 2131820695;
    public static final int app_config_register_cookies_notice_html = 2131820696;
    /**
     * These register_ entries group by topic: legal has base and path; privacy_policy has base,
     * html and path; terms has base, terms_of_use_html and path. Because of_use sorts between base
     * and path, the three terms names are 2131820703, 2131820704 and 2131820705.
     */
    public static final int app_config_register_legal_base = 2131820697;
    public static final int app_config_register_legal_path = 2131820698;
    public static final int app_config_register_privacy_policy_base = 2131820699;
    public static final int app_config_register_privacy_policy_html = 2131820700;
    public static final int app_config_register_privacy_policy_path = 2131820701;
    public static final int app_config_register_software_notice_html = 2131820702;
    public static final int app_config_register_terms_base = 2131820703;
    public static final int app_config_register_terms_of_use_html = 2131820704;
    public static final int app_config_register_terms_path = 2131820705;
    /**
     * The API host names come in triples. rest_api_host, _beta and _gamma take 2131820706 to
     * 2131820708. rest_api_version follows at 2131820709 because h sorts before v, and the three
     * rest_identity_host names take 2131820710 to 2131820712.
     */
    public static final int app_config_rest_api_host = 2131820706;
    public static final int app_config_rest_api_host_beta = 2131820707;
    public static final int app_config_rest_api_host_gamma = 2131820708;
    public static final int app_config_rest_api_version = 2131820709;
    public static final int app_config_rest_identity_host = 2131820710;
    public static final int app_config_rest_identity_host_beta = 2131820711;
    public static final int app_config_rest_identity_host_gamma = 2131820712;
    public static final int app_config_secure_base = 2131820713;
    public static final int app_config_secure_dev = 2131820714;
    public static final int app_config_secure_qa = 2131820715;
    public static final int app_config_secure_stage = 2131820716;
    public static final int app_config_uri_scheme = 2131820717;
    public static final int app_config_user_agent_platform = 2131820718;
    /**
     * app_name (2131820719) and app_config_app_name (2131820673) are separate constants 46 apart.
     * app_name lands right after the whole app_config_ run because c sorts before n.
     */
    public static final int app_name = 2131820719;
    /**
     * The two app_store_base_ names differ only in their final letter: uri comes before url
     * because i sorts before l. They hold adjacent values, 2131820720 and 2131820721, and are easy
     * to swap by mistake.
     */
    public static final int app_store_base_uri = 2131820720;
    public static final int app_store_base_url = 2131820721;
    public static final int appbar_scrolling_view_behavior = 2131820722;
    public static final int apply = 2131820723;
    public static final int archive = 2131820724;
    public static final int archive_warning_web_only = 2131820725;
    /**
     * The six archived_books_ names span 2131820726 to 2131820731. archive and
     * archive_warning_web_only come just before them because archive_ sorts ahead of archived.
     */
    public static final int archived_books_archive_failed = 2131820726;
    public static final int archived_books_empty_title = 2131820727;
    public static final int archived_books_offline_subtitle = 2131820728;
    public static final int archived_books_offline_title = 2131820729;
    public static final int archived_books_query_hint = 2131820730;
    public static final int archived_books_sign_in = 2131820731;
    public static final int base64PublicKey = 2131820732;
    public static final int book_detail = 2131820733;
    /**
     * bookmark_sync_invalid_device_name (2131820734) precedes the bookmark_synching_ names
     * because, after bookmark_sync, the underscore sorts before h. The synching dialog message and
     * title follow at 2131820735 and 2131820736.
     */
    public static final int bookmark_sync_invalid_device_name = 2131820734;
    public static final int bookmark_synching_dialog_message = 2131820735;
    public static final int bookmark_synching_dialog_title = 2131820736;
    public static final int borrow = 2131820737;
    public static final int borrowed_books = 2131820738;
    public static final int borrowing = 2131820739;
    public static final int bottom_sheet_behavior = 2131820740;
    public static final int buy_in_print = 2131820741;
    /**
     * cancel (2131820742) and cancel_download_warning (2131820743) are adjacent. purchases_cancel
     * (2131821206) is a separate constant far from both.
     */
    public static final int cancel = 2131820742;
    public static final int cancel_download_warning = 2131820743;
    /**
     * The two character_counter_ names, content_description and pattern, take 2131820744 and
     * 2131820745.
     */
    public static final int character_counter_content_description = 2131820744;
    public static final int character_counter_pattern = 2131820745;
    public static final int clear_cache_data = 2131820746;
    public static final int clear_device_cache_message = 2131820747;
    public static final int comixology = 2131820748;
    public static final int comixology_unlimited_logo = 2131820749;
    public static final int common_google_play_services_unknown_issue = 2131820750;
    public static final int confirm = 2131820751;
    public static final int confirm_dont_ask_me_again = 2131820752;
    public static final int cool_thanks = 2131820753;
    public static final int copyright = 2131820754;
    public static final int create_an_amazon_account = 2131820755;
    public static final int creator_name_spacer = 2131820756;
    /**
     * The thirteen credits_ names run from 2131820757 to 2131820769 in spelling order, from
     * adaptation_by to written_by. colored_by precedes cover_by because l sorts before v.
     */
    public static final int credits_adaptation_by = 2131820757;
    public static final int credits_art_by = 2131820758;
    public static final int credits_by = 2131820759;
    public static final int credits_colored_by = 2131820760;
    public static final int credits_cover_by = 2131820761;
    public static final int credits_edited_by = 2131820762;
    public static final int credits_inks = 2131820763;
    public static final int credits_lettered_by = 2131820764;
    public static final int credits_pencils = 2131820765;
    public static final int credits_published_by = 2131820766;
    public static final int credits_translated_by = 2131820767;
    public static final int credits_variant_cover_by = 2131820768;
    public static final int credits_written_by = 2131820769;
    public static final int cu_legal_disclaimer = 2131820770;
    /**
     * current_cu_is_only_available_to_us sorts before currently_subscribed_to_cu because the
     * underscore after current comes before l. The two hold 2131820771 and 2131820772.
     */
    public static final int current_cu_is_only_available_to_us = 2131820771;
    public static final int currently_subscribed_to_cu = 2131820772;
    public static final int dash = 2131820773;
    public static final int delete = 2131820774;
    public static final int delete_comic = 2131820775;
    public static final int delete_comics_header_text = 2131820776;
    public static final int delete_comics_no_comics_message = 2131820777;
    public static final int device = 2131820778;
    /**
     * The six dialog_ names run from 2131820779 to 2131820784.
     */
    public static final int dialog_manga_reading_msg = 2131820779;
    public static final int dialog_title_about = 2131820780;
    public static final int dialog_title_browse_pages = 2131820781;
    public static final int dialog_title_feedback = 2131820782;
    public static final int dialog_title_login = 2131820783;
    public static final int dialog_title_welcome = 2131820784;
    public static final int dismiss = 2131820785;
    public static final int done = 2131820786;
    public static final int dont_remind_me = 2131820787;
    /**
     * The six download names run from 2131820788 to 2131820793. eviction_multiple_comics comes
     * before eviction_one_comic (2131820789 and 2131820790) because m sorts before o, so value
     * order does not follow plural and singular.
     */
    public static final int download = 2131820788;
    public static final int download_eviction_multiple_comics = 2131820789;
    public static final int download_eviction_one_comic = 2131820790;
    public static final int download_issue = 2131820791;
    public static final int download_location = 2131820792;
    public static final int download_location_message = 2131820793;
    public static final int drawer_close = 2131820794;
    public static final int drawer_open = 2131820795;
    public static final int dummy_sku = 2131820796;
    public static final int e_gift_card_balance = 2131820797;
    public static final int ellipsis = 2131820798;
    public static final int email = 2131820799;
    /**
     * In the empty_library and empty_list pairs, each subtitle sorts before its title, so each
     * title is its subtitle plus one: 2131820801 after 2131820800, and 2131820803 after
     * 2131820802. empty_the_cart and its warning follow at 2131820804 and 2131820805.
     */
    public static final int empty_library_subtitle = 2131820800;
    public static final int empty_library_title = 2131820801;
    public static final int empty_list_subtitle = 2131820802;
    public static final int empty_list_title = 2131820803;
    public static final int empty_the_cart = 2131820804;
    public static final int empty_the_cart_warning = 2131820805;
    /**
     * The six end_of_comic_ names fill 2131820806 to 2131820811.
     */
    public static final int end_of_comic_back_button = 2131820806;
    public static final int end_of_comic_buy = 2131820807;
    public static final int end_of_comic_free = 2131820808;
    public static final int end_of_comic_next_issue_header = 2131820809;
    public static final int end_of_comic_rate_header = 2131820810;
    public static final int end_of_comic_recommendations_header = 2131820811;
    /**
     * The twelve error_ names form six message-and-title pairs for download, reader and storage
     * cases. Message sorts before title with nothing between them, so in every pair the title
     * value is the message value plus one. For example, the generic download message is 2131820814
     * and its title is 2131820815.
     */
    public static final int error_download_book_unlock_failure_message = 2131820812;
    public static final int error_download_book_unlock_failure_title = 2131820813;
    public static final int error_download_generic_message = 2131820814;
    public static final int error_download_generic_title = 2131820815;
    public static final int error_download_network_failure_message = 2131820816;
    public static final int error_download_network_failure_title = 2131820817;
    public static final int error_reader_resource_missing_message = 2131820818;
    public static final int error_reader_resource_missing_title = 2131820819;
    public static final int error_storage_insufficient_space_message = 2131820820;
    public static final int error_storage_insufficient_space_title = 2131820821;
    public static final int error_storage_read_write_failure_message = 2131820822;
    public static final int error_storage_read_write_failure_title = 2131820823;
    public static final int explore_comixology_unlimited = 2131820824;
    public static final int fab_transformation_scrim_behavior = 2131820825;
    public static final int fab_transformation_sheet_behavior = 2131820826;
    /**
     * The thirteen feedback_ names cover 2131820827 to 2131820839. The plus-one rule for message
     * and title holds only when nothing sorts between them. feedback_alert_message (2131820828)
     * and feedback_alert_title (2131820830) differ by two because feedback_alert_no sits between
     * them. The failure pair (2131820834, 2131820835) and the success pair (2131820838,
     * 2131820839) differ by one.
     */
    public static final int feedback_alert_later = 2131820827;
    public static final int feedback_alert_message = 2131820828;
    public static final int feedback_alert_no = 2131820829;
    public static final int feedback_alert_title = 2131820830;
    public static final int feedback_alert_yes = 2131820831;
    public static final int feedback_email_address_label = 2131820832;
    public static final int feedback_email_address_optional = 2131820833;
    public static final int feedback_failure_message = 2131820834;
    public static final int feedback_failure_title = 2131820835;
    public static final int feedback_message_label = 2131820836;
    public static final int feedback_send_feedback = 2131820837;
    public static final int feedback_success_message = 2131820838;
    public static final int feedback_success_title = 2131820839;
    public static final int finished = 2131820840;
    public static final int first_name = 2131820841;
    public static final int forgot_password = 2131820842;
    /**
     * free_storage_size is 2131820843. The two free_with_unlimited_membership names follow: the
     * plain one at 2131820844 and the _full one right after at 2131820845.
     */
    public static final int free_storage_size = 2131820843;
    public static final int free_with_unlimited_membership = 2131820844;
    public static final int free_with_unlimited_membership_full = 2131820845;
    public static final int general_error = 2131820846;
    public static final int hide_bottom_view_on_scroll_behavior = 2131820847;
    public static final int hockeyapp_crash_dialog_message = 2131820848;
    public static final int hockeyapp_crash_dialog_negative_button = 2131820849;
    public static final int hockeyapp_crash_dialog_positive_button = 2131820850;
    public static final int hockeyapp_crash_dialog_title = 2131820851;
    public static final int in_progress = 2131820852;
    public static final int introducing = 2131820853;
    public static final int invalid_payment_header = 2131820854;
    public static final int invalid_payment_info = 2131820855;
    public static final int invalid_payment_message = 2131820856;
    public static final int invalid_payment_review = 2131820857;
    /**
     * The sixteen issue_action_button_ names span 2131820858 to 2131820873. download, downloaded
     * and downloading come in that order at 2131820860 to 2131820862, because the shorter name
     * sorts first and e precedes i. Likewise, read precedes read_now.
     */
    public static final int issue_action_button_buy_now = 2131820858;
    public static final int issue_action_button_comic_not_available = 2131820859;
    public static final int issue_action_button_download = 2131820860;
    public static final int issue_action_button_downloaded = 2131820861;
    public static final int issue_action_button_downloading = 2131820862;
    public static final int issue_action_button_error = 2131820863;
    public static final int issue_action_button_free = 2131820864;
    public static final int issue_action_button_loading = 2131820865;
    public static final int issue_action_button_must_be_logged_in_to_download = 2131820866;
    public static final int issue_action_button_must_be_logged_in_to_purchase = 2131820867;
    public static final int issue_action_button_preparing = 2131820868;
    public static final int issue_action_button_purchasing = 2131820869;
    public static final int issue_action_button_read = 2131820870;
    public static final int issue_action_button_read_now = 2131820871;
    public static final int issue_action_button_unavailable = 2131820872;
    public static final int issue_action_button_waiting = 2131820873;
    /**
     * The twenty-nine issue_detail_ names hold 2131820874 to 2131820902. Together with the button
     * names above, all forty-five issue_ names lie between 2131820858 and 2131820902.
     */
    public static final int issue_detail_age_rating = 2131820874;
    public static final int issue_detail_all_ages = 2131820875;
    public static final int issue_detail_credits = 2131820876;
    public static final int issue_detail_cu_alc_save_percent = 2131820877;
    public static final int issue_detail_cu_alc_save_upsell = 2131820878;
    public static final int issue_detail_cu_user_upsell = 2131820879;
    public static final int issue_detail_find_stores_nearby = 2131820880;
    public static final int issue_detail_full_series = 2131820881;
    public static final int issue_detail_genres_label = 2131820882;
    public static final int issue_detail_page_count = 2131820883;
    /**
     * The eight part_of_ names cover two words, collection and storyline, each in four forms:
     * singular, singular with _colon, plural, and plural with _colon. Each _colon form sorts right
     * after its base because the base is its prefix. The singular precedes the plural because the
     * underscore sorts before s. For collection this gives 2131820884 to 2131820887.
     */
    public static final int issue_detail_part_of_collection = 2131820884;
    public static final int issue_detail_part_of_collection_colon = 2131820885;
    public static final int issue_detail_part_of_collections = 2131820886;
    public static final int issue_detail_part_of_collections_colon = 2131820887;
    public static final int issue_detail_part_of_storyline = 2131820888;
    public static final int issue_detail_part_of_storyline_colon = 2131820889;
    public static final int issue_detail_part_of_storylines = 2131820890;
    public static final int issue_detail_part_of_storylines_colon = 2131820891;
    public static final int issue_detail_people_also_liked = 2131820892;
    public static final int issue_detail_preview = 2131820893;
    public static final int issue_detail_publisher = 2131820894;
    public static final int issue_detail_publisher_label = 2131820895;
    public static final int issue_detail_rate_this_issue = 2131820896;
    public static final int issue_detail_release_date = 2131820897;
    public static final int issue_detail_save_percent = 2131820898;
    public static final int issue_detail_seller_of_record = 2131820899;
    public static final int issue_detail_summary = 2131820900;
    public static final int issue_detail_tap_to_rate = 2131820901;
    public static final int issue_detail_written_by = 2131820902;
    public static final int language = 2131820903;
    public static final int last_name = 2131820904;
    public static final int launcher = 2131820905;
    public static final int learn_more = 2131820906;
    public static final int left_quote = 2131820907;
    public static final int legacy_migrator_notification_title = 2131820908;
    public static final int legacy_migrator_notification_title_finished = 2131820909;
    /**
     * The seventeen ll_ names take 2131820910 to 2131820926. Among them, the three
     * default_places_channel_ names and the three default_push_channel_ names each run
     * description, id, name at consecutive values.
     */
    public static final int ll_analytics_host = 2131820910;
    public static final int ll_app_key = 2131820911;
    public static final int ll_default_places_channel_description = 2131820912;
    public static final int ll_default_places_channel_id = 2131820913;
    public static final int ll_default_places_channel_name = 2131820914;
    public static final int ll_default_push_channel_description = 2131820915;
    public static final int ll_default_push_channel_id = 2131820916;
    public static final int ll_default_push_channel_name = 2131820917;
    public static final int ll_gcm_sender_id = 2131820918;
    public static final int ll_live_logs_host = 2131820919;
    public static final int ll_live_logs_pairing_host = 2131820920;
    public static final int ll_manifest_host = 2131820921;
    public static final int ll_messaging_host = 2131820922;
    public static final int ll_profiles_host = 2131820923;
    public static final int ll_push_api_host = 2131820924;
    public static final int ll_test_devices_host = 2131820925;
    public static final int ll_test_push_events_host = 2131820926;
    public static final int loading_indeterminate = 2131820927;
    public static final int loading_library = 2131820928;
    public static final int log_in_expired = 2131820929;
    public static final int log_in_now = 2131820930;
    public static final int manga_format_tappable_toast_message = 2131820931;
    /**
     * The fourteen map_ names span 2131820932 to 2131820945. The three sign_in_endpoint_ names for
     * prod, qa and stage are consecutive at 2131820942 to 2131820944. map_page_id (2131820940)
     * sits one below its longer variant.
     */
    public static final int map_association_handle_amazon = 2131820932;
    public static final int map_association_handle_lap = 2131820933;
    public static final int map_association_handle_oauth = 2131820934;
    public static final int map_default_auth_portal_locale = 2131820935;
    public static final int map_identity_provider = 2131820936;
    public static final int map_identity_relying_party = 2131820937;
    public static final int map_marketplace_domain = 2131820938;
    public static final int map_metric_device_type_id = 2131820939;
    public static final int map_page_id = 2131820940;
    public static final int map_page_id_amazon = 2131820941;
    public static final int map_sign_in_endpoint_prod = 2131820942;
    public static final int map_sign_in_endpoint_qa = 2131820943;
    public static final int map_sign_in_endpoint_stage = 2131820944;
    public static final int map_subtype = 2131820945;
    /**
     * mark_as_read (2131820946) and mark_as_unread (2131820947) are adjacent. The bare unread is a
     * separate constant at 2131821474.
     */
    public static final int mark_as_read = 2131820946;
    public static final int mark_as_unread = 2131820947;
    public static final int merge_accounts = 2131820948;
    public static final int move_to_wish_list_underlined = 2131820949;
    public static final int mtrl_chip_close_icon_content_description = 2131820950;
    /**
     * The three display modes (coverview, grid and list) are 2131820951 to 2131820953.
     * my_books_sort_mode_series (2131820956) is not part of that run because the two no_downloads
     * names sort between.
     */
    public static final int my_books_display_mode_coverview = 2131820951;
    public static final int my_books_display_mode_grid = 2131820952;
    public static final int my_books_display_mode_list = 2131820953;
    public static final int my_books_no_downloads_subtitle = 2131820954;
    public static final int my_books_no_downloads_title = 2131820955;
    public static final int my_books_sort_mode_series = 2131820956;
    /**
     * The twenty-two my_comics_ names run from 2131820957 to 2131820978. In the three delete pairs
     * (comics, series and storyline), plural sorts before singular. Each singular value is
     * therefore its plural value plus one; for comics, 2131820958 follows 2131820957.
     */
    public static final int my_comics_delete_comics_plural = 2131820957;
    public static final int my_comics_delete_comics_singular = 2131820958;
    public static final int my_comics_delete_series_plural = 2131820959;
    public static final int my_comics_delete_series_singular = 2131820960;
    public static final int my_comics_delete_storyline_plural = 2131820961;
    public static final int my_comics_delete_storyline_singular = 2131820962;
    public static final int my_comics_empty_library_subtitle = 2131820963;
    public static final int my_comics_empty_library_title = 2131820964;
    public static final int my_comics_filter_search_hint = 2131820965;
    /**
     * The three group modes (all_issues, all_series and all_storylines) sit at 2131820966 to
     * 2131820968. The four sort modes (creator, genre, name and publisher) sit at 2131820973 to
     * 2131820976, in spelling order.
     */
    public static final int my_comics_group_mode_all_issues = 2131820966;
    public static final int my_comics_group_mode_all_series = 2131820967;
    public static final int my_comics_group_mode_all_storylines = 2131820968;
    public static final int my_comics_issue_unauthorized_message = 2131820969;
    public static final int my_comics_issue_unauthorized_title = 2131820970;
    public static final int my_comics_no_issues_for_series = 2131820971;
    public static final int my_comics_no_search_matches = 2131820972;
    public static final int my_comics_sort_mode_creator = 2131820973;
    public static final int my_comics_sort_mode_genre = 2131820974;
    public static final int my_comics_sort_mode_name = 2131820975;
    public static final int my_comics_sort_mode_publisher = 2131820976;
    public static final int my_comics_unread_collection_badge = 2131820977;
    public static final int my_comics_unread_issue_badge = 2131820978;
    public static final int n_series_returned = 2131820979;
    public static final int n_unarchived = 2131820980;
    /**
     * The seventeen navigation_ names take 2131820981 to 2131820997. The drawer title comes first,
     * then thirteen section names at 2131820982 to 2131820994, then three subheaders at 2131820995
     * to 2131820997.
     */
    public static final int navigation_drawer_title = 2131820981;
    public static final int navigation_section_about = 2131820982;
    public static final int navigation_section_creators = 2131820983;
    public static final int navigation_section_featured = 2131820984;
    public static final int navigation_section_feedback = 2131820985;
    public static final int navigation_section_genres = 2131820986;
    public static final int navigation_section_my_account = 2131820987;
    public static final int navigation_section_my_comics = 2131820988;
    public static final int navigation_section_publishers = 2131820989;
    public static final int navigation_section_series = 2131820990;
    public static final int navigation_section_settings = 2131820991;
    public static final int navigation_section_story_arcs = 2131820992;
    public static final int navigation_section_unlimited = 2131820993;
    public static final int navigation_section_wish_list = 2131820994;
    public static final int navigation_subheader_browse = 2131820995;
    public static final int navigation_subheader_discover = 2131820996;
    public static final int navigation_subheader_library = 2131820997;
    public static final int nbsp = 2131820998;
    public static final int new_user = 2131820999;
    public static final int next = 2131821000;
    public static final int no = 2131821001;
    public static final int no_location_providers = 2131821002;
    public static final int no_search_results_message = 2131821003;
    public static final int nobooksdownloaded = 2131821004;
    public static final int not_now = 2131821005;
    public static final int not_yet = 2131821006;
    /**
     * The three ntfctn_ names hold 2131821007 to 2131821009. download_cancelled precedes the two
     * downloads_ names because the underscore after download sorts before s. downloads_active
     * precedes downloads_complete by spelling.
     */
    public static final int ntfctn_download_cancelled = 2131821007;
    public static final int ntfctn_downloads_active = 2131821008;
    public static final int ntfctn_downloads_complete = 2131821009;
    public static final int num_of_num = 2131821010;
    public static final int offline_message = 2131821011;
    public static final int ok = 2131821012;
    /**
     * Onboarding screen names sort by the spelling of their numbers, so the anonymous screens come
     * in the order one, three, two. The screen_two body and header (2131821017, 2131821018) are
     * therefore higher than screen_three (2131821015, 2131821016). Within each screen, the body is
     * one below the header. Stepping through these by value would visit the screens out of numeric
     * order.
     */
    public static final int onboarding_anon_screen_one_body = 2131821013;
    public static final int onboarding_anon_screen_one_header = 2131821014;
    public static final int onboarding_anon_screen_three_body = 2131821015;
    public static final int onboarding_anon_screen_three_header = 2131821016;
    public static final int onboarding_anon_screen_two_body = 2131821017;
    public static final int onboarding_anon_screen_two_header = 2131821018;
    public static final int onboarding_auth_screen_bullet_one = 2131821019;
    public static final int onboarding_auth_screen_bullet_two = 2131821020;
    public static final int onboarding_auth_screen_header = 2131821021;
    public static final int oof_it_looks_like_yer_offline = 2131821022;
    /**
     * The twenty-two option_ names fill 2131821023 to 2131821044, in spelling order from about to
     * unarchive. select_all and select_none are adjacent at 2131821038 and 2131821039.
     */
    public static final int option_about = 2131821023;
    public static final int option_account = 2131821024;
    public static final int option_browse_pages = 2131821025;
    public static final int option_close = 2131821026;
    public static final int option_contact_us = 2131821027;
    public static final int option_delete = 2131821028;
    public static final int option_empty_cart = 2131821029;
    public static final int option_grid = 2131821030;
    public static final int option_help = 2131821031;
    public static final int option_home = 2131821032;
    public static final int option_list = 2131821033;
    public static final int option_my_comics = 2131821034;
    public static final int option_refresh = 2131821035;
    public static final int option_restore_purchases = 2131821036;
    public static final int option_search = 2131821037;
    public static final int option_select_all = 2131821038;
    public static final int option_select_none = 2131821039;
    public static final int option_send_feedback = 2131821040;
    public static final int option_settings = 2131821041;
    public static final int option_share = 2131821042;
    public static final int option_shopping_cart = 2131821043;
    public static final int option_unarchive = 2131821044;
    public static final int or = 2131821045;
    /**
     * The four order_confirmation_ names take 2131821046 to 2131821049. success sits one below
     * success_message.
     */
    public static final int order_confirmation_details = 2131821046;
    public static final int order_confirmation_go_to_purchases = 2131821047;
    public static final int order_confirmation_success = 2131821048;
    public static final int order_confirmation_success_message = 2131821049;
    public static final int over_n_comics = 2131821050;
    public static final int overlay_hd_text = 2131821051;
    public static final int overlay_hd_title = 2131821052;
    public static final int override_me = 2131821053;
    /**
     * password (2131821054), password_requirements and password_toggle_content_description follow
     * one another. The four path_password_ names (2131821057 to 2131821060) are a different prefix
     * and do not sort with them, because path differs from password at its third letter.
     */
    public static final int password = 2131821054;
    public static final int password_requirements = 2131821055;
    public static final int password_toggle_content_description = 2131821056;
    public static final int path_password_eye = 2131821057;
    public static final int path_password_eye_mask_strike_through = 2131821058;
    public static final int path_password_eye_mask_visible = 2131821059;
    public static final int path_password_strike_through = 2131821060;
    public static final int payment_info_is_incorrect = 2131821061;
    /**
     * The preference_ block is the largest run: 130 names from 2131821062 to 2131821191. In order,
     * it holds six category, twelve entry, one guidedview, seventy-two key, fifteen summary,
     * fourteen title and ten value names.
     */
    public static final int preference_category_account = 2131821062;
    public static final int preference_category_gv = 2131821063;
    public static final int preference_category_notifications = 2131821064;
    public static final int preference_category_reader = 2131821065;
    public static final int preference_category_storage = 2131821066;
    public static final int preference_category_support = 2131821067;
    /**
     * Entry names and value names with matching suffixes sit at no fixed distance.
     * animate_transitions_fast is 2131821068 as an entry and 2131821182 as a value, 114 apart;
     * confirm_all differs by 111 and letterboxing_black by 112. The gap shifts because the three
     * bookmark_sync_ entries have no value counterpart, while the value side has
     * download_location_device_storage with no entry counterpart. Pairing therefore has to go by
     * name, not by adding an offset.
     */
    public static final int preference_entry_animate_transitions_fast = 2131821068;
    public static final int preference_entry_animate_transitions_none = 2131821069;
    public static final int preference_entry_animate_transitions_slow = 2131821070;
    public static final int preference_entry_bookmark_sync_always = 2131821071;
    public static final int preference_entry_bookmark_sync_ask = 2131821072;
    public static final int preference_entry_bookmark_sync_never = 2131821073;
    public static final int preference_entry_confirm_all = 2131821074;
    public static final int preference_entry_confirm_never = 2131821075;
    public static final int preference_entry_confirm_timed = 2131821076;
    public static final int preference_entry_letterboxing_black = 2131821077;
    public static final int preference_entry_letterboxing_default = 2131821078;
    public static final int preference_entry_letterboxing_none = 2131821079;
    public static final int preference_guidedview_default_title = 2131821080;
    /**
     * The seventy-two preference_key_ names span 2131821081 to 2131821152, the largest single
     * sub-run in the class.
     */
    public static final int preference_key_account = 2131821081;
    public static final int preference_key_animate_transitions = 2131821082;
    public static final int preference_key_api_translations = 2131821083;
    public static final int preference_key_app_version_code = 2131821084;
    public static final int preference_key_auth_portal_locale = 2131821085;
    public static final int preference_key_auto_rotate = 2131821086;
    public static final int preference_key_bookmark_page = 2131821087;
    public static final int preference_key_bookmark_panel = 2131821088;
    public static final int preference_key_bookmark_sync = 2131821089;
    /**
     * Names that differ only by an added suffix sit together. prompt_show_count is followed by
     * prompt_show_count_max, and show_interval by show_interval_attempt. In each pair the second
     * name is one above the first: 2131821090 and 2131821091, then 2131821092 and 2131821093.
     */
    public static final int preference_key_bookmark_sync_prompt_show_count = 2131821090;
    public static final int preference_key_bookmark_sync_prompt_show_count_max = 2131821091;
    public static final int preference_key_bookmark_sync_show_interval = 2131821092;
    public static final int preference_key_bookmark_sync_show_interval_attempt = 2131821093;
    public static final int preference_key_country_code = 2131821094;
    public static final int preference_key_current_username = 2131821095;
    public static final int preference_key_currently_reading_identifier = 2131821096;
    public static final int preference_key_device_metric = 2131821097;
    public static final int preference_key_discount_code = 2131821098;
    public static final int preference_key_display_registration_email_options = 2131821099;
    public static final int preference_key_download_location = 2131821100;
    public static final int preference_key_feedback_last_shown = 2131821101;
    public static final int preference_key_feedback_user_chose_no = 2131821102;
    public static final int preference_key_fit_to_width = 2131821103;
    public static final int preference_key_google_device_account_id = 2131821104;
    public static final int preference_key_guided_view_default_for_new_books = 2131821105;
    public static final int preference_key_is_full_purchases_sync_required = 2131821106;
    public static final int preference_key_keep_screen_awake_in_reader = 2131821107;
    public static final int preference_key_lap_page_id = 2131821108;
    public static final int preference_key_letterboxing = 2131821109;
    public static final int preference_key_library_size_log = 2131821110;
    public static final int preference_key_manga_reading_dialog_shown = 2131821111;
    public static final int preference_key_merge_alert_first_display_timestamp = 2131821112;
    public static final int preference_key_merge_alert_last_display_timestamp = 2131821113;
    /**
     * The six most_recent_ names put attempted before successful and, within each, order by the
     * final word. attempted_password (2131821114) comes before attempted_username (2131821115).
     * The four successful_ names run email_address, password, token, username at 2131821116 to
     * 2131821119.
     */
    public static final int preference_key_most_recent_attempted_password = 2131821114;
    public static final int preference_key_most_recent_attempted_username = 2131821115;
    public static final int preference_key_most_recent_successful_email_address = 2131821116;
    public static final int preference_key_most_recent_successful_password = 2131821117;
    public static final int preference_key_most_recent_successful_token = 2131821118;
    public static final int preference_key_most_recent_successful_username = 2131821119;
    public static final int preference_key_my_books_did_show_first_time_load = 2131821120;
    public static final int preference_key_my_books_display_mode = 2131821121;
    public static final int preference_key_my_books_sort_direction = 2131821122;
    public static final int preference_key_my_books_sort_mode = 2131821123;
    public static final int preference_key_my_books_source = 2131821124;
    public static final int preference_key_new_app_version_launch_time = 2131821125;
    public static final int preference_key_notifications_downloads = 2131821126;
    public static final int preference_key_prefer_hd_comics = 2131821127;
    public static final int preference_key_prompt_for_reader_instructions = 2131821128;
    public static final int preference_key_purchased_series_fetch_timestamp = 2131821129;
    public static final int preference_key_reader_last_book_id = 2131821130;
    public static final int preference_key_restore_purchases = 2131821131;
    public static final int preference_key_saved_feedback_message = 2131821132;
    /**
     * Sorting is by character code, so the capital C in show_CU_payments_problem_messaging (code
     * 67) puts it ahead of show_comics_unlimited_overlay (lowercase c, 99). The two are 2131821133
     * and 2131821134. Renaming a field so that its case changes can therefore move its place in
     * the order.
     */
    public static final int preference_key_show_CU_payments_problem_messaging = 2131821133;
    public static final int preference_key_show_comics_unlimited_overlay = 2131821134;
    public static final int preference_key_show_page_on_enter = 2131821135;
    public static final int preference_key_show_page_on_exit = 2131821136;
    public static final int preference_key_show_re_authenticate_message = 2131821137;
    /**
     * The smart_lists_ name (2131821138) precedes the smartlists_ name (2131821139) because the
     * underscore sorts before l.
     */
    public static final int preference_key_smart_lists_show_kindle_first_time_load = 2131821138;
    public static final int preference_key_smartlists_did_show_first_time_load = 2131821139;
    public static final int preference_key_storage_location = 2131821140;
    public static final int preference_key_store_param = 2131821141;
    public static final int preference_key_support_code = 2131821142;
    public static final int preference_key_tid = 2131821143;
    public static final int preference_key_tid_age = 2131821144;
    public static final int preference_key_timestamp_bookmarks = 2131821145;
    public static final int preference_key_use_wakelocks = 2131821146;
    public static final int preference_key_user_currency = 2131821147;
    public static final int preference_key_user_currency_change = 2131821148;
    public static final int preference_key_valid_payment_needed = 2131821149;
    public static final int preference_key_validate_payment_url = 2131821150;
    public static final int preference_key_weblabs_session_id = 2131821151;
    public static final int preference_key_wish_list_first_add = 2131821152;
    /**
     * Summary and title names for the same suffix also sit at no fixed distance.
     * animate_transitions is 2131821153 as a summary and 2131821169 as a title, 16 apart;
     * use_wakelocks is 2131821167 and 2131821181, 14 apart. Each side has names the other lacks,
     * such as three restore_purchases_ summaries against one restore_purchases title, so the gap
     * changes along the run.
     */
    public static final int preference_summary_animate_transitions = 2131821153;
    public static final int preference_summary_auto_rotate = 2131821154;
    public static final int preference_summary_bookmark_sync = 2131821155;
    public static final int preference_summary_bookmark_sync_anonymous = 2131821156;
    public static final int preference_summary_fit_to_width = 2131821157;
    public static final int preference_summary_keep_screen_awake = 2131821158;
    public static final int preference_summary_letterboxing = 2131821159;
    public static final int preference_summary_mff_settings = 2131821160;
    public static final int preference_summary_prefer_hd_comics = 2131821161;
    public static final int preference_summary_restore_purchases_last_update = 2131821162;
    public static final int preference_summary_restore_purchases_login = 2131821163;
    public static final int preference_summary_restore_purchases_restoring = 2131821164;
    public static final int preference_summary_show_page_on_enter = 2131821165;
    public static final int preference_summary_show_page_on_exit = 2131821166;
    public static final int preference_summary_use_wakelocks = 2131821167;
    public static final int preference_title_account_sign_in = 2131821168;
    public static final int preference_title_animate_transitions = 2131821169;
    public static final int preference_title_auto_rotate = 2131821170;
    public static final int preference_title_bookmark_sync = 2131821171;
    public static final int preference_title_download_notifications = 2131821172;
    public static final int preference_title_fit_to_width = 2131821173;
    public static final int preference_title_keep_screen_awake = 2131821174;
    public static final int preference_title_letterboxing = 2131821175;
    public static final int preference_title_prefer_hd_comics = 2131821176;
    public static final int preference_title_restore_purchases = 2131821177;
    public static final int preference_title_show_page_on_enter = 2131821178;
    public static final int preference_title_show_page_on_exit = 2131821179;
    public static final int preference_title_support_code = 2131821180;
    public static final int preference_title_use_wakelocks = 2131821181;
    /**
     * The ten preference_value_ names close the block at 2131821182 to 2131821191.
     * download_location_device_storage, at 2131821188, is the only one without an entry
     * counterpart.
     */
    public static final int preference_value_animate_transitions_fast = 2131821182;
    public static final int preference_value_animate_transitions_none = 2131821183;
    public static final int preference_value_animate_transitions_slow = 2131821184;
    public static final int preference_value_confirm_all = 2131821185;
    public static final int preference_value_confirm_never = 2131821186;
    public static final int preference_value_confirm_timed = 2131821187;
    public static final int preference_value_download_location_device_storage = 2131821188;
    public static final int preference_value_letterboxing_black = 2131821189;
    public static final int preference_value_letterboxing_default = 2131821190;
    public static final int preference_value_letterboxing_none = 2131821191;
    /**
     * preferences_name and preferences_user (2131821192, 2131821193) come after the whole
     * preference_ block because s sorts after the underscore.
     */
    public static final int preferences_name = 2131821192;
    public static final int preferences_user = 2131821193;
    public static final int previous = 2131821194;
    public static final int price_free = 2131821195;
    public static final int primary_storage = 2131821196;
    public static final int promo_applied_success_message = 2131821197;
    public static final int prompt_for_instructions_message = 2131821198;
    public static final int publisher_links_title = 2131821199;
    public static final int purchase_date = 2131821200;
    /**
     * The four purchase_error_ names hold 2131821201 to 2131821204. They sit just before the
     * purchases_ run because the underscore after purchase sorts before s.
     */
    public static final int purchase_error_already_owned = 2131821201;
    public static final int purchase_error_general = 2131821202;
    public static final int purchase_error_missing_item = 2131821203;
    public static final int purchase_error_no_billing_service = 2131821204;
    /**
     * The twenty-six purchases_ names span 2131821205 to 2131821230. The three download forms
     * (all, partial and single) are 2131821207 to 2131821209. The three sort modes (purchase_date,
     * series and title) are 2131821227 to 2131821229.
     */
    public static final int purchases_by_title_header = 2131821205;
    public static final int purchases_cancel = 2131821206;
    public static final int purchases_download_all = 2131821207;
    public static final int purchases_download_partial = 2131821208;
    public static final int purchases_download_single = 2131821209;
    public static final int purchases_filter_search_hint = 2131821210;
    public static final int purchases_header_account_label = 2131821211;
    public static final int purchases_header_signed_out = 2131821212;
    public static final int purchases_item_downloads = 2131821213;
    public static final int purchases_item_purchase_date_label = 2131821214;
    public static final int purchases_item_recently_purchased = 2131821215;
    public static final int purchases_item_series_header_label = 2131821216;
    public static final int purchases_item_series_section_header_label = 2131821217;
    public static final int purchases_large_collection = 2131821218;
    public static final int purchases_no_downloads = 2131821219;
    public static final int purchases_no_matching_issues = 2131821220;
    public static final int purchases_no_matching_series = 2131821221;
    public static final int purchases_no_purchases = 2131821222;
    public static final int purchases_series_count = 2131821223;
    public static final int purchases_sign_out_dialog_title = 2131821224;
    public static final int purchases_signed_out = 2131821225;
    public static final int purchases_signing_in = 2131821226;
    public static final int purchases_sort_mode_purchase_date = 2131821227;
    public static final int purchases_sort_mode_series = 2131821228;
    public static final int purchases_sort_mode_title = 2131821229;
    public static final int purchases_total_count = 2131821230;
    /**
     * The four rating_count_ names are in spelling order (many, numeric, one, zero) at 2131821231
     * to 2131821234. zero therefore holds the largest value and one sits above many, so the values
     * do not rise with the count each name refers to.
     */
    public static final int rating_count_many = 2131821231;
    public static final int rating_count_numeric = 2131821232;
    public static final int rating_count_one = 2131821233;
    public static final int rating_count_zero = 2131821234;
    public static final int rating_does_not_own = 2131821235;
    public static final int rating_is_not_logged_in = 2131821236;
    public static final int read_for_free = 2131821237;
    /**
     * The fifteen reader_ names run from 2131821238 to 2131821252. reader_update and
     * reader_update_available are 2131821249 and 2131821250. reader_upgrade and
     * reader_upgrade_available follow at 2131821251 and 2131821252, because upd sorts before upg.
     */
    public static final int reader_ask_me_later = 2131821238;
    public static final int reader_error_loading_page = 2131821239;
    public static final int reader_overlay_alt_message = 2131821240;
    public static final int reader_overlay_message = 2131821241;
    public static final int reader_post_comic_back_to_my_comics = 2131821242;
    public static final int reader_post_comic_my_comics = 2131821243;
    public static final int reader_post_comic_next_in_series = 2131821244;
    public static final int reader_post_comic_next_in_storyline = 2131821245;
    public static final int reader_post_comic_people_also_liked = 2131821246;
    public static final int reader_post_comic_rating_dialog_title = 2131821247;
    public static final int reader_post_comic_tap_to_rate = 2131821248;
    public static final int reader_update = 2131821249;
    public static final int reader_update_available = 2131821250;
    public static final int reader_upgrade = 2131821251;
    public static final int reader_upgrade_available = 2131821252;
    public static final int recently_downloaded = 2131821253;
    public static final int recently_purchased = 2131821254;
    /**
     * The bare refine (2131821255) comes first, and its eight refine_ variants follow up to
     * 2131821263. The five refine_sort_by_ names occupy the last five values, 2131821259 to
     * 2131821263.
     */
    public static final int refine = 2131821255;
    public static final int refine_applied_count = 2131821256;
    public static final int refine_cu_toggle = 2131821257;
    public static final int refine_result_count_label = 2131821258;
    public static final int refine_sort_by_all_languages = 2131821259;
    public static final int refine_sort_by_label = 2131821260;
    public static final int refine_sort_by_release_date_newest = 2131821261;
    public static final int refine_sort_by_release_date_oldest = 2131821262;
    public static final int refine_sort_by_top_matches = 2131821263;
    /**
     * The forty-five register_ names span 2131821264 to 2131821308. The thirteen register_error_
     * names lie inside them, at 2131821274 to 2131821286.
     */
    public static final int register_confirm = 2131821264;
    public static final int register_confirm_hint = 2131821265;
    public static final int register_cookies_notice = 2131821266;
    public static final int register_email_address = 2131821267;
    public static final int register_email_address_required = 2131821268;
    public static final int register_email_mismatch = 2131821269;
    public static final int register_email_updates_comixology = 2131821270;
    public static final int register_email_updates_generic = 2131821271;
    public static final int register_email_updates_label = 2131821272;
    public static final int register_email_updates_partners = 2131821273;
    public static final int register_error_email_taken = 2131821274;
    /**
     * The seven register_error_message_ names (2131821275 to 2131821281) sit between email_taken
     * and password_min_char. As a result, the two _taken names, email at 2131821274 and username
     * at 2131821285, are not adjacent despite their matching form.
     */
    public static final int register_error_message_default = 2131821275;
    public static final int register_error_message_default_new = 2131821276;
    public static final int register_error_message_email_address_in_use = 2131821277;
    public static final int register_error_message_invalid_email = 2131821278;
    public static final int register_error_message_invalid_password = 2131821279;
    public static final int register_error_message_invalid_username = 2131821280;
    public static final int register_error_message_user_name_unavailable = 2131821281;
    public static final int register_error_password_min_char = 2131821282;
    public static final int register_error_username_max_char = 2131821283;
    public static final int register_error_username_min_char = 2131821284;
    public static final int register_error_username_taken = 2131821285;
    public static final int register_error_username_whitespace = 2131821286;
    /**
     * In both the failure pair (2131821287, 2131821288) and the success pair (2131821303,
     * 2131821304), the message is one below the title.
     */
    public static final int register_failure_message = 2131821287;
    public static final int register_failure_title = 2131821288;
    public static final int register_interest_ads = 2131821289;
    public static final int register_legal_notice = 2131821290;
    public static final int register_missing_email = 2131821291;
    public static final int register_missing_fields = 2131821292;
    public static final int register_missing_password = 2131821293;
    public static final int register_missing_username = 2131821294;
    /**
     * The four register_password_ names, from minimum_requirements through required, follow each
     * other at 2131821295 to 2131821298. minimum precedes mismatch because n sorts before s at the
     * third letter.
     */
    public static final int register_password_minimum_requirements = 2131821295;
    public static final int register_password_mismatch = 2131821296;
    public static final int register_password_must_meet_the_minimum_requirements = 2131821297;
    public static final int register_password_required = 2131821298;
    public static final int register_privacy_policy = 2131821299;
    public static final int register_privacy_policy_link = 2131821300;
    public static final int register_software_notice = 2131821301;
    public static final int register_submit = 2131821302;
    public static final int register_success_message = 2131821303;
    public static final int register_success_title = 2131821304;
    public static final int register_terms_of_use = 2131821305;
    public static final int register_terms_policy_line = 2131821306;
    public static final int register_your_dob_label = 2131821307;
    public static final int register_your_dob_required = 2131821308;
    public static final int reject = 2131821309;
    /**
     * The bare remove (2131821310) precedes its five remove_ variants, which run up to
     * remove_underlined at 2131821315. The three remove_from_ names (cart, device and wishlist)
     * are consecutive at 2131821312 to 2131821314.
     */
    public static final int remove = 2131821310;
    public static final int remove_bookmark_warning = 2131821311;
    public static final int remove_from_cart = 2131821312;
    public static final int remove_from_device = 2131821313;
    public static final int remove_from_wishlist = 2131821314;
    public static final int remove_underlined = 2131821315;
    /**
     * The six retail_ names hold 2131821316 to 2131821321. The two retail_locator_permission_
     * names come in message-then-title order at 2131821319 and 2131821320.
     */
    public static final int retail_address_list_item_map = 2131821316;
    public static final int retail_address_list_item_miles_away = 2131821317;
    public static final int retail_comixology_partner = 2131821318;
    public static final int retail_locator_permission_message = 2131821319;
    public static final int retail_locator_permission_title = 2131821320;
    public static final int retail_phone_list_item_call = 2131821321;
    public static final int retrieving_account_info = 2131821322;
    public static final int retry = 2131821323;
    /**
     * return_book (2131821324) precedes return_books_to_borrow_more because it is a prefix of it.
     * return_string follows at 2131821326 because b sorts before s.
     */
    public static final int return_book = 2131821324;
    public static final int return_books_to_borrow_more = 2131821325;
    public static final int return_string = 2131821326;
    public static final int right_quote = 2131821327;
    public static final int rtl_dismiss = 2131821328;
    public static final int rtl_instr_text = 2131821329;
    public static final int rtl_instr_title = 2131821330;
    public static final int s1 = 2131821331;
    public static final int s2 = 2131821332;
    public static final int s3 = 2131821333;
    public static final int s4 = 2131821334;
    public static final int s5 = 2131821335;
    public static final int s6 = 2131821336;
    public static final int s7 = 2131821337;
    public static final int sd_card = 2131821338;
    /**
     * The ten search_ names span 2131821339 to 2131821348.
     */
    public static final int search_all_results = 2131821339;
    public static final int search_landing_page_message = 2131821340;
    public static final int search_menu_title = 2131821341;
    public static final int search_no_filter_results_button_text = 2131821342;
    public static final int search_no_filter_results_message = 2131821343;
    public static final int search_no_results_button_text = 2131821344;
    public static final int search_no_results_footer_message = 2131821345;
    public static final int search_no_results_header_message = 2131821346;
    public static final int search_no_results_message = 2131821347;
    public static final int search_store_text_field_hint = 2131821348;
    public static final int sectioned_page_header_item_subtitle = 2131821349;
    public static final int see_all = 2131821350;
    public static final int select = 2131821351;
    public static final int select_books_to_return = 2131821352;
    public static final int series_detail = 2131821353;
    public static final int series_remove_from_device_warning = 2131821354;
    public static final int share_comic = 2131821355;
    public static final int share_unavailable = 2131821356;
    /**
     * The forty-six shopping_ names run from 2131821357 to 2131821402, with the twenty-nine
     * shopping_cart_ names at 2131821359 to 2131821387 in the middle. shopping_apply_promo and
     * shopping_book_sold_by come before the cart names because a and b sort before c.
     */
    public static final int shopping_apply_promo = 2131821357;
    public static final int shopping_book_sold_by = 2131821358;
    public static final int shopping_cart_add_all_to_cart = 2131821359;
    public static final int shopping_cart_added_to_cart = 2131821360;
    public static final int shopping_cart_already_owned_items_removed = 2131821361;
    public static final int shopping_cart_already_owned_items_removed_title = 2131821362;
    public static final int shopping_cart_badge_count_max = 2131821363;
    public static final int shopping_cart_empty_button_text = 2131821364;
    public static final int shopping_cart_empty_cart = 2131821365;
    public static final int shopping_cart_empty_cart_message = 2131821366;
    /**
     * The seven shopping_cart_error_ names hold 2131821367 to 2131821373. age_restricted is
     * directly followed by age_restricted_title, one higher, because the shorter name is a prefix
     * of the longer.
     */
    public static final int shopping_cart_error_age_restricted = 2131821367;
    public static final int shopping_cart_error_age_restricted_title = 2131821368;
    public static final int shopping_cart_error_billing_failed = 2131821369;
    public static final int shopping_cart_error_item_not_available = 2131821370;
    public static final int shopping_cart_error_item_price_changed = 2131821371;
    public static final int shopping_cart_error_other = 2131821372;
    public static final int shopping_cart_error_user_already_owns_item = 2131821373;
    /**
     * The seven footer names run from 2131821374 to 2131821380. The two e_gift_card_ names come
     * first, and total comes last.
     */
    public static final int shopping_cart_footer_e_gift_card_balance = 2131821374;
    public static final int shopping_cart_footer_e_gift_card_paid = 2131821375;
    public static final int shopping_cart_footer_payment_information = 2131821376;
    public static final int shopping_cart_footer_sign_in_to_purchase = 2131821377;
    public static final int shopping_cart_footer_subtotal = 2131821378;
    public static final int shopping_cart_footer_tax = 2131821379;
    public static final int shopping_cart_footer_total = 2131821380;
    public static final int shopping_cart_header_e_gift_card_currency_override = 2131821381;
    public static final int shopping_cart_header_issues = 2131821382;
    public static final int shopping_cart_header_total = 2131821383;
    public static final int shopping_cart_item_not_available = 2131821384;
    public static final int shopping_cart_must_be_logged_in_to_purchase = 2131821385;
    public static final int shopping_cart_remove_items = 2131821386;
    public static final int shopping_cart_remove_items_warning = 2131821387;
    public static final int shopping_complete_order = 2131821388;
    public static final int shopping_egift_card = 2131821389;
    public static final int shopping_items_count = 2131821390;
    public static final int shopping_legal_summary = 2131821391;
    public static final int shopping_legal_terms = 2131821392;
    public static final int shopping_order_details = 2131821393;
    public static final int shopping_order_summary = 2131821394;
    public static final int shopping_order_total = 2131821395;
    public static final int shopping_payment_method = 2131821396;
    public static final int shopping_promo_applied = 2131821397;
    public static final int shopping_promo_gift_hint = 2131821398;
    public static final int shopping_remove_promocode = 2131821399;
    public static final int shopping_subtotal = 2131821400;
    public static final int shopping_tax = 2131821401;
    public static final int shopping_total_saved = 2131821402;
    /**
     * sign_in and its four sign_in_ variants take 2131821403 to 2131821407. sign_out follows them
     * at 2131821408 because i sorts before o.
     */
    public static final int sign_in = 2131821403;
    public static final int sign_in_request_error = 2131821404;
    public static final int sign_in_to_view_lists = 2131821405;
    public static final int sign_in_with_amazon = 2131821406;
    public static final int sign_in_with_comixology = 2131821407;
    public static final int sign_out = 2131821408;
    public static final int smart_lists = 2131821409;
    public static final int sorry_exclamation = 2131821410;
    public static final int sort_by = 2131821411;
    public static final int start_now = 2131821412;
    public static final int start_your_free_trial = 2131821413;
    public static final int start_your_n_day_free_trial = 2131821414;
    public static final int status_bar_notification_info_overflow = 2131821415;
    public static final int storage_occupancy = 2131821416;
    /**
     * The seventeen store_ names span 2131821417 to 2131821433. Three store_error_ names come
     * first, then fourteen store_section_ names from all_creators at 2131821420 to top_rated at
     * 2131821433.
     */
    public static final int store_error_cannot_connect = 2131821417;
    public static final int store_error_data_unavailable = 2131821418;
    public static final int store_error_restricted_request = 2131821419;
    public static final int store_section_all_creators = 2131821420;
    public static final int store_section_all_genres = 2131821421;
    public static final int store_section_all_publishers_series = 2131821422;
    public static final int store_section_all_series = 2131821423;
    public static final int store_section_all_story_arcs = 2131821424;
    public static final int store_section_discover = 2131821425;
    public static final int store_section_featured = 2131821426;
    public static final int store_section_free = 2131821427;
    public static final int store_section_genres = 2131821428;
    public static final int store_section_getting_started = 2131821429;
    public static final int store_section_new = 2131821430;
    public static final int store_section_popular = 2131821431;
    public static final int store_section_publishers = 2131821432;
    public static final int store_section_top_rated = 2131821433;
    public static final int string_continue = 2131821434;
    public static final int submit = 2131821435;
    /**
     * The ten support_code_ names take 2131821436 to 2131821445, one per suffix in spelling order.
     */
    public static final int support_code_autorotate = 2131821436;
    public static final int support_code_crashme = 2131821437;
    public static final int support_code_debugcountry = 2131821438;
    public static final int support_code_devmode = 2131821439;
    public static final int support_code_dumplogs = 2131821440;
    public static final int support_code_nowrite = 2131821441;
    public static final int support_code_qamode = 2131821442;
    public static final int support_code_refresh = 2131821443;
    public static final int support_code_stagemode = 2131821444;
    public static final int support_code_uncached = 2131821445;
    public static final int task_completed = 2131821446;
    public static final int three_line_breaks = 2131821447;
    public static final int tips = 2131821448;
    /**
     * title (2131821449) heads the nine title_ names, which run up to 2131821457. The four
     * title_with_ names are 2131821454 to 2131821457. title_issue_number and title_volume_number
     * sit apart from their title_with_ forms, at 2131821452 and 2131821453.
     */
    public static final int title = 2131821449;
    public static final int title_complete_label = 2131821450;
    public static final int title_issue_label = 2131821451;
    public static final int title_issue_number = 2131821452;
    public static final int title_volume_number = 2131821453;
    public static final int title_with_issue_label = 2131821454;
    public static final int title_with_issue_number = 2131821455;
    public static final int title_with_volume_number = 2131821456;
    public static final int title_with_volume_title = 2131821457;
    public static final int too_many_items_in_your_cart = 2131821458;
    public static final int tools_lorem_ipsum = 2131821459;
    public static final int tools_message_view_button = 2131821460;
    public static final int tools_message_view_subtitle = 2131821461;
    public static final int tools_message_view_title = 2131821462;
    public static final int total_space_used = 2131821463;
    public static final int total_storage_size = 2131821464;
    public static final int u_learn_more = 2131821465;
    public static final int unable_to_subscribe = 2131821466;
    public static final int unknown = 2131821467;
    public static final int unlimited = 2131821468;
    public static final int unlimited_reading_anywhere = 2131821469;
    /**
     * The two unlock_error_ names, authentication and general, sit at 2131821470 and 2131821471.
     */
    public static final int unlock_error_authentication = 2131821470;
    public static final int unlock_error_general = 2131821471;
    public static final int unmerged_cmx_account_text = 2131821472;
    public static final int unmerged_lwa_account_text = 2131821473;
    public static final int unread = 2131821474;
    public static final int update_info = 2131821475;
    public static final int update_payment_info = 2131821476;
    public static final int used_storage_size = 2131821477;
    public static final int username = 2131821478;
    /**
     * The six validate_payment_ names hold 2131821479 to 2131821484.
     * preference_key_validate_payment_url, at 2131821150, belongs to the preference block and is
     * not part of this run.
     */
    public static final int validate_payment_header = 2131821479;
    public static final int validate_payment_info_link = 2131821480;
    public static final int validate_payment_info_needed = 2131821481;
    public static final int validate_payment_later = 2131821482;
    public static final int validate_payment_message = 2131821483;
    public static final int validate_payment_setup = 2131821484;
    public static final int we_were_unable_to_process_your_request = 2131821485;
    /**
     * The three weblab_ names take 2131821486 to 2131821488. preference_key_weblabs_session_id, at
     * 2131821151, is a separate constant inside the preference block.
     */
    public static final int weblab_amazon_merge_flow = 2131821486;
    public static final int weblab_lwa_user_forced_sign_out = 2131821487;
    public static final int weblab_marketplace_id = 2131821488;
    public static final int welcome_to_cu = 2131821489;
    /**
     * The eight wish_list_ names run from 2131821490 to 2131821497. wish_list_first_add here is
     * 2131821491, while preference_key_wish_list_first_add is 2131821152, 339 lower, so the two
     * similar names hold unrelated values.
     */
    public static final int wish_list_add_items = 2131821490;
    public static final int wish_list_first_add = 2131821491;
    public static final int wish_list_first_add_title = 2131821492;
    public static final int wish_list_issue_detail_toggle_add = 2131821493;
    public static final int wish_list_issue_detail_toggle_remove = 2131821494;
    public static final int wish_list_no_items = 2131821495;
    public static final int wish_list_sectioned_page_title = 2131821496;
    public static final int wish_list_sign_in = 2131821497;
    public static final int with_membership = 2131821498;
    public static final int with_membership_book_detail = 2131821499;
    /**
     * yes (2131821500) and yes_archive (2131821501) are adjacent because a name sorts before any
     * longer name that begins with it.
     */
    public static final int yes = 2131821500;
    public static final int yes_archive = 2131821501;
    public static final int you_are_logged_out = 2131821502;
    public static final int you_have_merged_this_account = 2131821503;
    public static final int you_need_to_re_auth = 2131821504;
    /**
     * The last three names share the prefix your_membership_. The final one is the largest value,
     * 2131821507, which is 963 above the base, giving 964 fields in all. That leaves 15662140
     * between it and Integer.MAX_VALUE (2147483647).
     */
    public static final int your_membership_ends_soon = 2131821505;
    public static final int your_membership_has_ended = 2131821506;
    public static final int your_membership_has_ended_message = 2131821507;
}
