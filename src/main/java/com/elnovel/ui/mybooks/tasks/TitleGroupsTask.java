/*
 * Loads one account's sortable items, narrowed by content type and filter text, from the library
 * index on a background thread and groups their product ids by title. doInBackground passes the
 * constructor's sort order to the query and hands the items to groupByTitle. groupByTitle keys
 * each item by its upper-cased title and orders the keys ascending, or reversed for any other sort
 * order.
 */
package com.elnovel.ui.mybooks.tasks;

import android.text.TextUtils;

import app.async.BackgroundTask;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import com.elnovel.library.index.LibraryManager;
import com.elnovel.list.SortOrder;
import com.elnovel.list.SortableList;
import com.elnovel.ui.mybooks.ContentType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TitleGroupsTask extends BackgroundTask<Void, Void,
    Map<String, List<SortableList<String, String>>>> {

  protected final SortOrder sortOrder;
  protected final ContentType contentType;
  protected final String accountId;
  protected final String filterText;
  protected final LibraryManager library;

  public TitleGroupsTask(SortOrder sortOrder, ContentType contentType,
      String accountId, String filterText, LibraryManager library) {
    this.sortOrder = sortOrder;
    this.contentType = contentType;
    this.accountId = accountId;
    this.filterText = filterText;
    this.library = library;
  }

  @Override
  protected Map<String, List<SortableList<String, String>>> doInBackground(Void... params) {
    List<SortableItem> items = library.getIndex().getSortableItems(sortOrder, contentType,
        accountId, filterText);
    return groupByTitle(items);
  }

  protected Map<String, List<SortableList<String, String>>> groupByTitle(List<SortableItem>
      items) {
    Map<String, List<SortableList<String, String>>> titleGroups;
    if (sortOrder == SortOrder.ASCENDING) {
      titleGroups = Maps.newTreeMap();
    } else {
      titleGroups = Maps.newTreeMap(Collections.reverseOrder());
    }
    for (SortableItem s : items) {
      // The key is the whole title upper-cased with the default locale, so "abc" and "ABC" share a
      // key. Titles made only of digits, such as "12" and "7", all go under "#".
      String firstLetter = s.title.toUpperCase();
      if (TextUtils.isDigitsOnly(firstLetter)) {
        firstLetter = "#"; // Use # symbol for keys made up only of digits
      }
      List<SortableList<String, String>> namedGroup = titleGroups.get(firstLetter);

      // Each key maps to a one-element list whose group uses the key as both sort key and label.
      // Product ids are appended in the order the query returned the items.
      if (namedGroup == null) {
        SortableList<String, String> group = new SortableList<String, String>(firstLetter,
          firstLetter);
        group.add(s.productId);
        titleGroups.put(firstLetter, Lists.<SortableList<String, String>>newArrayList(group));
      } else {
        // each title key holds a single group
        SortableList<String, String> titles = namedGroup.get(0);
        titles.add(s.productId);
      }
    }
    return titleGroups;
  }
}
