/*
 * Fetches the issue's book from the catalog repository by id, then fills the views and asks the
 * merchandising manager for its Unlimited offer asynchronously. showAction recomputes the action
 * button from several sources at once. Ownership and pending purchases come from the purchase
 * manager, along with the cart; the download state comes from the image cache manager and the
 * library store; and the borrowable flag comes from the last offer. Purchase-state and download
 * listeners are added in onCreateView and removed in onDestroyView. Each callback redraws only
 * while a book is loaded and the fragment has a context.
 */
package com.elnovel.ui.store.issues;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.async.BackgroundTask;
import app.auth.TokenCredentials;
import app.comics.DownloadError;
import app.comics.DownloadState;
import app.comics.ImageCacheManager;
import app.network2.AppServices;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.util.DeviceUtils;
import app.util.ImageUtils;
import app.util.TitleUtil;

import com.elnovel.auth.ui.LoginActivity;
import com.elnovel.catalog.merchandising.MerchandisingResult;
import com.elnovel.catalog.model.Book;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Type;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.purchase.ItemStatus;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.purchase.PurchaseState;
import com.elnovel.purchase.PurchaseStateTracker;
import com.elnovel.ui.reader.ComicReaderActivity;
import com.elnovel.ui.store.ComicsUnlimitedOverlayFragment;
import com.elnovel.ui.widget.NetworkImageView;
import com.elnovel.unlimited.ui.CuMerchandisingView;

import java.util.Collection;

/**
 * One issue of the store: its cover, title, numbering and price, its Unlimited offer (a tap shows
 * the Unlimited overlay), and a button that buys it (free or priced) or lets an Unlimited member
 * borrow it, or once the signed-in user owns or borrowed it reads it when it is on the device and
 * downloads it otherwise. The button follows the purchase state tracker and the downloads.
 */
public class IssueDetailFragment extends Fragment
    implements PurchaseStateTracker.StateChangeListener, ImageCacheManager.DownloadListener {
  private static final String ARG_ISSUE_ID = "issueId";

  private NetworkImageView cover;
  private TextView title;
  private TextView numbering;
  private TextView price;
  private Button action;
  private CuMerchandisingView unlimitedOffer;
  /**
   * Null until the catalog fetch returns; every render path checks it first.
   */
  private Book book;
  private String issueId;
  /** A member may borrow the issue (the cell's Read for free); borrowing while it is asked. */
  private boolean borrowable;
  private boolean borrowing;

  public static IssueDetailFragment newInstance(String issueId) {
    IssueDetailFragment fragment = new IssueDetailFragment();
    Bundle args = new Bundle();
    args.putString(ARG_ISSUE_ID, issueId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(com.elnovel.R.layout.activity_issue_detail, container, false);
    cover = (NetworkImageView) view.findViewById(ViewIds.thumbnail);
    title = (TextView) view.findViewById(ViewIds.title);
    numbering = (TextView) view.findViewById(ViewIds.subtitle);
    price = (TextView) view.findViewById(ViewIds.listPrice);
    action = (Button) view.findViewById(ViewIds.callToAction);
    // The click handler checks book itself, because the button can be tapped before the fetch
    // completes.
    action.setOnClickListener(this::onActionClicked);
    unlimitedOffer = (CuMerchandisingView) view.findViewById(ViewIds.cu_catalog_discount_view);
    unlimitedOffer.setOnClickListener(v -> ComicsUnlimitedOverlayFragment.newInstance()
        .show(getFragmentManager(), "tag-unlimitedOverlay"));

    issueId = getArguments() == null ? null : getArguments().getString(ARG_ISSUE_ID);
    if (issueId != null) {
      // Listeners are registered only when there is an id, matching the same check in
      // onDestroyView so that each add and remove stay paired.
      AppServices.getPurchaseStateTracker(getContext()).addListener(this, issueId);
      AppServices.getImageCacheManager(getContext()).addListener(this);
      CatalogRepository.getInstance(getContext()).fetchItem(new CatalogId(Type.BOOK, issueId),
          (Collection<Book> books) -> {
            // The fetch can return after the fragment was removed; isAdded keeps the callback from
            // touching views that are gone.
            if (isAdded()) {
              // Only the first book of the result is used; an empty result would throw here.
              showBook(books.iterator().next());
            }
          });
    }
    return view;
  }

  @Override
  public void onDestroyView() {
    if (issueId != null) {
      AppServices.getPurchaseStateTracker(getContext()).removeListener(this, issueId);
      AppServices.getImageCacheManager(getContext()).removeListener(this);
    }
    super.onDestroyView();
  }

  @Override
  public void onStateChanged(ItemStatus status, @Nullable DownloadState downloadState) {
    // Any purchase-state change for this issue redraws the button and asks for a fresh offer.
    refresh();
  }

  @Override
  public void onDownloadStateChanged(@NonNull String bookId, @NonNull DownloadState state,
      int percent) {
    // Progress updates are handled like a completion with no error: only the button is redrawn.
    onDownloadComplete(bookId, null);
  }

  @Override
  public void onDownloadComplete(String bookId, @Nullable DownloadError error) {
    // Download events arrive for every book, so only those matching this issue count; book.id is
    // compared as a string.
    if (book != null && bookId.equals(String.valueOf(book.id)) && getContext() != null) {
      showAction();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // A purchase or a subscription made meanwhile changes the button and the offer.
    refresh();
  }

  /** Shows the issue's action and offer again, from the current purchase and Unlimited state. */
  public void refresh() {
    // Before the book loads, or after the fragment detaches, there is nothing to draw.
    if (book == null || getContext() == null) {
      return;
    }
    showAction();
    // The offer comes back later through showOffer, which may change borrowable and redraw the
    // button again.
    AppServices.getMerchandisingManager(getContext()).calculateAsync(book, this::showOffer);
  }

  private void showBook(Book book) {
    this.book = book;
    // The host is cast to AppCompatActivity to reach its action bar, which may be absent.
    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(book.title);
    }
    title.setText(book.title);
    numbering.setText(TitleUtil.formatVolumeIssueLabel(getResources(), book.volumeNumber,
        book.volumeTitle, book.issueNumber));
    if (book.image != null) {
      cover.setImageUrl(book.image.getUrl(cover.getLayoutParams().width,
          cover.getLayoutParams().height), ImageUtils.getRequestQueue(getContext()));
    }
    // The first refresh runs only now, because every render path needs the book.
    refresh();
  }

  private void showOffer(MerchandisingResult result) {
    // Drops results for another book, or results that arrive after detachment, because the request
    // is asynchronous.
    if (unlimitedOffer == null || book == null || result.id != book.id || getContext() == null) {
      return;
    }
    unlimitedOffer.setMerchandising(result);
    unlimitedOffer.setVisibility(result.offer != null ? View.VISIBLE : View.GONE);
    borrowable = result.flags != null && result.flags.canReadUnlimited();
    showAction();
  }

  private boolean isOwned() {
    TokenCredentials credentials = AppServices.getAuthManager(getContext()).getCredentials();
    PurchaseManager purchases = AppServices.getPurchaseManager(getContext());
    String id = String.valueOf(book.id);
    // A signed-out user owns nothing. Otherwise, any one of these counts: a purchase, active
    // Unlimited access, or a purchase state of available for download.
    return credentials != null
        && (purchases.hasPurchased(credentials, id) || purchases.hasActiveUnlimited(id)
            || purchases.getUserPurchaseState(id, credentials)
                == PurchaseState.AVAILABLE_FOR_DOWNLOAD);
  }

  private boolean isOnDevice() {
    return AppServices.getLibraryStore(getContext()).contains(String.valueOf(book.id));
  }

  private void showAction() {
    boolean owned = isOwned();
    String displayPrice = book.price == null ? null : book.price.discountFormatted;
    // An owned issue hides the price; an empty or missing price hides it as well.
    price.setText(owned ? null : displayPrice);
    price.setVisibility(owned || TextUtils.isEmpty(displayPrice) ? View.GONE : View.VISIBLE);
    String id = String.valueOf(book.id);
    PurchaseManager purchases = AppServices.getPurchaseManager(getContext());
    DownloadState download = AppServices.getImageCacheManager(getContext()).getDownloadState(id);
    boolean downloading = download == DownloadState.PENDING || download == DownloadState.RUNNING;
    boolean pending = purchases.hasPendingPurchase(
        AppServices.getAuthManager(getContext()).getCredentials(), id);
    boolean inCart = purchases.isInCart(id);
    // The order of priority is: owned first (read, downloading or download), then a pending
    // purchase or cart entry, then borrowing, and finally free or buy now.
    if (owned) {
      action.setText(isOnDevice() ? StringResources2.issue_action_button_read : downloading
          ? StringResources2.issue_action_button_downloading
          : StringResources2.issue_action_button_download);
    } else if (pending || inCart) {
      action.setText(pending ? StringResources2.issue_action_button_purchasing
          : StringResources2.activity_shopping_cart);
    } else if (borrowable || borrowing) {
      action.setText(borrowing ? StringResources2.borrowing : StringResources2.borrow);
    } else {
      // Free means a discounted price of exactly zero micros; a missing price shows buy now.
      action.setText(book.price != null && book.price.discountInMicros == 0
          ? StringResources2.issue_action_button_free
          : StringResources2.issue_action_button_buy_now);
    }
    // An owned issue can be tapped unless it is downloading; otherwise the button is disabled
    // while purchasing, while in the cart or while borrowing.
    action.setEnabled(owned ? !downloading : !pending && !inCart && !borrowing);
  }

  private void onActionClicked(View v) {
    if (book == null) {
      return;
    }
    String id = String.valueOf(book.id);
    // The click order mirrors showAction: read, then download, then sign in for a signed-out user,
    // then borrow, and otherwise buy.
    if (isOwned() && isOnDevice()) {
      ComicReaderActivity.launch(getContext(), id, "Issue Detail");
    } else if (isOwned()) {
      DeviceUtils.requestBookDownload(getContext(), id, true, false);
    } else if (!AppServices.getPurchaseManager(getContext()).isLoggedIn()) {
      LoginActivity.startWithRestore(getContext(), book.toIssueSummary(), "Issue Detail");
    } else if (borrowable) {
      borrow(id);
    } else {
      PurchaseManager purchases = AppServices.getPurchaseManager(getContext());
      purchases.startPurchaseFlow(getContext(), book.toIssueSummary(), book.sku, book.title,
          book.price == null ? null : book.price.discountFormatted, purchases.getAccount(),
          AppServices.getAuthManager(getContext()).getCredentials(), "Issue Detail");
    }
  }

  /** Borrows the issue off the main thread; a refusal shows an error and records nothing. */
  private void borrow(String id) {
    TokenCredentials credentials = AppServices.getAuthManager(getContext()).getCredentials();
    PurchaseManager purchases = AppServices.getPurchaseManager(getContext());
    // Captured before the task starts, so the toast still has a context if the fragment detaches
    // meanwhile.
    Context context = getContext().getApplicationContext();
    // Set before the task so that showAction at once disables the button and shows the borrowing
    // label, which blocks a second tap.
    borrowing = true;
    showAction();
    new BackgroundTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        purchases.borrowBook(credentials, id);
        return null;
      }

      @Override
      protected void onResult(Void result) {
        // Both success and error end here; refresh rereads ownership from the purchase manager.
        borrowing = false;
        refresh();
      }

      @Override
      protected void onError() {
        Toast.makeText(context, StringResources2.general_error, Toast.LENGTH_SHORT).show();
        // Reuses onResult, so a failed borrow clears the flag and redraws the same way.
        onResult(null);
      }
    }.execute();
  }
}
