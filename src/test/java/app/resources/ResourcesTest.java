/*
 * Checks that the resource ids the app code reaches through holder classes match the built
 * resources, and that the layouts and menus the code inflates really contain what it looks up. One
 * test compares each public field of the holder classes with the generated R class of the app
 * package and with the runtime resource table. The other two inflate every layout in LAYOUTS and
 * every menu in MENUS under the app theme. They look up each listed view or item by its ViewIds id
 * and check view types against the classes that type() resolves.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Each layout the code inflates, with the views the code looks up in it and the type it casts
     * them to ("=Type" is the root's type). Short forms: s. = android.support., w. =
     * com.elnovel.ui.widget., e. = com.elnovel.; others are android.widget or android.view.
     */
    private static final String[] LAYOUTS = {
            "activity_archived_books: swipeRefreshLayout=s.v4.widget.SwipeRefreshLayout messageView=w.MessageView progressBar=ProgressBar recyclerView=s.v7.widget.RecyclerView",
            "activity_container: container=ViewGroup toolbar=s.v7.widget.Toolbar",
            "activity_creators_lists: tabs=s.design.widget.TabLayout viewPager=s.v4.view.ViewPager",
            "activity_genres: tabs=s.design.widget.TabLayout viewPager=s.v4.view.ViewPager",
            "activity_publishers: contentContainer=ViewGroup",
            "activity_search: progressBar=ProgressBar resultsView=View searchLandingView=w.MessageView messageView=w.MessageView searchViewPager=w.NestableViewPager tabs=s.design.widget.TabLayout",
            "activity_series: tabs=s.design.widget.TabLayout viewPager=s.v4.view.ViewPager",
            "activity_story_arcs: tabs=s.design.widget.TabLayout viewPager=s.v4.view.ViewPager",
            "dialog_archive_warning: message=TextView negButton=View posButton=View",
            "dialog_browse_pages: =GridView",
            "dialog_styled_alert: title=w.CXTextView message=TextView negativeButton=Button positiveButton=Button",
            "fragment_catalog_list: messageView=w.MessageView progressBar=ProgressBar recyclerView=s.v7.widget.RecyclerView",
            "fragment_comics_unlimited_overlay: primaryAction=w.CXButton close=View secondaryAction=w.CXTextView programSell=w.CXTextView errorContainer=ViewGroup disclaimer=w.CXTextView",
            "fragment_feedback: FeedbackFragment_submit=Button FeedbackFragment_emailAddress=EditText FeedbackFragment_message=EditText FeedbackFragment_errorMessage=w.CXTextView FeedbackFragment_progressBar=ProgressBar",
            "fragment_lap_login: signedInContainer=View userIdDisabled=EditText mergeAccountUpsell=View mergeLearnMore=View mergeUsernameLabel=TextView eGiftBalanceLabel=TextView cuSubscriptionStatusLabel=TextView signOut=View signedOutContainer=View legalLinksContainer=View errorLabel=TextView progressBar=ProgressBar create_an_amazon_account=View signInWithAmazon=View",
            "fragment_map_login: callToAction=Button errorMessage=TextView username=TextView",
            "fragment_my_books_display: contentContainer=ViewGroup mybooks_menu=e.ui.mybooks.MyBooksMenuView",
            "fragment_my_books_grid: swipeRefreshLayout=w.MultiSwipeRefreshLayout grid=GridView list=ListView",
            "fragment_my_books_groups_list: list=ListView swipeRefreshLayout=w.MultiSwipeRefreshLayout",
            "fragment_my_books_issues_list: list=ListView",
            "fragment_mylists_showlists: swipeRefreshLayout=w.CXSwipeRefreshLayout listView=ListView waitMessage=w.MessageView waitView=View emptyView=View radioGroupSource=RadioGroup all=RadioButton device=RadioButton",
            "fragment_mylists_showsinglelist_gridview: emptyView=w.MessageView swipeRefreshLayout=w.CXSwipeRefreshLayout gridView=GridView radioGroupSource=RadioGroup all=RadioButton device=RadioButton",
            "fragment_rtl_instruction:",
            "fragment_search: catalogView=e.catalog.ui.CatalogRecyclerView progressBar=ProgressBar messageView=w.MessageView refineCategory=e.search.refine.RefineCategoryView",
            "fragment_search_refine: languagesRule=View languagesTitle=View cuToggle=e.ui.store.CuFilterToggleView cuToggleBorder=View languagesGroup=RadioGroup sortByGroup=RadioGroup sortByTopMatches=RadioButton sortByReleaseDateNew=RadioButton sortByReleaseDateOld=RadioButton toolbar=s.v7.widget.Toolbar",
            "fragment_series_list: refineCategory=e.ui.store.CuFilterToggleView recyclerView=s.v7.widget.RecyclerView",
            "fragment_unlimited: messageView=w.MessageView progressBar=ProgressBar featuredView=e.featured.ui.view.FeaturedView",
            "grid_item_library_book: thumbnail=w.NetworkImageView title=w.CXTextView subtitle=w.CXTextView overflow=ImageView",
            "grid_item_library_series: thumbnail=w.NetworkImageView title=w.CXTextView subtitle=w.CXTextView overflow=ImageView",
            "grid_item_page_browser: BrowsePagesGridItemView_thumbnail=ImageView BrowsePagesGridItemView_pageNumber=TextView",
            "item_complete_purchase_layout: ShoppingCartItemsAdapter_CompleteOrderButton=w.CXButton",
            "item_payment_info_layout: ShoppingCartItemsAdapter_PaymentMethodWrapper=View ShoppingCartItemsAdapter_PaymentMethodWrapper_PaymentErrorImageView=ImageView ShoppingCartItemsAdapter_PaymentMethodWrapper_PaymentMethodTextView=TextView ShoppingCartItemsAdapter_ItemCountWrapper=View ShoppingCartItemsAdapter_ItemCountWrapper_ItemCountLabel=TextView ShoppingCartItemsAdapter_ItemCountWrapper_ItemsTotalPreTaxTextView=TextView ShoppingCartItemsAdapter_GiftCardWrapper=View ShoppingCartItemsAdapter_GiftCardWrapper_GiftCardAmountTextView=TextView ShoppingCartItemsAdapter_TotalSavedWrapper=View ShoppingCartItemsAdapter_TotalSavedWrapper_TotalSavedTextView=TextView ShoppingCartItemsAdapter_PromoInfoWrapper=View ShoppingCartItemsAdapter_PromoInfoWrapper_PromoAmount=TextView ShoppingCartItemsAdapter_PromoInfoWrapper_PromoLabel=TextView ShoppingCartItemsAdapter_SubtotalWrapper=View ShoppingCartItemsAdapter_SubtotalWrapper_SubtotalTextView=TextView ShoppingCartItemsAdapter_TaxWrapper=View ShoppingCartItemsAdapter_TaxWrapper_TaxLabel=TextView ShoppingCartItemsAdapter_TaxWrapper_TaxTextView=TextView ShoppingCartItemsAdapter_OrderTotalWrapper_TotaltextView=TextView",
            "item_promo_code_gift_card_code: ShoppingCartItemsAdapter_ApplyPromoButton=FrameLayout ShoppingCartItemsAdapter_PromoGiftCodeEditText=EditText ShoppingCartItemsAdapter_PromoErrorImageView=ImageView ShoppingCartItemsAdapter_PromoGiftCodeErrorText=TextView ShoppingCartItemsAdapter_PromoMessageWrapper=View ShoppingCartItemsAdapter_PromoSuccessWrapper=View removePromoLink=View",
            "item_shopping_cart_header_text: ShoppingCart_HeaderTextView=w.CXTextView",
            "item_shopping_cart_legal_text: ShoppingCart_LegalTextView=w.CXTextView",
            "item_shopping_cart_selected_book_layout: ShoppingCartItemsAdapter_BookCoverImageView=w.NetworkImageView ShoppingCartItemsAdapter_SoldByTextView=TextView ShoppingCartItemsAdapter_BookTitleTextView=TextView ShoppingCartItemsAdapter_IssueNumberTextView=TextView ShoppingCartItemsAdapter_RemoveTextView=w.CXButton ShoppingCartItemsAdapter_WishListView=w.CXButton ShoppingCartItemsAdapter_FinalPrice=TextView ShoppingCartItemsAdapter_ActualPrice=TextView ShoppingCartItemsAdapter_CartItemErrorMessage=TextView ShoppingCartItemsAdapter_AdditionalBottomMargin=View",
            "list_item_archived_book: thumbnail=w.NetworkImageView title=w.BaselineGridTextView issueInformation=w.BaselineGridTextView unarchive=w.CXButton",
            "list_item_catalog: categoryName=w.CXTextView title=w.CXTextView thumbnail=w.NetworkImageView subtitle=w.CXTextView",
            "list_item_catalog_book: thumbnail=w.NetworkImageView callToAction=e.ui.store.BookCallToActionView listPrice=w.BaselineGridTextView categoryName=w.BaselineGridTextView title=w.BaselineGridTextView issueInformation=w.BaselineGridTextView ratingCount=w.BaselineGridTextView ratings=w.CXRatingView cu_catalog_discount_view=e.unlimited.ui.CuMerchandisingView",
            "list_item_catalog_header: title=w.CXTextView subtitle=w.CXTextView callToAction=w.CXTextView",
            "list_item_catalog_overview: thumbnail=w.NetworkImageView title=w.CXTextView subtitle=w.CXTextView synopsis=w.CXTextView",
            "list_item_library_book: title=w.CXTextView subtitle=w.CXTextView thumbnail=w.NetworkImageView overflow=ImageView",
            "list_item_library_series: title=w.CXTextView subtitle=w.CXTextView thumbnail=w.NetworkImageView overflow=ImageView",
            "list_item_my_books_group: thumbnail=w.SmartCoverNetworkImageView stackedThumbnails=w.StackedIssueThumbnailsView title=w.CXTextView subtitle=w.CXTextView",
            "list_item_my_books_group_header: =e.ui.mybooks.list.MyBooksGroupsListHeaderView",
            "list_item_navigation: label=w.CXTextView",
            "list_item_navigation_aux: label=w.CXTextView spacer=View",
            "list_item_navigation_subheader: label=w.CXTextView",
            "list_item_section_grid_row: =ViewGroup",
            "list_item_section_header: =w.CXTextView",
            "list_item_series_summary: SeriesSummaryListItemView_thumbnail=w.NetworkImageView SeriesSummaryListItemView_title=TextView SeriesSummaryListItemView_subtitle=TextView",
            "list_item_storyline_summary: StorylineSummaryListItemView_thumbnail=w.NetworkImageView StorylineSummaryListItemView_title=TextView StorylineSummaryListItemView_subtitle=TextView",
            "reader_overlay: left=FrameLayout right=FrameLayout copyText=TextView",
            "view_my_books_header: =e.ui.mybooks.MyBooksIssuesHeaderView",
            "view_refine_category: resultsValue=w.CXTextView sortValue=w.CXTextView refineLabelTextView=w.CXTextView refineRoot=View",
            "view_refine_radio_button: =RadioButton",
    };

    /** Each menu the code inflates, with the items its handlers find or compare. */
    private static final String[] MENUS = {
            "search: SearchMenu_search SearchMenu_shoppingCart",
            "multi_select: multi_select",
            "bookitems: loading select download mark_as_read mark_as_unread remove_from_device archive return_book add_to_wishlist remove_from_wishlist add_to_cart remove_from_cart",
            "my_books_series: select download return_book remove_from_device archive series_detail",
            "refine: apply",
            "store: StoreMenu_search StoreMenu_reload",
    };

    /**
     * A holder constant that differs from the built resource would still compile but find nothing,
     * or the wrong resource, at run time; this test catches that.
     */
    @Test
    public void numberedClassesHoldTheBuiltIds() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Each row pairs a holder class with the R inner class it mirrors. The second entry is
        // both the R suffix and the resource type name the ids must carry; for example,
        // IdResources is checked against R$menu.
        Object[][] tables = {{ViewIds.class, "id"}, {IntegerResources.class, "integer"}, {IdResources.class, "menu"},
                {StringResources.class, "plurals"}, {StringResources2.class, "string"}, {XmlResources.class, "xml"}};
        for (Object[] table : tables) {
            // The generated R is loaded by name, so a missing resource type fails here with
            // ClassNotFoundException rather than at compile time.
            Class<?> r = Class.forName("com.elnovel.R$" + table[1]);
            // getFields lists only public fields, inherited ones included. getInt(null) then needs
            // each of them to be a static int; any other field throws and fails the test.
            for (Field field : ((Class<?>) table[0]).getFields()) {
                String name = field.getName();
                int id = field.getInt(null);
                // Each field gets three checks: the same number as the R field of the same name,
                // an entry name equal to the field name, and the table's type. For example,
                // ViewIds.label must equal R$id.label and resolve to entry label of type id.
                assertEquals(table[0] + "." + name, r.getField(name).getInt(null), id);
                assertEquals(name, res.getResourceEntryName(id));
                assertEquals(name, table[1], res.getResourceTypeName(id));
            }
        }
    }

    @Test
    public void layoutsHoldTheViewsTheCodeLooksUp() throws Exception {
        // Inflation runs under the app's base light theme, so views that read theme attributes get
        // the app's values.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.elnovel.R.style.Theme_AppBase_Light);
        // Layouts whose view classes cannot be loaded are collected here and reported together by
        // the final assertion, instead of the test stopping at the first one.
        List<String> untestable = new ArrayList<>();
        for (String line : LAYOUTS) {
            // Splits an entry such as "dialog_browse_pages: =GridView" into the layout name before
            // the colon and the space-separated id=Type pairs after it.
            String layout = line.substring(0, line.indexOf(':'));
            // An entry with nothing after the colon, as for fragment_rtl_instruction, trims to an
            // empty string and splits into one empty element. Both loops skip that element, so
            // such a layout is only checked to inflate.
            String[] views = line.substring(layout.length() + 1).trim().split(" ");
            List<Class<?>> types = new ArrayList<>();
            // All classes are resolved before inflating, so a missing class skips the whole layout
            // rather than failing halfway through its checks; types holds one class per non-empty
            // pair, in order.
            try {
                for (String view : views) {
                    if (!view.isEmpty()) types.add(type(view.substring(view.indexOf('=') + 1)));
                }
            } catch (ClassNotFoundException missing) {
                untestable.add(layout);
                continue;
            }
            // Inflating into a parent with attachToRoot true applies the root's layout parameters
            // and makes the root the parent's first child, which is what an empty id checks.
            FrameLayout parent = new FrameLayout(context);
            LayoutInflater.from(context).inflate(com.elnovel.R.layout.class.getField(layout).getInt(null), parent, true);
            // t advances only on non-empty pairs, the same way types was filled, so i and t can
            // differ while each name is still matched with its own class.
            for (int i = 0, t = 0; i < views.length; i++) {
                if (views[i].isEmpty()) continue;
                String name = views[i].substring(0, views[i].indexOf('='));
                // A named view is found by the ViewIds field of the same name; a name missing from
                // ViewIds throws NoSuchFieldException and fails the test.
                View view = name.isEmpty() ? parent.getChildAt(0) : parent.findViewById(ViewIds.class.getField(name).getInt(null));
                assertNotNull(layout + ": " + name, view);
                // isInstance accepts subclasses, so a layout may use a more specific view than the
                // type the code casts to.
                assertTrue(layout + ": " + name + " is " + view.getClass(), types.get(t++).isInstance(view));
            }
        }
        // The message names every layout skipped above, so all unloadable classes show up in one
        // run.
        assertTrue("missing view classes in " + untestable, untestable.isEmpty());
    }

    @Test
    public void menusHoldTheItemsTheirHandlersUse() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.elnovel.R.style.Theme_AppBase_Light);
        for (String line : MENUS) {
            String name = line.substring(0, line.indexOf(':'));
            // Each menu is inflated into a bare MenuBuilder with the support inflater, so its
            // items are checked without any screen; IdResources supplies the menu ids, which the
            // first test ties to R$menu.
            MenuBuilder menu = new MenuBuilder(context);
            new SupportMenuInflater(context).inflate(IdResources.class.getField(name).getInt(null), menu);
            for (String item : line.substring(name.length() + 1).trim().split(" ")) {
                // An item id that the menu XML lacks yields null and fails, with the menu and the
                // item named in the message.
                assertNotNull(name + ": " + item, menu.findItem(ViewIds.class.getField(item).getInt(null)));
            }
        }
        // The search menu is inflated again to check that its search item carries a support
        // SearchView as its action view, which the lookup above does not show.
        MenuBuilder search = new MenuBuilder(context);
        new SupportMenuInflater(context).inflate(IdResources.search, search);
        assertTrue(MenuItemCompat.getActionView(search.findItem(ViewIds.SearchMenu_search)) instanceof SearchView);
    }

    /**
     * Resolves the short class forms used in LAYOUTS: s. expands to the support package, w. to the
     * app's widget package and e. to the app package. For example, s.v7.widget.RecyclerView
     * becomes android.support.v7.widget.RecyclerView.
     */
    private static Class<?> type(String name) throws ClassNotFoundException {
        if (name.startsWith("s.")) return Class.forName("android.support." + name.substring(2));
        if (name.startsWith("w.")) return Class.forName("com.elnovel.ui.widget." + name.substring(2));
        if (name.startsWith("e.")) return Class.forName("com.elnovel." + name.substring(2));
        // View and ViewGroup are the only plain names outside android.widget; any other unprefixed
        // name, such as GridView, is loaded from android.widget.
        if (name.equals("View") || name.equals("ViewGroup")) return Class.forName("android.view." + name);
        return Class.forName("android.widget." + name);
    }
}
