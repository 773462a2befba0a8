/*
 * Twenty-three int constants, one per name, in ASCII order, with values rising by one from
 * 0x7F0F0000 to 0x7F0F0016.
 */
package app.resources;

public final class StringResources {
    public static final int added_to_download_queue_toast = 0x7F0F0000;
    public static final int added_to_your_cart_toast = 0x7F0F0001;
    public static final int added_to_your_wishlist_toast = 0x7F0F0002;
    public static final int archive_warning = 0x7F0F0003;
    public static final int archived_books_cab_title = 0x7F0F0004;
    public static final int archived_toast = 0x7F0F0005;
    public static final int marked_as_read_toast = 0x7F0F0006;
    public static final int marked_as_unread_toast = 0x7F0F0007;
    /**
     * The eight n_ names occupy 0x7F0F0008 through 0x7F0F000F, the last digit counting from 8 up
     * to F.
     */
    public static final int n_books = 0x7F0F0008;
    public static final int n_creators = 0x7F0F0009;
    public static final int n_genres = 0x7F0F000A;
    public static final int n_items = 0x7F0F000B;
    public static final int n_publishers = 0x7F0F000C;
    public static final int n_selected = 0x7F0F000D;
    public static final int n_series = 0x7F0F000E;
    public static final int n_story_arcs = 0x7F0F000F;
    public static final int order_confirmation_items_added = 0x7F0F0010;
    public static final int removed_from_device_toast = 0x7F0F0011;
    public static final int removed_from_your_cart_toast = 0x7F0F0012;
    public static final int removed_from_your_wishlist_toast = 0x7F0F0013;
    public static final int returned_toast = 0x7F0F0014;
    public static final int shopping_cart_issues_count = 0x7F0F0015;
    /**
     * As compile-time constants, these values are inlined into callers, so editing one means
     * recompiling them; being plain int, they also type-check anywhere an int is accepted.
     */
    public static final int your_membership_ends_soon_message = 0x7F0F0016;
}
