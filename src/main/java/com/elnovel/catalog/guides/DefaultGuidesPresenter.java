/*
 * Loads the featured guides for one guide type and drives a GuidesView through loading, error and
 * list states. The constructor binds itself to the view. restoreState must then supply the guide
 * type, from saved state or the launch arguments, before loadGuides can fetch anything. Fetched
 * guides are cached and written into saved state, so a recreated screen can show them without a
 * new request.
 */
package com.elnovel.catalog.guides;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.account.ApiClient;
import app.account.ClientException;
import app.async.BackgroundTask;
import app.util.AppLog;
import app.util.ExtrasBundle;

import com.elnovel.client.guides.GuideSummary;
import com.elnovel.client.guides.GuideType;

import java.util.List;

class DefaultGuidesPresenter implements GuidesPresenter {
  private final GuidesView view;
  private final ApiClient repository;
  private FetchGuidesTask fetchTask;

  private GuideType guideType;

  private List<GuideSummary> guides;

  DefaultGuidesPresenter(@NonNull GuidesView view, @NonNull ApiClient repository) {
    this.view = view;
    this.view.bind(this);
    this.repository = repository;
  }

  /**
   * Only one fetch runs at a time: an earlier task is cancelled, and its result is ignored through
   * the isCancelled check below.
   */
  private void fetchGuides(@NonNull GuideType type) {
    if (fetchTask != null) {
      fetchTask.cancel(true);
    }

    fetchTask = new FetchGuidesTask(repository, type) {
      @Override
      protected void onPreExecute() {
        view.showLoading();
      }

      @Override
      protected void onPostExecute(List<GuideSummary> guideList) {
        if (!isCancelled()) {
          // A null list is how the task reports a ClientException. An empty list counts as success
          // and is shown as such.
          if (guideList == null) {
            view.showError();
          } else {
            guides = guideList;
            view.showGuides(guideList);
          }
        }
      }
    };
    fetchTask.execute();
  }

  @Override
  public void onContextAvailable(@NonNull Context context) {
    loadGuides();
  }

  @Override
  public void onContextUnavailable(@NonNull Context context) {
    if (fetchTask != null) {
      fetchTask.cancel(true);
      fetchTask = null;
    }
  }

  @Override
  public void saveState(@NonNull Bundle outState) {
    if (guideType != null) {
      outState.putSerializable("guideType", guideType);
    }

    ExtrasBundle extras = new ExtrasBundle(outState);
    extras.putParcelableList("guides", guides);
  }

  @Override
  public void loadGuides() {
    // Cached guides are reused. A null or empty cache triggers a refetch, and with no guide type
    // yet nothing happens at all.
    if (guides == null || guides.isEmpty()) {
      if (guideType != null) {
        fetchGuides(guideType);
      }
    } else {
      view.showGuides(guides);
    }
  }

  @Override
  public void restoreState(@Nullable Bundle extras, @Nullable Bundle savedInstanceState) {

    // Saved state is read first, so a restored guide type wins over the one in the arguments.
    if (savedInstanceState != null) {
      guides = savedInstanceState.getParcelableArrayList("guides");
      guideType = (GuideType)savedInstanceState.getSerializable("guideType");
    }

    if (extras != null) {
      if (guideType == null) { // if there is no guidetype yet, try getting it from the passed in extras
        guideType  = (GuideType)extras.getSerializable("guideType");
      }
    }
  }

  public static class FetchGuidesTask extends BackgroundTask<Void, Void, List<GuideSummary>> {
    private final ApiClient repository;
    private final GuideType guideType;

    FetchGuidesTask(@NonNull ApiClient repository, @NonNull GuideType guideType) {
      this.repository = repository;
      this.guideType = guideType;
    }

    @Override
    protected List<GuideSummary> doInBackground(Void... params) {
      try {
        List<GuideSummary> guides = repository.getFeaturedGuides(guideType);
        return guides;
      } catch (ClientException e) {
        String message = "Failed to fetch featured guide list for type. " +
            "[type=%s]";
        AppLog.warn("FetchGuidesTask", String.format(message, guideType.name()));
        return null;
      }
    }
  }
}
