/*
 * Seventeen int constants, one per name, running without gaps from 0x7F0E0000 to 0x7F0E0010 in
 * declaration order.
 */
package app.resources;

public final class IdResources {
    public static final int archived_books_select = 0x7F0E0000;
    public static final int bookitem = 0x7F0E0001;
    public static final int bookitems = 0x7F0E0002;
    public static final int done = 0x7F0E0003;
    public static final int issue_detail = 0x7F0E0004;
    public static final int multi_select = 0x7F0E0005;
    public static final int my_books_series = 0x7F0E0006;
    public static final int purchases = 0x7F0E0007;
    public static final int reader = 0x7F0E0008;
    public static final int refine = 0x7F0E0009;
    public static final int return_books = 0x7F0E000A;
    public static final int search = 0x7F0E000B;
    public static final int shopping_cart = 0x7F0E000C;
    public static final int shopping_cart_edit = 0x7F0E000D;
    public static final int store = 0x7F0E000E;
    public static final int tips = 0x7F0E000F;
    /**
     * As compile-time constants, these values are copied into code that uses them, so changing one
     * here requires recompiling every user.
     */
    public static final int wish_list_edit = 0x7F0E0010;
}
