package com.elnovel.ui.store.issues;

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

import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.util.ImageUtils;
import app.util.TitleUtil;

import com.elnovel.catalog.merchandising.MerchandisingResult;
import com.elnovel.catalog.model.Book;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Type;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.purchase.PurchaseState;
import com.elnovel.ui.reader.ComicReaderActivity;
import com.elnovel.ui.store.ComicsUnlimitedOverlayFragment;
import com.elnovel.ui.widget.NetworkImageView;
import com.elnovel.unlimited.ui.CuMerchandisingView;

import java.util.Collection;

/**
 * One issue of the store: its cover, title, numbering and price, its Unlimited offer (a tap shows
 * the Unlimited overlay), and a button that buys it, or reads it once the signed-in user owns it.
 */
public class IssueDetailFragment extends Fragment {
  private static final String ARG_ISSUE_ID = "issueId";

  private NetworkImageView cover;
  private TextView title;
  private TextView numbering;
  private TextView price;
  private Button action;
  private CuMerchandisingView unlimitedOffer;
  private Book book;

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
    action.setOnClickListener(this::onActionClicked);
    unlimitedOffer = (CuMerchandisingView) view.findViewById(ViewIds.cu_catalog_discount_view);
    unlimitedOffer.setOnClickListener(v -> ComicsUnlimitedOverlayFragment.newInstance()
        .show(getFragmentManager(), "tag-unlimitedOverlay"));

    String issueId = getArguments() == null ? null : getArguments().getString(ARG_ISSUE_ID);
    if (issueId != null) {
      CatalogRepository.getInstance(getContext()).fetchItem(new CatalogId(Type.BOOK, issueId),
          (Collection<Book> books) -> {
            if (isAdded()) {
              showBook(books.iterator().next());
            }
          });
    }
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // A purchase or a subscription made meanwhile changes the button and the offer.
    refresh();
  }

  /** Shows the issue's action and offer again, from the current purchase and Unlimited state. */
  public void refresh() {
    if (book == null || getContext() == null) {
      return;
    }
    showAction();
    AppServices.getMerchandisingManager(getContext()).calculateAsync(book, this::showOffer);
  }

  private void showBook(Book book) {
    this.book = book;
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
    refresh();
  }

  private void showOffer(MerchandisingResult result) {
    if (unlimitedOffer == null || book == null || result.id != book.id) {
      return;
    }
    unlimitedOffer.setMerchandising(result);
    unlimitedOffer.setVisibility(result.offer != null ? View.VISIBLE : View.GONE);
  }

  private boolean isOwned() {
    TokenCredentials credentials = AppServices.getAuthManager(getContext()).getCredentials();
    PurchaseManager purchases = AppServices.getPurchaseManager(getContext());
    String id = String.valueOf(book.id);
    return credentials != null
        && (purchases.hasPurchased(credentials, id) || purchases.hasActiveUnlimited(id)
            || purchases.getUserPurchaseState(id, credentials)
                == PurchaseState.AVAILABLE_FOR_DOWNLOAD);
  }

  private void showAction() {
    boolean owned = isOwned();
    String displayPrice = book.price == null ? null : book.price.discountFormatted;
    price.setText(owned ? null : displayPrice);
    price.setVisibility(owned || TextUtils.isEmpty(displayPrice) ? View.GONE : View.VISIBLE);
    action.setText(owned ? StringResources2.issue_action_button_read
        : StringResources2.issue_action_button_buy_now);
    action.setEnabled(true);
  }

  private void onActionClicked(View v) {
    if (book == null) {
      return;
    }
    String id = String.valueOf(book.id);
    if (isOwned()) {
      ComicReaderActivity.launch(getContext(), id, "Issue Detail");
    } else {
      PurchaseManager purchases = AppServices.getPurchaseManager(getContext());
      purchases.startPurchaseFlow(getContext(), book.toIssueSummary(), book.sku, book.title,
          book.price == null ? null : book.price.discountFormatted, purchases.getAccount(),
          AppServices.getAuthManager(getContext()).getCredentials(), "Issue Detail");
    }
  }
}
