/*
 * Shows a list of guide summaries in a RecyclerView, one GuideCatalogItemView per guide bound
 * through BindableViewHolder. setGuides copies the given list and redraws every row, and recycled
 * holders are reset before reuse.
 */
package com.elnovel.catalog.guides;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.elnovel.catalog.ui.view.GuideCatalogItemView;
import com.elnovel.client.guides.GuideSummary;
import com.elnovel.ui.BindableViewHolder;

import java.util.ArrayList;
import java.util.List;

/** The guides of the grid, one guide cell each. */
class GuidesAdapter extends RecyclerView.Adapter<BindableViewHolder<GuideSummary>> {
  private final List<GuideSummary> guides = new ArrayList<>();

  void setGuides(@NonNull List<GuideSummary> guides) {
    // Copying into its own list keeps later changes to the caller's list out of the adapter until
    // setGuides is called again.
    this.guides.clear();
    this.guides.addAll(guides);
    notifyDataSetChanged();
  }

  @Override
  public BindableViewHolder<GuideSummary> onCreateViewHolder(ViewGroup parent, int viewType) {
    // Every row is the same kind of view, so viewType is not consulted.
    return new BindableViewHolder<>(new GuideCatalogItemView(parent.getContext()));
  }

  @Override
  public void onBindViewHolder(BindableViewHolder<GuideSummary> holder, int position) {
    holder.bind(guides.get(position));
  }

  @Override
  public void onViewRecycled(BindableViewHolder<GuideSummary> holder) {
    // Resetting on recycle clears the previous guide before the holder is bound to another.
    holder.reset();
  }

  @Override
  public int getItemCount() {
    return guides.size();
  }
}
