/*
 * Flattens a key-to-items map into a single row list for an AdapterView. For each key it adds a
 * section row holding a copy of that key's items, followed by the items themselves. Section rows
 * are drawn as a text label and are disabled. Item rows are drawn by the subclass through
 * getItemView. SectionIndex rebuilds the same row layout from a map by arithmetic, mapping
 * sections to row positions and back.
 */
package com.elnovel.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnovel.ui.widget.CXTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A list of sections: each section's label row, then one row per item of the section, in the
 * map's key order.
 */
public abstract class SectionedListAdapter<K, E> extends BaseAdapter {

  /** Each row: a section (a SortableList holding its items) or an item. */
  private final List<Object> rows = new ArrayList<>();

  public SectionedListAdapter(Map<K, ? extends Collection<E>> data) {
    setRows(data);
  }

  private void setRows(Map<K, ? extends Collection<E>> data) {
    // Clearing first makes replaceData replace the old rows instead of appending to them.
    rows.clear();
    for (Map.Entry<K, ? extends Collection<E>> entry : data.entrySet()) {
      // A null key gets the label "null" from String.valueOf.
      SortableList<K, E> section = new SectionRow<>(entry.getKey(),
          String.valueOf(entry.getKey()));
      section.addAll(entry.getValue());
      // The section row comes before its items, so for a key with n items the next section starts
      // n + 1 rows later.
      rows.add(section);
      rows.addAll(entry.getValue());
    }
  }

  /** A section's label row; items may be SortableLists too, so sections are told apart by type. */
  private static class SectionRow<K, E> extends SortableList<K, E> {
    SectionRow(K key, String label) {
      super(key, label);
    }
  }

  /** Shows other sections. */
  public void replaceData(Map<K, ? extends Collection<E>> data) {
    setRows(data);
    notifyDataSetChanged();
  }

  /** The section row: its label. */
  protected View getSectionView(SortableList<K, E> section, View convertView, ViewGroup parent) {
    // Reuses convertView only when it is already a CXTextView. View types keep section and item
    // views from being recycled into each other.
    CXTextView view = convertView instanceof CXTextView ? (CXTextView) convertView
        : new CXTextView(parent.getContext());
    view.setText(section.getTitle());
    return view;
  }

  protected abstract View getItemView(E child, View convertView, ViewGroup parent);

  private boolean isSection(int position) {
    return rows.get(position) instanceof SectionRow;
  }

  @Override public int getCount() {
    return rows.size();
  }

  @Override public Object getItem(int position) {
    return rows.get(position);
  }

  @Override public long getItemId(int position) {
    // Ids are row positions, so they shift whenever replaceData changes the rows.
    return position;
  }

  /**
   * Two types: 0 for section labels and 1 for items. getItemViewType must always return a value in
   * that range.
   */
  @Override public int getViewTypeCount() {
    return 2;
  }

  @Override public int getItemViewType(int position) {
    return isSection(position) ? 0 : 1;
  }

  @Override public boolean areAllItemsEnabled() {
    // Returns false because section rows are disabled, which makes the list ask isEnabled for each
    // row.
    return false;
  }

  @Override public boolean isEnabled(int position) {
    return !isSection(position);
  }

  @SuppressWarnings("unchecked")
  @Override public View getView(int position, View convertView, ViewGroup parent) {
    Object row = rows.get(position);
    // The casts are unchecked, so a non-section row is passed to getItemView as E without any
    // runtime check.
    return isSection(position)
        ? getSectionView((SortableList<K, E>) row, convertView, parent)
        : getItemView((E) row, convertView, parent);
  }

  /**
   * Section indexing over the same rows: section i is the i-th key, its position is that of its
   * label row.
   */
  public static class SectionIndex<E> {
    private final Object[] sections;
    private final int[] sectionPositions;

    /**
     * Example: keys A with 2 items and B with 3 items give positions 0 and 3. These match the
     * adapter's rows when both are built from the same map in the same iteration order.
     */
    public SectionIndex(Map<String, ? extends Collection<E>> data) {
      sections = data.keySet().toArray();
      sectionPositions = new int[sections.length];
      int position = 0;
      int i = 0;
      for (Collection<E> items : data.values()) {
        sectionPositions[i++] = position;
        position += 1 + items.size();
      }
    }

    public Object[] getSections() {
      return sections;
    }

    public int getPositionForSection(int section) {
      if (sections.length == 0) {
        return 0;
      }
      // Clamps the section into range. With positions 0 and 3, section -1 gives 0 and section 5
      // gives 3. An empty index returns 0 instead of reading an empty array.
      return sectionPositions[Math.max(0, Math.min(section, sections.length - 1))];
    }

    public int getSectionForPosition(int position) {
      int section = 0;
      // Walks forward to the last section that starts at or before the position. With positions 0
      // and 3, position 4 gives 1 and position 2 gives 0. An empty index gives 0.
      while (section + 1 < sectionPositions.length && sectionPositions[section + 1] <= position) {
        section++;
      }
      return section;
    }
  }
}
