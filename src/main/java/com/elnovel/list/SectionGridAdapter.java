package com.elnovel.list;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.core.Dimens;
import app.core.Layouts;
import app.util.VersionUtils;
import com.google.common.collect.Lists;
import com.google.common.base.Preconditions;

import com.elnovel.ui.widget.CXTextView;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An adapter which wraps a map of collections into sections. Each section has
 * a header row, followed by the contents of the backing collection placed into
 * rows, with a number of elements per row that is determined at runtime.
 *
 * Subclasses define the views for individual elements by implementing
 * {@link #getItemView(Object, View, ViewGroup)}, and may change section headers
 * by overriding {@link #getSectionHeaderView(SortableList, View, ViewGroup)}.
 *
 * Users of this adapter can set listeners to receive a signal when single
 * elements are clicked or long clicked. Whole rows and section headers are
 * not enabled.
 *
 * The adapter is also capable of managing multiple selected items.
 */
public abstract class SectionGridAdapter<K extends Comparable<K>, E>
    extends BaseAdapter {

  /**
   * This list object is replaced, not copied, by setSelectedItems, and getSelectedItems returns it
   * as is. Callers and the click toggles therefore share and change the same list.
   */
  private List<E> selectedItems = Lists.newArrayList();
  private AdapterView.OnItemClickListener itemClickListener;
  private AdapterView.OnItemLongClickListener itemLongClickListener;
  private OnSectionsChangedListener sectionsListener;
  private SectionIndex<K, E> sectionIndex;
  private List<Row<K, E>> rows;
  private boolean selectionEnabled = false;
  /**
   * Stays 0 until the list view has a width. While it is 0, setSections builds nothing and
   * getCount returns 0.
   */
  private int columns;

  /**
   * Creates a new section grid adapter. The width of the given list view
   * determines how many elements per row we should have; if it has not been
   * laid out yet, the sections are set once its layout happens.
   */
  public SectionGridAdapter(final Map<K, ? extends Collection<E>> sections,
      final ListView listView) {

    // A width of 0 means the list view has not been laid out yet. The column count is then taken
    // on the first global layout.
    if (listView.getWidth() <= 0) {
      listView.getViewTreeObserver().addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
              // removeOnGlobalLayoutListener exists from API 16 on; older releases only have the
              // deprecated removeGlobalOnLayoutListener. Removing the listener at once means
              // columns and sections are set a single time.
              if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              } else {
                listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
              }
              // columns must be set before setSections, which does nothing while it is 0. A
              // setSections call made before this layout is ignored, and the map given to the
              // constructor applies instead.
              columns = computeColumnCount(listView);
              setSections(sections);
            }
          });
    } else {
      columns = computeColumnCount(listView);
      setSections(sections);
    }
  }

  // We rely on the resources in the given view to reveal how many columns will
  // be made based on how wide the view can expand.
  private int computeColumnCount(ListView view) {
    int minColumnWidth = view.getResources().getDimensionPixelSize(
        Dimens.mylists_gridview_bookitem_width);

    // Integer division drops the leftover width: 1080 px with a 300 px minimum gives 3 columns. A
    // view narrower than one column gives 0.
    return view.getWidth() / minColumnWidth;
  }

  /*
   * Builds a list of rows: for every non-empty section a header row, followed
   * by the section's values grouped into rows of the given number of columns,
   * in the order given by the key set.
   */
  private List<Row<K, E>> buildItems(final Map<K, ? extends Collection<E>> sections,
      int columns) {

    List<Row<K, E>> items = Lists.newArrayList();
    for (K key : sections.keySet()) {

      final Collection<E> contents = sections.get(key);
      // An empty section gets no header row at all.
      if (contents.size() < 1) {
        continue;
      }
      // A section that is a group shows the group's label (a month and year), else its key.
      SortableList<K, E> section = new SortableList<K, E>(key, contents instanceof SortableList
          ? ((SortableList<?, ?>) contents).getLabel() : key.toString(), contents.size());
      section.addAll(contents);

      items.add(new Row<>(section));
      items.addAll(splitIntoRows(Lists.newArrayList(contents), columns));
    }

    return items;
  }

  // Splits the contents into rows holding at most the given number of elements.
  private List<Row<K, E>> splitIntoRows(final List<E> source, int columns) {
    List<Row<K, E>> rows = Lists.newArrayList();
    if (source.size() <= columns) {
      rows.add(new Row<>(source));
    } else {
      for (List<E> e : Lists.partition(source, columns)) {
        rows.add(new Row<>(e));
      }
    }
    return rows;
  }

  private View getRowView(final List<E> items, final View view, final ViewGroup parent) {
    View row;
    // Only a ViewGroup can hold cells, so any other recycled view is replaced by a freshly
    // inflated row.
    if (view == null || !(view instanceof ViewGroup)) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      row = inflater.inflate(Layouts.list_item_section_grid_row, parent, false);
    } else {
      row = view;
    }
    // parent is cast to AdapterView, so this adapter must back an AdapterView such as the
    // ListView. It is the view handed to the item listeners.
    final AdapterView<?> rootView = (AdapterView<?>) parent;
    ViewGroup layout = (ViewGroup) row;
    // Every one of the columns slots gets a cell. Slots past the row's items get an empty
    // FrameLayout, so a short last row keeps the same cell widths.
    for (int i = 0; i < columns; ++i) {

      View v = layout.getChildAt(i);
      View cell;
      if (i < items.size()) {
        final E item = items.get(i);
        // v is the child currently in slot i, possibly null or an empty frame. getItemView decides
        // whether to reuse it.
        cell = getItemView(item, v, layout);
        // The position reported to listeners is the column index within the row, 0 to 2 with 3
        // columns, and it is also passed as the id.
        final int position = i;
        // Listeners are set again on every bind, so they refer to this row's item and not to one
        // from a recycled row.
        cell.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            // Only Checkable cells toggle, and only while selection is on. The item click listener
            // is called either way.
            if (isSelectionEnabled() && view instanceof Checkable) {
              Checkable checkableView = (Checkable) view;
              checkableView.toggle();

              if (checkableView.isChecked()) {
                selectedItems.add(item);
              } else {
                selectedItems.remove(item);
              }
            }

            if (itemClickListener != null) {
              itemClickListener.onItemClick(rootView, view, position, position);
            }
          }
        });
        cell.setOnLongClickListener(new View.OnLongClickListener() {

          @Override
          public boolean onLongClick(View view) {
            if (itemLongClickListener != null) {
              return itemLongClickListener.onItemLongClick(rootView, view, position,
                  position);
            }
            return false;
          }
        });
      } else if (v != null && v instanceof FrameLayout) {
        cell = v;
      } else {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setOnClickListener(null);
        cell = frame;
      }

      // A new cell replaces the old child at the same index, so the slot order is kept.
      if (cell != v) {

        if (v != null) {
          ViewGroup p = (ViewGroup) v.getParent();
          p.removeView(v);
        }

        LinearLayout.LayoutParams params;
        if (cell.getLayoutParams() != null) {
          ViewGroup.LayoutParams old = cell.getLayoutParams();
          // Keeps the cell's own height but forces the width to 0.
          params = new LinearLayout.LayoutParams(0, old.height);
        } else {
          params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // Zero width with equal weights shares the row width between the cells.
        params.weight = 1;
        layout.addView(cell, i, params);
      }
    }
    return row;
  }

  /**
   * Clear any selected items, resetting back to the unselected state.
   */
  public void clearSelection() {
    selectedItems.clear();
    notifyDataSetChanged();
  }

  @Override
  public boolean areAllItemsEnabled() {
    // We don't intend to make "lines" in grids clickable.
    return false;
  }

  @Override
  public int getCount() {
    // 0 until the sections have been built.
    return rows == null ? 0 : rows.size();
  }

  @Override
  public long getItemId(final int position) {
    return position;
  }

  /**
   * Returns the value group for the given visible position. If this is a section
   * position, the value will be a group of sorted values, and grid-rows will
   * return a list of column values.
   */
  @Override
  public Object getItem(int position) {
    Row<K, E> row = rows.get(position);
    return row.getValue();
  }

  @Override
  public View getView(final int position, View view, final ViewGroup parent) {
    Row<K, E> row = rows.get(position);
    // A header row carries a section and no items; a data row carries items and no section.
    if (row.section != null) {
      return getSectionHeaderView(row.section, view, parent);
    }
    return getRowView(row.items, view, parent);
  }

  /**
   * Creates the view for the given item. The passed in view is the cell
   * currently at that place in the row, if any; it is up to the implementor
   * to decide whether or not it can be reused.
   */
  public abstract View getItemView(E item, final View view, final ViewGroup parent);

  /**
   * View for the given header. Reuses the passed in view if it is a text view.
   */
  protected View getSectionHeaderView(final SortableList<K, E> section,
      final View view, final ViewGroup parent) {
    View scrollView;
    // The inflated header layout is cast to CXTextView, so its root must be one.
    if (view == null || !(view instanceof CXTextView)) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      scrollView = inflater.inflate(Layouts.list_item_section_header, parent, false);
    } else {
      scrollView = view;
    }

    CXTextView headerView = (CXTextView) scrollView;
    headerView.setText(section.getLabel());
    return scrollView;
  }

  /**
   * Get the position of the given section, if any.
   *
   * @param section The name of the section.
   * @return The position of the section's header row, or -1
   *         if we have no such section, or no sections.
   */
  public int getSectionPosition(final String section) {
    // Matches only keys equal to the given string, so a section is found only when its key is that
    // String.
    return sectionIndex != null ? sectionIndex.getSectionPosition(section) : -1;
  }

  /**
   * Get the index within its section of the first element in the row at the
   * given visible position.
   *
   * @param pos The position to inspect.
   * @return The element index, or -1 if there are no sections.
   */
  public int getRowStartPosition(final int pos) {
    if (sectionIndex == null) {
      return -1;
    }

    // Offset 1 is the first content row. With 3 columns, offsets 1, 2 and 3 give 0, 3 and 6.
    int offset = sectionIndex.getOffsetInSection(pos);
    return offset * columns - columns;
  }

  /**
   * Gets the key for the section that contains the given view row position.
   *
   * @return A section key, or null if there are no sections.
   */
  @SuppressWarnings("unchecked")
  public K getSectionKey(final int pos) {
    if (sectionIndex == null) {
      return null;
    }

    // This is the section's header position, and that row holds the section key.
    int start = sectionIndex.getSectionForPosition(pos);
    return (K) rows.get(start).section.getKey();
  }

  /**
   * Get all currently selected items.
   */
  public List<E> getSelectedItems() {
    return selectedItems;
  }

  /**
   * Return true if this adapter is currently capable of selecting items.
   *
   * @return True if selections can be made, false otherwise.
   */
  public boolean isSelectionEnabled() {
    return selectionEnabled;
  }

  /**
   * Return true if this item is currently in the selection state.
   *
   * @param item The item to check.
   */
  public boolean isSelected(final E item) {
    return selectedItems.contains(item);
  }

  /**
   * Rows are never selectable as a whole. Clicks reach only the per-cell listeners set in
   * getRowView.
   */
  @Override
  public boolean isEnabled(int position) {
    // We don't intend to make "lines" in grids clickable.
    return false;
  }

  /**
   * Mark all items as selected.
   */
  @SuppressWarnings("unchecked")
  public void selectAll() {
    selectedItems.clear();
    for (Row<K, E> row : rows) {
      // Header rows are skipped. Every item of every data row is added once.
      if (!row.isSection()) {
        selectedItems.addAll((List<E>) row.getValue());
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Configure this adapter to support selections. Disabling selections will
   * clear any current selections.
   *
   * @param selectable True to accept selections.
   */
  public void setSelectionEnabled(final boolean selectable) {
    this.selectionEnabled = selectable;
    notifyDataSetChanged();
    // Clears the stored list in place, which is the caller's list if one was given to
    // setSelectedItems.
    if (!selectable) {
      selectedItems.clear();
    }
  }

  public void setSectionsListener(final OnSectionsChangedListener listener) {
    this.sectionsListener = listener;
  }

  public void setItemClickListener(final AdapterView.OnItemClickListener listener) {
    this.itemClickListener = listener;
  }

  public void setItemLongClickListener(final AdapterView.OnItemLongClickListener listener) {
    this.itemLongClickListener = listener;
  }

  /**
   * Set the elements in this section grid adapter. The map should preserve
   * ordering for contained sections, as the section index relies on the
   * iteration order of its keys. Nothing happens until the number of
   * columns is known.
   *
   * @param sections The sections to place into the grid.
   */
  public void setSections(final Map<K, ? extends Collection<E>> sections) {
    Preconditions.checkNotNull(sections,
        "Cannot use a section grid adapter with a null map of sections.");
    // Until columns are known, nothing is built and the sections listener is not called.
    if (columns > 0) {
      rows = buildItems(sections, columns);

      /*
       * Since our sections may not be aligned to our rows, we must build an index into them.
       */
      sectionIndex = sections.isEmpty() ? null : new SectionIndex<K, E>(sections, columns);
      notifyDataSetChanged();
      if (sectionsListener != null) {
        sectionsListener.onSectionsChanged(this);
      }
    }
  }

  /**
   * Set the currently selected items, replacing stored values with these,
   * and update the views for each.
   */
  public void setSelectedItems(final List<E> items) {
    this.selectedItems = items;
    notifyDataSetChanged();
  }

  /**
   * Maps view row positions to sections. For every section it keeps the
   * number of rows (header included) and the position of its header row, so
   * the section of a row can be found by a binary search over the start
   * positions.
   */
  private static class SectionIndex<K extends Comparable<K>, E> {

    private int[] sectionStarts, sectionSizes;
    private Object[] keys;

    /**
     * @param sections A map of sections to work with, in display order.
     */
    public SectionIndex(final Map<K, ? extends Collection<E>> sections, final int columns) {
      Set<K> keySet = sections.keySet();
      keys = new Object[keySet.size()];

      keySet.toArray(keys);

      sectionSizes = new int[keys.length];
      sectionStarts = new int[keys.length];

      int start = 0;
      for (int i = 0; i < keys.length; i++) {
        Collection<E> contents = sections.get(keys[i]);

        // An empty section has no rows, else one header row plus the rows needed for the contents.
        int sectionSize = contents.isEmpty() ? 0 : contents.size() / columns + 1;

        // Example: 7 items in 3 columns gives 7 / 3 + 1 = 3, and the remainder of 1 adds a row.
        // That makes 4 rows: the header, then rows of 3, 3 and 1.
        if (contents.size() % columns > 0) {
          sectionSize++;
        }
        sectionSizes[i] = sectionSize;
        // Starts accumulate: sizes 4 and 3 give starts 0 and 4, and the next section would start
        // at 7.
        sectionStarts[i] = start;

        start = sectionStarts[i] + sectionSizes[i];
      }
    }

    /**
     * Given a row position, find the header position of the section that
     * position falls within.
     */
    public int getSectionForPosition(final int position) {

      int lastIndex = keys.length - 1;
      // Position of the last row of the last section. Positions beyond it, or below 0, give -1.
      int endPosition = sectionStarts[lastIndex] + (sectionSizes[lastIndex] - 1);

      if (position < 0 || position > endPosition) {
        return -1;
      }

      // When position is not a start, binarySearch returns -(insertion point) - 1. Subtracting 2
      // from its negation gives the index of the last start below position. Starts 0, 4, 7 and
      // position 5 give -3, then index 1, then start 4.
      int sectionIndex = Arrays.binarySearch(sectionStarts, position);
      if (sectionIndex < 0) {
        sectionIndex = -sectionIndex - 2;
      }
      return sectionStarts[sectionIndex];
    }

    public int getSectionPosition(final String section) {
      if (TextUtils.isEmpty(section)) {
        return -1;
      }

      int index = Arrays.asList(keys).indexOf(section);
      if (index < 0 || index >= sectionStarts.length || sectionSizes[index] == 0) {
        return -1;
      }
      return sectionStarts[index];
    }

    /**
     * Given a row position, find the offset into it's section.
     *
     * @param position A view row position.
     * @return The offset of the row from its section's header row, so the
     *     first content row of a section gives 1.
     */
    public int getOffsetInSection(final int position) {
      return position - getSectionForPosition(position);
    }
  }

  /**
   * A row item. Encapsulates a header or data row within our grid
   * list.
   */
  private static class Row<K extends Comparable<K>, E> {

    /**
     * Each row sets exactly one of section and items.
     */
    private SortableList<K, E> section;
    private List<E> items;

    public Row(SortableList<K, E> keyValue) {
      this.section = keyValue;
    }

    public Row(List<E> items) {
      this.items = items;
    }

    public boolean isSection() {
      return section != null;
    }

    /**
     * items is checked first. A row whose list and section are both null throws.
     */
    public Object getValue() {
      if (items != null) {
        return items;
      } else if (section != null) {
        return section;
      } else {
        throw new IllegalStateException("No value wrapped, this item wrapper cannot be used.");
      }
    }
  }

  /**
   * Notifies interested listeners that the sections have changed.
   */
  public static interface OnSectionsChangedListener {

    public void onSectionsChanged(SectionGridAdapter<?, ?> changedFrom);
  }
}
