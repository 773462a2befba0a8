/*
 * Shows a list of navigation entries in a RecyclerView, using one of three row layouts picked by
 * each entry's type. Header rows show only a title. Item rows show an icon and a title, and are
 * checked when their position equals selectedPosition. Auxiliary rows show a title, plus a spacer
 * for MY_ACCOUNT. Tapping an item or auxiliary row only passes the tapped entry to the
 * SelectionListener. The caller must then call setSelectedItem to move the check mark.
 */
package com.elnovel.ui.navigation;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.LayoutIds;
import app.resources.ViewIds;

import com.elnovel.ui.widget.CXTextView;
import com.elnovel.ui.widget.CheckedLinearLayout;

import java.util.List;

class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.NavigationViewHolder> {

    private List<NavigationItem> items;
    private SelectionListener listener;
    private LayoutInflater inflater;
    /**
     * Index of the checked row, or -1 when no row is checked. ItemViewHolder.bind compares it with
     * each row's index.
     */
    private int selectedPosition = -1;

    NavigationAdapter(List<NavigationItem> items, SelectionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Compares by identity, which matches equality for enum constants, and returns the first
     * match. It returns -1 when the item is absent.
     */
    private int indexOf(NavigationItem item) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i) == item) {
                return i;
            }
        }

        return -1;
    }

    void clearSelection() {
        this.selectedPosition = -1;
        // Rebinds every row, so whichever row was checked is redrawn unchecked.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(NavigationViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        NavigationItem item = items.get(position);
        // An entry with a null type, such as UNKNOWN, makes this switch throw
        // NullPointerException.
        switch (item.type) {
            case AUXILIARY:
                return ItemViewType.AUXILIARY;
            case HEADER:
                return ItemViewType.HEADER;
            default:
                return ItemViewType.ITEM;
        }
    }

    @Override
    public NavigationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created from the first parent's context and reused for all later rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // Stays null for a view type other than the three constants, but getItemViewType returns
        // only those.
        NavigationViewHolder holder = null;
        View view;
        switch (viewType) {
            case ItemViewType.HEADER:
                view = inflater.inflate(LayoutIds.list_item_navigation_subheader, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case ItemViewType.ITEM:
                view = inflater.inflate(LayoutIds.list_item_navigation, parent, false);
                holder = new ItemViewHolder(view);
                break;
            case ItemViewType.AUXILIARY:
                view = inflater.inflate(LayoutIds.list_item_navigation_aux, parent, false);
                holder = new AuxiliaryViewHolder(view);
                break;
        }

        return holder;
    }

    public void setSelectedItem(NavigationItem selectedItem) {
        int previousPosition = this.selectedPosition;
        this.selectedPosition = indexOf(selectedItem);

        // Clears the selection when the item is not found and also when it sits at index 0. For
        // example, in a list that starts with a header followed by FEATURED, selecting FEATURED
        // gives 1 and passes, while the entry at index 0 is never checked.
        if (selectedPosition < 1 || selectedPosition > items.size() - 1) {
            clearSelection();
            return;
        }
        // The old index is range-checked because setItems keeps selectedPosition while swapping in
        // a list that may be shorter. The old row is redrawn only if it differs from the new one.
        if (previousPosition >= 0 && previousPosition < items.size() && previousPosition != selectedPosition) {
            this.notifyItemChanged(previousPosition);
        }
        this.notifyItemChanged(selectedPosition);
    }

    /**
     * Does not reset selectedPosition, so the old index now refers to a row in the new list.
     */
    void setItems(List<NavigationItem> newList) {
        this.items = newList;
        notifyDataSetChanged();
    }

    interface SelectionListener {
        void onItemSelected(NavigationItem section);
    }

    abstract class NavigationViewHolder extends RecyclerView.ViewHolder {
        NavigationViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Default does nothing; each row subclass overrides it to fill its own views.
         */
        public void bind(NavigationItem item, int index) {}
    }

    private class HeaderViewHolder extends NavigationViewHolder {

        private final CXTextView label;

        HeaderViewHolder(View itemView) {
            super(itemView);
            this.label = (CXTextView) itemView.findViewById(ViewIds.label);
        }

        @Override
        public void bind(NavigationItem item, int index) {
            this.label.setText(item.titleRes);
        }
    }

    private class ItemViewHolder extends NavigationViewHolder implements View.OnClickListener{

        private CheckedLinearLayout checkBox;
        private final CXTextView label;

        ItemViewHolder(View itemView) {
            super(itemView);
            // The inflated root view must itself be the CheckedLinearLayout, because the checked
            // state is set on the whole row.
            this.checkBox = (CheckedLinearLayout) itemView;
            this.label = (CXTextView) itemView.findViewById(ViewIds.label);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(NavigationItem item, int index) {
            this.label.setText(item.titleRes);
            this.label.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
            // Recycled rows keep their old checked state, so both branches are needed to reset it
            // on every bind.
            if (index == selectedPosition) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

        @Override
        public void onClick(View v) {
            listener.onItemSelected(items.get(getAdapterPosition()));
        }
    }

    private class AuxiliaryViewHolder extends NavigationViewHolder implements View.OnClickListener {

        private final CXTextView label;
        private final View spacer;

        AuxiliaryViewHolder(View itemView) {
            super(itemView);
            this.label = (CXTextView) itemView.findViewById(ViewIds.label);
            this.spacer = itemView.findViewById(ViewIds.spacer);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(NavigationItem item, int index) {
            this.label.setText(item.titleRes);
            // The spacer shows only above the MY_ACCOUNT row and is removed from layout for every
            // other auxiliary row.
            this.spacer.setVisibility(NavigationItem.MY_ACCOUNT == item ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            listener.onItemSelected(items.get(getAdapterPosition()));
        }
    }

    /**
     * Values returned by getItemViewType and matched in onCreateViewHolder to choose the row
     * layout.
     */
    private interface ItemViewType {
        int HEADER = 128;
        int ITEM = 129;
        int AUXILIARY = 130;
    }

}
