/*
 * Loads the story arcs between two characters and groups them for a catalog list. onCreate sets up
 * a Configuration, taken from saved state if present or else built from the start and end
 * character arguments. onSaveState writes it back under the same key so it survives recreation.
 * startLoading runs a LoadStorylinesTask, which fetches summaries in the background, groups them
 * by index key and hands the results or an error to the base presenter. Only one task is held:
 * starting a new one cancels the old one, and onAttach cancels any pending one.
 */
package com.elnovel.catalog.storyarcs;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.account.ApiClient;
import app.account.ClientException;
import app.security.UserSettings;
import app.async.BackgroundTask;
import app.util.AppLog;

import com.elnovel.catalog.CatalogResults;
import com.elnovel.catalog.CatalogResultsBuilder;
import com.elnovel.catalog.list.BaseCatalogListPresenter;
import com.elnovel.catalog.list.CatalogListHost;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Type;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.client.catalog.StorylineSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StoryArcsListPresenter extends BaseCatalogListPresenter {

  /** Required incoming argument specifying the first character of the range in the list. */
  public static final String ARGUMENT_START_CHARACTER = "startCharacter";

  /** Required incoming argument specifying the last character of the range in the list. */
  public static final String ARGUMENT_END_CHARACTER = "endCharacter";

  /** A parcelable object used to store the configuration that is used during loading */
  private static class Configuration implements Parcelable {
    @NonNull
    final String startCharacter;
    @NonNull
    final String endCharacter;

    @SuppressWarnings("TypeMayBeWeakened")
    Configuration(@NonNull String startCharacter, @NonNull String endCharacter) {
      this.startCharacter = startCharacter;
      this.endCharacter = endCharacter;
    }

    /*
     * Parcelable.
     */

    private Configuration(@NonNull Parcel in) {
      // Reads in the same order writeToParcel writes, start then end; swapping either side would
      // swap the range.
      this.startCharacter = in.readString();
      this.endCharacter = in.readString();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(startCharacter);
      dest.writeString(endCharacter);
    }

    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<Configuration> CREATOR =
        new Parcelable.Creator<Configuration>() {
          @Override
          public Configuration createFromParcel(Parcel source) {
            return new Configuration(source);
          }

          @Override
          public Configuration[] newArray(int size) {
            return new Configuration[size];
          }
        };
  }

  private Configuration configuration;
  private LoadStorylinesTask loadTask;

  StoryArcsListPresenter(
      @NonNull CatalogListHost catalogListHost,
      @NonNull ApiClient apiClient,
      @NonNull UserSettings userSettings,
      @NonNull CatalogRepository repository,
      @NonNull CatalogResultsBuilder resultsBuilder) {
    super(catalogListHost, apiClient, userSettings, repository, resultsBuilder);
  }

  /**
   * Loads the list of catalog items for story arcs using the given configuration.
   *
   * @param configuration The configuration object to use to build and populate the initial list.
   */
  private void startLoading(@NonNull Configuration configuration) {
    // Cancelling the previous task keeps an older request from overwriting the list built for this
    // configuration. The isCancelled check below also discards results that arrive after
    // cancellation.
    if (loadTask != null) {
      loadTask.cancel(true);
    }
    loadTask =
        new LoadStorylinesTask(getApiClient(), getResultsBuilder(), configuration) {
          @Override
          protected void onPostExecute(CatalogResults catalogResults) {
            if (!isCancelled()) {
              showResults(catalogResults);
            }
          }

          @Override
          protected void onError() {
            showError();
          }
        };
    loadTask.execute();
  }

  /*
   * BaseCatalogListPresenter.
   */

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Any task still held on attach is cancelled and cleared, so its results are not shown; a
    // later startLoading creates a new task.
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
  }

  @Override
  public void onSaveState(@NonNull Bundle outState) {
    super.onSaveState(outState);
    // Nothing is saved when configuration is null, as when the arguments lacked a start or end
    // character; onCreate then reads the arguments again.
    if (configuration != null) {
      outState.putParcelable("configuration", configuration);
    }
  }

  @Override
  public boolean onRetry() {
    // The base class gets the first chance to handle retry. Only if it declines and a
    // configuration exists is the load restarted here, returning true.
    if (!super.onRetry() && configuration != null) {
      startLoading(configuration);
      return true;
    }
    return false;
  }

  @Override
  public void onCreate(@Nullable Bundle arguments, @Nullable Bundle savedState) {
    super.onCreate(arguments, savedState);
    // Saved state wins over arguments, because a restored configuration skips the argument check
    // below. Missing or empty start or end strings leave configuration null, so onRetry will not
    // load.
    if (savedState != null) {
      configuration = savedState.getParcelable("configuration");
    }
    if (arguments != null && configuration == null) {
      String firstCharacter = arguments.getString(ARGUMENT_START_CHARACTER);
      String lastCharacter = arguments.getString(ARGUMENT_END_CHARACTER);
      if (!TextUtils.isEmpty(firstCharacter) && !TextUtils.isEmpty(lastCharacter)) {
        configuration =
            new Configuration(firstCharacter, lastCharacter);
      }
    }
  }

  private static class LoadStorylinesTask extends BackgroundTask<Void, Void, CatalogResults> {

    @NonNull private final ApiClient apiClient;
    @NonNull final CatalogResultsBuilder resultsBuilder;
    @NonNull private final Configuration configuration;

    LoadStorylinesTask(
        @NonNull ApiClient apiClient,
        @NonNull CatalogResultsBuilder resultsBuilder,
        @NonNull Configuration configuration) {
      this.apiClient = apiClient;
      this.resultsBuilder = resultsBuilder;
      this.configuration = configuration;
    }

    @Override
    protected CatalogResults doInBackground(Void... params) {
      List<StorylineSummary> summaries;

      /*
        Fetching storylines
       */
      try {
        // An empty start or end string yields an empty list without a request. Otherwise only the
        // first character of each string is sent: for start "A" and end "F" the call gets 'A' and
        // 'F', with false as the third argument.
        if (TextUtils.isEmpty(configuration.startCharacter)
            || TextUtils.isEmpty(configuration.endCharacter)) {
          summaries = new ArrayList<>();
        } else {
          summaries =
              apiClient.getStorylines(
                  Character.valueOf(configuration.startCharacter.charAt(0)),
                  Character.valueOf(configuration.endCharacter.charAt(0)),
              false).items;
        }
      } catch (ClientException e) {
        // A client failure is logged and returned as results carrying only its error code, so
        // nothing is thrown from the background thread.
        AppLog.warnWithThrowable("FetchStorylinesTask", "Failed to fetch storylines summaries.", e);
        return new CatalogResults(e.getErrorCode());
      }

      return groupByLetter(summaries);
    }

    /** Helper method to group the incoming collection of items by letter grouping. */
    private CatalogResults groupByLetter(List<StorylineSummary> summaries) {
      List<String> headers = new ArrayList<>(summaries.size());
      Map<String, Integer> headerMap = new HashMap<>();
      Map<String, List<CatalogId>> idGroups = new TreeMap<>();

      for (StorylineSummary summary : summaries) {
        // Each summary is keyed by its whole index key in upper case, and keys made only of digits
        // share the "#" group. The TreeMap keeps the groups sorted, so the keys "b", "a" and "7"
        // give the groups "#", "A", "B", since '#' sorts before letters.
        String name = summary.getIndexKey().toUpperCase();
        if (TextUtils.isDigitsOnly(name)) {
          name = "#";
        }
        List<CatalogId> ids = idGroups.get(name);
        if (ids == null) {
          ids = new ArrayList<>();
          idGroups.put(name, ids);
        }
        ids.add(new CatalogId(Type.STORY_ARC, summary.getId()));
      }

      return resultsBuilder.build(idGroups);
    }
  }
}
