/*
 * Shared base for catalog list rows: a vertical, clickable layout with the theme's selectable
 * background and horizontal padding from a dimension resource. Each row listens for its own
 * clicks, so subclasses handle taps in onClick, and they supply reset and bind(CatalogModel). It
 * also offers analytics tracking and a check for whether the unlimited badge may show, which
 * combines a config flag read once at construction with the session state.
 */
package com.elnovel.catalog.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.resources.AttrIds;
import app.resources.BoolRes;
import app.core.DimenRes;
import app.account.SessionManager;
import app.core.analytics.AnalyticsEvent;
import app.network2.AppServices;
import app.util.ThemeUtils;
import app.util.ViewUtil;

import com.elnovel.catalog.ui.CatalogModel;
import com.elnovel.ui.widget.CheckedLinearLayout;

/**
 * BaseCatalogItemView provides a default implementation for all the catalog item views.
 */
public abstract class BaseCatalogItemView extends CheckedLinearLayout implements View.OnClickListener {

  private final boolean comicsUnlimitedVisibilityEnabled;

  public BaseCatalogItemView(Context context) {
    this(context, null);
  }

  public BaseCatalogItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    comicsUnlimitedVisibilityEnabled =
            getResources().getBoolean(BoolRes.app_config_comics_unlimited_visibility_enabled);

    setOnClickListener(this);
    // Default should be vertical
    setOrientation(LinearLayout.VERTICAL);

    ViewUtil.setViewBackground(this, ThemeUtils.getThemeDrawable(context, AttrIds.selectableItemBackground));

    // getSideMargin runs inside this constructor, so a subclass override executes before that
    // subclass's own fields are assigned; top and bottom padding stay zero.
    int sideMargin = getSideMargin();
    setPadding(sideMargin, 0, sideMargin, 0);
  }

  protected int getSideMargin() {
    // The cast drops any fraction, so a dimension of 16.5 pixels yields 16.
    return (int) getResources().getDimension(DimenRes.catalog_list_item_side_margin);
  }

  abstract void reset();
  abstract void bind(CatalogModel model);

  protected void trackEvent(AnalyticsEvent event) {
    AppServices.getAnalyticsTracker(getContext()).track(event);
  }

  protected boolean isUnlimitedBadgeVisible() {
    Context context = getContext();
    if (context == null) {
      return false;
    }

    SessionManager sessionManager = AppServices.getSessionManager(context);
    // The badge needs both the config flag on and the session reporting isNotLaunchedInCor as
    // false.
    return comicsUnlimitedVisibilityEnabled
            && !sessionManager.isNotLaunchedInCor();
  }

}
