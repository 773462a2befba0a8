/*
 * Holds 595 int constants, one per view name, as compile-time values that other code reads
 * directly, since the class has no methods and no mutable state and so needs no call order. Names
 * run in strict ASCII order: every name with an Owner_member prefix starting in uppercase comes
 * first, then the plain lowercase names. The values climb in the same order from 0x7f0a0001 to
 * 0x7f0a0272, so no two constants share a value. Some numbers in that range are skipped, and no
 * name here holds them.
 */
package app.resources;

/**
 * Resource ids of the views.
 */
public final class ViewIds {
    /**
     * Each field is public static final with a literal initializer, which makes it a constant
     * variable in Java. javac copies the number into every class that reads it, so changing a
     * value here has no effect on already compiled readers until they are rebuilt as well. As a
     * worked number, 0x7f0a0000 is 127 × 16777216 + 10 × 65536 = 2131361792, so this first id is
     * 2131361793 in decimal.
     */
    public final static int BaseDialogFragment_buttonContainer = 0x7f0a0001;
    /**
     * Constant variables are constant expressions, so these ids can serve as case labels in a
     * switch. Because every value in the class is distinct, any set of them can share one switch
     * without a duplicate-label compile error.
     */
    public final static int BaseDialogFragment_contentContainer = 0x7f0a0002;
    public final static int BaseDialogFragment_icon = 0x7f0a0003;
    public final static int BaseDialogFragment_negativeButton = 0x7f0a0004;
    public final static int BaseDialogFragment_neutralButton = 0x7f0a0005;
    public final static int BaseDialogFragment_positiveButton = 0x7f0a0006;
    /**
     * This title id (0x7f0a0007) differs from the unprefixed title near the end (0x7f0a024f) and
     * from IssueDetailSummaryView_title (0x7f0a0039). A lookup by one returns nothing for a view
     * tagged with another.
     */
    public final static int BaseDialogFragment_title = 0x7f0a0007;
    public final static int BaseDialogFragment_titleContainer = 0x7f0a0008;
    public final static int BaseDialogFragment_titleDivider = 0x7f0a0009;
    /**
     * BaseStoreFragment_contentContainer (0x7f0a000a), BaseDialogFragment_contentContainer
     * (0x7f0a0002) and the plain contentContainer (0x7f0a0101) share a suffix but have three
     * different values. The owner prefix is part of the identity, not decoration.
     */
    public final static int BaseStoreFragment_contentContainer = 0x7f0a000a;
    public final static int BaseStoreFragment_mainContainer = 0x7f0a000b;
    public final static int BaseStoreFragment_messageView = 0x7f0a000c;
    public final static int BaseStoreFragment_progressBar = 0x7f0a000d;
    public final static int BrowsePagesGridItemView_pageNumber = 0x7f0a000e;
    public final static int BrowsePagesGridItemView_thumbnail = 0x7f0a000f;
    /**
     * The values jump here from 0x7f0a000f to 0x7f0a0011, and 0x7f0a0010 is bound to no name.
     * CXSearchView also sorts ahead of CarouselView because uppercase X (0x58) precedes lowercase
     * a (0x61) in ASCII. To keep names and values rising together, a new name belongs at its
     * byte-order position, not at its dictionary position.
     */
    public final static int CXSearchView_cancel = 0x7f0a0011;
    public final static int CXSearchView_icon = 0x7f0a0012;
    public final static int CXSearchView_iconContainer = 0x7f0a0013;
    public final static int CXSearchView_queryInput = 0x7f0a0014;
    /**
     * CarouselView_indicatorContainer (0x7f0a0015) and the unprefixed indicatorContainer
     * (0x7f0a015a) are separate ids, as are CarouselView_viewPager and the plain viewPager. Code
     * that looks up one will not match a view declared with the other.
     */
    public final static int CarouselView_indicatorContainer = 0x7f0a0015;
    public final static int CarouselView_viewPager = 0x7f0a0016;
    public final static int ComicReaderActivity_actionBarTitle = 0x7f0a0017;
    public final static int CreatorListItemView_name = 0x7f0a0018;
    public final static int CreatorSummaryListItemView_subtitle = 0x7f0a0019;
    public final static int CreatorSummaryListItemView_thumbnail = 0x7f0a001a;
    public final static int CreatorSummaryListItemView_title = 0x7f0a001b;
    public final static int CreatorsListFragment_list = 0x7f0a001c;
    public final static int CreatorsSeriesFragment_leftPaneContainer = 0x7f0a001d;
    public final static int CreatorsSeriesFragment_rightPaneContainer = 0x7f0a001e;
    /**
     * 0x7f0a001f is skipped between the two CreatorsSeriesFragment panes and this entry, so
     * FeaturedActivity_viewPager is 0x7f0a0020, two above
     * CreatorsSeriesFragment_rightPaneContainer rather than one.
     */
    public final static int FeaturedActivity_viewPager = 0x7f0a0020;
    public final static int FeaturedGuideListFragment_list = 0x7f0a0021;
    public final static int FeedbackFragment_emailAddress = 0x7f0a0022;
    public final static int FeedbackFragment_errorMessage = 0x7f0a0023;
    public final static int FeedbackFragment_message = 0x7f0a0024;
    public final static int FeedbackFragment_progressBar = 0x7f0a0025;
    public final static int FeedbackFragment_submit = 0x7f0a0026;
    public final static int GenreListItemView_name = 0x7f0a0027;
    public final static int GenresListFragment_list = 0x7f0a0028;
    /**
     * These pane ids repeat the pattern of the CreatorsSeriesFragment pair, but with different
     * values (0x7f0a0029 and 0x7f0a002a against 0x7f0a001d and 0x7f0a001e). A layout shared
     * between the two fragments would need to be tagged with the ids of whichever fragment
     * searches it.
     */
    public final static int GenresSeriesFragment_leftPaneContainer = 0x7f0a0029;
    public final static int GenresSeriesFragment_rightPaneContainer = 0x7f0a002a;
    public final static int IssueDetailCreditsGroupView_groupTitle = 0x7f0a002b;
    /**
     * The column ids are consecutive, 0x7f0a002c to 0x7f0a002e, only because their names sort next
     * to each other. The class does not state or enforce that spacing, so a renamed or added entry
     * between them would shift the numbers.
     */
    public final static int IssueDetailCreditsView_column1 = 0x7f0a002c;
    public final static int IssueDetailCreditsView_column2 = 0x7f0a002d;
    public final static int IssueDetailCreditsView_column3 = 0x7f0a002e;
    public final static int IssueDetailCreditsView_label = 0x7f0a002f;
    public final static int IssueDetailCreditsView_sectionContainer = 0x7f0a0030;
    public final static int IssueDetailLinkSectionView_linkContainer = 0x7f0a0031;
    public final static int IssueDetailLinkSectionView_title = 0x7f0a0032;
    public final static int IssueDetailMenu_share = 0x7f0a0033;
    /**
     * The three preview page ids follow each other as 0x7f0a0034, 0x7f0a0035 and 0x7f0a0036. As
     * with the credit columns, that follows from alphabetical placement alone, and the class gives
     * no index relationship between them.
     */
    public final static int IssueDetailPreviewView_page1 = 0x7f0a0034;
    public final static int IssueDetailPreviewView_page2 = 0x7f0a0035;
    public final static int IssueDetailPreviewView_page3 = 0x7f0a0036;
    public final static int IssueDetailRatingView_ratingBar = 0x7f0a0037;
    public final static int IssueDetailSummaryView_summary = 0x7f0a0038;
    public final static int IssueDetailSummaryView_title = 0x7f0a0039;
    public final static int LoginFragment_loginPromo = 0x7f0a003a;
    public final static int LoginFragment_registerCallout = 0x7f0a003b;
    public final static int LoginPromoBlockView_description = 0x7f0a003c;
    public final static int LoginPromoBlockView_icon = 0x7f0a003d;
    public final static int LoginPromoBlockView_title = 0x7f0a003e;
    public final static int LoginPromoView_gvnPromo = 0x7f0a003f;
    public final static int LoginPromoView_libraryPromo = 0x7f0a0040;
    public final static int LoginPromoView_offersPromo = 0x7f0a0041;
    public final static int LoginPromoView_syncPromo = 0x7f0a0042;
    /**
     * 0x7f0a0043 is not assigned, so the NavigationActivity ids begin at 0x7f0a0044 right after
     * LoginPromoView_syncPromo at 0x7f0a0042.
     */
    public final static int NavigationActivity_drawer = 0x7f0a0044;
    public final static int NavigationActivity_navigationList = 0x7f0a0045;
    /**
     * Unlike most prefixed entries, this member part starts with an uppercase letter, like the
     * ShoppingCartItemsAdapter block below. The case still matters to ordering: ASCII puts
     * uppercase member names before any lowercase member name under the same prefix.
     */
    public final static int NewShoppingCartFragment_ItemsView = 0x7f0a0046;
    public final static int OnboardingActivity_rootview = 0x7f0a0047;
    public final static int PopupMenuView_label = 0x7f0a0048;
    public final static int PrivacyPolicyFragment_agree = 0x7f0a0049;
    public final static int PrivacyPolicyFragment_back = 0x7f0a004a;
    /**
     * PrivacyPolicyFragment_webView (0x7f0a004b) and the lowercase webView (0x7f0a026e) are
     * distinct values. A findViewById-style lookup keyed on one will not find a view tagged with
     * the other.
     */
    public final static int PrivacyPolicyFragment_webView = 0x7f0a004b;
    public final static int PublisherSummaryListItemView_subtitle = 0x7f0a004c;
    public final static int PublisherSummaryListItemView_thumbnail = 0x7f0a004d;
    public final static int PublisherSummaryListItemView_title = 0x7f0a004e;
    public final static int PublishersFragment_list = 0x7f0a004f;
    public final static int PublishersGridFragment_grid = 0x7f0a0050;
    public final static int PurchasesMenu_refresh = 0x7f0a0051;
    public final static int PurchasesMenu_restore = 0x7f0a0052;
    public final static int ReaderMenu_share = 0x7f0a0053;
    public final static int RetailLocatorActivity_mainContainer = 0x7f0a0054;
    public final static int RetailLocatorActivity_retailLocator = 0x7f0a0055;
    public final static int RetailLocatorAddressListItemView_address = 0x7f0a0056;
    public final static int RetailLocatorAddressListItemView_distance = 0x7f0a0057;
    public final static int RetailLocatorAddressListItemView_mapAction = 0x7f0a0058;
    public final static int RetailLocatorFragment_list = 0x7f0a0059;
    public final static int RetailLocatorHeaderListItemView_label = 0x7f0a005a;
    public final static int RetailLocatorHoursListItemView_hours = 0x7f0a005b;
    public final static int RetailLocatorPhoneListItemView_callAction = 0x7f0a005c;
    public final static int RetailLocatorPhoneListItemView_phone = 0x7f0a005d;
    /**
     * Both 0x7f0a005e and 0x7f0a005f are skipped between RetailLocatorPhoneListItemView_phone and
     * SearchMenu_search. No constant in the class evaluates to either.
     */
    public final static int SearchMenu_search = 0x7f0a0060;
    /**
     * SearchMenu_shoppingCart is 0x7f0a0061 and StoreMenu_shoppingCart is 0x7f0a009e, so a menu
     * handler comparing against one value will not react to the item inflated under the other menu
     * prefix.
     */
    public final static int SearchMenu_shoppingCart = 0x7f0a0061;
    public final static int SectionHeaderItemView_label = 0x7f0a0062;
    public final static int SectionedPageHeaderItemView_addAll = 0x7f0a0063;
    public final static int SectionedPageHeaderItemView_link = 0x7f0a0064;
    public final static int SectionedPageHeaderItemView_subtitle = 0x7f0a0065;
    public final static int SectionedPageHeaderItemView_title = 0x7f0a0066;
    public final static int SectionedPageListItemView_contentContainer = 0x7f0a0067;
    public final static int SectionedPageSectionActivity_sectionFragment = 0x7f0a0068;
    public final static int SeriesSummaryListItemView_subtitle = 0x7f0a0069;
    public final static int SeriesSummaryListItemView_thumbnail = 0x7f0a006a;
    public final static int SeriesSummaryListItemView_title = 0x7f0a006b;
    public final static int ShoppingCartActionItemView_count = 0x7f0a006c;
    public final static int ShoppingCartActivity_shoppingCartFragment = 0x7f0a006d;
    public final static int ShoppingCartEditMenu_delete = 0x7f0a006e;
    /**
     * The ShoppingCartItemsAdapter block is ordered by the text after the underscore, with
     * uppercase member names. For example, ActualPrice (0x7f0a006f) precedes
     * AdditionalBottomMargin (0x7f0a0070) because the second letters c and d decide the order.
     */
    public final static int ShoppingCartItemsAdapter_ActualPrice = 0x7f0a006f;
    public final static int ShoppingCartItemsAdapter_AdditionalBottomMargin = 0x7f0a0070;
    public final static int ShoppingCartItemsAdapter_ApplyPromoButton = 0x7f0a0071;
    public final static int ShoppingCartItemsAdapter_BookCoverImageView = 0x7f0a0072;
    public final static int ShoppingCartItemsAdapter_BookTitleTextView = 0x7f0a0073;
    public final static int ShoppingCartItemsAdapter_CartItemErrorMessage = 0x7f0a0074;
    public final static int ShoppingCartItemsAdapter_CompleteOrderButton = 0x7f0a0075;
    public final static int ShoppingCartItemsAdapter_FinalPrice = 0x7f0a0076;
    public final static int ShoppingCartItemsAdapter_GiftCardWrapper = 0x7f0a0077;
    /**
     * A three-part name sorts right after its two-part parent, because the parent is a prefix of
     * it and a shorter prefix sorts first. Here GiftCardWrapper is 0x7f0a0077 and
     * GiftCardWrapper_GiftCardAmountTextView is 0x7f0a0078. The same holds for the
     * ItemCountWrapper, OrderTotalWrapper, PaymentMethodWrapper, PromoInfoWrapper,
     * SubtotalWrapper, TaxWrapper and TotalSavedWrapper groups.
     */
    public final static int ShoppingCartItemsAdapter_GiftCardWrapper_GiftCardAmountTextView = 0x7f0a0078;
    public final static int ShoppingCartItemsAdapter_IssueNumberTextView = 0x7f0a0079;
    public final static int ShoppingCartItemsAdapter_ItemCountWrapper = 0x7f0a007a;
    public final static int ShoppingCartItemsAdapter_ItemCountWrapper_ItemCountLabel = 0x7f0a007b;
    public final static int ShoppingCartItemsAdapter_ItemCountWrapper_ItemsTotalPreTaxTextView = 0x7f0a007c;
    /**
     * OrderTotalLabel (0x7f0a007d) comes before OrderTotalWrapper (0x7f0a007e) because L precedes
     * W. The wrapper's own child, OrderTotalWrapper_TotaltextView at 0x7f0a007f, then follows the
     * wrapper, as the three-part rule requires.
     */
    public final static int ShoppingCartItemsAdapter_OrderTotalLabel = 0x7f0a007d;
    public final static int ShoppingCartItemsAdapter_OrderTotalWrapper = 0x7f0a007e;
    public final static int ShoppingCartItemsAdapter_OrderTotalWrapper_TotaltextView = 0x7f0a007f;
    public final static int ShoppingCartItemsAdapter_PaymentMethodWrapper = 0x7f0a0080;
    public final static int ShoppingCartItemsAdapter_PaymentMethodWrapper_PaymentErrorImageView = 0x7f0a0081;
    public final static int ShoppingCartItemsAdapter_PaymentMethodWrapper_PaymentMethodTextView = 0x7f0a0082;
    public final static int ShoppingCartItemsAdapter_PriceWrapper = 0x7f0a0083;
    public final static int ShoppingCartItemsAdapter_PromoErrorImageView = 0x7f0a0084;
    public final static int ShoppingCartItemsAdapter_PromoGiftCodeEditText = 0x7f0a0085;
    public final static int ShoppingCartItemsAdapter_PromoGiftCodeErrorText = 0x7f0a0086;
    /**
     * PromoInfoWrapper (0x7f0a0087) sits after the three PromoGiftCode and PromoError entries,
     * since the letter after Promo (I) sorts after G and E. The two PromoInfoWrapper children
     * follow it at 0x7f0a0088 and 0x7f0a0089.
     */
    public final static int ShoppingCartItemsAdapter_PromoInfoWrapper = 0x7f0a0087;
    public final static int ShoppingCartItemsAdapter_PromoInfoWrapper_PromoAmount = 0x7f0a0088;
    public final static int ShoppingCartItemsAdapter_PromoInfoWrapper_PromoLabel = 0x7f0a0089;
    public final static int ShoppingCartItemsAdapter_PromoMessageWrapper = 0x7f0a008a;
    public final static int ShoppingCartItemsAdapter_PromoSuccessWrapper = 0x7f0a008b;
    public final static int ShoppingCartItemsAdapter_RemoveTextView = 0x7f0a008c;
    public final static int ShoppingCartItemsAdapter_RemoveWishListWrapper = 0x7f0a008d;
    public final static int ShoppingCartItemsAdapter_SoldByTextView = 0x7f0a008e;
    public final static int ShoppingCartItemsAdapter_SubtotalWrapper = 0x7f0a008f;
    public final static int ShoppingCartItemsAdapter_SubtotalWrapper_SubtotalTextView = 0x7f0a0090;
    public final static int ShoppingCartItemsAdapter_TaxWrapper = 0x7f0a0091;
    public final static int ShoppingCartItemsAdapter_TaxWrapper_TaxLabel = 0x7f0a0092;
    public final static int ShoppingCartItemsAdapter_TaxWrapper_TaxTextView = 0x7f0a0093;
    public final static int ShoppingCartItemsAdapter_TotalSavedWrapper = 0x7f0a0094;
    public final static int ShoppingCartItemsAdapter_TotalSavedWrapper_TotalSavedTextView = 0x7f0a0095;
    public final static int ShoppingCartItemsAdapter_WishListView = 0x7f0a0096;
    public final static int ShoppingCartMenu_emptyCart = 0x7f0a0097;
    /**
     * ShoppingCart_HeaderTextView lands after ShoppingCartMenu_emptyCart, even though its prefix
     * is shorter. The underscore (0x5F) sorts after M (0x4D) and I (0x49), so both
     * ShoppingCartItemsAdapter and ShoppingCartMenu precede it.
     */
    public final static int ShoppingCart_HeaderTextView = 0x7f0a0098;
    public final static int ShoppingCart_LegalTextView = 0x7f0a0099;
    public final static int SimpleListItemView_label = 0x7f0a009a;
    /**
     * StoreMenu_search (0x7f0a009d) and SearchMenu_search (0x7f0a0060) are separate values. The
     * same holds for StoreMenu_shoppingCart against SearchMenu_shoppingCart, so each menu's items
     * need their own comparisons.
     */
    public final static int StoreMenu_myBooks = 0x7f0a009b;
    public final static int StoreMenu_reload = 0x7f0a009c;
    public final static int StoreMenu_search = 0x7f0a009d;
    public final static int StoreMenu_shoppingCart = 0x7f0a009e;
    public final static int StorylineSummaryListItemView_subtitle = 0x7f0a009f;
    public final static int StorylineSummaryListItemView_thumbnail = 0x7f0a00a0;
    public final static int StorylineSummaryListItemView_title = 0x7f0a00a1;
    /**
     * WishListActivity_wishListFragment and WishListEditMenu_delete are the last prefixed names.
     * After WishListEditMenu_delete at 0x7f0a00a3, every name begins with a lowercase letter,
     * which ASCII places after all uppercase letters.
     */
    public final static int WishListActivity_wishListFragment = 0x7f0a00a2;
    public final static int WishListEditMenu_delete = 0x7f0a00a3;
    /**
     * From here on, names carry no owner prefix. The name alone does not tie an id to one screen,
     * and only the exact constant identifies the view.
     */
    public final static int about_app_textblock = 0x7f0a00a4;
    public final static int about_app_title = 0x7f0a00a5;
    public final static int about_app_website_button = 0x7f0a00a6;
    public final static int about_dev_link = 0x7f0a00a7;
    public final static int about_facebook_logo = 0x7f0a00a8;
    public final static int about_twitter_logo = 0x7f0a00a9;
    public final static int about_version_copyright = 0x7f0a00aa;
    /**
     * action0 sorts before actionButton because the digit 0 (0x30) is below uppercase B (0x42). In
     * turn, actionButtonContainer precedes action_bar because B is below the underscore (0x5F).
     */
    public final static int action0 = 0x7f0a00ab;
    public final static int actionButton = 0x7f0a00ac;
    public final static int actionButtonContainer = 0x7f0a00ad;
    public final static int action_bar = 0x7f0a00ae;
    public final static int action_bar_activity_content = 0x7f0a00af;
    public final static int action_bar_container = 0x7f0a00b0;
    public final static int action_bar_root = 0x7f0a00b1;
    public final static int action_bar_spinner = 0x7f0a00b2;
    public final static int action_bar_subtitle = 0x7f0a00b3;
    public final static int action_bar_title = 0x7f0a00b4;
    public final static int action_container = 0x7f0a00b5;
    public final static int action_context_bar = 0x7f0a00b6;
    public final static int action_divider = 0x7f0a00b7;
    public final static int action_image = 0x7f0a00b8;
    public final static int action_menu_divider = 0x7f0a00b9;
    public final static int action_menu_presenter = 0x7f0a00ba;
    public final static int action_mode_bar = 0x7f0a00bb;
    public final static int action_mode_bar_stub = 0x7f0a00bc;
    public final static int action_mode_close_button = 0x7f0a00bd;
    public final static int action_text = 0x7f0a00be;
    public final static int actions = 0x7f0a00bf;
    public final static int activity_chooser_view_content = 0x7f0a00c0;
    public final static int add = 0x7f0a00c1;
    public final static int add_to_cart = 0x7f0a00c2;
    public final static int add_to_wishlist = 0x7f0a00c3;
    public final static int ageRating = 0x7f0a00c4;
    public final static int alertTitle = 0x7f0a00c5;
    public final static int all = 0x7f0a00c6;
    /**
     * 0x7f0a00c7 is bound to no name, so ampersand is 0x7f0a00c8 directly after all at 0x7f0a00c6.
     */
    public final static int ampersand = 0x7f0a00c8;
    public final static int apimageview = 0x7f0a00c9;
    public final static int apparentlayout = 0x7f0a00ca;
    public final static int apply = 0x7f0a00cb;
    public final static int approgressbar = 0x7f0a00cc;
    public final static int apspinner_progressbar = 0x7f0a00cd;
    public final static int apwebview = 0x7f0a00ce;
    public final static int archive = 0x7f0a00cf;
    public final static int async = 0x7f0a00d0;
    public final static int auto = 0x7f0a00d1;
    public final static int availableStorageText = 0x7f0a00d2;
    public final static int backToMyBooksBottom = 0x7f0a00d3;
    public final static int backToMyBooksTop = 0x7f0a00d4;
    public final static int backgroundGradient = 0x7f0a00d5;
    public final static int backgroundImage = 0x7f0a00d6;
    public final static int bannerSubtitle = 0x7f0a00d7;
    public final static int bannerTitle = 0x7f0a00d8;
    public final static int bannerView = 0x7f0a00d9;
    /**
     * bannerView is 0x7f0a00d9 and blank is 0x7f0a00db, leaving 0x7f0a00da unassigned in this
     * class.
     */
    public final static int blank = 0x7f0a00db;
    public final static int blocking = 0x7f0a00dc;
    public final static int bookItemView = 0x7f0a00dd;
    public final static int book_detail = 0x7f0a00de;
    public final static int book_low_res = 0x7f0a00df;
    public final static int borrowButton = 0x7f0a00e0;
    public final static int bottom = 0x7f0a00e1;
    /**
     * button, buttonContainer, buttonPanel and buttonsView are four distinct ids (0x7f0a00e2 to
     * 0x7f0a00e5). buttonContainer also differs from BaseDialogFragment_buttonContainer at
     * 0x7f0a0001.
     */
    public final static int button = 0x7f0a00e2;
    public final static int buttonContainer = 0x7f0a00e3;
    public final static int buttonPanel = 0x7f0a00e4;
    public final static int buttonsView = 0x7f0a00e5;
    public final static int buyInPrint = 0x7f0a00e6;
    public final static int callToAction = 0x7f0a00e7;
    public final static int cancel = 0x7f0a00e8;
    /**
     * cancelDownload (0x7f0a00e9) and cancel_download (0x7f0a00ec) differ only in spelling style,
     * yet they are separate values. Swapping one for the other in a lookup silently finds nothing,
     * with no compile error.
     */
    public final static int cancelDownload = 0x7f0a00e9;
    public final static int cancelText = 0x7f0a00ea;
    public final static int cancel_action = 0x7f0a00eb;
    public final static int cancel_download = 0x7f0a00ec;
    public final static int carouselView = 0x7f0a00ed;
    public final static int catalogView = 0x7f0a00ee;
    public final static int categoryName = 0x7f0a00ef;
    public final static int caution = 0x7f0a00f0;
    public final static int center = 0x7f0a00f1;
    /**
     * Two values, 0x7f0a00f2 and 0x7f0a00f3, are skipped before checkMark. checkMark also precedes
     * checkbox because uppercase M (0x4D) sorts below lowercase b (0x62).
     */
    public final static int checkMark = 0x7f0a00f4;
    public final static int checkbox = 0x7f0a00f5;
    public final static int chronometer = 0x7f0a00f6;
    public final static int circular_progress_wheel = 0x7f0a00f7;
    /**
     * close is 0x7f0a00fa, three above circular_progress_wheel at 0x7f0a00f7, since 0x7f0a00f8 and
     * 0x7f0a00f9 belong to no name here.
     */
    public final static int close = 0x7f0a00fa;
    public final static int cloud_download = 0x7f0a00fb;
    /**
     * 0x7f0a00fc is not assigned, so collections_menu at 0x7f0a00fd is two above cloud_download at
     * 0x7f0a00fb.
     */
    public final static int collections_menu = 0x7f0a00fd;
    public final static int confirmText = 0x7f0a00fe;
    public final static int container = 0x7f0a00ff;
    public final static int content = 0x7f0a0100;
    /**
     * This contentContainer is the third id with that suffix, after the two fragment-prefixed ones
     * near the top. Its value 0x7f0a0101 is 2131361792 + 257 = 2131362049 in decimal.
     */
    public final static int contentContainer = 0x7f0a0101;
    public final static int contentPanel = 0x7f0a0102;
    public final static int continuebtn = 0x7f0a0103;
    public final static int cookies_notice = 0x7f0a0104;
    public final static int coordinator = 0x7f0a0105;
    public final static int copyText = 0x7f0a0106;
    public final static int copyright = 0x7f0a0107;
    public final static int count = 0x7f0a0108;
    public final static int coverImage = 0x7f0a0109;
    public final static int coverview_content = 0x7f0a010a;
    public final static int create_account = 0x7f0a010b;
    public final static int create_an_amazon_account = 0x7f0a010c;
    public final static int creator = 0x7f0a010d;
    public final static int cuLearnMoreView = 0x7f0a010e;
    public final static int cuPercentSaved = 0x7f0a010f;
    public final static int cuSubscriptionStatusLabel = 0x7f0a0110;
    public final static int cuSwitch = 0x7f0a0111;
    public final static int cuToggle = 0x7f0a0112;
    public final static int cuToggleBorder = 0x7f0a0113;
    public final static int cu_catalog_discount_view = 0x7f0a0114;
    public final static int cu_user_discount_includes_info = 0x7f0a0115;
    public final static int custom = 0x7f0a0116;
    public final static int customPanel = 0x7f0a0117;
    public final static int decor_content_parent = 0x7f0a0118;
    public final static int default_activity_button = 0x7f0a0119;
    public final static int design_bottom_sheet = 0x7f0a011a;
    public final static int design_menu_item_action_area = 0x7f0a011b;
    public final static int design_menu_item_action_area_stub = 0x7f0a011c;
    public final static int design_menu_item_text = 0x7f0a011d;
    public final static int design_navigation_view = 0x7f0a011e;
    public final static int device = 0x7f0a011f;
    /**
     * 0x7f0a0120 is skipped between device and disclaimer. No name here yields it.
     */
    public final static int disclaimer = 0x7f0a0121;
    public final static int displayMode = 0x7f0a0122;
    public final static int dividerView = 0x7f0a0123;
    public final static int done = 0x7f0a0124;
    public final static int dont_ask_me_again = 0x7f0a0125;
    public final static int download = 0x7f0a0126;
    public final static int downloadAll = 0x7f0a0127;
    public final static int downloadControls = 0x7f0a0128;
    public final static int downloadLocationMessage = 0x7f0a0129;
    public final static int download_control = 0x7f0a012a;
    public final static int download_pause = 0x7f0a012b;
    public final static int download_progress = 0x7f0a012c;
    public final static int eGiftBalanceLabel = 0x7f0a012d;
    public final static int edit_query = 0x7f0a012e;
    public final static int emptyView = 0x7f0a012f;
    public final static int end = 0x7f0a0130;
    public final static int end_of_comic_shadow_ltr = 0x7f0a0131;
    public final static int end_of_comic_shadow_rtl = 0x7f0a0132;
    public final static int end_padder = 0x7f0a0133;
    /**
     * error is 0x7f0a0136, three above end_padder at 0x7f0a0133. The two values in between,
     * 0x7f0a0134 and 0x7f0a0135, are bound to no name.
     */
    public final static int error = 0x7f0a0136;
    public final static int errorContainer = 0x7f0a0137;
    public final static int errorLabel = 0x7f0a0138;
    /**
     * errorMessage (0x7f0a0139) is distinct from FeedbackFragment_errorMessage (0x7f0a0023), and
     * messageView (0x7f0a0186) from BaseStoreFragment_messageView (0x7f0a000c). Each pair needs
     * the exact constant its layout uses.
     */
    public final static int errorMessage = 0x7f0a0139;
    public final static int errorTitle = 0x7f0a013a;
    /**
     * expand_activities_button is 0x7f0a013c, with 0x7f0a013b, just above errorTitle, left
     * unassigned.
     */
    public final static int expand_activities_button = 0x7f0a013c;
    public final static int expanded_menu = 0x7f0a013d;
    public final static int featuredView = 0x7f0a013e;
    public final static int fill = 0x7f0a013f;
    /**
     * filled is 0x7f0a0142, and the two values after fill, 0x7f0a0140 and 0x7f0a0141, are skipped.
     */
    public final static int filled = 0x7f0a0142;
    public final static int fitEnd = 0x7f0a0143;
    public final static int fitStart = 0x7f0a0144;
    public final static int fixed = 0x7f0a0145;
    public final static int forever = 0x7f0a0146;
    public final static int freeWithSubscription = 0x7f0a0147;
    public final static int gettingStarted = 0x7f0a0148;
    public final static int ghost_view = 0x7f0a0149;
    public final static int grid = 0x7f0a014a;
    public final static int gridMode = 0x7f0a014b;
    public final static int gridView = 0x7f0a014c;
    public final static int group_divider = 0x7f0a014d;
    public final static int groupsListContainer = 0x7f0a014e;
    public final static int guidedViewNative = 0x7f0a014f;
    public final static int gv = 0x7f0a0150;
    public final static int hd = 0x7f0a0151;
    public final static int header = 0x7f0a0152;
    public final static int headerDivider = 0x7f0a0153;
    public final static int home = 0x7f0a0154;
    /**
     * icon at 0x7f0a0156 follows home at 0x7f0a0154, because 0x7f0a0155 is bound to no name. It is
     * also distinct from the prefixed icon ids of BaseDialogFragment, CXSearchView and
     * LoginPromoBlockView.
     */
    public final static int icon = 0x7f0a0156;
    public final static int icon_group = 0x7f0a0157;
    /**
     * image is 0x7f0a0159, since 0x7f0a0158 after icon_group is not assigned.
     */
    public final static int image = 0x7f0a0159;
    public final static int indicatorContainer = 0x7f0a015a;
    public final static int info = 0x7f0a015b;
    public final static int interest_ads = 0x7f0a015c;
    public final static int issueActionButton = 0x7f0a015d;
    public final static int issueBadges = 0x7f0a015e;
    public final static int issueButtons = 0x7f0a015f;
    public final static int issueDetail = 0x7f0a0160;
    public final static int issueInformation = 0x7f0a0161;
    public final static int issuesListContainer = 0x7f0a0162;
    public final static int italic = 0x7f0a0163;
    public final static int itemDivider = 0x7f0a0164;
    public final static int item_touch_helper_previous_elevation = 0x7f0a0165;
    public final static int label = 0x7f0a0166;
    public final static int labeled = 0x7f0a0167;
    public final static int labeledProgressBar = 0x7f0a0168;
    public final static int language = 0x7f0a0169;
    public final static int languagesGroup = 0x7f0a016a;
    public final static int languagesRule = 0x7f0a016b;
    public final static int languagesTitle = 0x7f0a016c;
    public final static int largeLabel = 0x7f0a016d;
    public final static int learnMore = 0x7f0a016e;
    public final static int left = 0x7f0a016f;
    public final static int legalLinksContainer = 0x7f0a0170;
    public final static int line1 = 0x7f0a0171;
    public final static int line3 = 0x7f0a0172;
    public final static int list = 0x7f0a0173;
    public final static int listMode = 0x7f0a0174;
    public final static int listPrice = 0x7f0a0175;
    public final static int listPriceContainer = 0x7f0a0176;
    public final static int listView = 0x7f0a0177;
    public final static int list_item = 0x7f0a0178;
    public final static int loading = 0x7f0a0179;
    public final static int loginLogo = 0x7f0a017a;
    public final static int mangaFormat = 0x7f0a017b;
    public final static int mark_as_read = 0x7f0a017c;
    public final static int mark_as_unread = 0x7f0a017d;
    public final static int masked = 0x7f0a017e;
    public final static int maxBorrowLabel = 0x7f0a017f;
    public final static int media_actions = 0x7f0a0180;
    public final static int menu = 0x7f0a0181;
    public final static int mergeAccountUpsell = 0x7f0a0182;
    public final static int mergeLearnMore = 0x7f0a0183;
    public final static int mergeUsernameLabel = 0x7f0a0184;
    public final static int message = 0x7f0a0185;
    public final static int messageView = 0x7f0a0186;
    /**
     * 0x7f0a0187 is skipped, so mini at 0x7f0a0188 sits two above messageView.
     */
    public final static int mini = 0x7f0a0188;
    public final static int mtrl_child_content_container = 0x7f0a0189;
    public final static int mtrl_internal_children_alpha_tag = 0x7f0a018a;
    public final static int multi_select = 0x7f0a018b;
    public final static int multiply = 0x7f0a018c;
    public final static int mybooks_menu = 0x7f0a018d;
    public final static int navigation_header_container = 0x7f0a018e;
    public final static int negButton = 0x7f0a018f;
    /**
     * negButton (0x7f0a018f), negativeButton (0x7f0a0190) and BaseDialogFragment_negativeButton
     * (0x7f0a0004) are three different values for similarly named controls. A click handler
     * written against one does not cover the others.
     */
    public final static int negativeButton = 0x7f0a0190;
    /**
     * 0x7f0a0191 is not assigned, so nextInSeries is 0x7f0a0192, two above negativeButton.
     */
    public final static int nextInSeries = 0x7f0a0192;
    public final static int nextInSeriesDivider = 0x7f0a0193;
    public final static int nextInStorylines = 0x7f0a0194;
    public final static int nextInStorylinesDivider = 0x7f0a0195;
    public final static int nonCuUpsell = 0x7f0a0196;
    public final static int non_cu_user_cu_discount_upsell = 0x7f0a0197;
    public final static int none = 0x7f0a0198;
    public final static int normal = 0x7f0a0199;
    public final static int not_yet = 0x7f0a019a;
    public final static int notification_background = 0x7f0a019b;
    public final static int notification_main_column = 0x7f0a019c;
    public final static int notification_main_column_container = 0x7f0a019d;
    /**
     * Ordering is by spelling, not by meaning. page_one is 0x7f0a019e, page_three is 0x7f0a019f
     * and page_two is 0x7f0a01a0, so adding an offset to the first of these would not step through
     * the pages in their named order.
     */
    public final static int onboarding_anonymous_page_one = 0x7f0a019e;
    public final static int onboarding_anonymous_page_three = 0x7f0a019f;
    public final static int onboarding_anonymous_page_two = 0x7f0a01a0;
    public final static int or = 0x7f0a01a1;
    public final static int outline = 0x7f0a01a2;
    public final static int overflow = 0x7f0a01a3;
    public final static int pageCount = 0x7f0a01a4;
    public final static int page_browser = 0x7f0a01a5;
    public final static int pagesGrid = 0x7f0a01a6;
    public final static int parallax = 0x7f0a01a7;
    public final static int parentPanel = 0x7f0a01a8;
    public final static int parent_matrix = 0x7f0a01a9;
    public final static int percentSaved = 0x7f0a01aa;
    public final static int pin = 0x7f0a01ab;
    public final static int posButton = 0x7f0a01ac;
    /**
     * posButton (0x7f0a01ac) and positiveButton (0x7f0a01ad) are adjacent but separate values, and
     * both differ from BaseDialogFragment_positiveButton at 0x7f0a0006.
     */
    public final static int positiveButton = 0x7f0a01ad;
    public final static int price = 0x7f0a01ae;
    public final static int priceContainer = 0x7f0a01af;
    public final static int primaryAction = 0x7f0a01b0;
    /**
     * privacyPolicy (0x7f0a01b1) and privacy_policy (0x7f0a01b2) are two different ids that differ
     * only by camel case versus underscore.
     */
    public final static int privacyPolicy = 0x7f0a01b1;
    public final static int privacy_policy = 0x7f0a01b2;
    public final static int programSell = 0x7f0a01b3;
    public final static int progressBar = 0x7f0a01b4;
    public final static int progress_circular = 0x7f0a01b5;
    public final static int progress_horizontal = 0x7f0a01b6;
    public final static int publisher = 0x7f0a01b7;
    public final static int radio = 0x7f0a01b8;
    public final static int radioGroupDisplay = 0x7f0a01b9;
    public final static int radioGroupSource = 0x7f0a01ba;
    public final static int rating = 0x7f0a01bb;
    public final static int ratingBar = 0x7f0a01bc;
    public final static int ratingCount = 0x7f0a01bd;
    public final static int ratings = 0x7f0a01be;
    public final static int ratingsBarContainer = 0x7f0a01bf;
    public final static int ratingsCount = 0x7f0a01c0;
    public final static int read_book = 0x7f0a01c1;
    public final static int reader_post_comic_background = 0x7f0a01c2;
    public final static int reader_subtitle = 0x7f0a01c3;
    public final static int readforfree = 0x7f0a01c4;
    public final static int recyclerView = 0x7f0a01c5;
    public final static int refineCategory = 0x7f0a01c6;
    public final static int refineLabelTextView = 0x7f0a01c7;
    public final static int refineRoot = 0x7f0a01c8;
    public final static int registerLabel = 0x7f0a01c9;
    public final static int relatedSeries = 0x7f0a01ca;
    public final static int relatedSeriesDivider = 0x7f0a01cb;
    public final static int releaseDate = 0x7f0a01cc;
    public final static int removeButton = 0x7f0a01cd;
    public final static int removePromoLink = 0x7f0a01ce;
    public final static int remove_from_cart = 0x7f0a01cf;
    public final static int remove_from_device = 0x7f0a01d0;
    public final static int remove_from_wishlist = 0x7f0a01d1;
    public final static int resultsLabel = 0x7f0a01d2;
    public final static int resultsValue = 0x7f0a01d3;
    public final static int resultsView = 0x7f0a01d4;
    public final static int returnButton = 0x7f0a01d5;
    public final static int return_book = 0x7f0a01d6;
    public final static int right = 0x7f0a01d7;
    public final static int right_icon = 0x7f0a01d8;
    public final static int right_side = 0x7f0a01d9;
    public final static int rtl_instr_image = 0x7f0a01da;
    public final static int rtl_instr_text = 0x7f0a01db;
    public final static int save_image_matrix = 0x7f0a01dc;
    public final static int save_non_transition_alpha = 0x7f0a01dd;
    public final static int save_scale_type = 0x7f0a01de;
    public final static int screen = 0x7f0a01df;
    /**
     * 0x7f0a01e0 is skipped between screen and scrollIndicatorDown.
     */
    public final static int scrollIndicatorDown = 0x7f0a01e1;
    public final static int scrollIndicatorUp = 0x7f0a01e2;
    public final static int scrollView = 0x7f0a01e3;
    public final static int scrollable = 0x7f0a01e4;
    public final static int searchLandingView = 0x7f0a01e5;
    public final static int searchViewPager = 0x7f0a01e6;
    public final static int search_badge = 0x7f0a01e7;
    public final static int search_bar = 0x7f0a01e8;
    public final static int search_button = 0x7f0a01e9;
    public final static int search_close_btn = 0x7f0a01ea;
    public final static int search_edit_frame = 0x7f0a01eb;
    public final static int search_go_btn = 0x7f0a01ec;
    public final static int search_mag_icon = 0x7f0a01ed;
    public final static int search_plate = 0x7f0a01ee;
    public final static int search_src_text = 0x7f0a01ef;
    public final static int search_voice_btn = 0x7f0a01f0;
    public final static int secondaryAction = 0x7f0a01f1;
    public final static int sectionPageView = 0x7f0a01f2;
    public final static int see_all = 0x7f0a01f3;
    public final static int select = 0x7f0a01f4;
    public final static int selectAll = 0x7f0a01f5;
    public final static int selectNone = 0x7f0a01f6;
    public final static int select_dialog_listview = 0x7f0a01f7;
    public final static int selected = 0x7f0a01f8;
    public final static int sellerOfRecord = 0x7f0a01f9;
    public final static int series = 0x7f0a01fa;
    public final static int seriesContainer = 0x7f0a01fb;
    /**
     * The three series thumbnails run consecutively from 0x7f0a01fc to 0x7f0a01fe, and
     * series_detail follows at 0x7f0a01ff. The names stay in byte order because uppercase T sorts
     * before underscore.
     */
    public final static int seriesThumbnail1 = 0x7f0a01fc;
    public final static int seriesThumbnail2 = 0x7f0a01fd;
    public final static int seriesThumbnail3 = 0x7f0a01fe;
    public final static int series_detail = 0x7f0a01ff;
    public final static int settings = 0x7f0a0200;
    public final static int shortcut = 0x7f0a0201;
    /**
     * Values 0x7f0a0202 through 0x7f0a0204 are skipped between shortcut at 0x7f0a0201 and this
     * entry. At three values, this is the widest unassigned run in the class.
     */
    public final static int signInWithAmazon = 0x7f0a0205;
    public final static int signInWithComixology = 0x7f0a0206;
    public final static int signOut = 0x7f0a0207;
    public final static int sign_in = 0x7f0a0208;
    public final static int signedInContainer = 0x7f0a0209;
    public final static int signedOutContainer = 0x7f0a020a;
    public final static int smallLabel = 0x7f0a020b;
    public final static int snackbar_action = 0x7f0a020c;
    public final static int snackbar_text = 0x7f0a020d;
    /**
     * software_notice is 0x7f0a0210, and the two values after snackbar_text, 0x7f0a020e and
     * 0x7f0a020f, are bound to no name.
     */
    public final static int software_notice = 0x7f0a0210;
    public final static int sortByGroup = 0x7f0a0211;
    public final static int sortByReleaseDateNew = 0x7f0a0212;
    public final static int sortByReleaseDateOld = 0x7f0a0213;
    public final static int sortByTopMatches = 0x7f0a0214;
    public final static int sortDirection = 0x7f0a0215;
    public final static int sortLabel = 0x7f0a0216;
    public final static int sortMode = 0x7f0a0217;
    public final static int sortValue = 0x7f0a0218;
    public final static int source = 0x7f0a0219;
    public final static int spacer = 0x7f0a021a;
    public final static int split_action_bar = 0x7f0a021b;
    public final static int src_atop = 0x7f0a021c;
    public final static int src_in = 0x7f0a021d;
    public final static int src_over = 0x7f0a021e;
    public final static int stackedThumbnails = 0x7f0a021f;
    public final static int start = 0x7f0a0220;
    public final static int status_bar_latest_event_content = 0x7f0a0221;
    public final static int storageOptionRadio = 0x7f0a0222;
    public final static int storageOptionRoot = 0x7f0a0223;
    public final static int storageOptionText = 0x7f0a0224;
    public final static int storageOptionsScrollWrapper = 0x7f0a0225;
    public final static int storageOptionsView = 0x7f0a0226;
    public final static int storageView = 0x7f0a0227;
    public final static int stretch = 0x7f0a0228;
    public final static int stub = 0x7f0a0229;
    public final static int submenuarrow = 0x7f0a022a;
    public final static int submit_area = 0x7f0a022b;
    public final static int subtitle = 0x7f0a022c;
    public final static int subtitleFirst = 0x7f0a022d;
    public final static int subtitleSecond = 0x7f0a022e;
    public final static int swipeRefreshLayout = 0x7f0a022f;
    public final static int synopsis = 0x7f0a0230;
    public final static int tabMode = 0x7f0a0231;
    public final static int tabbedView = 0x7f0a0232;
    public final static int tabs = 0x7f0a0233;
    public final static int tag_transition_group = 0x7f0a0234;
    public final static int tag_unhandled_key_event_manager = 0x7f0a0235;
    public final static int tag_unhandled_key_listeners = 0x7f0a0236;
    public final static int tapToRateLabel = 0x7f0a0237;
    public final static int td_dark = 0x7f0a0238;
    public final static int td_light = 0x7f0a0239;
    public final static int terms = 0x7f0a023a;
    public final static int termsOfUse = 0x7f0a023b;
    public final static int test = 0x7f0a023c;
    public final static int text = 0x7f0a023d;
    public final static int text2 = 0x7f0a023e;
    public final static int textSpacerNoButtons = 0x7f0a023f;
    public final static int textSpacerNoTitle = 0x7f0a0240;
    /**
     * 0x7f0a0241 is not assigned, so text_input_password_toggle sits two above textSpacerNoTitle
     * at 0x7f0a0240.
     */
    public final static int text_input_password_toggle = 0x7f0a0242;
    public final static int textinput_counter = 0x7f0a0243;
    public final static int textinput_error = 0x7f0a0244;
    public final static int textinput_helper_text = 0x7f0a0245;
    public final static int thumbnail = 0x7f0a0246;
    /**
     * thumbnail is 0x7f0a0246 and thumbnail1 through thumbnail5 follow at 0x7f0a0247 to
     * 0x7f0a024b. This makes thumbnail + n equal thumbnailn for n from 1 to 5 only by the present
     * sort order, which the class does not guarantee.
     */
    public final static int thumbnail1 = 0x7f0a0247;
    public final static int thumbnail2 = 0x7f0a0248;
    public final static int thumbnail3 = 0x7f0a0249;
    public final static int thumbnail4 = 0x7f0a024a;
    public final static int thumbnail5 = 0x7f0a024b;
    public final static int thumbnailOverlay = 0x7f0a024c;
    public final static int time = 0x7f0a024d;
    public final static int tips = 0x7f0a024e;
    /**
     * This unprefixed title (0x7f0a024f) is separate from titleBar, titleContainer, title_template
     * and every prefixed title id. titleContainer also differs from
     * BaseDialogFragment_titleContainer at 0x7f0a0008.
     */
    public final static int title = 0x7f0a024f;
    public final static int titleBar = 0x7f0a0250;
    public final static int titleContainer = 0x7f0a0251;
    public final static int titleDividerNoCustom = 0x7f0a0252;
    public final static int titleViewGroup = 0x7f0a0253;
    public final static int title_template = 0x7f0a0254;
    public final static int toolbar = 0x7f0a0255;
    public final static int top = 0x7f0a0256;
    public final static int topLevelContainer = 0x7f0a0257;
    public final static int topPanel = 0x7f0a0258;
    public final static int totalStorageText = 0x7f0a0259;
    public final static int touch_outside = 0x7f0a025a;
    public final static int transition_current_scene = 0x7f0a025b;
    public final static int transition_layout_save = 0x7f0a025c;
    public final static int transition_position = 0x7f0a025d;
    public final static int transition_scene_layoutid_cache = 0x7f0a025e;
    public final static int transition_transform = 0x7f0a025f;
    public final static int unarchive = 0x7f0a0260;
    public final static int uniform = 0x7f0a0261;
    public final static int unlabeled = 0x7f0a0262;
    public final static int unlimitedBadge = 0x7f0a0263;
    public final static int up = 0x7f0a0264;
    /**
     * usedStorageText at 0x7f0a0266 follows up at 0x7f0a0264, because 0x7f0a0265 is bound to no
     * name.
     */
    public final static int usedStorageText = 0x7f0a0266;
    public final static int userIdDisabled = 0x7f0a0267;
    public final static int username = 0x7f0a0268;
    public final static int viewPager = 0x7f0a0269;
    public final static int view_offset_helper = 0x7f0a026a;
    public final static int visible = 0x7f0a026b;
    public final static int waitMessage = 0x7f0a026c;
    public final static int waitView = 0x7f0a026d;
    public final static int webView = 0x7f0a026e;
    public final static int wishListButton = 0x7f0a026f;
    /**
     * 0x7f0a0270 is skipped between wishListButton and this entry.
     */
    public final static int withUnlimitedMembership = 0x7f0a0271;
    /**
     * This is the highest value, 0x7f0a0272, which is 2131361792 + 626 = 2131362418 in decimal.
     * Because the top byte is 0x7f, below 0x80, every constant here is a positive int between
     * 2131361793 and 2131362418, and no sign issue arises when the values are compared or stored.
     */
    public final static int wrap_content = 0x7f0a0272;
}
