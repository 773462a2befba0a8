/*
 * Wraps a BaseCatalogItemView in a RecyclerView holder and forwards bind and clear to that view's
 * bind and reset.
 */
package com.elnovel.catalog.ui.view;

import android.support.v7.widget.RecyclerView;

import com.elnovel.catalog.ui.CatalogModel;

/**
 * {@link android.support.v7.widget.RecyclerView.ViewHolder} implementation
 * for viewholders utilizing a {@link BaseCatalogItemView}.
 */
public class CatalogItemViewHolder extends RecyclerView.ViewHolder {
    public CatalogItemViewHolder(BaseCatalogItemView itemView) {
        super(itemView);
    }

    /**
     * The cast holds because the only constructor takes a BaseCatalogItemView and hands it to
     * super as itemView.
     */
    private BaseCatalogItemView getCatalogItemView() {
        return (BaseCatalogItemView) itemView;
    }

    public void bind(CatalogModel catalogModel) {
        getCatalogItemView().bind(catalogModel);
    }

    public void clear() {
        getCatalogItemView().reset();
    }
}
