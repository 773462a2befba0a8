/*
 * Builds its child views from a layout once in the constructor, and bind fills them for each
 * issue, so every bind overwrites a recycled cell completely. Ownership is decided on the spot
 * from five sources: the summary's own flag, the library, a download record, a purchase for the
 * current credentials, and active Unlimited access.
 */
package com.elnovel.ui.store.issues;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import app.auth.TokenCredentials;
import app.comics.ImageCacheManager;
import app.network2.AppServices;
import app.resources.StringResources2;
import app.resources.ViewIds;

import com.android.volley.toolbox.ImageLoader;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.purchase.PurchaseManager;
import com.elnovel.ui.navigation.NavigationDelegate;
import com.elnovel.ui.widget.CheckedLinearLayout;
import com.elnovel.ui.widget.NetworkImageView;

/**
 * An issue's cell on a sectioned store page: cover, title, and Read when the user has the issue
 * (bought, borrowed or on the device), else its price. Checkable for the page's selection mode.
 */
public class IssueSummaryCellView extends CheckedLinearLayout {

  private final NetworkImageView thumbnail;
  private final TextView title;
  private final TextView subtitle;

  public IssueSummaryCellView(Context context) {
    super(context);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER_HORIZONTAL);
    LayoutInflater.from(context).inflate(com.elnovel.R.layout.list_item_issue_summary, this);
    thumbnail = (NetworkImageView) findViewById(ViewIds.thumbnail);
    title = (TextView) findViewById(ViewIds.title);
    subtitle = (TextView) findViewById(ViewIds.subtitle);
  }

  public void bind(IssueSummary summary, NavigationDelegate navigationDelegate,
      PurchaseManager purchaseManager, ImageCacheManager tracker, LibraryManager library,
      ImageLoader imageLoader) {
    title.setText(summary.getDisplayTitle(getResources()));
    String url = summary.getCover() != null ? summary.getCover().getUri() : null;
    thumbnail.setImageUrl(url, imageLoader);

    String id = summary.getId();
    // Credentials are null when the user is signed out; they are passed to hasPurchased as they
    // are.
    TokenCredentials credentials = AppServices.getAuthManager(getContext()).getCredentials();
    // Any single source is enough, so an issue in the library or with a download record reads as
    // owned even without a purchase for these credentials.
    boolean owned = summary.isOwned() || library.contains(id) || tracker.getDownload(id) != null
        || purchaseManager.hasPurchased(credentials, id) || purchaseManager.hasActiveUnlimited(id);
    String price = summary.getPrice() != null ? summary.getPrice().getDisplayPrice() : null;
    subtitle.setText(owned ? getContext().getString(StringResources2.issue_action_button_read)
        : price);
    // The subtitle stays visible for Read. Otherwise it hides when there is no display price, for
    // example when the price object is null.
    subtitle.setVisibility(owned || !TextUtils.isEmpty(price) ? VISIBLE : GONE);
  }
}
