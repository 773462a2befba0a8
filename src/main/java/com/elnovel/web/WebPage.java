/*
 * The view half of the web screen. The presenter registers itself through setPresenter, then calls
 * the other methods to end the page, set its title, show an error or load a URL.
 */
package com.elnovel.web;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** The web page screen that a {@link WebPresenter} drives. */
interface WebPage {

    void setPresenter(@NonNull WebPresenter presenter);

    /** Ends the page with the given activity result. */
    void setResult(int resultCode);

    void showErrorMessage(int messageId);

    void setTitle(@Nullable CharSequence title);

    void loadUrl(@NonNull String url);
}
