/*
 * Turns the pricing of a Book, an issue's PriceData or a PriceDataProto into a PriceInfo for
 * display. Each source has its own helpers that follow the same rule. The cu member price and
 * percent are used only when cu discounts are enabled, the subscription is premium, the member
 * display text is non-empty and the member percent saved is positive; otherwise the regular price
 * is used. The full or list price is filled in only when store billing does not hide it and it
 * differs from the chosen price. Premium status is read from SubscriptionManager on every call, so
 * results follow changes in status.
 */
package com.elnovel.catalog.pricing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.subscription.SubscriptionManager;

import com.elnovel.catalog.model.Book;
import com.elnovel.catalog.model.Price;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.catalog.PriceData;
import com.elnovel.protobuf.common.PriceDataProto;
import com.elnovel.purchase.PurchaseManager;

public class PriceFormatter {

  private final PurchaseManager purchaseManager;
  private final SubscriptionManager cuStatus;
  /**
   * When this is false, no member price is ever chosen, whatever the subscription status.
   */
  private final boolean cuDiscountsEnabled;

  public PriceFormatter(@NonNull PurchaseManager purchaseManager,
      boolean cuDiscountsEnabled) {
    this.purchaseManager = purchaseManager;
    this.cuDiscountsEnabled = cuDiscountsEnabled;
    this.cuStatus = SubscriptionManager.getInstance(purchaseManager.getContext());
  }

  private int discountPercent(@NonNull Book book) {
    // Unlike the PriceData and proto paths, a Book without the member discount reports 0 rather
    // than a regular percent.
    return usesCuDiscount(book) ? book.price.cuDiscountPercentSaved : 0;
  }

  private int dataDiscountPercent(@NonNull PriceData priceData) {
    return dataUsesCuDiscount(priceData) ? priceData.getCuMemberTotalPercentSaved()
        : priceData.getTotalPercentSaved();
  }

  private int protoDiscountPercent(@NonNull PriceDataProto priceData) {
    return protoUsesCuDiscount(priceData) ? priceData.cu_member_total_percent_saved :
        priceData.total_percent_saved;
  }

  @Nullable
  private String discountText(@NonNull Book book) {
    boolean usesCuDiscount = usesCuDiscount(book);
    Price price = book.price;
    return usesCuDiscount ? price.cuDiscountLocalFormatted : price.discountFormatted;
  }

  @Nullable
  private String dataDisplayPrice(@NonNull PriceData priceData) {
    return dataUsesCuDiscount(priceData) ? priceData.getCuMemberDisplayPrice()
        : priceData.getDisplayPrice();
  }

  @Nullable
  private String protoDisplayPrice(@NonNull PriceDataProto priceData) {
    return protoUsesCuDiscount(priceData) ? priceData.cu_member_display_price : priceData.display_price;
  }

  @Nullable
  private String fullPriceText(@NonNull Book book,
      @NonNull PurchaseManager purchaseManager) {
    String finalPrice = discountText(book);
    boolean showFullPrice = false;

    // Hidden for books with a SKU under store billing, or when it equals the charged price.
    if (!(!TextUtils.isEmpty(book.sku) && purchaseManager.usesStoreBilling())
        && !book.price.fullFormatted.equals(finalPrice)) {
      showFullPrice = true;
    }

    if (showFullPrice) {
      return book.price.fullFormatted;
    }

    return null;
  }

  @Nullable
  private String dataListPrice(@NonNull PriceData priceData,
      @NonNull PurchaseManager purchaseManager) {
    String finalPrice = dataDisplayPrice(priceData);
    String listPrice = priceData.getDisplayListPrice();

    // Unlike the Book path, store billing hides the list price for every issue, with no sku check.
    boolean showFullPrice = !purchaseManager.usesStoreBilling() && !listPrice.equals(finalPrice);
    if (showFullPrice) {
      return listPrice;
    }
    return null;
  }

  @Nullable
  private String protoListPrice(@NonNull PriceDataProto priceData,
      @NonNull PurchaseManager purchaseManager) {
    String finalPrice = protoDisplayPrice(priceData);

    boolean showFullPrice = !purchaseManager.usesStoreBilling()
        && !priceData.list_price.equals(finalPrice);
    if (showFullPrice) {
      return priceData.list_price;
    }
    return null;
  }

  private boolean isCuEnabled() {
    return cuStatus.isPremium();
  }

  private boolean usesCuDiscount(@NonNull Book book) {
    return cuDiscountsEnabled
        && isCuEnabled()
        && !TextUtils.isEmpty(book.price.cuDiscountLocalFormatted)
        && book.price.cuDiscountPercentSaved > 0;
  }

  /**
   * The test reads getCuMemberPercentSaved, while dataDiscountPercent reports
   * getCuMemberTotalPercentSaved when this is true.
   */
  private boolean dataUsesCuDiscount(@NonNull PriceData priceData) {
    return cuDiscountsEnabled
        && isCuEnabled()
        && !TextUtils.isEmpty(priceData.getCuMemberDisplayPrice())
        && priceData.getCuMemberPercentSaved() > 0;
  }

  private boolean protoUsesCuDiscount(@NonNull PriceDataProto priceData) {
    return cuDiscountsEnabled
        && isCuEnabled()
        && !TextUtils.isEmpty(priceData.cu_member_display_price)
        && priceData.cu_member_percent_saved > 0;
  }

  /**
   * Worked example: discounts are enabled, the subscription is premium, cuDiscountLocalFormatted
   * is "$3.99" with cuDiscountPercentSaved 20, fullFormatted is "$4.99", and there is no store
   * billing. The result is PriceInfo("$3.99", "$4.99", 20, 20). When not premium,
   * discountFormatted is shown and discount is 0, but the last field still carries 20.
   */
  public PriceInfo forBook(@NonNull Book book) {
    String discountText = discountText(book);
    String fullPriceText = fullPriceText(book, purchaseManager);
    int discount = discountPercent(book);

    return new PriceInfo(discountText, fullPriceText, discount, book.price.cuDiscountPercentSaved);
  }

  public PriceInfo forIssue(@NonNull IssueSummary issue) {
    PriceData priceData = issue.getPriceData();
    String displayPrice = dataDisplayPrice(priceData);
    String fullPriceText = dataListPrice(priceData, purchaseManager);
    int discountPercent = dataDiscountPercent(priceData);

    return new PriceInfo(displayPrice, fullPriceText, discountPercent,
        priceData.getCuMemberPercentSaved());
  }

  /**
   * The last argument is the member percent even when the member price is not applied.
   */
  public PriceInfo forProto(@NonNull PriceDataProto priceData) {
    String displayPrice = protoDisplayPrice(priceData);
    String fullPriceText = protoListPrice(priceData, purchaseManager);
    int discountPercent = protoDiscountPercent(priceData);

    return new PriceInfo(displayPrice, fullPriceText, discountPercent, priceData.cu_member_percent_saved);
  }
}
