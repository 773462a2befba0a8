/*
 * Renders one series summary row. initView inflates the row layout into this horizontal container
 * and caches its thumbnail, title and subtitle views, and bind fills them from a SeriesSummary.
 * bind also decides whether the CU badge applies and calls refreshDrawableState. That makes
 * onCreateDrawableState add the CU state, so the checkable background selector can draw it.
 */
package com.elnovel.catalog.series;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.BoolRes;
import app.core.DrawableResources;
import app.core.LayoutResources;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.account.SessionManager;
import app.util.StateAttrs;

import com.android.volley.toolbox.ImageLoader;
import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.ui.widget.CheckedLinearLayout;
import com.elnovel.ui.widget.NetworkImageView;

/**
 * A list item view that shows info about a SeriesSummary.
 */
public class SeriesSummaryListItemView extends CheckedLinearLayout {

  /**
   * Read once from resources in initView; when false, no row ever gets the badge.
   */
  private boolean cuEnabled;
  private boolean showCuBadge;

  // UI elements
  private NetworkImageView thumbnail;
  private TextView title;
  private TextView subtitle;

  public SeriesSummaryListItemView(Context context) {
    this(context, null);
  }

  public SeriesSummaryListItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Both inflating constructors call initView; the one-argument constructor reaches it through
    // this two-argument one.
    initView();
  }

  public SeriesSummaryListItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  /* Helper Methods */

  private void initView() {
    cuEnabled = getResources().getBoolean(BoolRes.app_config_comics_unlimited_visibility_enabled);

    setBackgroundResource(DrawableResources.list_selector_storecells_checkable);
    setGravity(Gravity.CENTER_VERTICAL);
    setOrientation(LinearLayout.HORIZONTAL);

    // Inflate the layout into this container
    LayoutInflater.from(getContext()).inflate(LayoutResources.list_item_series_summary, this);

    // Get references to the UI elements within this view.
    thumbnail = (NetworkImageView) findViewById(ViewIds.SeriesSummaryListItemView_thumbnail);
    title = (TextView) findViewById(ViewIds.SeriesSummaryListItemView_title);
    subtitle = (TextView) findViewById(ViewIds.SeriesSummaryListItemView_subtitle);
  }

  private boolean shouldShowCuBadge(SeriesSummary summary, SessionManager sessionManager) {
    final boolean showBadge;
    // The badge needs the resource flag, at least one CU book, and isNotLaunchedInCor returning
    // false; every other case clears it.
    if (cuEnabled && summary.getCuBookCount() > 0) {
      showBadge = !sessionManager.isNotLaunchedInCor();
    } else {
      showBadge = false;
    }
    return showBadge;
  }

  public void bind(SeriesSummary summary, SessionManager sessionManager, ImageLoader imageLoader) {
    Resources res = getResources();
    title.setText(summary.getTitle(res));
    // getQuantityString picks the plural form from the count and also formats the count into it,
    // so 1 selects the singular entry and 12 the plural one.
    subtitle.setText(res.getQuantityString(StringResources.n_books, summary.getBookCount(), summary.getBookCount()));

    int width = thumbnail.getLayoutParams().width;
    int height = thumbnail.getLayoutParams().height;
    // The image URL is requested at the thumbnail's layout width and height.
    String url = summary.getImageUrl(width, height);
    thumbnail.setImageUrl(url, imageLoader);

    showCuBadge = shouldShowCuBadge(summary, sessionManager);
    // Must follow the showCuBadge update, since a row bound again keeps its old drawable state
    // until this rebuilds it.
    refreshDrawableState();
  }

  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    // One extra slot is reserved for the CU state that mergeDrawableStates may add.
    int[] state = super.onCreateDrawableState(extraSpace + 1);
    if (showCuBadge) {
      mergeDrawableStates(state, StateAttrs.stateCu);
    }
    return state;
  }
}
