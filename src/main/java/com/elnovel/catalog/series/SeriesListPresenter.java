/*
 * Loads series lists for one configuration (a letter range, a creator or a genre, plus a CU-only
 * flag) and groups the results by sort letter. onCreate builds the configuration from fragment
 * arguments, while loadCachedResults restores it from saved state and looks up cached results
 * keyed by its text form. onSaveState and cacheResults write it back. setCuOnly and onRetry start
 * a FetchSeriesTask that replaces any running one, and onDetach cancels it.
 */
package com.elnovel.catalog.series;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.resources.BoolRes;
import app.account.ApiClient;
import app.account.ClientException;
import app.async.BackgroundTask;
import app.security.UserSettings;
import app.util.AppLog;

import com.elnovel.catalog.CatalogResults;
import com.elnovel.catalog.CatalogResultsBuilder;
import com.elnovel.catalog.list.BaseCatalogListPresenter;
import com.elnovel.catalog.list.CatalogListHost;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Type;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.client.catalog.CreatorSummary;
import com.elnovel.client.catalog.SeriesSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SeriesListPresenter extends BaseCatalogListPresenter implements SeriesListControl {

  /**
   * Parcelable, so the whole query survives in saved state; its toString also serves as the
   * repository cache key.
   */
  private static class Configuration implements Parcelable {
    final @Nullable String start;
    final @Nullable String end;
    final @Nullable String genreId;
    final @Nullable String creatorId;
    /**
     * The only mutable field, changed by setCuOnly. Because it is part of toString, CU-only and
     * full results are cached under different keys.
     */
    private boolean cuOnly;

    void setCuOnly(boolean cuOnly) {
      this.cuOnly = cuOnly;
    }

    @Override
    public String toString() {
      // Example output: "Configuration [start=A, end=F, creatorId=null, genreId=null,
      // isCuOnly=false]". Nulls print as "null" so every field keeps its place in the key.
      String s = start == null ? "null" : start;
      String e = end == null ? "null" : end;
      String c = creatorId == null ? "null" : creatorId;
      String g = genreId == null ? "null" : genreId;
      return "Configuration [start=" + s + ", end=" + e + ", creatorId=" + c + ", genreId="
          + g + ", isCuOnly="+Boolean.toString(cuOnly)+"]";
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // The Parcel constructor reads these in the same order: start, end, genreId, creatorId, then
      // cuOnly. Changing one side without the other shifts every field.
      dest.writeString(start);
      dest.writeString(end);
      dest.writeString(genreId);
      dest.writeString(creatorId);
      dest.writeInt(cuOnly ? 1 : 0);
    }

    /**
     * Each constructor fills one kind of query and nulls the others, which decides the branch
     * doInBackground takes.
     */
    Configuration(@NonNull String start, @NonNull String end, boolean cuOnly) {
      this.start = start;
      this.end = end;
      this.cuOnly = cuOnly;
      creatorId = null;
      genreId = null;
    }

    Configuration(@NonNull CreatorSummary creatorSummary) {
      creatorId = creatorSummary.getId();
      start = null;
      end = null;
      genreId = null;
      cuOnly = false;
    }

    Configuration(@NonNull String genreId) {
      this.genreId = genreId;
      start = null;
      end = null;
      creatorId = null;
      cuOnly = false;
    }

    private Configuration(@NonNull Parcel p) {
      start = p.readString();
      end = p.readString();
      genreId = p.readString();
      creatorId = p.readString();
      cuOnly = p.readInt() == 1;
    }

    public static final Parcelable.Creator<Configuration> CREATOR = new Parcelable.Creator<Configuration>() {
      public Configuration createFromParcel(Parcel p) {
        return new Configuration(p);
      }

      public Configuration[] newArray(int size) {
        return new Configuration[size];
      }
    };
  }

  /**
   * Static; the anonymous subclass in loadSeries supplies the UI hooks and captures the presenter.
   */
  private static class FetchSeriesTask extends BackgroundTask<Void, Void, CatalogResults> {
    @NonNull private final ApiClient api;
    @NonNull private final Configuration configuration;
    @NonNull final CatalogResultsBuilder resultsBuilder;

    FetchSeriesTask(
        @NonNull ApiClient api,
        @NonNull Configuration configuration,
        @NonNull CatalogResultsBuilder resultsBuilder) {
      this.api = api;
      this.configuration = configuration;
      this.resultsBuilder = resultsBuilder;
    }

    /* Helper Methods */

    private CatalogResults groupSummaries(List<SeriesSummary> summaries) {
      Map<String, List<CatalogId>> results = new TreeMap<String, List<CatalogId>>();
      for (SeriesSummary s : summaries) {
        // The sort letter is uppercased, so "a" and "A" share a bucket.
        String letter = s.getSortLetter().toUpperCase();

        // Keys made up only of digits are grouped under '#'.
        if (TextUtils.isDigitsOnly(letter)) {
          letter = "#";
        }

        List<CatalogId> group = results.get(letter);
        if (group == null) {
          group = new ArrayList<CatalogId>();
          results.put(letter, group);
        }

        // Series keep response order within a bucket.
        group.add(new CatalogId(Type.SERIES, s.getId()));
      }

      return resultsBuilder.build(results);
    }

    /* Task Methods */

    @Override
    protected CatalogResults doInBackground(Void... voids) {
      List<SeriesSummary> summaries;
      try {
        // Checked in the order range, creator, genre, and only the first filled one is used. A
        // configuration with none of them yields an empty list without any request.
        if (!TextUtils.isEmpty(configuration.start) && (!TextUtils.isEmpty(configuration.end))) {
          summaries =
              api.getSeriesByLetter(
                  configuration.start.charAt(0),
                  configuration.end.charAt(0),
                  configuration.cuOnly).items;
        } else if (!TextUtils.isEmpty(configuration.creatorId)) {
          summaries = api.getSeriesByCreator(configuration.creatorId, configuration.cuOnly).items;
        } else if (!TextUtils.isEmpty(configuration.genreId)) {
          summaries = api.getSeriesByGenre(configuration.genreId, configuration.cuOnly).items;
        } else {
          summaries = new ArrayList<SeriesSummary>();
        }
      } catch (ClientException e) {
        AppLog.warnWithThrowable("FetchSeriesTask", "Failed to fetch series summaries.", e);
        // API errors become an error-coded result instead of escaping the task.
        return new CatalogResults(e.getErrorCode());
      }

      return groupSummaries(summaries);
    }
  }

  /**
   * Key for the parcelled Configuration in saved state; the keys below are fragment argument keys
   * read in onCreate.
   */
  static final String KEY_CONFIGURATION = "configuration";
  // Containing keys for item configuration.
  static final String KEY_START_CHARACTER = "startCharacter";
  static final String KEY_END_CHARACTER = "endCharacter";
  static final String KEY_IS_CU_ONLY = "isCuOnly";
  static final String KEY_CREATOR_SUMMARY = "creatorSummary";
  static final String KEY_GENRE = "genreId";

  private Configuration configuration;
  private FetchSeriesTask loadTask;

  SeriesListPresenter(@NonNull CatalogListHost listHost, @NonNull ApiClient api,
      @NonNull UserSettings userSettings, @NonNull CatalogRepository respository,
      @NonNull CatalogResultsBuilder resultsBuilder) {
    super(listHost, api, userSettings, respository, resultsBuilder);
  }

  private void loadSeries(@NonNull Configuration configuration) {
    // Cancel the old task and create/submit a new one.
    if (loadTask != null) {
      // The cancelled task's onPostExecute sees isCancelled and drops its results, so only the
      // latest load reaches showResults.
      loadTask.cancel(true);
    }
    loadTask = new FetchSeriesTask(getApiClient(), configuration, getResultsBuilder()) {
      @Override
      protected void onPreExecute() {
        showLoading();
      }

      @Override
      protected void onPostExecute(CatalogResults results) {
        if (!isCancelled()) {
          showResults(results);
        }
      }
    };

    loadTask.execute();
  }

  /* SeriesListControl */

  /**
   * Sets whether or not the results should only include Comics Unlimited series and reloads
   * the results.
   *
   * @param cuOnly
   * Whether the results should be only CU.
   */
  @Override
  public void setCuOnly(boolean cuOnly) {
    // Does nothing until onCreate or loadCachedResults has set a configuration. The flag is
    // changed on the shared configuration, so later saves and cache keys use it too.
    if (null != configuration) {
      configuration.setCuOnly(cuOnly);
      loadSeries(configuration);
    }
  }

  @Override
  public void onDetach(@NonNull Context hostContext) {
    super.onDetach(hostContext);
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
  }

  @Override
  public CatalogResults loadCachedResults(@NonNull Bundle initialState) {
    // Restores the configuration even when no cached results exist, so a later onCreate keeps it
    // instead of rebuilding it from the arguments.
    configuration = initialState.getParcelable(KEY_CONFIGURATION);
    if (null != configuration) {
      return getRepository().getResults(configuration.toString());
    }
    return null;
  }

  @Override
  public void cacheResults(@Nullable CatalogResults results, @NonNull Bundle state) {
    // Nothing is cached when results are null or when there is no configuration to form the key.
    if (null != configuration && null != results) {
      getRepository().putResults(configuration.toString(), results);
    }
  }

  @Override
  public void onSaveState(@NonNull Bundle outState) {
    super.onSaveState(outState);
    if (null != configuration) {
      outState.putParcelable(KEY_CONFIGURATION, configuration);
    }
  }

  @Override
  public boolean onRetry() {
    if (!super.onRetry()) {
      // Returns false when the base does not handle the retry and no configuration exists, since
      // there is nothing to load.
      if (null != configuration) {
        loadSeries(configuration);
        return true;
      }
    }
    return false;
  }

  @Override
  public void onCreate(@Nullable Bundle fragmentArguments, @Nullable Bundle savedState) {
    super.onCreate(fragmentArguments, savedState);
    // Later assignments overwrite earlier ones, so if several argument kinds are present, a genre
    // wins over a creator and a creator wins over a letter range.
    if (null != fragmentArguments && null == configuration) {
      // Build the configuration from the arguments unless one is already set.
      String startCharacter = fragmentArguments.getString(KEY_START_CHARACTER);
      String endCharacter = fragmentArguments.getString(KEY_END_CHARACTER);
      if (!TextUtils.isEmpty(startCharacter) && !TextUtils.isEmpty(endCharacter)) {
        // A missing key reads as false, as happens with newInstanceForRange, which never writes
        // it.
        boolean cuOnly = fragmentArguments.getBoolean(KEY_IS_CU_ONLY);
        configuration = new Configuration(startCharacter, endCharacter, cuOnly);
      }

      CreatorSummary creator = fragmentArguments.getParcelable(KEY_CREATOR_SUMMARY);
      if (null != creator) {
        configuration = new Configuration(creator);
      }

      String genreId = fragmentArguments.getString(KEY_GENRE);
      if (!TextUtils.isEmpty(genreId)) {
        configuration = new Configuration(genreId);
      }
    }
  }

  @Override
  public boolean isCuVisible(@NonNull Context context) {
    // Depends only on the resource flag; the context argument only supplies the resources.
    return context.getResources()
        .getBoolean(BoolRes.app_config_comics_unlimited_visibility_enabled);
  }
}
