/*
 * Base screen whose analytics name defaults to null; screens that report a name override
 * getScreenName.
 */
package com.elnovel.ui;

import android.support.v7.app.AppCompatActivity;

/** The base of the app's screens. */
public abstract class BaseActivity extends AppCompatActivity {

    /** The screen's name for analytics, or null. */
    public String getScreenName() {
        return null;
    }
}
