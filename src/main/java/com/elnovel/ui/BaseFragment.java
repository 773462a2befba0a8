/*
 * Base fragment that gives null defaults for the title and the analytics name. It also reaches the
 * host's action bar, returning null while detached.
 */
package com.elnovel.ui;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/** The base of the app's fragments. */
public abstract class BaseFragment extends Fragment {

    /** The fragment's title, or null for none. */
    public String getTitle() {
        return null;
    }

    /** The screen's name for analytics, or null. */
    public String getScreenName() {
        return null;
    }

    /** The host activity's action bar, or null while detached or without one. */
    protected ActionBar getSupportActionBar() {
        // The cast assumes the host is an AppCompatActivity; any other host makes it throw
        // ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        return activity == null ? null : activity.getSupportActionBar();
    }
}
