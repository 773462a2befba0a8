/*
 * Gives a fragment an options menu that holds the tips menu resource, on top of whatever its
 * superclass adds.
 */
package com.elnovel.ui.smartlists.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import app.resources.IdResources;

import com.elnovel.ui.BaseFragment;

/** A fragment whose options menu offers the screen's tips (the tips item). */
public abstract class BaseHasTipsFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never called, so the tips item
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(IdResources.tips, menu);
    }
}
