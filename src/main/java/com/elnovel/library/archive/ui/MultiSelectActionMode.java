/*
 * Drives the contextual action bar while archived books are selected. The framework calls
 * onCreateActionMode, which keeps the mode so that disable, updateCount and finish can reach it.
 * disable and updateCount flip one flag and invalidate the mode, and the framework then calls
 * onPrepareActionMode, which enables or disables the items. Clicks and the end of the mode are
 * broadcast locally for another component to act on.
 */
package com.elnovel.library.archive.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.selection.SelectionTracker;

import app.resources.IdResources;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.elnovel.catalog.model.CatalogId;

/**
 * The action mode of the archived books while books are selected. Its title counts the selection;
 * Select all, Unarchive and the end of the mode reach the presenter as local broadcasts. Ending
 * the mode clears the selection.
 */
class MultiSelectActionMode implements ActionMode.Callback {
    private final Context context;
    private final SelectionTracker<CatalogId> selectionTracker;
    /**
     * Null before the mode is created and after it is destroyed; the package methods then leave
     * the bar alone.
     */
    private @Nullable ActionMode mode;
    /**
     * Read only in onPrepareActionMode. It is true from disable until the next updateCount.
     */
    private boolean disabled;

    MultiSelectActionMode(@NonNull Context context, @NonNull SelectionTracker<CatalogId> selectionTracker) {
        this.context = context;
        this.selectionTracker = selectionTracker;
    }

    /** Turns the actions off while the list reloads; the next count turns them on again. */
    void disable() {
        disabled = true;
        if (mode != null) {
            mode.invalidate();
        }
    }

    void updateCount(int count) {
        // Cleared even when no mode exists, so a count that arrives before the mode is created
        // still leaves the actions on.
        disabled = false;
        if (mode != null) {
            // The count is passed twice: once to pick the plural form and once as the format
            // argument. A count of 3 picks the plural form and fills in 3.
            mode.setTitle(context.getResources().getQuantityString(StringResources.archived_books_cab_title, count, count));
            mode.invalidate();
        }
    }

    void finish() {
        if (mode != null) {
            mode.finish();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Stored before updateCount, so that call can set the title on this mode.
        this.mode = mode;
        mode.getMenuInflater().inflate(IdResources.archived_books_select, menu);
        updateCount(selectionTracker.getSelection().size());
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        menu.findItem(ViewIds.selectAll).setEnabled(!disabled);
        // Unarchive also needs at least one selected book, while Select all needs only the mode to
        // be enabled.
        menu.findItem(ViewIds.unarchive).setEnabled(!disabled && selectionTracker.hasSelection());
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == ViewIds.unarchive) {
            send("notifyUnarchiveRequestedMulti");
        } else if (item.getItemId() == ViewIds.selectAll) {
            send("notifySelectAllRequested");
        } else {
            // Returning false reports the item as not handled here.
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared first, so later calls to disable, updateCount or finish no longer touch an ended
        // mode.
        this.mode = null;
        // However the mode ends, the selection is dropped before the presenter is told.
        selectionTracker.clearSelection();
        send("notifyActionModeFinished");
    }

    /** Posted, not sent at once, so a receiver may finish this mode in turn. */
    private void send(@NonNull String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
