/*
 * Screen contract for DefaultGuidesPresenter: bind the presenter, then show a guide list, a
 * loading state or an error.
 */
package com.elnovel.catalog.guides;

import android.support.annotation.NonNull;

import com.elnovel.client.guides.GuideSummary;
import com.elnovel.ui.ContextBinder;

import java.util.List;

interface GuidesView extends ContextBinder<GuidesPresenter> {
  void showGuides(@NonNull List<GuideSummary> guides);
  void showLoading();
  void showError();
}
