/*
 * Gives callers the host activity through a single method, which NavigationActivity implements by
 * returning itself.
 */
package com.elnovel.ui.navigation;

import android.app.Activity;

/** The screen that store cells open others from: the activity hosting them. */
public interface NavigationDelegate {
    Activity getActivity();
}
