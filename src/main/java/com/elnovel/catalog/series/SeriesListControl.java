/*
 * Lets the series list fragment switch its presenter to CU-only results and ask whether the CU
 * filter should appear.
 */
package com.elnovel.catalog.series;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnovel.ui.ContextCallback;

interface SeriesListControl extends ContextCallback {
  void setCuOnly(boolean cuOnly);

  boolean isCuVisible(@NonNull Context context);
}
