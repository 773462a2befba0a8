package com.elnovel.reader.pages;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnovel.ui.ContextCallback;

/** Public APIs for a presenter provided to a {@link BrowsePagesView}. */
public interface BrowsePagesPresenter extends ContextCallback {
    /** Read the Bundle to pass appropriate initialization arguments. */
    void readArguments(@Nullable Bundle arguments);

    /** Handle the selected page. */
    void selectPage(int index);
}
