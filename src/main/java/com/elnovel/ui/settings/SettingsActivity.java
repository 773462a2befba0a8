/*
 * Builds the settings screen from four preference resources and wires two rows: the account row
 * opens the login screen, and the clear-cache row locks itself and hands itself to a background
 * task.
 */
package com.elnovel.ui.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import app.resources.StringResources2;
import app.resources.XmlResources;
import app.task.ClearCacheDataTask;

import com.elnovel.auth.ui.LoginActivity;

/**
 * The settings screen: the account, notification, reader and storage preferences, and the storage
 * one's clear cache, which runs {@link ClearCacheDataTask}.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringResources2.activity_settings);
        // Each call appends its preferences, so the call order is the order of the sections on
        // screen.
        addPreferencesFromResource(XmlResources.preferences_account);
        addPreferencesFromResource(XmlResources.preferences_notifications);
        addPreferencesFromResource(XmlResources.preferences_reader);
        addPreferencesFromResource(XmlResources.preferences_storage);
        // The account row opens the account screen, as the drawer's My account does.
        findPreference(getString(StringResources2.preference_key_account))
                .setOnPreferenceClickListener(preference -> {
                    LoginActivity.start(this);
                    return true;
                });
        // The task enables the preference again when it is done.
        findPreference("clear_cache_data").setOnPreferenceClickListener(preference -> {
            // Disabling first keeps a second tap from starting another task before this one ends,
            // and the summary shows the in-progress text in the meantime.
            preference.setEnabled(false);
            preference.setSummary(StringResources2.in_progress);
            new ClearCacheDataTask().execute(preference);
            return true;
        });
    }
}
