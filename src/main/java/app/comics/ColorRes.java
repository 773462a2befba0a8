/*
 * Re-exports two colour resource ids as constants so code in this package can name them directly.
 */
package app.comics;

/**
 * Colour resource ids, taken from the R that aapt generates.
 */
public final class ColorRes {
    public static final int shopping_cart_promo_hint_color = com.elnovel.R.color.shopping_cart_promo_hint_color;
    public static final int sold_by_text_color = com.elnovel.R.color.sold_by_text_color;
}
