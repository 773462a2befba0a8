/*
 * Receives presenter output for a catalog list screen: a loading indicator, results, or an error,
 * each replacing what was shown before.
 */
package com.elnovel.catalog.list;

import android.support.annotation.NonNull;

import com.elnovel.catalog.CatalogResults;

/** The screen a catalog list presenter reports to. */
public interface CatalogListHost {
  void showLoading();

  /** Shows the sections, the empty state when there are none, or the error the results carry. */
  void showResults(@NonNull CatalogResults results);

  void showError();
}
