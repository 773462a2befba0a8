/*
 * Backs a sectioned, fast-scrollable list of book groups, where each row shows a group's title,
 * its book count and either a series cover or a stack of issue thumbnails, depending on the sort
 * mode. The same section-to-groups map feeds both the base adapter and the nested index helper,
 * and setData rebuilds the helper alongside the data so positions and titles stay in step. Each
 * row's ViewHolder keeps its running background loaders, so a recycled row cancels the previous
 * group's load before starting its own. Loaders hold their target view weakly and write to it on
 * completion only if it still exists.
 */
package com.elnovel.ui.mybooks.list;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import app.core.Layouts;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.network2.ConnectivityMonitor;
import app.async.BackgroundTask;
import com.google.common.collect.Lists;

import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.library.index.LibraryManager;
import com.elnovel.list.SectionedListAdapter;
import com.elnovel.list.SortableList;
import com.elnovel.ui.mybooks.SortMode;
import com.elnovel.ui.widget.CXTextView;
import com.elnovel.ui.widget.SmartCoverNetworkImageView;
import com.elnovel.ui.widget.StackedIssueThumbnailsView;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MyBooksGroupsAdapter extends SectionedListAdapter<String, SortableList<String, String>> implements SectionIndexer {

      /**
       * Builds a flat, position-ordered title list in which each section contributes its header
       * title and then one entry per group. For example, {"A": [g1, g2], "B": [g3]} gives
       * ["section A", g1's id, g2's id, "section B", g3's id], so getSectionTitle(3) is "section
       * B".
       */
      private static class SectionIndexHelper extends SectionedListAdapter.SectionIndex<SortableList<String, String>> {

            private final List<String> sectionTitles = Lists.newArrayList();

            SectionIndexHelper(Map<String, ? extends Collection<SortableList<String, String>>> data) {
                  super(data);
                  // One entry per section header followed by one per group, in list order.
                  for (Map.Entry<String, ? extends Collection<SortableList<String, String>>> entry : data.entrySet()) {
                        this.sectionTitles.add("section " + ((String) entry.getKey()));
                        for (SortableList<String, String> group : entry.getValue()) {
                              this.sectionTitles.add((String) group.getId());
                        }
                  }
            }

            /**
             * Returns null rather than throwing for a negative or out-of-range position.
             */
            String getSectionTitle(int sectionPosition) {
                  if (sectionPosition < 0 || sectionPosition >= this.sectionTitles.size()) {
                        return null;
                  }
                  return (String) this.sectionTitles.get(sectionPosition);
            }

            /**
             * Matches by equality against the flat title list, so section headers are looked up by
             * their "section " prefix plus key, and an unknown value gives -1.
             */
            int indexOfSection(String sectionRole) {
                  return this.sectionTitles.indexOf(sectionRole);
            }

      }

      /**
       * Looks up one series' summary off the main thread and applies its title and image to a
       * cover view. The view is held through a WeakReference, so a pending task does not keep a
       * discarded row alive.
       */
      private class SeriesCoverLoader extends BackgroundTask<String, Void, SeriesSummary> {

            private WeakReference<SmartCoverNetworkImageView> coverRef;
            private ConnectivityMonitor connectivityMonitor;

            private SeriesCoverLoader(SmartCoverNetworkImageView coverView, @NonNull ConnectivityMonitor connectivityMonitor) {
                  this.coverRef = new WeakReference(coverView);
                  this.connectivityMonitor = connectivityMonitor;
            }

            @Override
            protected SeriesSummary doInBackground(String... params) {
                  String seriesId = params[0];
                  // Only the first element of params is used, wrapped in a one-item list for the
                  // batch lookup; an empty or null result becomes null.
                  List<SeriesSummary> seriesList = MyBooksGroupsAdapter.this.dataProvider.getDatabase().getSeriesSummaries(Lists.newArrayList(new String[]{seriesId}));
                  return (seriesList == null || seriesList.isEmpty()) ? null : (SeriesSummary) seriesList.get(0);
            }

            @Override
            protected void onPostExecute(SeriesSummary series) {
                  super.onPostExecute(series);
                  // Nothing is drawn if the series was not found or the view has since been
                  // garbage-collected.
                  if (series != null) {
                        SmartCoverNetworkImageView coverView = (SmartCoverNetworkImageView) this.coverRef.get();
                        if (coverView != null) {
                              coverView.setCover(series.getTitle(), series.getImageDescriptor(), this.connectivityMonitor);
                        }
                  }
            }

      }

      /**
       * Fetches issue summaries for a group's issue ids in the background and hands them to a
       * stacked thumbnails view that is held weakly.
       */
      private class StackedThumbnailsLoader extends BackgroundTask<String, Void, List<IssueSummary>> {

            private WeakReference<StackedIssueThumbnailsView> thumbnailsRef;

            StackedThumbnailsLoader(StackedIssueThumbnailsView thumbnailsView) {
                  this.thumbnailsRef = new WeakReference(thumbnailsView);
            }

            @Override
            protected List<IssueSummary> doInBackground(String... params) {
                  // Only the first five issues are shown in the stack.
                  List issueIds = Lists.partition(Lists.newArrayList(params), 5).get(0);
                  return MyBooksGroupsAdapter.this.dataProvider.getDatabase().getIssueSummaries(issueIds);
            }

            @Override
            protected void onPostExecute(List<IssueSummary> issues) {
                  super.onPostExecute(issues);
                  // Unlike the cover loader, this passes the result on even when it is null,
                  // provided the view is still alive.
                  StackedIssueThumbnailsView thumbnailsView = (StackedIssueThumbnailsView) this.thumbnailsRef.get();
                  if (thumbnailsView != null) {
                        thumbnailsView.setIssues(issues, MyBooksGroupsAdapter.this.connectivityMonitor);
                  }
            }

      }

      /**
       * Caches the row's child views and the loaders currently filling them, so a reused row can
       * cancel whichever load it started last.
       */
      private class ViewHolder {

            StackedThumbnailsLoader thumbnailsLoader;
            StackedIssueThumbnailsView thumbnailsView;
            CXTextView titleView;
            CXTextView subtitleView;
            SeriesCoverLoader seriesLoader;
            SmartCoverNetworkImageView coverView;

      }

      private final LibraryManager dataProvider;
      private final ConnectivityMonitor connectivityMonitor;
      private SectionIndexHelper sectionHelper;
      /**
       * Chooses the row style (series cover versus stacked thumbnails) and whether digit-only
       * section titles collapse to "#".
       */
      private SortMode sortMode;

      MyBooksGroupsAdapter(Map<String, ? extends Collection<SortableList<String, String>>> data, SortMode mode, LibraryManager dataProvider, @NonNull ConnectivityMonitor connectivityMonitor) {
            super(data);
            this.sortMode = mode;
            this.dataProvider = dataProvider;
            this.connectivityMonitor = connectivityMonitor;
            this.sectionHelper = new SectionIndexHelper(data);
      }

      @Override
      protected View getSectionView(SortableList<String, SortableList<String, String>> section, View convertView, ViewGroup parent) {
            View sectionView = super.getSectionView(section, convertView, parent);
            CXTextView titleView = (CXTextView) sectionView;
            // In series mode, a section whose title is digits only, such as "7", is displayed as
            // "#" rather than its own title.
            if (this.sortMode == SortMode.SERIES && TextUtils.isDigitsOnly(section.getTitle())) {
                  titleView.setText("#");
            }
            return sectionView;
      }

      @Override
      public int getPositionForSection(int sectionIndex) {
            return this.sectionHelper.getPositionForSection(sectionIndex);
      }

      @Override
      public int getSectionForPosition(int position) {
            return this.sectionHelper.getSectionForPosition(position);
      }

      @Override
      public Object[] getSections() {
            return this.sectionHelper.getSections();
      }

      /**
       * Returns the helper's flat title for the given index, which may be a "section ..." header
       * entry or a group id, or null when out of range.
       */
      String getSectionName(int sectionIndex) {
            return this.sectionHelper.getSectionTitle(sectionIndex);
      }

      @Override
      protected View getItemView(SortableList<String, String> child, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A convertView that is not a ViewGroup cannot hold this row layout, so a fresh row is
            // inflated and its holder attached as the tag.
            if (convertView == null || !(convertView instanceof ViewGroup)) {
                  convertView = LayoutInflater.from(parent.getContext()).inflate(Layouts.list_item_my_books_group, parent, false);
                  holder = new ViewHolder();
                  holder.coverView = (SmartCoverNetworkImageView) convertView.findViewById(ViewIds.thumbnail);
                  holder.thumbnailsView = (StackedIssueThumbnailsView) convertView.findViewById(ViewIds.stackedThumbnails);
                  holder.titleView = (CXTextView) convertView.findViewById(ViewIds.title);
                  holder.subtitleView = (CXTextView) convertView.findViewById(ViewIds.subtitle);
                  convertView.setTag(holder);
            } else {
                  holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(child.getTitle());
            // Uses the plural resource keyed on the group size, so a group of 1 and a group of 3
            // get the matching wording; an empty group shows no subtitle.
            if (child.size() > 0) {
                  holder.subtitleView.setText(parent.getResources().getQuantityString(StringResources.n_books, child.size(), new Object[]{Integer.valueOf(child.size())}));
            } else {
                  holder.subtitleView.setText(null);
            }
            // The row may be recycled from another group, so its earlier loads are cancelled;
            // otherwise a late result could paint the previous group's cover or thumbnails onto
            // this row.
            if (holder.seriesLoader != null) {
                  holder.seriesLoader.cancel(true);
            }
            if (holder.thumbnailsLoader != null) {
                  holder.thumbnailsLoader.cancel(true);
            }
            // Series mode shows the cover (0 is VISIBLE) and hides the thumbnails (8 is GONE);
            // every other mode does the reverse and passes all of the group's issue ids to the
            // thumbnail loader.
            if (this.sortMode == SortMode.SERIES) {
                  holder.coverView.setVisibility(0);
                  holder.thumbnailsView.setVisibility(8);
                  holder.seriesLoader = new SeriesCoverLoader(holder.coverView, this.connectivityMonitor);
                  holder.seriesLoader.execute(new String[]{(String) child.getId()});
            } else {
                  holder.coverView.setVisibility(8);
                  holder.thumbnailsView.setVisibility(0);
                  holder.thumbnailsLoader = new StackedThumbnailsLoader(holder.thumbnailsView);
                  holder.thumbnailsLoader.execute(child.toArray(new String[child.size()]));
            }
            return convertView;
      }

      int getSectionPositionOf(String sectionRole) {
            return this.sectionHelper.indexOfSection(sectionRole);
      }

      /**
       * The helper is rebuilt before replaceData, so index lookups made after the data changes see
       * the new sections.
       */
      void setData(Map<String, List<SortableList<String, String>>> groups, SortMode mode) {
            this.sortMode = mode;
            this.sectionHelper = new SectionIndexHelper(groups);
            replaceData(groups);
      }

}
