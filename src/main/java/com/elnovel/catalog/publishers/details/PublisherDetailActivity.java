/*
 * Shows the series of one publisher or imprint. startDetail puts the title, company id and imprint
 * id in the intent. onCreate sets the title and adds a list fragment that receives those extras as
 * its arguments. The fragment's presenter reads them and, on retry, loads the series in a
 * background task, then builds results with one section named after the title. Detaching the
 * presenter cancels a running load.
 */
package com.elnovel.catalog.publishers.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;

import app.account.ApiClient;
import app.account.ClientException;
import app.async.BackgroundTask;
import app.network2.AppServices;
import app.resources.ViewIds;
import app.security.UserSettings;

import com.elnovel.catalog.CatalogResults;
import com.elnovel.catalog.CatalogResultsBuilder;
import com.elnovel.catalog.list.BaseCatalogListPresenter;
import com.elnovel.catalog.list.CatalogListAdapter;
import com.elnovel.catalog.list.CatalogListFragment;
import com.elnovel.catalog.list.CatalogListHost;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Type;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.ui.store.StoreActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A publisher's (or one of its imprints') page: its series, in one section under its name. */
public class PublisherDetailActivity extends StoreActivity {
  private static final String EXTRA_TITLE = "publisherTitle";
  private static final String EXTRA_COMPANY_ID = "companyId";
  private static final String EXTRA_IMPRINT_ID = "imprintId";

  /** Opens the page; an imprint id of "0" stands for the publisher without an imprint. */
  public static void startDetail(@NonNull Context context, @Nullable String title,
      @NonNull String companyId, @Nullable String imprintId) {
    context.startActivity(new Intent(context, PublisherDetailActivity.class)
        .putExtra(EXTRA_TITLE, title)
        .putExtra(EXTRA_COMPANY_ID, companyId)
        .putExtra(EXTRA_IMPRINT_ID, "0".equals(imprintId) ? null : imprintId));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
    }
    // After recreation the existing fragment is found under this tag, so a new one is added only
    // when none exists.
    if (getSupportFragmentManager().findFragmentByTag("tag-publisherSeries") == null) {
      PublisherSeriesFragment fragment = new PublisherSeriesFragment();
      // The fragment gets the intent extras, so the presenter reads the same keys startDetail
      // wrote.
      fragment.setArguments(getIntent().getExtras());
      getSupportFragmentManager().beginTransaction()
          .replace(ViewIds.contentContainer, fragment, "tag-publisherSeries").commit();
    }
  }

  @Override
  public String getScreenName() {
    return "Publisher Detail";
  }

  /** The list of the publisher's series. */
  public static class PublisherSeriesFragment extends CatalogListFragment {
    @Override
    protected CatalogListAdapter createPresenter() {
      // The presenter gets the app's API client, user settings and catalog repository, plus a
      // results builder using this fragment's resources.
      Context context = getContext();
      return new PublisherSeriesPresenter(this, AppServices.getInstance(context).getApiClient(),
          AppServices.getUserSettings(context), CatalogRepository.getInstance(context),
          new CatalogResultsBuilder(getResources()));
    }
  }

  static class PublisherSeriesPresenter extends BaseCatalogListPresenter {
    private String title;
    private String companyId;
    private String imprintId;
    private BackgroundTask<Void, Void, CatalogResults> loadTask;

    PublisherSeriesPresenter(@NonNull CatalogListHost host, @NonNull ApiClient api,
        @NonNull UserSettings settings, @NonNull CatalogRepository repository,
        @NonNull CatalogResultsBuilder resultsBuilder) {
      super(host, api, settings, repository, resultsBuilder);
    }

    @Override
    public void onCreate(@Nullable Bundle arguments, @Nullable Bundle savedState) {
      super.onCreate(arguments, savedState);
      // Without arguments the fields stay null, and onRetry then loads nothing because companyId
      // is empty.
      if (arguments != null) {
        title = arguments.getString(EXTRA_TITLE);
        companyId = arguments.getString(EXTRA_COMPANY_ID);
        imprintId = arguments.getString(EXTRA_IMPRINT_ID);
      }
    }

    @Override
    public void onDetach(@NonNull Context context) {
      super.onDetach(context);
      // Cancelling makes onPostExecute skip showResults after detach; clearing the field drops the
      // task.
      if (loadTask != null) {
        loadTask.cancel(true);
        loadTask = null;
      }
    }

    @Override
    public boolean onRetry() {
      // When super.onRetry() returns true, or there is no company id, no load starts and false is
      // returned. Otherwise a load starts and true is returned.
      if (super.onRetry() || TextUtils.isEmpty(companyId)) {
        return false;
      }
      final ApiClient api = getApiClient();
      final CatalogResultsBuilder builder = getResultsBuilder();
      loadTask = new BackgroundTask<Void, Void, CatalogResults>() {
        @Override
        protected void onPreExecute() {
          // Runs before the background work, so the loading state shows first.
          showLoading();
        }

        @Override
        protected CatalogResults doInBackground(Void... params) {
          try {
            List<CatalogId> ids = new ArrayList<>();
            // Series ids keep the server's order; the numeric arguments are passed as given.
            for (SeriesSummary series
                : api.getSeriesByPublisher(companyId, imprintId, 0, 0, 60000L).items) {
              ids.add(new CatalogId(Type.SERIES, series.getId()));
            }
            // A single-entry map makes one section, keyed by the title, or by an empty string when
            // there is none.
            return builder.build(Collections.singletonMap(title == null ? "" : title, ids));
          } catch (ClientException e) {
            // A failed request still yields results, carrying the client error code.
            return new CatalogResults(e.getErrorCode());
          }
        }

        @Override
        protected void onPostExecute(CatalogResults results) {
          if (!isCancelled()) {
            showResults(results);
          }
        }
      };
      loadTask.execute();
      return true;
    }
  }
}
