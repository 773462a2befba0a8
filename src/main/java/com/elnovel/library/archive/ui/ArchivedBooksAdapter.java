/*
 * Supplies archived-book rows to the grid and keys to SelectionTracker. Each row is a new
 * ArchivedBookItemView, bound to one CatalogId along with its selected state and whether
 * multi-select is on. CatalogIdItemProvider keeps its own list of the same ids, so replaceItems
 * updates both that list and items. The selection tracker has to be set before the first bind,
 * because every bind queries it.
 */
package com.elnovel.library.archive.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.selection.SelectionTracker;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.ui.VisibleBindableViewHolder;

import java.util.ArrayList;
import java.util.List;

class ArchivedBooksAdapter extends RecyclerView.Adapter<VisibleBindableViewHolder<CatalogId>> {
    private List<CatalogId> items;
    private CatalogIdItemProvider itemProvider;
    private SelectionTracker<CatalogId> selectionTracker;
    private boolean selectionEnabled;

    ArchivedBooksAdapter(@NonNull List<CatalogId> archivedBooks) {
        this.items = archivedBooks;
        itemProvider = new CatalogIdItemProvider(archivedBooks);
    }

    /**
     * Both items and the provider start on the same empty list.
     */
    ArchivedBooksAdapter() {
        this.items = new ArrayList<>();
        itemProvider = new CatalogIdItemProvider(items);
    }

    ItemKeyProvider<CatalogId> getItemProvider() {
        return itemProvider;
    }

    @Override
    public void onBindViewHolder(VisibleBindableViewHolder<CatalogId> holder, int position) {
        CatalogId id = items.get(position);
        holder.bindItem(id,
            selectionTracker.isSelected(id),
            selectionEnabled);
    }

    @NonNull
    @Override
    public VisibleBindableViewHolder<CatalogId> onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        ArchivedBookItemView item = new ArchivedBookItemView(context);
        return new VisibleBindableViewHolder<>(item);
    }

    @Override
    public void onViewRecycled(@NonNull VisibleBindableViewHolder<CatalogId> holder) {
        super.onViewRecycled(holder);
        // Clears the row through holder.reset, so a recycled view starts blank for its next item.
        holder.reset();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    void replaceItems(@NonNull List<CatalogId> newItems) {
        this.items = newItems;
        itemProvider.replaceItems(newItems);
        notifyDataSetChanged();
    }

    void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    void setSelectionTracker(@NonNull SelectionTracker<CatalogId> selectionTracker) {
        this.selectionTracker = selectionTracker;
    }

    static class CatalogIdItemProvider extends ItemKeyProvider<CatalogId> {
        private final List<CatalogId> items;

        CatalogIdItemProvider(@NonNull List<CatalogId> items) {
            // 0 is ItemKeyProvider.SCOPE_MAPPED, under which a key must be available for any
            // position, not only for bound rows; a list lookup serves any position.
            super(0);
            this.items = items;
        }

        @Override
        public @Nullable CatalogId getKey(int pos) {
            return items.get(pos);
        }

        @Override
        public int getPosition(@NonNull CatalogId key) {
            // indexOf returns -1 for an unknown key, which equals RecyclerView.NO_POSITION; the
            // lookup is a linear scan.
            return items.indexOf(key);
        }

        public void replaceItems(@NonNull List<CatalogId> newItems) {
            // Copies the new ids into the provider's own list instead of adopting the new list.
            items.clear();
            items.addAll(newItems);
        }
    }
}
