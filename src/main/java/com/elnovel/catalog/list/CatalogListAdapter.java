/*
 * Declares the lifecycle calls a catalog list screen makes on its presenter: creation with
 * arguments and saved state, start and stop with a context, state saving, and a retry whose
 * boolean says whether the presenter dealt with it.
 */
package com.elnovel.catalog.list;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnovel.ui.ContextCallback;

/** What a catalog list screen calls on its presenter, in the order of its life. */
public interface CatalogListAdapter extends ContextCallback {
  void onCreate(@Nullable Bundle arguments, @Nullable Bundle savedState);

  void onStart(@NonNull Context context);

  void onStop(@NonNull Context context);

  void onSaveState(@NonNull Bundle outState);

  /** Shows the results the presenter holds, or loads them; true when this call handled it. */
  boolean onRetry();
}
