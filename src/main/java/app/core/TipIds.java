/*
 * Re-exports four generated tip drawable ids; the two cart intro images differ only by the
 * cu_eligible versus cu_not_eligible case, which callers choose between.
 */
package app.core;

/**
 * Drawable resource ids, taken from the R that aapt generates.
 */
public final class TipIds {
    public static final int tip_cart_intro_cu_eligible = com.elnovel.R.drawable.tip_cart_intro_cu_eligible;
    public static final int tip_cart_intro_cu_not_eligible = com.elnovel.R.drawable.tip_cart_intro_cu_not_eligible;
    public static final int tip_mybooks_sort = com.elnovel.R.drawable.tip_mybooks_sort;
    public static final int tip_mylists = com.elnovel.R.drawable.tip_mylists;
}
