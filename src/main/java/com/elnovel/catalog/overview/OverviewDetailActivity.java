/*
 * Shows a series or story arc screen. onCreate builds a scroll view whose vertical list starts
 * with the overview cell, reads the id and type from the intent, and starts two independent loads.
 * One fetches the series or arc from the catalog repository and binds the overview; an arc first
 * needs its book count from a second background call. The other fetches the issue ids and appends
 * one book cell per id. Both tasks are kept in fields so onDestroy can cancel them, each checks
 * for cancellation before touching views, and any failure shows the cannot-connect message with a
 * retry action.
 */
package com.elnovel.catalog.overview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.account.ApiClient;
import app.account.ClientException;
import app.async.BackgroundTask;
import app.network2.AppServices;
import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Overview;
import com.elnovel.catalog.model.Series;
import com.elnovel.catalog.model.StoryArc;
import com.elnovel.catalog.model.Type;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.catalog.ui.view.BookCatalogItemView;
import com.elnovel.catalog.ui.view.OverviewCatalogItemView;
import com.elnovel.client.catalog.StorylineSummary;
import com.elnovel.protobuf.network.SeriesOverviewProto;
import com.elnovel.ui.store.StoreActivity;

import java.util.Collection;

/**
 * The detail screen of a series or a story arc: its overview (cover, title, number of books and
 * the Comics Unlimited badge) from the catalog, then a book cell for each of its issues.
 */
public abstract class OverviewDetailActivity extends StoreActivity {
  /**
   * intent writes these extras and onCreate reads them, so the keys must stay in step.
   */
  private static final String EXTRA_ID = "overviewId";
  private static final String EXTRA_TYPE = "overviewType";

  private OverviewCatalogItemView overviewView;
  private BackgroundTask<Void, Void, Integer> countTask;
  private BackgroundTask<Void, Void, SeriesOverviewProto> issuesTask;
  private LinearLayout itemsView;

  private static Intent intent(Context context, Class<? extends OverviewDetailActivity> screen,
      String id, OverviewType type) {
    // The type is stored as its enum name, which onCreate compares with STORYLINE's name.
    return new Intent(context, screen).putExtra(EXTRA_ID, id).putExtra(EXTRA_TYPE, type.name());
  }

  public static void launch(@NonNull Context context,
      @NonNull Class<? extends OverviewDetailActivity> screen, @NonNull String id,
      @NonNull OverviewType type) {
    context.startActivity(intent(context, screen, id, type));
  }

  public static void launchDetail(@NonNull Context context,
      @NonNull Class<? extends OverviewDetailActivity> screen, @NonNull String id,
      @NonNull OverviewType type) {
    // Behaves exactly like launch and adds no flags.
    launch(context, screen, id, type);
  }

  /** Starts the screen as the root of a new task. */
  public static void launchFromRoot(@NonNull Context context,
      @NonNull Class<? extends OverviewDetailActivity> screen, @NonNull String id,
      @NonNull OverviewType type) {
    context.startActivity(intent(context, screen, id, type)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
  }

  /** Starts the screen in a new task, over whatever of the task lies below an earlier copy. */
  public static void launchDetailInNewTask(@NonNull Context context,
      @NonNull Class<? extends OverviewDetailActivity> screen, @NonNull String id,
      @NonNull OverviewType type) {
    context.startActivity(intent(context, screen, id, type)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overviewView = new OverviewCatalogItemView(this);
    ScrollView scrollView = new ScrollView(this);
    itemsView = new LinearLayout(this);
    itemsView.setOrientation(LinearLayout.VERTICAL);
    // The overview cell goes in first, so issue cells appended later always follow it.
    itemsView.addView(overviewView);
    scrollView.addView(itemsView);
    ((ViewGroup) findViewById(ViewIds.contentContainer)).addView(scrollView);
    String id = getIntent().getStringExtra(EXTRA_ID);
    // Without an id nothing is loaded, and only the error message shows.
    if (id == null) {
      showMessage(StringResources2.store_error_cannot_connect,
          StringResources2.store_error_data_unavailable, StringResources2.retry);
    } else if (OverviewType.STORYLINE.name().equals(getIntent().getStringExtra(EXTRA_TYPE))) {
      // Only the exact name STORYLINE takes this path; a missing or different type falls through
      // to the series path. The callback takes the first item, so the repository must deliver at
      // least one.
      CatalogRepository.getInstance(this).fetchItem(new CatalogId(Type.STORY_ARC, id),
          (Collection<StoryArc> arcs) -> countBooks(arcs.iterator().next()));
      // The issue load runs alongside the arc lookup, and each fills its own part of the list.
      loadIssues(id, true);
    } else {
      CatalogRepository.getInstance(this).fetchItem(new CatalogId(Type.SERIES, id),
          (Collection<Series> series) -> showOverview(series.iterator().next()));
      loadIssues(id, false);
    }
  }

  @Override
  protected void onDestroy() {
    // Cancelling lets each onPostExecute see isCancelled and leave the views of this finished
    // screen alone.
    if (countTask != null) {
      countTask.cancel(true);
    }
    if (issuesTask != null) {
      issuesTask.cancel(true);
    }
    super.onDestroy();
  }

  /** The issues of the series' (or the story line's) overview, each as a book cell. */
  private void loadIssues(final String id, final boolean storyLine) {
    final ApiClient api = AppServices.getInstance(this).getApiClient();
    issuesTask = new BackgroundTask<Void, Void, SeriesOverviewProto>() {
      @Override
      protected SeriesOverviewProto doInBackground(Void... params) {
        try {
          // A ClientException becomes null, which onPostExecute reports as an error. Both branches
          // pass the same second argument.
          return storyLine ? api.getStoryLineOverview(id, 10000L) : api.getSeriesOverview(id, 10000L);
        } catch (ClientException e) {
          return null;
        }
      }

      @Override
      protected void onPostExecute(SeriesOverviewProto overview) {
        if (isCancelled()) {
          return;
        }
        if (overview == null) {
          showMessage(StringResources2.store_error_cannot_connect,
              StringResources2.store_error_data_unavailable, StringResources2.retry);
          return;
        }
        // Cells are appended in item_id order, each bound to a BOOK catalog id made from the issue
        // id.
        for (Integer issueId : overview.item_id) {
          BookCatalogItemView book = new BookCatalogItemView(OverviewDetailActivity.this);
          book.bind(new CatalogId(Type.BOOK, issueId));
          itemsView.addView(book);
        }
      }
    };
    issuesTask.execute();
  }

  /**
   * A series gets no synopsis here and shows as Unlimited when at least one of its books is
   * subscription eligible.
   */
  private void showOverview(Series series) {
    overviewView.bind(new Overview(series.title, series.volumeNumber, series.volumeTitle,
        series.booksCount, null, series.image, series.subscriptionEligibleCount > 0));
  }

  /** A story arc's book count comes with its summary, from the list of its letter. */
  private void countBooks(final StoryArc arc) {
    final ApiClient api = AppServices.getInstance(this).getApiClient();
    // The story line list is requested by the arc's first letter. For example, "  batman" trims to
    // "batman" and gives 'B', while "100 Bullets" starts with a digit and gives '#'.
    char first = Character.toUpperCase(arc.title.trim().charAt(0));
    final Character letter = Character.isLetter(first) ? first : '#';
    countTask = new BackgroundTask<Void, Void, Integer>() {
      @Override
      protected Integer doInBackground(Void... params) {
        try {
          // Scans the one-letter list for the summary whose id equals the arc's id and returns its
          // book count.
          for (StorylineSummary summary : api.getStorylines(letter, letter, false).items) {
            if (arc.id.equals(summary.getId())) {
              return summary.getBookCount();
            }
          }
        } catch (ClientException e) {
          return null;
        }
        // An arc missing from the list counts as 0 books. Only a failed request returns null.
        return 0;
      }

      @Override
      protected void onPostExecute(Integer count) {
        if (isCancelled()) {
          return;
        }
        // Null means the request failed; a 0 count still binds the overview.
        if (count == null) {
          showMessage(StringResources2.store_error_cannot_connect,
              StringResources2.store_error_data_unavailable, StringResources2.retry);
        } else {
          // The arc overview has no volume texts or synopsis, and its count comes from the story
          // line summary.
          overviewView.bind(new Overview(arc.title, null, null, count, null, arc.image,
              arc.subscriptionEligibleCount > 0));
        }
      }
    };
    countTask.execute();
  }
}
