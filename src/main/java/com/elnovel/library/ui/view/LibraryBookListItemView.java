/*
 * Shows one library book as a list row inflated into a relative layout, with its content loaded
 * asynchronously. bind records the catalog id, then requests the book from the shared
 * CatalogRepository with a callback that captures that id. bindBook applies the first result only
 * while the captured id still equals the bound one, then sets the sized thumbnail, the title and
 * an optional subtitle. reset clears the id and all shown content so a recycled row shows nothing
 * stale.
 */
package com.elnovel.library.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import app.core.Layouts;
import app.resources.ViewIds;
import app.util.ImageUtils;
import app.util.TitleUtil;

import com.elnovel.catalog.model.Book;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.ui.Bindable;
import com.elnovel.ui.widget.CXTextView;
import com.elnovel.ui.widget.CheckedRelativeLayout;
import com.elnovel.ui.widget.NetworkImageView;

import java.util.Collection;

/**
 * A list element view which represents a single, top level book item within a
 * user's library.
 */
public class LibraryBookListItemView extends CheckedRelativeLayout
    implements Bindable<CatalogId> {

  private final CXTextView titleView;
  private final CXTextView subtitleView;
  private final NetworkImageView thumbnail;
  private final ImageView overflowButton;
  /**
   * Callback given to the repository for the latest bind; replaced by each bind and nulled by
   * reset.
   */
  private CatalogRepository.ResultCallback<Book> loadCallback;
  /**
   * Currently bound id; null means unbound, and any result that arrives then is ignored.
   */
  private CatalogId catalogId;

  public LibraryBookListItemView(@NonNull Context context) {
    super(context);

    LayoutInflater.from(context).inflate(Layouts.list_item_library_book, this);
    titleView = (CXTextView) findViewById(ViewIds.title);
    subtitleView = (CXTextView) findViewById(ViewIds.subtitle);
    thumbnail = (NetworkImageView) findViewById(ViewIds.thumbnail);
    overflowButton = (ImageView) findViewById(ViewIds.overflow);
    overflowButton.setOnClickListener((v) -> {
      Toast.makeText(v.getContext(), "TODO Impl", Toast.LENGTH_SHORT).show();
    });
  }

  private void bindBook(CatalogId id, Context context, Collection<Book> results) {
    // Takes the first book from the results; an empty collection throws NoSuchElementException
    // from next().
    Book book = results.iterator().next();
    // Ignore results that arrive after the view was reset or rebound.
    if (catalogId == null || !id.equals(catalogId)) {
      return;
    }
    // The image URL is built from the thumbnail's layout width and height, so the image fetched
    // fits the row's slot.
    ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
    String imageUrl = book.image.getUrl(params.width, params.height);
    thumbnail.setImageUrl(imageUrl, ImageUtils.getRequestQueue(context));

    titleView.setText(book.title);
    // When the formatted volume and issue label is null or empty, the subtitle is set to GONE
    // instead of showing a blank line.
    final String subtitleText = TitleUtil.formatVolumeIssueLabel(
        getResources(), book.volumeNumber, book.volumeTitle, book.issueNumber);
    subtitleView.setText(subtitleText);
    subtitleView.setVisibility(TextUtils.isEmpty(subtitleText) ? GONE : VISIBLE);
    // The overflow button becomes visible only after a successful bind; reset hides it.
    overflowButton.setVisibility(VISIBLE);
  }

  @Override
  public void bind(@NonNull CatalogId catalogId) {
    // Assigned before the fetch so the staleness check in bindBook holds even for a callback that
    // runs at once.
    this.catalogId = catalogId;
    final Context context = getContext();
    // Captures the id of this bind; a result for an earlier id fails the equality check in
    // bindBook.
    loadCallback = (results) -> bindBook(catalogId, context, results);

    CatalogRepository catalog = CatalogRepository.getInstance(context);
    catalog.fetchItem(catalogId, loadCallback);
  }

  @Override
  @Nullable
  public CatalogId getItem() {
    return catalogId;
  }

  @Override
  public void reset() {
    loadCallback = null;
    catalogId = null;
    thumbnail.clearImage();
    titleView.setText(null);
    subtitleView.setText(null);
    overflowButton.setOnClickListener(null);
    overflowButton.setVisibility(GONE);
  }
}
