package com.elnovel.catalog.series;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnovel.catalog.overview.OverviewDetailActivity;
import com.elnovel.catalog.overview.OverviewType;

public class SeriesDetailActivity extends OverviewDetailActivity {

  /**
   * Both public starters go through here with OverviewType.SERIES. The only difference is whether
   * the launch starts from the root.
   */
  private static void launchDetail(
      final @NonNull Context context,
      final @NonNull String seriesId,
      final boolean startFromRoot) {

    final OverviewType overviewType = OverviewType.SERIES;
    if (startFromRoot) {
      OverviewDetailActivity.launchFromRoot(context, SeriesDetailActivity.class, seriesId, overviewType);
    } else {
      OverviewDetailActivity.launch(context, SeriesDetailActivity.class, seriesId, overviewType);
    }

  }

  /**
   * Starts this activity to display details for a Series with the given seriesId.
   *
   * @param context The activity calling this static function.
   * @param seriesId The seriesId associated with the Series to show details for.
   */
  public static void startDetail(final @NonNull Context context, final @NonNull String seriesId) {
    launchDetail(context, seriesId, false);
  }

  /**
   * Starts this activity from the root to display details for a Series with the given seriesId.
   *
   * @param context The activity calling this static function.
   * @param seriesId The seriesId associated with the Series to show details for.
   */
  public static void startDetailFromRoot(final @NonNull Context context, final @NonNull String seriesId) {
    launchDetail(context, seriesId, true);
  }

  @Override
  public String getScreenName() {
    return "Series Detail";
  }
}
