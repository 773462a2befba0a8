/*
 * Re-exports the layout ids of the complete-purchase, payment-info, promo-code and shopping-cart
 * item views as constants of this package, so callers here read them without referring to the
 * generated R class.
 */
package app.comics;

/**
 * Layout resource ids, taken from the R that aapt generates.
 */
public final class LayoutRes {
    public static final int item_complete_purchase_layout = com.elnovel.R.layout.item_complete_purchase_layout;
    public static final int item_payment_info_layout = com.elnovel.R.layout.item_payment_info_layout;
    public static final int item_promo_code_gift_card_code = com.elnovel.R.layout.item_promo_code_gift_card_code;
    public static final int item_shopping_cart_header_text = com.elnovel.R.layout.item_shopping_cart_header_text;
    public static final int item_shopping_cart_legal_text = com.elnovel.R.layout.item_shopping_cart_legal_text;
    public static final int item_shopping_cart_selected_book_layout = com.elnovel.R.layout.item_shopping_cart_selected_book_layout;
}
