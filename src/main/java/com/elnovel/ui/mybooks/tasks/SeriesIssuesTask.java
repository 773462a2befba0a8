package com.elnovel.ui.mybooks.tasks;

import app.async.BackgroundTask;
import com.google.common.collect.Lists;

import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.list.SortOrder;
import com.elnovel.list.SortableList;
import com.elnovel.ui.mybooks.ContentType;

import java.util.List;

/**
 * Task used to fetch issues for a specified {@code series}.
 */
public class SeriesIssuesTask extends BackgroundTask<String, Void, SortableList<String, String>> {

  protected final ContentType contentType;
  protected final LibraryManager library;
  protected final SortOrder sortOrder;

  protected final String accountId;

  /**
   * @param contentType the content type to filter the issues list with
   * @param library the {@code LibraryManager} which manages access to the record source to query
   *                data from
   * @param sortOrder the order to sort the issue values in
   * @param accountId the user account id to filter the issues list with
   */
  public SeriesIssuesTask(ContentType contentType, LibraryManager library,
                          SortOrder sortOrder, String accountId) {
    this.contentType = contentType;
    this.library = library;
    this.sortOrder = sortOrder;

    this.accountId = accountId;
  }

  /**
   * Only params[0], the series id, is read. This returns null when the index has no summary for
   * that id. Otherwise it returns one row keyed by the series id, labelled with the index's title
   * format, holding issue product ids in the order getSeriesIssues returned them.
   */
  @Override
  protected SortableList<String, String> doInBackground(String... params) {
    String seriesId = params[0];

    SortableList<String, String> sortableSeries = null;
    List<SeriesSummary> series = library.getIndex().getSeriesSummaries(
      Lists.newArrayList(seriesId));

    // The issue list is only queried once the series summary exists.
    if (series != null && !series.isEmpty()) {
      SeriesSummary summary = series.get(0);
      List<IssueSummary> issueList = library.getIndex().getSeriesIssues(seriesId, sortOrder,
        contentType, accountId);
      List<String> productIds = Lists.newArrayListWithCapacity(issueList.size());
      for (IssueSummary issue : issueList) {
        productIds.add(issue.getProductId());
      }
      sortableSeries = new SortableList<String, String>(seriesId,
        summary.getTitle(library.getIndex().getTitleFormat()));
      sortableSeries.addAll(productIds);
    }

    return sortableSeries;
  }
}
