package com.elnovel.ui.mybooks.tasks;

import app.async.BackgroundTask;
import com.google.common.collect.Maps;

import com.elnovel.list.SortOrder;
import com.elnovel.list.SortableList;
import com.elnovel.ui.mybooks.SortMode;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Task used to flatten a specified list of grouped items.  For every mode except Purchase Date
 * this task merges all groups under a key into a single value.  For Purchase Date, this task
 * passes every group through untouched, keyed by its sort key.
 */
public class FlattenGroupsTask extends BackgroundTask<Void, Void,
    Map<String, SortableList<String, String>>> {

  protected final SortMode groupBy;
  protected final SortOrder sortOrder;

  private final Map<String, List<SortableList<String, String>>> groups;

  /**
   * Constructor to define the {@code groups} to flatten into a single map.
   *
   * @param groups the set of {@code groups} to flatten
   * @param groupBy the {@code SortMode} to use when managing how the output values look, this
   *                controls if the {@code groups} are merged or if they merely pass through
   *                unaffected (Purchase Date)
   * @param sortOrder the {@code SortOrder} values in an ascending or descending order
   */
  public FlattenGroupsTask(Map<String, List<SortableList<String, String>>> groups,
                           SortMode groupBy,
                           SortOrder sortOrder) {
    this.groups = groups;
    this.groupBy = groupBy;
    this.sortOrder = sortOrder;
  }

  /**
   * Merges all values into one value for the specified {@code key}, the result is a single row
   * with a unified label and merged list of values from all {@code rows}
   * @param key the key value
   * @param rows the rows to merge
   * @return a single row with the same {@code key} label and all values
   */
  private SortableList<String, String> mergeGroup(String key,
      List<SortableList<String, String>> rows) {
    // The key serves as both sort key and label. Values are concatenated in row order.
    SortableList<String, String> merged = new SortableList<String, String>(key, key);
    for (SortableList<String, String> row : rows) {
      merged.addAll(row);
    }
    return merged;
  }

  @Override
  protected Map<String, SortableList<String, String>> doInBackground(Void... params) {
    Map<String, SortableList<String, String>> flattenedGroups;
    // A null input yields an empty, unordered map.
    if (groups != null) {
      if (groupBy == SortMode.PURCHASE_DATE) {
        // Insertion order preserves both the source map's key order and each year's row order.
        // Rows are re-keyed by sort key, so a repeated sort key keeps only the last row.
        flattenedGroups = Maps.newLinkedHashMap();
        for (String key : groups.keySet()) {
          for (SortableList<String, String> row : groups.get(key)) {
            flattenedGroups.put(row.getSortKey(), row);
          }
        }
      } else {
        // The tree map re-sorts the merged keys by sortOrder, regardless of the source map's
        // ordering.
        if (sortOrder == SortOrder.ASCENDING) {
          flattenedGroups = Maps.newTreeMap();
        } else {
          flattenedGroups = Maps.newTreeMap(Collections.reverseOrder());
        }
        for (String key : groups.keySet()) {
          SortableList<String, String> merged = mergeGroup(key, groups.get(key));
          flattenedGroups.put(key, merged);
        }
      }

    } else {
      flattenedGroups = Maps.newHashMap();
    }
    return flattenedGroups;
  }
}
