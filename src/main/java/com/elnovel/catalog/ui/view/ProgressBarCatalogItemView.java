/*
 * A list cell that shows only a centered spinner. reset, bind and onClick do nothing, so it can
 * fill a row without any model.
 */
package com.elnovel.catalog.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import com.elnovel.catalog.ui.CatalogModel;

/** The last row of a list that is still loading: a progress spinner, with nothing to bind. */
public class ProgressBarCatalogItemView extends BaseCatalogItemView {

  public ProgressBarCatalogItemView(Context context) {
    super(context);
    setGravity(Gravity.CENTER);
    addView(new ProgressBar(context));
  }

  @Override
  void reset() {
  }

  @Override
  void bind(CatalogModel model) {
  }

  @Override
  public void onClick(View v) {
  }
}
