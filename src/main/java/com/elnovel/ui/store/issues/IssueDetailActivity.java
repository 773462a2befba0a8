package com.elnovel.ui.store.issues;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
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

import com.elnovel.catalog.model.Book;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Type;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.purchase.PurchaseState;
import com.elnovel.ui.reader.ComicReaderActivity;
import com.elnovel.ui.store.StoreActivity;
import com.elnovel.ui.widget.NetworkImageView;

import java.util.Collection;

/**
 * One issue of the store: its cover, title, numbering and price, and a button that buys it, or
 * reads it once the signed-in user owns it.
 */
public class IssueDetailActivity extends StoreActivity {
  private static final String EXTRA_ISSUE_ID = "issueId";

  private NetworkImageView cover;
  private TextView title;
  private TextView numbering;
  private TextView price;
  private Button action;
  private Book book;

  public static void launch(Context context, String issueId) {
    context.startActivity(new Intent(context, IssueDetailActivity.class)
        .putExtra(EXTRA_ISSUE_ID, issueId));
  }

  public static void start(Context context, String issueId) {
    launch(context, issueId);
  }

  @Override
  protected void onContentViewCreated(ViewGroup container) {
    getLayoutInflater().inflate(com.elnovel.R.layout.activity_issue_detail, container, true);
    cover = (NetworkImageView) container.findViewById(ViewIds.thumbnail);
    title = (TextView) container.findViewById(ViewIds.title);
    numbering = (TextView) container.findViewById(ViewIds.subtitle);
    price = (TextView) container.findViewById(ViewIds.listPrice);
    action = (Button) container.findViewById(ViewIds.callToAction);
    action.setOnClickListener(this::onActionClicked);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String issueId = getIntent().getStringExtra(EXTRA_ISSUE_ID);
    if (issueId != null) {
      CatalogRepository.getInstance(this).fetchItem(new CatalogId(Type.BOOK, issueId),
          (Collection<Book> books) -> showBook(books.iterator().next()));
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A purchase made meanwhile turns the button into Read.
    if (book != null) {
      showAction();
    }
  }

  @Override
  public String getScreenName() {
    return "Issue Detail";
  }

  private void showBook(Book book) {
    this.book = book;
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(book.title);
    }
    title.setText(book.title);
    numbering.setText(TitleUtil.formatVolumeIssueLabel(getResources(), book.volumeNumber,
        book.volumeTitle, book.issueNumber));
    if (book.image != null) {
      cover.setImageUrl(book.image.getUrl(cover.getLayoutParams().width,
          cover.getLayoutParams().height), ImageUtils.getRequestQueue(this));
    }
    showAction();
  }

  private boolean isOwned() {
    TokenCredentials credentials = AppServices.getAuthManager(this).getCredentials();
    PurchaseManager purchases = AppServices.getPurchaseManager(this);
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
      ComicReaderActivity.launch(this, id, "Issue Detail");
    } else {
      PurchaseManager purchases = AppServices.getPurchaseManager(this);
      purchases.startPurchaseFlow(this, book.toIssueSummary(), book.sku, book.title,
          book.price == null ? null : book.price.discountFormatted, purchases.getAccount(),
          AppServices.getAuthManager(this).getCredentials(), "Issue Detail");
    }
  }
}
