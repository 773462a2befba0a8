/*
 * Supplies the all-genres tab of the genre screen: it only overrides presenter creation, gathering
 * the API client, catalog API, user settings, catalog repository and a results builder from the
 * context, then handing them, with itself as host, to a GenresListPresenter that does the fetching
 * and grouping.
 */
package com.elnovel.catalog.genres;

import android.content.Context;

import app.account.ApiClient;
import app.network2.AppServices;
import app.security.UserSettings;

import com.elnovel.catalog.CatalogApi;
import com.elnovel.catalog.CatalogResultsBuilder;
import com.elnovel.catalog.list.CatalogListAdapter;
import com.elnovel.catalog.list.CatalogListFragment;
import com.elnovel.catalog.repository.CatalogRepository;

public class GenreListFragment extends CatalogListFragment {

  public static GenreListFragment newInstance() {
    return new GenreListFragment();
  }

  @Override
  protected CatalogListAdapter createPresenter() {
    // Must run while the fragment is attached, because the results builder below calls
    // getResources() on this context directly.
    Context context = getContext();
    ApiClient apiClient = AppServices.getClientProvider(context).getApiClient();
    CatalogApi catalogApi = AppServices.getCatalogApi(context);
    UserSettings userSettings = AppServices.getUserSettings(context);
    CatalogRepository repository = CatalogRepository.getInstance(context);
    CatalogResultsBuilder resultsBuilder = new CatalogResultsBuilder(context.getResources());
    return new GenresListPresenter(this, apiClient, catalogApi, userSettings, repository,
        resultsBuilder);
  }
}
