/*
 * Builds the shopping-cart screen as a RecyclerView whose rows are a mixed list of CartRow
 * objects: each row reports a view type, onCreateViewHolder picks one of six holder classes for
 * it, and bind fills that holder from the row. User actions in any row are forwarded to one
 * ShoppingCartCallback, mostly with the adapter position at click time. Book rows also start a
 * background wish-list lookup per volume id; onComplete stores the answer in wishListStates and
 * uses positionsById, filled during binding, to redraw that book's row. setItems swaps the whole
 * list and redraws everything, while both caches are kept.
 */
package com.elnovel.ui.store.cart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.BoolRes;
import app.comics.ColorRes;
import app.comics.LayoutRes;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.security.UserSettings;
import app.task.UpdateSeriesTask;
import app.util.AppLog;
import app.util.DeviceUtils;
import app.util.TitleUtil;

import com.android.volley.toolbox.ImageLoader;
import com.elnovel.catalog.pricing.PriceFormatter;
import com.elnovel.catalog.pricing.PriceInfo;
import com.elnovel.client.cart.ShoppingCart;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.protobuf.common.PriceDataProto;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.widget.CXButton;
import com.elnovel.ui.widget.CXTextView;
import com.elnovel.ui.widget.NetworkImageView;
import com.elnovel.web.WebViewActivity;
import com.squareup.wire.Wire;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the RecyclerView adapter and also as the UpdateSeriesTask callback, so book rows pass
 * this adapter to the lookups they start.
 */
public class ShoppingCartItemsAdapter extends RecyclerView.Adapter<ShoppingCartItemsAdapter.CartViewHolder>
        implements UpdateSeriesTask.Callback {

    /**
     * Row order here sets the adapter positions; header, book, promo, payment, legal and order
     * rows can be mixed freely, and the list is only replaced as a whole through setItems.
     */
    private List<CartRow> items;
    private ImageLoader imageLoader;
    /**
     * Receives every user action; only the book holder checks it for null before use, the other
     * holders call it directly.
     */
    private ShoppingCartCallback callback;
    private PurchaseManager purchaseManager;
    private LayoutInflater inflater;
    /**
     * Built once from the purchase manager and the discount flag, and used only by book rows to
     * turn a price proto into display and strike-through strings.
     */
    private final PriceFormatter priceFormatter;
    /**
     * Copied into each payment holder as it is created; when true, the payment-method line stays
     * visible even after a method is set.
     */
    private final boolean allowPaymentEdits;
    /**
     * Maps volume id to whether it is on the wish list; a missing key means no answer has arrived
     * yet, which hides the wish-list button and makes the next bind start a lookup.
     */
    private HashMap<String, Boolean> wishListStates = new HashMap<>();
    /**
     * Last adapter position each volume id was bound at, written in SelectedBookViewHolder.bind
     * and read by onComplete to redraw the matching row.
     */
    private HashMap<String, Integer> positionsById = new HashMap<>();

    /**
     * Actions raised by the rows; the int positions passed are adapter positions read when the
     * click happens, not the positions at bind time.
     */
    interface ShoppingCartCallback {
        void removeItem(int position);
        void moveToWishList(int position, String itemId);
        void completeOrder();
        void openBook(String volumeId);
        void applyPromoCode(String code);
        void removePromoCode();
        void onPromoCodeCleared();
        void onPaymentErrorClicked();
    }

    ShoppingCartItemsAdapter(List<CartRow> items, ImageLoader imageLoader, ShoppingCartCallback callback,
                             PurchaseManager purchaseManager, boolean cuDiscountsEnabled,
                             boolean allowPaymentEdits) {
        this.items = items;
        this.imageLoader = imageLoader;
        this.callback = callback;
        this.wishListStates.clear();
        this.positionsById.clear();
        this.purchaseManager = purchaseManager;
        this.priceFormatter = new PriceFormatter(purchaseManager, cuDiscountsEnabled);
        this.allowPaymentEdits = allowPaymentEdits;
    }

    /**
     * Stores the lookup result, then redraws the book's row so its bind re-runs
     * updateWishListVisibility; because the key now exists, that rebind starts no new lookup.
     * Example: volume "v1" bound at position 3, onComplete("v1", false) stores false and redraws
     * row 3, which shows the button.
     */
    @Override
    public void onComplete(String volumeId, boolean isOnWishList) {
        wishListStates.put(volumeId, isOnWishList);

        // Skips the redraw for ids never bound in this adapter, where there is no recorded
        // position, and for negative positions.
        if (positionsById.get(volumeId) != null && positionsById.get(volumeId) >= 0) {
            notifyItemChanged(positionsById.get(volumeId));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row itself chooses its layout; the value must be one of the CartRow constants, or
        // onCreateViewHolder has no holder to return.
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is taken from the first parent's context and reused for every later holder.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        CartViewHolder holder = null;

        switch(viewType) {
            case CartRow.COMPLETE_ORDER_ROW:
                holder = new CompleteOrderViewHolder(inflater.inflate(LayoutRes.item_complete_purchase_layout, parent, false));
                break;

            case CartRow.HEADER_ROW:
                holder = new HeaderViewHolder(inflater.inflate(LayoutRes.item_shopping_cart_header_text, parent, false));
                break;

            case CartRow.PAYMENT_ROW:
                // The flag is applied once per new holder, because a holder keeps it across all
                // later binds and reuses.
                holder = new PaymentInfoViewHolder(inflater.inflate(LayoutRes.item_payment_info_layout, parent, false));
                ((PaymentInfoViewHolder) holder).setForceShowPaymentMethod(allowPaymentEdits);
                break;

            case CartRow.PROMO_CODE_ROW:
                holder = new PromoCodeViewHolder(inflater.inflate(LayoutRes.item_promo_code_gift_card_code, parent, false));
                break;

            case CartRow.SELECTED_BOOK_ROW:
                holder = new SelectedBookViewHolder(inflater.inflate(LayoutRes.item_shopping_cart_selected_book_layout, parent, false));
                break;

            case CartRow.LEGAL_TEXT_ROW:
                holder = new LegalTextViewHolder(inflater.inflate(LayoutRes.item_shopping_cart_legal_text, parent, false));
                break;

            // An unknown view type yields a null holder.
            default:
                holder = null;
        }

        return holder;
    }

    @Override
    public void onViewRecycled(CartViewHolder holder) {
        // Forwards recycling to the holder so the promo holder can detach the text watcher its
        // bind added.
        super.onViewRecycled(holder);
        holder.onRecycled();
    }

    /**
     * Replaces the rows and redraws all of them; wish-list answers and recorded positions stay in
     * their maps, so books already answered are not looked up again.
     */
    void setItems(List<CartRow> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Common base: each subclass registers itself as click listener on its tappable views, and
     * onClick hands the tapped view's id to handleClick, so subclasses dispatch on view ids.
     */
    abstract class CartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CartViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void bind(CartRow item, int position);

        @Override
        public void onClick(View v) {
            handleClick(v.getId());
        }

        protected abstract void handleClick(int viewId);

        /**
         * No-op by default; only holders that register listeners during bind override it.
         */
        protected void onRecycled() {

        }
    }

    /**
     * Shows one book in the cart with cover, seller, title, issue label, prices, error text and
     * remove and wish-list buttons.
     */
    private class SelectedBookViewHolder extends CartViewHolder {
        final NetworkImageView coverImage;
        final TextView soldByText;
        final TextView titleText;
        final TextView issueNumberText;
        final CXButton removeButton;
        final CXButton wishListButton;
        final TextView finalPriceText;
        final TextView actualPriceText;
        final TextView errorText;
        final View bottomMargin;

        /**
         * The book last bound to this holder; null until the first bind, which handleClick guards
         * against.
         */
        private ShoppingCart.Item item;

        SelectedBookViewHolder(View itemView) {
            super(itemView);

            coverImage = (NetworkImageView) itemView.findViewById(ViewIds.ShoppingCartItemsAdapter_BookCoverImageView);
            coverImage.setOnClickListener(this);

            soldByText = (TextView) itemView.findViewById(ViewIds.ShoppingCartItemsAdapter_SoldByTextView);
            titleText = (TextView) itemView.findViewById(ViewIds.ShoppingCartItemsAdapter_BookTitleTextView);
            issueNumberText = (TextView) itemView.findViewById(ViewIds.ShoppingCartItemsAdapter_IssueNumberTextView);

            removeButton = (CXButton) itemView.findViewById(ViewIds.ShoppingCartItemsAdapter_RemoveTextView);
            removeButton.setOnClickListener(this);

            wishListButton = (CXButton) itemView.findViewById(ViewIds.ShoppingCartItemsAdapter_WishListView);
            wishListButton.setOnClickListener(this);
            // Hidden from the start because the wish-list state is unknown until a lookup answers.
            wishListButton.setVisibility(View.GONE);

            finalPriceText = (TextView) itemView.findViewById(ViewIds.ShoppingCartItemsAdapter_FinalPrice);
            actualPriceText = (TextView) itemView.findViewById(ViewIds.ShoppingCartItemsAdapter_ActualPrice);
            // Adds strike-through so the full price reads as the crossed-out original beside the
            // final price.
            actualPriceText.setPaintFlags(actualPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            errorText = (TextView) itemView.findViewById(ViewIds.ShoppingCartItemsAdapter_CartItemErrorMessage);
            bottomMargin = itemView.findViewById(ViewIds.ShoppingCartItemsAdapter_AdditionalBottomMargin);
        }

        /**
         * Asks the purchase manager, taken from the application context, whether the current
         * account may change the cart for this book; returns false before any bind.
         */
        private boolean canRemove() {
            if (item != null) {
                PurchaseManager purchaseManager =
                        ((ComicsApp) removeButton.getContext().getApplicationContext()).getPurchaseManager();
                return purchaseManager.canModifyCart(item, purchaseManager.getCurrentAccount());
            }

            return false;
        }

        /**
         * The button is shown only when a lookup has answered that the book is not on the wish
         * list; both "already on it" and "not yet known" keep it hidden.
         */
        private void updateWishListVisibility(String volumeId) {
            if (wishListStates.containsKey(volumeId)) {
                if (wishListStates.get(volumeId)) {
                    wishListButton.setVisibility(View.GONE);
                } else {
                    wishListButton.setVisibility(View.VISIBLE);
                }
            } else {
                wishListButton.setVisibility(View.GONE);
            }
        }

        @Override
        protected void handleClick(int viewId) {
            if(callback == null || item == null) {
                AppLog.warn("ShoppingCartItemsAdapter", "shoppingCartItemsAdapterCallback || item is null, weird recycle state");

            } else {
                // Reads the position when clicked rather than using the bound one, so rows moved
                // since binding report where they are now.
                final int position = getAdapterPosition();
                if(viewId == ViewIds.ShoppingCartItemsAdapter_BookCoverImageView) {
                    callback.openBook(item.getId());
                } else if(viewId == ViewIds.ShoppingCartItemsAdapter_RemoveTextView) {
                    // Removal is forwarded only when the purchase manager allows changing the cart
                    // for this book.
                    if(canRemove()) {
                        callback.removeItem(position);
                    }
                } else if(viewId == ViewIds.ShoppingCartItemsAdapter_WishListView) {
                    canRemove();
                    // Dropping the cached state means the next bind of this id starts a fresh
                    // lookup before the button can return.
                    wishListStates.remove(item.getId());
                    callback.moveToWishList(position, item.getId());
                }
            }
        }

        @Override
        protected void onRecycled() {
            super.onRecycled();
        }

        @Override
        protected void bind(CartRow cartRow, int position) {
            // The extra bottom margin appears only on the second-to-last row; with 7 rows that is
            // position 5.
            int count = ShoppingCartItemsAdapter.this.getItemCount();
            bottomMargin.setVisibility(position == count - 2 ? View.VISIBLE : View.GONE);

            item = (ShoppingCart.Item) cartRow;
            // Recorded before starting the lookup so onComplete can find this row when the answer
            // comes back.
            positionsById.put(item.getId(), position);

            // A lookup starts on every bind of an id that has no answer yet, so a row rebound
            // before its answer arrives starts another task.
            if (!wishListStates.containsKey(item.getId())) {
                Context context = wishListButton.getContext();
                new UpdateSeriesTask(
                        context,
                        purchaseManager.getStoreClient(),
                        item.getId(), position,
                        ShoppingCartItemsAdapter.this)
                        .start(new Void[0]);
            }

            // Requests the cover scaled to the image view's layout width and height.
            String scaledImageUrl = item.getCoverImageUrl(coverImage.getLayoutParams().width,
                    coverImage.getLayoutParams().height);
            coverImage.setImageUrl(scaledImageUrl, imageLoader);

            Resources res = soldByText.getResources();
            // A boolean resource decides whether the "sold by" line is shown at all; its text is
            // set either way.
            boolean showSellerOfRecord = res.getBoolean(BoolRes.app_config_show_seller_of_record);

            soldByText.setText(soldByText.getContext().getString(StringResources2.shopping_book_sold_by) + " " + item.getSellerName());
            soldByText.setVisibility(showSellerOfRecord ? View.VISIBLE : View.GONE);

            titleText.setText(item.getTitle());

            Resources resources = issueNumberText.getResources();
            // The label is built from volume number, issue title and issue number, and the line is
            // hidden when the result is empty.
            String volumeIssueLabel = TitleUtil.formatVolumeIssueLabel(resources,
                    item.getVolumeNumber(), item.getIssueTitle(), item.getIssueNumber());
            if(!TextUtils.isEmpty(volumeIssueLabel)) {
                issueNumberText.setVisibility(View.VISIBLE);
                issueNumberText.setText(volumeIssueLabel);
            } else {
                issueNumberText.setVisibility(View.GONE);
            }

            PriceDataProto priceProto = item.getPriceData();
            // Reads the sale price in micros, falling back to the proto's default when the field
            // is absent, and narrows it to int.
            int currentPrice = Wire.get(priceProto.sale_price_in_micros, PriceDataProto.DEFAULT_SALE_PRICE_IN_MICROS).intValue();
            // A zero sale price shows the free string and hides the strike-through price with
            // INVISIBLE, so the row keeps its layout space.
            if (currentPrice == 0) {
                finalPriceText.setText(StringResources2.price_free);
                actualPriceText.setVisibility(View.INVISIBLE);
            } else {
                // Any non-zero price goes through the formatter; the strike-through text is hidden
                // when the formatter returns none.
                PriceInfo info = priceFormatter.forProto(priceProto);
                finalPriceText.setText(info.displayPrice);
                actualPriceText.setText(info.fullPriceText);
                actualPriceText.setVisibility(TextUtils.isEmpty(info.fullPriceText) ? View.INVISIBLE: View.VISIBLE);
            }

            // The error line needs both an item error and a sale price at or above the list price.
            // Example: sale 1,990,000 micros against list 2,990,000 micros hides the error even
            // when hasError is true.
            if (item.hasError() && currentPrice >= Wire.get(priceProto.list_price_in_micros, PriceDataProto.DEFAULT_LIST_PRICE_IN_MICROS).intValue()) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(item.getErrorMessage());
            } else {
                errorText.setVisibility(View.GONE);
            }

            // Run last so the button reflects the cache after any lookup started above.
            updateWishListVisibility(item.getId());
        }
    }

    /**
     * Shows the legal text with its terms-of-use phrase made tappable.
     */
    private class LegalTextViewHolder extends CartViewHolder {
        final CXTextView legalText;

        LegalTextViewHolder(View itemView) {
            super(itemView);
            legalText = (CXTextView) itemView.findViewById(ViewIds.ShoppingCart_LegalTextView);
        }

        @Override
        protected void bind(CartRow cartRow, int position) {
            LegalTextItem legalTextItem = (LegalTextItem) cartRow;

            final Resources resources = itemView.getContext().getResources();

            // Finds the first occurrence of the terms label inside the legal text; the span below
            // covers exactly that substring, so the text is expected to contain the label.
            String legalText = legalTextItem.getText();
            CharSequence termsLabel = resources.getText(StringResources2.shopping_legal_terms);
            int startTag = legalText.indexOf((String) termsLabel);
            // The country code is read at bind time and captured by the click handler.
            final String countryCode = new UserSettings(itemView.getContext()).getCountryCode();
            SpannableString spannable = new SpannableString(legalTextItem.getText());
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The page address joins three string resources: a base, a path formatted with
                    // the country code, and the terms page name.
                    String legalUrl =
                            resources.getString(StringResources2.app_config_register_legal_base) +
                                    resources.getString(StringResources2.app_config_register_legal_path, countryCode) +
                                    resources.getString(StringResources2.app_config_register_terms_of_use_html);

                    Uri uri = Uri.parse(legalUrl);
                    WebViewActivity.launch(
                            itemView.getContext(), uri.toString(),
                            resources.getString(StringResources2.register_terms_of_use));
                }
            }, startTag, termsLabel.length() + startTag, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            this.legalText.setText(spannable);
            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; the
            // transparent highlight removes the colored flash on tap.
            this.legalText.setMovementMethod(LinkMovementMethod.getInstance());
            this.legalText.setHighlightColor(Color.TRANSPARENT);
        }

        @Override
        protected void handleClick(int viewId) {}
    }

    /**
     * Shows the promo or gift code field, apply button, error and success states; it also watches
     * its own text and keyboard action.
     */
    private class PromoCodeViewHolder extends CartViewHolder
            implements TextWatcher, TextView.OnEditorActionListener {
        final FrameLayout applyButton;
        final EditText codeEditText;
        final ImageView errorIcon;
        final TextView errorText;
        final View messageWrapper;
        final View successWrapper;
        final View removePromoLink;

        /**
         * Text color for a code that is applied; hintColor is used when the code is not applied or
         * has an error.
         */
        final int soldByColor;
        final int hintColor;

        PromoCodeViewHolder(View itemView) {
            super(itemView);

            applyButton = (FrameLayout) itemView.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_ApplyPromoButton);
            applyButton.setOnClickListener(this);

            codeEditText = (EditText) itemView.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_PromoGiftCodeEditText);
            codeEditText.setOnEditorActionListener(this);

            errorIcon = (ImageView) itemView.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_PromoErrorImageView);

            errorText = (TextView) itemView.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_PromoGiftCodeErrorText);

            messageWrapper = itemView.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_PromoMessageWrapper);

            successWrapper = messageWrapper.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_PromoSuccessWrapper);

            // The remove link sits inside the success wrapper, so it can only be tapped while a
            // code is shown as applied.
            removePromoLink = successWrapper.findViewById(ViewIds.removePromoLink);
            removePromoLink.setOnClickListener(this);

            soldByColor = itemView.getResources().getColor(
                    ColorRes.sold_by_text_color);

            hintColor = itemView.getResources().getColor(ColorRes.shopping_cart_promo_hint_color);
        }

        @Override
        protected void handleClick(int viewId) {
            if(viewId == ViewIds.ShoppingCartItemsAdapter_ApplyPromoButton) {
                // Input is trimmed and blank input is ignored, so no callback fires and the
                // keyboard stays open.
                String code = codeEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    callback.applyPromoCode(code);

                    DeviceUtils.hideSoftKeyboard(codeEditText);
                }
            } else if(viewId == ViewIds.removePromoLink) {
                callback.removePromoCode();

                DeviceUtils.hideSoftKeyboard(codeEditText);
            }
        }

        @Override
        protected void onRecycled() {
            // Each bind adds this watcher, so removing it on recycle keeps a reused holder from
            // calling back once per earlier bind.
            codeEditText.removeTextChangedListener(this);
        }

        @Override
        protected void bind(CartRow cartRow, int position) {
            PromoCodeItem item = (PromoCodeItem) cartRow;
            // Added before the text is set, so setText("") for an empty row fires onTextChanged
            // with empty text, which hides the error and calls onPromoCodeCleared during binding.
            codeEditText.addTextChangedListener(this);
            if (!TextUtils.isEmpty(item.getCode())) {
                codeEditText.setText(item.getCode());

                // An applied code shows the success wrapper in the applied color; an unapplied one
                // hides it and leaves the error widgets to the block below.
                if (item.isApplied()) {
                    errorText.setVisibility(View.INVISIBLE);
                    errorIcon.setVisibility(View.GONE);
                    successWrapper.setVisibility(View.VISIBLE);
                    codeEditText.setTextColor(soldByColor);
                } else {
                    successWrapper.setVisibility(View.INVISIBLE);
                    codeEditText.setTextColor(hintColor);
                }
            } else {
                codeEditText.setText("");
                errorIcon.setVisibility(View.GONE);
                errorText.setVisibility(View.INVISIBLE);
                successWrapper.setVisibility(View.INVISIBLE);
                codeEditText.setTextColor(hintColor);
            }

            // Runs after the code branch and overrides it: an error message shows the error
            // widgets, hides success and uses the hint color even when the code is marked applied.
            if (!TextUtils.isEmpty(item.getErrorMessage())) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(item.getErrorMessage());
                errorIcon.setVisibility(View.VISIBLE);

                successWrapper.setVisibility(View.INVISIBLE);
                codeEditText.setTextColor(hintColor);
            } else {
                errorText.setVisibility(View.INVISIBLE);
                errorIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reacts only when the field becomes empty, not to other edits.
            if (s.length() == 0) {
                errorIcon.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);

                callback.onPromoCodeCleared();
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, @Nullable KeyEvent event) {
            // GO, DONE or an Enter key event is treated as a tap on the apply button, and
            // returning true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                handleClick(ViewIds.ShoppingCartItemsAdapter_ApplyPromoButton);
                return true;
            }

            return false;
        }
    }

    /**
     * Shows the order summary: payment method, item count and pre-tax total, gift card, promo,
     * subtotal, tax, savings and order total.
     */
    private class PaymentInfoViewHolder extends CartViewHolder {
        View paymentMethodWrapper;
        ImageView paymentErrorIcon;
        TextView paymentMethodText;

        View itemCountWrapper;
        TextView itemCountLabel;
        TextView itemsTotalPreTaxText;

        View giftCardWrapper;
        TextView giftCardAmountText;

        View promoWrapper;
        TextView promoAmountText;
        TextView promoLabelText;

        View subtotalWrapper;
        TextView subtotalText;

        View taxWrapper;
        TextView taxLabelText;
        TextView taxAmountText;

        View totalSavedWrapper;
        TextView totalSavedText;

        TextView orderTotalText;

        /**
         * Starts true and is replaced by the adapter's allowPaymentEdits when the holder is
         * created.
         */
        boolean forceShowPaymentMethod = true;

        PaymentInfoViewHolder(View itemView) {
            super(itemView);

            paymentMethodWrapper = itemView.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_PaymentMethodWrapper);
            paymentErrorIcon = (ImageView) paymentMethodWrapper.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_PaymentMethodWrapper_PaymentErrorImageView);
            paymentErrorIcon.setOnClickListener(this);
            paymentMethodText = (TextView) paymentMethodWrapper.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_PaymentMethodWrapper_PaymentMethodTextView);

            itemCountWrapper = itemView.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_ItemCountWrapper);
            itemCountLabel = (TextView) itemCountWrapper.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_ItemCountWrapper_ItemCountLabel);
            itemsTotalPreTaxText = (TextView) itemCountWrapper.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_ItemCountWrapper_ItemsTotalPreTaxTextView);

            giftCardWrapper = itemView.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_GiftCardWrapper);
            giftCardAmountText = (TextView) giftCardWrapper.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_GiftCardWrapper_GiftCardAmountTextView);

            totalSavedWrapper = itemView.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_TotalSavedWrapper);
            totalSavedText = (TextView) itemView.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_TotalSavedWrapper_TotalSavedTextView);

            totalSavedWrapper.setVisibility(View.GONE);

            promoWrapper = itemView.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_PromoInfoWrapper);
            promoAmountText = (TextView) promoWrapper.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_PromoInfoWrapper_PromoAmount);
            promoLabelText = (TextView) promoWrapper.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_PromoInfoWrapper_PromoLabel);

            subtotalWrapper = itemView.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_SubtotalWrapper);
            subtotalText = (TextView) subtotalWrapper.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_SubtotalWrapper_SubtotalTextView);

            taxWrapper = itemView.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_TaxWrapper);
            taxLabelText = (TextView) taxWrapper.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_TaxWrapper_TaxLabel);
            taxAmountText = (TextView) taxWrapper.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_TaxWrapper_TaxTextView);

            orderTotalText = (TextView) itemView.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_OrderTotalWrapper_TotaltextView);
        }

        private void setForceShowPaymentMethod(boolean visible) {
            forceShowPaymentMethod = visible;
        }

        /**
         * The subtotal counts as redundant when, ignoring case and outer spaces, it equals the
         * pre-tax items total or the order total; "$5.00" and " $5.00 " match.
         */
        private boolean isSubtotalRedundant(PaymentInfoItem item) {
            return item.getSubtotal().trim().equalsIgnoreCase(item.getItemsTotalPreTax().trim()) ||
                    item.getSubtotal().trim().equalsIgnoreCase(item.getOrderTotal().trim());
        }

        @Override
        protected void handleClick(int viewId) {
            if (viewId == ViewIds.ShoppingCartItemsAdapter_PaymentMethodWrapper_PaymentErrorImageView) {
                callback.onPaymentErrorClicked();
            }
        }

        @Override
        protected void bind(CartRow cartRow, int position) {
            PaymentInfoItem item = (PaymentInfoItem) cartRow;

            // Bind the total item cost information.
            if (TextUtils.isEmpty(item.getItemsTotalPreTax())) {
                itemCountWrapper.setVisibility(View.GONE);
            } else {
                itemCountWrapper.setVisibility(View.VISIBLE);

                final Context context = itemCountLabel.getContext();
                String itemsCountString = context.getString(StringResources2.shopping_items_count);
                // The count label resource is joined directly to the count text with no separator
                // added here.
                itemCountLabel.setText(itemsCountString + item.getItemCountText());
                itemsTotalPreTaxText.setText(item.getItemsTotalPreTax());
            }

            // Becomes true only when payment is visible and a method string exists; it drives both
            // the payment line and the tax line.
            boolean showTax = false;
            // bind payment method information
            if (item.isPaymentVisible()) {
                // When there is no payment method text, the error icon is shown in its place.
                if (TextUtils.isEmpty(item.getPaymentMethod())) {
                    showTax = false;
                    paymentErrorIcon.setVisibility(View.VISIBLE);
                    paymentMethodText.setVisibility(View.GONE);
                } else {
                    showTax = true;
                    paymentErrorIcon.setVisibility(View.GONE);
                    paymentMethodText.setVisibility(View.VISIBLE);
                    paymentMethodText.setText(item.getPaymentMethod());
                }

                if (forceShowPaymentMethod) {
                    paymentMethodWrapper.setVisibility(View.VISIBLE);
                } else {
                    // Without the force flag the payment line shows only when the method is
                    // missing, which leaves just the error icon prompting for one.
                    paymentMethodWrapper.setVisibility(showTax ? View.GONE : View.VISIBLE);
                }
            } else {
                paymentMethodWrapper.setVisibility(View.GONE);
            }

            // Bind the gift card information.
            if (TextUtils.isEmpty(item.getGiftCardAmount())) {
                giftCardWrapper.setVisibility(View.GONE);
            } else {
                giftCardWrapper.setVisibility(View.VISIBLE);
                giftCardAmountText.setText(item.getGiftCardAmount());
            }

            // Bind the promo information.
            if (TextUtils.isEmpty(item.getPromoAmount())) {
                promoWrapper.setVisibility(View.GONE);
            } else {
                promoWrapper.setVisibility(View.VISIBLE);
                // The promo amount is shown as a deduction by prefixing a minus sign to the
                // supplied string.
                promoAmountText.setText("-" + item.getPromoAmount());

                String text = promoLabelText.getContext().
                        getString(StringResources2.shopping_promo_applied) + " " + item.getPromoLabel();

                promoLabelText.setText(text);
            }

            // The null check must come first because isSubtotalRedundant trims the pre-tax total.
            if (item.getItemsTotalPreTax() == null || isSubtotalRedundant(item)) {
                subtotalWrapper.setVisibility(View.GONE);
            } else {
                subtotalWrapper.setVisibility(View.VISIBLE);
                subtotalText.setText(item.getSubtotal());
            }

            // Bind the tax information.
            if (item.isPaymentVisible()) {
                if (showTax) {
                    taxWrapper.setVisibility(View.VISIBLE);
                    taxLabelText.setText(item.getTaxLabel());
                    taxAmountText.setText(item.getTaxAmount());
                } else {
                    taxWrapper.setVisibility(View.GONE);
                }
            } else {
                taxWrapper.setVisibility(View.GONE);
            }

            orderTotalText.setText(item.getOrderTotal());

            // Read from the field directly, since the item has no getter for it.
            if (!TextUtils.isEmpty(item.totalSaved)) {
                totalSavedWrapper.setVisibility(View.VISIBLE);
                totalSavedText.setText(item.totalSaved);
            } else {
                totalSavedWrapper.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a section title from a HeaderItem.
     */
    private class HeaderViewHolder extends CartViewHolder {
        final CXTextView headerText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (CXTextView) itemView.findViewById(ViewIds.ShoppingCart_HeaderTextView);
        }

        @Override
        protected void bind(CartRow cartRow, int position) {
            HeaderItem headerItem = (HeaderItem) cartRow;
            headerText.setText(headerItem.getTitle());
        }

        @Override
        protected void handleClick(int viewId) {}
    }

    /**
     * Shows the complete-order button; its only registered click target is that button, so any
     * handled click completes the order.
     */
    private class CompleteOrderViewHolder extends CartViewHolder {
        CXButton completeOrderButton;

        CompleteOrderViewHolder(View itemView) {
            super(itemView);

            completeOrderButton = (CXButton) itemView.findViewById(
                    ViewIds.ShoppingCartItemsAdapter_CompleteOrderButton);
            completeOrderButton.setOnClickListener(this);
        }

        @Override
        protected void handleClick(int viewId) {
            callback.completeOrder();
        }

        @Override
        protected void bind(CartRow cartRow, int position) {
            CompleteOrderItem item = (CompleteOrderItem) cartRow;
            // The button is enabled unless the row is marked disabled.
            completeOrderButton.setEnabled(!item.isDisabled());
        }
    }

    /**
     * The constants are the adapter's view types, and each row class returns exactly one of them.
     */
    public interface CartRow {
        int COMPLETE_ORDER_ROW = 0;
        int HEADER_ROW = 1;
        int PAYMENT_ROW = 2;
        int PROMO_CODE_ROW = 3;
        int SELECTED_BOOK_ROW = 4;
        int LEGAL_TEXT_ROW = 5;

        int getViewType();
    }

    public static class CompleteOrderItem implements CartRow {
        /**
         * Mutable, and read only during bind, so changing it takes effect after the row is
         * redrawn.
         */
        private boolean disabled = false;

        public boolean isDisabled() {
            return disabled;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        @Override
        public int getViewType() {
            return COMPLETE_ORDER_ROW;
        }
    }

    static class HeaderItem implements CartRow {
        private String title;

        HeaderItem(@NonNull String title) {
            this.title = title;
        }

        @NonNull
        String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return HEADER_ROW;
        }
    }

    /**
     * Display strings for the summary row.
     */
    static class PaymentInfoItem implements CartRow {
        private final String paymentMethod;
        private final String itemsTotalPreTax;
        private final String subtotal;
        private final String giftCardAmount;
        private final String promoAmount;
        private final String promoLabel;
        private final String itemCountText;
        private final String taxAmount;
        private final String orderTotal;
        private final String taxLabel;
        /**
         * Shown in the savings line only when non-empty; read directly by the payment holder.
         */
        private final String totalSaved;
        /**
         * Controls both whether the payment-method line can appear and whether tax can appear.
         */
        private final boolean showPayment;

        /**
         * The parameter order differs from the field order: promo amount comes before promo label
         * and subtotal follows them, so callers must pass values in this order.
         */
        PaymentInfoItem(@Nullable String paymentMethod, @Nullable String itemCountText,
                        @Nullable String itemsTotalPreTax, @Nullable String giftCardAmount,
                        @Nullable String promoAmount, @Nullable String promoLabel,
                        @NonNull String subtotal, @NonNull String taxAmount,
                        @NonNull String orderTotal, @NonNull String taxLabel,
                        @NonNull String totalSaved, boolean showPayment) {
            this.paymentMethod = paymentMethod;
            this.itemCountText = itemCountText;
            this.itemsTotalPreTax = itemsTotalPreTax;
            this.giftCardAmount = giftCardAmount;
            this.promoAmount = promoAmount;
            this.promoLabel = promoLabel;
            this.subtotal = subtotal;
            this.taxAmount = taxAmount;
            this.orderTotal = orderTotal;
            this.taxLabel = taxLabel;
            this.totalSaved = totalSaved;
            this.showPayment = showPayment;
        }

        @Nullable
        String getGiftCardAmount() {
            return giftCardAmount;
        }

        @NonNull
        String getItemCountText() {
            return itemCountText;
        }

        @NonNull
        String getOrderTotal() {
            return orderTotal;
        }

        @Nullable
        String getPaymentMethod() {
            return paymentMethod;
        }

        @Nullable
        String getPromoAmount() {
            return promoAmount;
        }

        @Nullable
        String getPromoLabel() {
            return promoLabel;
        }

        @NonNull
        String getSubtotal() {
            return subtotal;
        }

        @Nullable
        String getItemsTotalPreTax() {
            return itemsTotalPreTax;
        }

        @NonNull
        String getTaxAmount() {
            return taxAmount;
        }

        @Nullable
        String getTaxLabel() {
            return taxLabel;
        }

        boolean isPaymentVisible() {
            return showPayment;
        }

        @Override
        public int getViewType() {
            return PAYMENT_ROW;
        }
    }

    /**
     * Holds the entered code, any error message and whether the code was applied; during bind the
     * error message takes priority over the applied state.
     */
    static class PromoCodeItem implements CartRow {
        private final String code;
        private final String errorMessage;
        private final boolean applied;

        PromoCodeItem(String code, String errorMessage, boolean applied) {
            this.code = code;
            this.errorMessage = errorMessage;
            this.applied = applied;
        }

        @Nullable String getCode() {
            return code;
        }

        @Nullable  String getErrorMessage() {
            return errorMessage;
        }

        boolean isApplied() {
            return applied;
        }

        @Override
        public int getViewType() {
            return PROMO_CODE_ROW;
        }
    }

    /**
     * Holds the legal text, which should contain the terms label so the tappable span lands on it.
     */
    static class LegalTextItem implements CartRow {
        private String text;

        LegalTextItem(@NonNull String text) {
            this.text = text;
        }

        @NonNull String getText() {
            return text;
        }

        @Override
        public int getViewType() {
            return LEGAL_TEXT_ROW;
        }
    }

}
