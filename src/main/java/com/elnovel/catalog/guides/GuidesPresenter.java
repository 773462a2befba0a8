package com.elnovel.catalog.guides;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnovel.ui.ContextCallback;

/**
 * The presenter responsible for managing the UI and behavior of
 * displaying featured guides for a given guide type.
 */
interface GuidesPresenter extends ContextCallback {
  /**
   * Writes what restoreState needs to rebuild this presenter later.
   */
  void saveState(@NonNull Bundle outState);
  void loadGuides();
  /**
   * Saved state takes priority over the arguments.
   */
  void restoreState(@Nullable Bundle arguments, @Nullable Bundle savedInstanceState);
}
