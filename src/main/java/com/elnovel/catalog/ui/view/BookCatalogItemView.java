/*
 * Renders one book row in a catalog list, filled either at once from a CatalogModel or by fetching
 * the Book for a CatalogId from CatalogRepository. Both bind paths register this view with the
 * purchase state tracker under the catalog id, and reset unregisters it and clears every field and
 * widget so a recycled row starts empty. Once a Book is known, merchandising is requested
 * asynchronously; its result sets the discount view, the struck-through list price and the
 * call-to-action flags, and later item or purchase-state changes request it again. The drawable
 * state gains a Cu state when the unlimited badge applies.
 */
package com.elnovel.catalog.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import app.core.LayoutRes;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.core.analytics.AnalyticsEvent;
import app.comics.DownloadState;
import app.network2.AppServices;
import app.util.ImageUtils;
import app.util.StateAttrs;
import app.util.TitleUtil;

import com.elnovel.catalog.merchandising.MerchandisingFlags;
import com.elnovel.catalog.merchandising.MerchandisingManager;
import com.elnovel.catalog.merchandising.MerchandisingResult;
import com.elnovel.catalog.model.Book;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Status;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.purchase.ItemStatus;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.purchase.PurchaseState;
import com.elnovel.purchase.PurchaseStateTracker;
import com.elnovel.ui.Bindable;
import com.elnovel.ui.store.BookCallToActionView;
import com.elnovel.ui.store.issues.IssueDetailActivity;
import com.elnovel.ui.widget.BaselineGridTextView;
import com.elnovel.ui.widget.CXRatingView;
import com.elnovel.ui.widget.NetworkImageView;
import com.elnovel.unlimited.ui.CuMerchandisingView;

import java.util.Collection;

/**
 * BookCatalogItemView provides an implementation of a catalog item view for a book item.
 */
public class BookCatalogItemView extends BaseCatalogItemView
        implements PurchaseStateTracker.StateChangeListener, BookCallToActionView.Listener, Bindable<CatalogId> {

  private final NetworkImageView thumbnail;
  private final BookCallToActionView callToAction;
  private final BaselineGridTextView listPrice;
  private final BaselineGridTextView categoryName;
  private final BaselineGridTextView title;
  private final BaselineGridTextView issueInformation;
  private final BaselineGridTextView ratingCount;
  private final CXRatingView ratings;
  private final CuMerchandisingView merchandising;
  private final PurchaseManager purchaseManager;
  private final LibraryManager library;
  private final MerchandisingManager catalogService;
  /**
   * Source of purchase and download state changes; listeners are keyed by catalog id and removed
   * in reset.
   */
  private final PurchaseStateTracker bookObserver;

  @Nullable private CatalogModel catalogModel;
  @Nullable private CatalogId catalogId;
  @Nullable private Book book;
  /**
   * Callbacks are held in fields for the length of a binding and nulled by reset.
   */
  private CatalogRepository.ResultCallback<Book> bookListener;
  private MerchandisingManager.ResultListener merchandisingListener;

  public BookCatalogItemView(Context context) {
    super(context);
    purchaseManager = AppServices.getPurchaseManager(context);
    library = AppServices.getLibraryManager(context);
    catalogService = AppServices.getMerchandisingManager(context);
    bookObserver = AppServices.getPurchaseStateTracker(context);

    LayoutInflater.from(context).inflate(LayoutRes.list_item_catalog_book, this);

    thumbnail = (NetworkImageView) findViewById(ViewIds.thumbnail);

    callToAction = (BookCallToActionView) findViewById(ViewIds.callToAction);
    callToAction.setListener(this);

    listPrice = (BaselineGridTextView) findViewById(ViewIds.listPrice);
    // Adds strike-through to the existing paint flags so the list price shows crossed out.
    listPrice.setPaintFlags(listPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

    categoryName = (BaselineGridTextView) findViewById(ViewIds.categoryName);
    title = (BaselineGridTextView) findViewById(ViewIds.title);
    issueInformation = (BaselineGridTextView) findViewById(ViewIds.issueInformation);
    ratingCount = (BaselineGridTextView) findViewById(ViewIds.ratingCount);
    ratings = (CXRatingView) findViewById(ViewIds.ratings);
    merchandising = (CuMerchandisingView) findViewById(ViewIds.cu_catalog_discount_view);
  }

  @Override
  public void onItemChanged(@NonNull String id) {
    // The tracker passes the id as a string; it is parsed and compared with the bound book's int
    // id, so changes for other items are ignored. A non-numeric id makes parseInt throw
    // NumberFormatException.
    if (book != null && book.id == Integer.parseInt(id)) {
      loadMerchandising(book);
    }
  }

  @Override
  public void reset() {
    bookListener = null;
    merchandisingListener = null;

    // Unregisters under the same id bind used; skipped when nothing was bound.
    if (catalogId != null) {
      bookObserver.removeListener(this, catalogId.id);
    }

    book = null;
    catalogModel = null;
    catalogId = null;

    callToAction.reset();
    thumbnail.clearImage();
    categoryName.setText(null);
    title.setText(null);
    issueInformation.setText(null);
    listPrice.setText(null);
    ratings.setRating(0, false);
    ratingCount.setText(null);
    merchandising.recycle();
  }

  @Override
  public void onStateChanged(ItemStatus itemStatus, DownloadState state) {
    // Any purchase or download state change requests merchandising again, because the purchase
    // state in its result decides whether the price and discount views show.
    if (book != null) {
      loadMerchandising(book);
    }
  }

  @Override
  public void bind(CatalogModel model) {
    catalogModel = model;
    catalogId = model.catalogId;

    // A model without a book keeps any book already held rather than clearing it.
    if (model.book != null) {
      book = model.book;
    }

    // reset must run before a rebind, or the registration for the previous id stays in the
    // tracker.
    bookObserver.addListener(this, catalogId.id);

    AnalyticsEvent.Attribute category =
            new AnalyticsEvent.Attribute("category", model.label);

    // The category attribute goes to the call-to-action view; the fetch path in onBooksLoaded
    // passes null instead.
    callToAction.bind(purchaseManager, library, model.book.toIssueSummary(), category);

    // The image URL is requested at the thumbnail's layout width and height, so the requested size
    // matches the slot.
    String imageUrl = model.image.getUrl(
            thumbnail.getLayoutParams().width,
            thumbnail.getLayoutParams().height
    );

    thumbnail.setImageUrl(imageUrl, ImageUtils.getRequestQueue(getContext()));
    title.setText(model.title);

    float rating = toRating(model.userRating);
    ratings.setRating(rating, false);
    // A rating of zero hides the stars; the rating count likewise hides when the count is zero.
    ratings.setVisibility(rating > 0 ? VISIBLE : GONE);

    String ratingText = getContext().getString(
            StringResources2.rating_count_numeric, model.userRatingCount);

    ratingCount.setText(ratingText);
    ratingCount.setVisibility(model.userRatingCount > 0 ? VISIBLE : GONE);

    final String issueLabel = TitleUtil.formatVolumeIssueLabel(
            getResources(),
            model.volumeNumber,
            model.volumeTitle,
            model.issueNumber
    );

    // An empty label hides the issue line with GONE, so it takes no space.
    if (!TextUtils.isEmpty(issueLabel)) {
      issueInformation.setVisibility(VISIBLE);
      issueInformation.setText(issueLabel);
    } else {
      issueInformation.setVisibility(GONE);
    }

    final String categoryTitle = model.getSubtitle();
    categoryName.setText(categoryTitle);
    categoryName.setVisibility(TextUtils.isEmpty(categoryTitle) ? GONE : VISIBLE);
    // Recomputes drawable state so onCreateDrawableState sees the new book and model and can add
    // the Cu state.
    refreshDrawableState();
    // Merchandising is requested only when a Book is held; a model with no book and no earlier
    // book skips it.
    if (book != null) {
      loadMerchandising(book);
    }
  }

  @Override
  public void bind(@NonNull CatalogId item) {
    this.catalogId = item;

    // Registers before fetching, so state changes during the fetch reach onStateChanged, which
    // ignores them until book is set.
    bookObserver.addListener(this, catalogId.id);

    Context context = getContext();
    this.bookListener = items -> onBooksLoaded(items);
    // The result arrives in onBooksLoaded, which checks it still matches catalogId.
    CatalogRepository.getInstance(context).fetchItem(catalogId, bookListener);
  }

  @Nullable
  @Override
  public CatalogId getItem() {
    // Prefers the model's id when bound through a model, else the id given to bind(CatalogId);
    // null after reset.
    return catalogModel == null ? catalogId : catalogModel.catalogId;
  }

  @Override
  public void onClick(View v) {
    // Only model-bound rows report the analytics event; navigation happens whenever a catalog id
    // is bound, which both bind paths set.
    if (catalogModel != null) {
      final AnalyticsEvent.Builder analyticsEventBuilder =
              new AnalyticsEvent.Builder("Search_tappedToDetail");
      analyticsEventBuilder.put("category", catalogModel.label);
      analyticsEventBuilder.put("itemType", "Issue");
      analyticsEventBuilder.put("id", catalogModel.catalogId.id);

      final AnalyticsEvent event = analyticsEventBuilder.build();
      trackEvent(event);
    }

    if (catalogId != null) {
      IssueDetailActivity.start(getContext(), catalogId.id);
    }
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // One extra slot is reserved for the merged Cu state.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isUnlimitedAvailable(book, catalogModel)) {
      mergeDrawableStates(drawableState, StateAttrs.stateCu);
    }
    return drawableState;
  }

  private void onBooksLoaded(Collection<Book> items) {
    // Only the first item is used; an empty collection would make next throw
    // NoSuchElementException.
    Book book = items.iterator().next();
    // Drops a result whose id no longer matches, as when the row was reset or rebound while the
    // fetch was running.
    if (catalogId != null && book.getCatalogId().equals(catalogId)) {
      this.book = book;
      callToAction.bind(purchaseManager, library, book.toIssueSummary(), null);

      final String thumbnailUrl = book.image.getUrl(
              thumbnail.getLayoutParams().width,
              thumbnail.getLayoutParams().height
      );

      thumbnail.setImageUrl(thumbnailUrl, ImageUtils.getRequestQueue(getContext()));
      title.setText(book.title);

      Status status = book.status;
      // Without a status the rating views keep their current values, which reset sets to zero and
      // empty.
      if (status != null) {
        float rating = toRating(status.userRating);
        ratings.setRating(rating, false);
        ratings.setVisibility(rating > 0 ? VISIBLE : GONE);

        String ratingText = getContext().getString(StringResources2.rating_count_numeric, book.status.userRatingCount);
        ratingCount.setText(ratingText);
        ratingCount.setVisibility(book.status.userRatingCount > 0 ? VISIBLE : GONE);
      }

      final String issueLabel = TitleUtil.formatVolumeIssueLabel(
              getResources(),
              book.volumeNumber,
              book.volumeTitle,
              book.issueNumber
      );

      if (!TextUtils.isEmpty(issueLabel)) {
        issueInformation.setVisibility(VISIBLE);
        issueInformation.setText(issueLabel);
      } else {
        issueInformation.setVisibility(GONE);
      }

      // This path shows no category line.
      categoryName.setText(null);
      categoryName.setVisibility(GONE);
      refreshDrawableState();
      loadMerchandising(book);
    }
  }

  private float toRating(int ratingFive) {
    // Scales the integer by 0.05, so 90 becomes 4.5 and 100 becomes 5.0.
    return ratingFive * 0.05f;
  }

  private void onMerchandisingLoaded(MerchandisingResult result) {
    // A result for the book that a reused cell held before is dropped.
    if (book == null || result.id != book.id) {
      return;
    }
    merchandising.setMerchandising(result);

    // The list price text is set even when flags are missing; only visibility depends on the
    // flags.
    String listPriceText = result.item.fullPriceText;
    listPrice.setText(listPriceText);

    MerchandisingFlags flags = result.flags;

    // With null flags the discount view and list price keep their previous visibility.
    if (flags != null) {
      callToAction.setMerchandisingFlags(flags);

      boolean showMerchandising = PurchaseState.AVAILABLE_FOR_PURCHASE == result.flags.purchaseState;
      final boolean canReadUnlimited = result.flags.canReadUnlimited();
      // Example: AVAILABLE_FOR_PURCHASE with canReadUnlimited false shows the discount view, and
      // the list price if its text is non-empty; canReadUnlimited true hides both, as does any
      // other purchase state.
      merchandising.setVisibility(showMerchandising && !canReadUnlimited ? VISIBLE : GONE);
      listPrice.setVisibility(
              showMerchandising && !TextUtils.isEmpty(listPriceText) && !canReadUnlimited ? 
                      VISIBLE :
                      GONE);
    }
  }

  private void loadMerchandising(@NonNull Book book) {
    // Each call replaces the stored listener. Results from earlier calls still run
    // onMerchandisingLoaded, which drops those of another book.
    merchandisingListener = result -> onMerchandisingLoaded(result);
    catalogService.calculateAsync(book, merchandisingListener);
  }

  private boolean isUnlimitedAvailable(@Nullable Book book, @Nullable CatalogModel catalogModel) {
    // True only when the badge may show and either the held book or the model is marked eligible;
    // either may be null.
    return isUnlimitedBadgeVisible() && ((book != null && book.unlimitedEligible)
            || (catalogModel != null && catalogModel.subscriptionEligible));
  }
}
