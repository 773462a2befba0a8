/*
 * One route's action: given a context and the routed URI, it opens a screen and reports whether it
 * handled the link.
 */
package com.elnovel.ui.navigation;

import android.content.Context;
import android.net.Uri;

/** Opens what a routed URI points at; returns whether it did. */
public interface UriHandler {
    boolean handle(Context context, Uri uri);
}
