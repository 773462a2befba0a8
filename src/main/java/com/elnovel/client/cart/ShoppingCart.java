/*
 * Builds the client's cart from the server's cart response and joins each returned item to a known
 * issue summary by id, for display. A LinkedHashSet keeps the items in the server's order. Each
 * item holds the server's price and seller, which toProto sends back unchanged when ordering. The
 * title and cover come from the summary, which may be missing.
 */
package com.elnovel.client.cart;

import android.text.TextUtils;

import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.image.ImageDescriptor;
import com.elnovel.protobuf.common.PriceDataProto;
import com.elnovel.protobuf.network.CartResponseProto;
import com.elnovel.protobuf.network.ItemProto;
import com.elnovel.ui.store.cart.ShoppingCartItemsAdapter;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A shopping cart as the server validated it: its items, in the server's order, with the prices
 * the server set, and the discount code it applied.
 */
public class ShoppingCart {
  public final Set<Item> items;
  public final String discountCode;

  /** The cart of the response; each item takes its title and cover from the issue asked for. */
  public ShoppingCart(CartResponseProto proto, Set<IssueSummary> issues) {
    // Indexes the summaries by id; when two share an id, the last one wins.
    Map<String, IssueSummary> byId = new HashMap<>();
    for (IssueSummary issue : issues) {
      byId.put(issue.getId(), issue);
    }
    items = new LinkedHashSet<>();
    for (ItemProto item : proto.item) {
      // The proto id is a number while summaries use string ids, so the id is converted before the
      // lookup. An item with no matching summary gets a null issue.
      String id = String.valueOf(item.item_id);
      // Item keeps Object's equals, so the set holds every item, even two with the same id.
      items.add(new Item(item, byId.get(id)));
    }
    discountCode = proto.discount_code;
  }

  /** An issue in the cart, with the price and seller the server set for it. */
  public static class Item implements ShoppingCartItemsAdapter.CartRow {
    private final String id;
    private final PriceDataProto priceData;
    private final String sellerName;
    private final String errorMessage;
    private final IssueSummary issue;

    Item(ItemProto proto, IssueSummary issue) {
      this.id = String.valueOf(proto.item_id);
      this.priceData = proto.price_data;
      this.sellerName = proto.seller_of_record;
      this.errorMessage = proto.error_message;
      this.issue = issue;
    }

    @Override
    public int getViewType() {
      // Every cart item uses the adapter's selected-book row.
      return SELECTED_BOOK_ROW;
    }

    public String getId() {
      return id;
    }

    public PriceDataProto getPriceData() {
      return priceData;
    }

    public String getSellerName() {
      return sellerName;
    }

    /** True when the server could not sell the item as asked, e.g. its price changed. */
    public boolean hasError() {
      // A null or empty error message means the item sold as asked.
      return !TextUtils.isEmpty(errorMessage);
    }

    public String getErrorMessage() {
      return errorMessage;
    }

    public String getTitle() {
      // This getter and the display getters after it return null when the item's issue was not
      // among the given summaries.
      return issue != null ? issue.getTitle() : null;
    }

    public String getIssueNumber() {
      return issue != null ? issue.getIssueNumber() : null;
    }

    public String getVolumeNumber() {
      return issue != null ? issue.getVolumeNumber() : null;
    }

    public String getIssueTitle() {
      return issue != null ? issue.getVolumeTitle() : null;
    }

    /** The url to load for a view of the given size; the cover is scalable, so it is its uri. */
    public String getCoverImageUrl(int width, int height) {
      ImageDescriptor cover = issue != null ? issue.getCover() : null;
      // Null when there is no issue or the issue has no cover.
      return cover != null ? cover.getUri() : null;
    }

    /** The item as an order sends it: id, price and seller. */
    public ItemProto toProto() {
      // The id was made from the proto's number, so parseInt turns it back into that number. Only
      // the id, price and seller go into the order proto.
      return new ItemProto.Builder()
          .item_id(Integer.parseInt(id))
          .price_data(priceData)
          .seller_of_record(sellerName)
          .build();
    }
  }
}
