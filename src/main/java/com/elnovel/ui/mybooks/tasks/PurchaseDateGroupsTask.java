/*
 * Loads one account's purchases of one content type from the library index on a background thread
 * and groups them by purchase year, then by month within each year. doInBackground passes the
 * constructor's sort order to the query and the filter text to groupByPurchaseDate. That method
 * skips purchases whose formatted month and year miss any filter term. A purchase time of 0 marks
 * an undated purchase, and all such purchases share one unknown group.
 */
package com.elnovel.ui.mybooks.tasks;

import android.content.Context;
import android.text.TextUtils;

import app.async.BackgroundTask;
import app.resources.StringResources2;
import app.util.AppLog;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import com.elnovel.client.purchases.Purchase;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.list.SortOrder;
import com.elnovel.list.SortableList;
import com.elnovel.ui.mybooks.ContentType;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchaseDateGroupsTask extends BackgroundTask<Void, Void,
    Map<String, List<SortableList<String, String>>>> {

  protected final SortOrder sortOrder;
  protected final ContentType contentType;
  protected final String accountId;
  protected final String filterText;
  protected final LibraryManager library;
  private final String unknownLabel;

  public PurchaseDateGroupsTask(Context context, SortOrder sortOrder,
      ContentType contentType, String accountId,
      String filterText, LibraryManager library) {
    this.sortOrder = sortOrder;
    this.contentType = contentType;
    this.accountId = accountId;
    this.filterText = filterText;
    this.library = library;
    // The leading space makes this label sort before any digit-only year string, because a space
    // orders below "0". The unknown bucket therefore comes first in ascending order and last in
    // descending order.
    this.unknownLabel = " " + context.getString(StringResources2.unknown);
  }

  /**
   * A time of 0 gives the unknown label. Otherwise the zero-based Calendar.MONTH indexes the
   * default locale's month names, producing the month name, a comma and the year number.
   */
  private String formatMonthYear(Calendar c) {
    if (c.getTimeInMillis() == 0) {
      return unknownLabel;
    }
    return String.format("%s, %d", new DateFormatSymbols(Locale.getDefault()).getMonths()[c.get
        (Calendar.MONTH)], c.get(Calendar.YEAR));
  }

  private boolean matchesFilter(String filter, Calendar c) {
    boolean matchesFilter = false;
    // An empty filter returns false, and a null period is only logged and also returns false. The
    // caller avoids the empty case by checking the filter first.
    if(TextUtils.isEmpty(filter)) {

    } else if(c == null) {
      AppLog.verbose("BaseFetchPurchaseDateGroupsTask",
        "Attempted to apply a search filter against a null transaction period, period can not " +
          "be filtered correctly.");
    } else {
      // Terms are split on single spaces. Each term is matched literally and case-insensitively
      // anywhere in the formatted text, and every term must match. Doubled spaces produce empty
      // terms, which always match.
      String[] filterTerms = filter.split(" ");
      // default to true so array looping will still find all our terms
      matchesFilter = true;

      // all of the search terms must be found, stop at the first one that is missing
      for(String term : filterTerms) {
        String serailized = formatMonthYear(c);
        Pattern pattern = Pattern.compile(Pattern.quote(term), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(serailized);
        matchesFilter = matcher.find();

        if(!matchesFilter) {
          break;
        }
      }
    }
    return matchesFilter;
  }

  private Map<String, List<SortableList<String, String>>> groupByPurchaseDate(
      List<Purchase> purchases, String filter) {
    Map<String, List<SortableList<String, String>>> groups;
    if (sortOrder == SortOrder.ASCENDING) {
      groups = Maps.newTreeMap();
    } else {
      groups = Maps.newTreeMap(Collections.reverseOrder());
    }
    for (Purchase purchase : purchases) {
      // Calendar.getInstance uses the default time zone, so the month and year a timestamp falls
      // in follow the device's zone.
      Calendar purchaseDate = Calendar.getInstance();
      long time = purchase.getPurchaseTime();
      purchaseDate.setTimeInMillis(time);

      // apply the filter on the purchase Month and Year
      if (!TextUtils.isEmpty(filter) && !matchesFilter(filter, purchaseDate)) {
        continue;
      }

      // Month is the zero-based index, so a purchase in the eleventh month of year Y gets the key
      // "Y 10". Undated purchases use the unknown label as both the year key and the month key.
      String month = Integer.toString(purchaseDate.get(Calendar.MONTH));
      String year;

      if (time == 0) {
        year = unknownLabel;
      } else {
        year = Integer.toString(purchaseDate.get(Calendar.YEAR));
      }
      String sortableTitle;
      if (time == 0) {
        sortableTitle = unknownLabel;
      } else {
        sortableTitle = year + " " + month;
      }


      String prettyMonth = formatMonthYear(purchaseDate);
      // A year's first purchase starts that year's list. Later purchases join the group with the
      // same year-month key, and a month not yet seen appends a new group to the year's list.
      List<SortableList<String, String>> yearGroups = groups.get(year);
      if (yearGroups == null) {
        SortableList<String, String> group = new SortableList<String, String>(sortableTitle,
          prettyMonth);
        group.add(purchase.getProductId());
        groups.put(year, Lists.<SortableList<String, String>>newArrayList(group));
      } else {
        boolean wasFound = false;
        for (SortableList<String, String> group : yearGroups) {
          if (group.getSortKey().equals(sortableTitle)) {
            wasFound = group.add(purchase.getProductId());
            break;
          }
        }
        if (!wasFound) {
          SortableList<String, String> group = new SortableList<String, String>(sortableTitle,
            prettyMonth);
          group.add(purchase.getProductId());
          yearGroups.add(group);
        }
      }
    }
    return groups;
  }

  @Override
  protected Map<String, List<SortableList<String, String>>> doInBackground(Void... params) {
    List<Purchase> purchases = library.getIndex().getPurchases(accountId, sortOrder, contentType);
    return groupByPurchaseDate(purchases, filterText);
  }

}
