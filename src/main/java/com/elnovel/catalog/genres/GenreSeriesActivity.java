/*
 * Opens a screen that lists the series of one genre. The static starters all go through launch,
 * which packs the genre id and optional name into the intent extras. onCreate reads them back,
 * using the name as the action bar title and the id to build the series list fragment once. Up
 * presses in the action bar go to the app's up-navigation helper.
 */
package com.elnovel.catalog.genres;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import app.resources.ViewIds;
import app.util.NavigationUtils;

import com.elnovel.catalog.series.SeriesListFragment;
import com.elnovel.client.catalog.Issue;
import com.elnovel.ui.store.StoreActivity;

/**
 * Activity that shows the series list for a genre.
 */
public class GenreSeriesActivity extends StoreActivity {

  /**
   * Open a new GenreSeriesActivity.
   */
  public static void startForGenre(@NonNull Context context, @NonNull Issue.Genre genre) {
    startForGenreId(context, genre.getId(), genre.getName());
  }

  /**
   * Open a new GenreSeriesActivity.
   */
  public static void startForGenreId(@NonNull Context context, @NonNull String genreId,
                                     @Nullable String genreName) {
    launch(context, genreId, genreName, false/*newTask*/);
  }

  /**
   * Shared by all starters, so the extra keys written here must match the ones onCreate reads. A
   * null genreName is still stored under its key.
   */
  private static void launch(@NonNull Context context, @NonNull String genreId,
                            @Nullable String genreName, boolean newTask) {
    Intent intent = new Intent(context, GenreSeriesActivity.class);
    intent.putExtra("extra_genreId", genreId);
    intent.putExtra("extra_genreName", genreName);
    // FLAG_ACTIVITY_NEW_TASK is what lets startActivity work from a context that is not an
    // activity, such as an application or service context.
    if (newTask) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  /**
   * Open a new GenreSeriesActivity in a new task.
   */
  public static void startInNewTask(@NonNull Context context,
                                    @NonNull String genreId,
                                    @Nullable String genreName) {
    launch(context, genreId, genreName, true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent launchIntent = getIntent();

    // Note that a null actionbar is valid
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // Show home icon, set title
      actionBar.setDisplayHomeAsUpEnabled(true);
      if (launchIntent != null && launchIntent.hasExtra("extra_genreName")) {
        actionBar.setTitle(launchIntent.getStringExtra("extra_genreName"));
      }
    }
    setToolbarElevation(0f);

    FragmentManager fm = getSupportFragmentManager();
    // After recreation the fragment manager restores the tagged fragment, so checking the tag
    // first keeps a second list from being added. Without a launch intent no list is created.
    if (fm.findFragmentByTag("tag-seriesList") == null && launchIntent != null) {
      String genreId = launchIntent.getStringExtra("extra_genreId");
      Fragment fragment = SeriesListFragment.newInstanceForGenre(genreId);

      fm.beginTransaction()
          .replace(ViewIds.contentContainer, fragment, "tag-seriesList")
          .commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // Only the home (up) item is handled here; any other item goes to the superclass.
    if (itemId == android.R.id.home) {
      NavigationUtils.navigateUp(this);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public String getScreenName() {
    return "Genre Series";
  }
}
