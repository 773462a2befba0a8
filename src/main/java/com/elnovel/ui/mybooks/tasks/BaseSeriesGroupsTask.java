/*
 * Loads one account's purchased series of one content type from the library index on a background
 * thread and buckets them by index letter. doInBackground runs the query with the constructor's
 * sort order. groupBySeries then wraps each series as a list of its product ids and files it under
 * its letter, ordering the letter keys by that same sort order.
 */
package com.elnovel.ui.mybooks.tasks;

import android.text.TextUtils;

import app.async.BackgroundTask;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import com.elnovel.client.purchases.PurchasedSeriesSummary;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.list.SortOrder;
import com.elnovel.list.SortableList;
import com.elnovel.ui.mybooks.ContentType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class BaseSeriesGroupsTask extends BackgroundTask<Void, Void,
      Map<String, List<SortableList<String, String>>>> {

    protected final SortOrder sortOrder;
    protected final ContentType contentType;
    protected final String accountId;
    protected final LibraryManager library;

    public BaseSeriesGroupsTask(SortOrder sortOrder,
                                  ContentType contentType,
                                  String accountId,
                                  LibraryManager library) {
      this.sortOrder = sortOrder;
      this.contentType = contentType;
      this.accountId = accountId;
      this.library = library;
    }

    /**
     * A null series list gives an empty map. Otherwise keys use natural TreeMap order for
     * ASCENDING and reversed order for any other value, so with DESCENDING "Z" comes before "A".
     */
    private Map<String, List<SortableList<String, String>>> groupBySeries(
        List<PurchasedSeriesSummary> series, SortOrder sortOrder) {
      if (series == null) {
        return Maps.newTreeMap();
      }
      Map<String, List<SortableList<String, String>>> seriesGroups;
      if (sortOrder == SortOrder.ASCENDING) {
        seriesGroups = Maps.newTreeMap();
      } else {
        seriesGroups = Maps.newTreeMap(Collections.reverseOrder());
      }
      for (PurchasedSeriesSummary s : series) {
        String firstLetter = s.getIndexLetter();
        // Index letters made only of digits share one "0" bucket, so series indexed "3" and "7"
        // land in the same list.
        if (TextUtils.isDigitsOnly(firstLetter)) {
          firstLetter = "0"; // Use 0 for all keys made up only of digits.
        }
        String seriesTitle = s.getSeriesId();
        // The sort key is the series id, and the label is the title rendered in the index's
        // current title format.
        SortableList<String, String> group = new SortableList<String, String>(seriesTitle,
          s.getTitle(library.getIndex().getTitleFormat()));
        group.addAll(s.getProductIds());
        List<SortableList<String, String>> namedGroup = seriesGroups.get(firstLetter);
        if (namedGroup == null) {
          seriesGroups.put(firstLetter, Lists.<SortableList<String, String>>newArrayList(group));
        } else {
          // Within a bucket, groups keep the order in which the query returned their series.
          namedGroup.add(group);
        }
      }
      return seriesGroups;
    }

    @Override
    protected Map<String, List<SortableList<String, String>>> doInBackground(Void... params) {
      List<PurchasedSeriesSummary> series = library.getIndex().getPurchasedSeries(sortOrder,
        contentType, accountId);
      return groupBySeries(series, sortOrder);
    }

}
