/*
 * Shows one library book as a vertically stacked, horizontally centred grid cell whose content
 * arrives asynchronously. bind records the catalog id and asks the shared CatalogRepository for
 * the book, and the callback passes the result to bindBook. bindBook fills the thumbnail, title
 * and subtitle only if that id is still the one bound. reset clears the id and every displayed
 * value so a recycled cell shows nothing stale, and getItem reports the bound id or null.
 */
package com.elnovel.library.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.elnovel.ui.widget.CheckedLinearLayout;
import com.elnovel.ui.widget.NetworkImageView;

import java.util.Collection;

/**
 * A grid element view which represents a single, top level book item within a
 * user's library.
 */
public class LibraryBookGridItemView extends CheckedLinearLayout
    implements Bindable<CatalogId> {

  private final NetworkImageView thumbnail;
  private final CXTextView titleView;
  private final CXTextView subtitleView;
  private final ImageView overflowButton;
  /**
   * Callback handed to the repository for the current bind; each bind replaces it and reset nulls
   * it.
   */
  private CatalogRepository.ResultCallback<Book> loadCallback;
  /**
   * Id currently bound, and the value that late results are checked against; null before the first
   * bind and after reset.
   */
  private CatalogId catalogId;

  public LibraryBookGridItemView(Context context) {
    super(context);

    setGravity(Gravity.CENTER_HORIZONTAL);
    setOrientation(VERTICAL);
    LayoutInflater.from(context).inflate(Layouts.grid_item_library_book, this);
    thumbnail = (NetworkImageView) findViewById(ViewIds.thumbnail);
    titleView = (CXTextView) findViewById(ViewIds.title);
    subtitleView = (CXTextView) findViewById(ViewIds.subtitle);
    overflowButton = (ImageView) findViewById(ViewIds.overflow);
    overflowButton.setOnClickListener((v) -> {
      Toast.makeText(v.getContext(), "TODO Impl", Toast.LENGTH_SHORT).show();
    });
  }

  private void bindBook(CatalogId id, Context context, Collection<Book> results) {
    // Only the first result is used; an empty collection makes next() throw
    // NoSuchElementException.
    Book book = results.iterator().next();
    // Ignore results that arrive after the view was reset or rebound.
    if (catalogId == null || !id.equals(catalogId)) {
      return;
    }
    // The thumbnail's declared layout width and height are passed to getUrl, so the image
    // requested matches the cell size.
    ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
    String imageUrl = book.image.getUrl(params.width, params.height);
    thumbnail.setImageUrl(imageUrl, ImageUtils.getRequestQueue(context));

    titleView.setText(book.title);
    // Volume number, volume title and issue number form the subtitle; when the formatter returns
    // null or empty text the subtitle is GONE and takes no space.
    final String subtitleText = TitleUtil.formatVolumeIssueLabel(
        getResources(), book.volumeNumber, book.volumeTitle, book.issueNumber);
    subtitleView.setText(subtitleText);
    subtitleView.setVisibility(TextUtils.isEmpty(subtitleText) ? GONE : VISIBLE);
    // The overflow button is hidden by reset and only shown again once a book is bound.
    overflowButton.setVisibility(VISIBLE);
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

  @Override
  public void bind(@NonNull CatalogId catalogId) {
    // Stored before fetchItem so bindBook's check already sees this id, even if the callback runs
    // before fetchItem returns.
    this.catalogId = catalogId;
    final Context context = getContext();
    // The lambda captures this call's id, so a result from an earlier bind carries that older id
    // and is dropped.
    loadCallback = (results) -> bindBook(catalogId, context, results);

    CatalogRepository catalog = CatalogRepository.getInstance(context);
    catalog.fetchItem(catalogId, loadCallback);
  }

  @Override
  @Nullable
  public CatalogId getItem() {
    return catalogId;
  }
}
