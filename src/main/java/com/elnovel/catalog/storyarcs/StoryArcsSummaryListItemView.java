/*
 * A checkable list row for one story arc summary. init inflates the row layout into this view and
 * finds its thumbnail, title and subtitle, and bind fills them from a summary. bind also decides
 * whether the badge state applies, and onCreateDrawableState adds that state so the background
 * drawable can reflect it.
 */
package com.elnovel.catalog.storyarcs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import app.resources.BoolRes;
import app.core.DrawableIds;
import app.core.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.account.SessionManager;
import app.util.StateAttrs;

import com.android.volley.toolbox.ImageLoader;
import com.elnovel.client.catalog.StorylineSummary;
import com.elnovel.ui.widget.CheckedLinearLayout;
import com.elnovel.ui.widget.NetworkImageView;

/** A custom view that displays the data associated with a story arc summary in a list. */
@SuppressWarnings("unused")
public class StoryArcsSummaryListItemView extends CheckedLinearLayout {

  private NetworkImageView thumbnail;
  private TextView title;
  private TextView subtitle;

  private boolean unlimitedEnabled;
  private boolean showBadge = false;

  public StoryArcsSummaryListItemView(Context context) {
    // Delegates to the two-argument constructor, so every constructor path runs init exactly once.
    this(context, null);
  }

  public StoryArcsSummaryListItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public StoryArcsSummaryListItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /*
   * Private helper methods.
   */
  private void init() {
    // Read once per view; bind uses it as the first condition for the badge.
    unlimitedEnabled = getResources()
        .getBoolean(BoolRes.app_config_comics_unlimited_visibility_enabled);

    setBackgroundResource(DrawableIds.list_selector_storecells_checkable);
    setGravity(Gravity.CENTER_VERTICAL);
    setOrientation(HORIZONTAL);
    LayoutInflater.from(getContext()).inflate(LayoutIds.list_item_storyline_summary, this);

    thumbnail = (NetworkImageView) findViewById(ViewIds.StorylineSummaryListItemView_thumbnail);
    title = (TextView) findViewById(ViewIds.StorylineSummaryListItemView_title);
    subtitle = (TextView) findViewById(ViewIds.StorylineSummaryListItemView_subtitle);
  }

  private boolean shouldShowBadge(StorylineSummary summary, SessionManager sessionManager) {
    // All three must hold: the config flag is on, the arc has at least one unlimited book, and
    // isNotLaunchedInCor returns false.
    return unlimitedEnabled  && summary.getUnlimitedBookCount() > 0
        && !sessionManager.isNotLaunchedInCor();
  }

  /*
   * Public methods.
   */
  public void bind(StorylineSummary summary, SessionManager sessionManager, ImageLoader imageLoader) {
    title.setText(summary.getTitle());
    // The count is passed twice, once to pick the plural form and once as the format argument, so
    // 1 gives the singular text and 3 gives the plural text with 3 filled in.
    String quantityText = getResources()
        .getQuantityString(StringResources.n_books, summary.getBookCount(), summary.getBookCount());
    subtitle.setText(quantityText);

    // Asks for an image sized to the thumbnail's layout width and height.
    String url = summary.getImageUrl(
        thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);
    thumbnail.setImageUrl(url, imageLoader);

    showBadge = shouldShowBadge(summary, sessionManager);

    // Rebuild the drawable state so the badge state is applied.
    refreshDrawableState();
  }

  // Adds the badge state when the badge should be shown.
  @Override
  public int[] onCreateDrawableState(final int extraSpace) {
    // One extra slot is reserved so mergeDrawableStates has room to write the badge state into the
    // array.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (showBadge) {
      mergeDrawableStates(drawableState, StateAttrs.stateCu);
    }
    return drawableState;
  }
}
