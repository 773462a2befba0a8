package com.elnovel.catalog.storyarcs;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnovel.catalog.overview.OverviewDetailActivity;
import com.elnovel.catalog.overview.OverviewType;

/**
 * Detail screen for a single story arc, opened through the shared overview detail launcher.
 */
public class StoryArcDetailActivity extends OverviewDetailActivity {

  /**
   * Launches an instance of this activity. Expects an id of a story arc.
   */
  public static void start(@NonNull Context context, @NonNull String idGlobalIdentifier) {
    launch(context, idGlobalIdentifier, false);
  }

  private static void launch(
      @NonNull Context context,
      @NonNull String globalIdentifier,
      boolean clearTop) {
    // Story arcs always open as the STORYLINE overview type, whichever launch path is taken.
    OverviewType type = OverviewType.STORYLINE;
    // When clearTop is true, the new-task launcher is used; otherwise the ordinary launcher is
    // used.
    if (clearTop) {
      OverviewDetailActivity.launchDetailInNewTask(
          context, StoryArcDetailActivity.class, globalIdentifier, type);
    } else {
      OverviewDetailActivity.launchDetail(
          context, StoryArcDetailActivity.class, globalIdentifier, type);
    }
  }

  /**
   * Launches an instance of this activity in a new task. Expects an id of a story arc.
   */
  public static void startInNewTask(@NonNull Context context, @NonNull String idGlobalIdentifier) {
    launch(context, idGlobalIdentifier, true);
  }

  @Override
  public String getScreenName() {
    return "Story Arc Detail";
  }
}
