/*
 * Supplies the catalog list fragment used for publishers. Its one job is to build a
 * PublishersListPresenter wired to the app API client, the user settings, the shared catalog
 * repository and a results builder tied to this fragment's resources. List display and lifecycle
 * stay in CatalogListFragment.
 */
package com.elnovel.catalog.publishers.list;

import android.content.Context;

import app.account.ApiClient;
import app.network2.AppServices;
import app.security.UserSettings;

import com.elnovel.catalog.CatalogResultsBuilder;
import com.elnovel.catalog.list.CatalogListAdapter;
import com.elnovel.catalog.list.CatalogListFragment;
import com.elnovel.catalog.repository.CatalogRepository;

public class PublishersListFragment extends CatalogListFragment {

  /**
   * Creates a new instance of {@link PublishersListFragment}.
   *
   * @return a new instance of {@link PublishersListFragment}.
   */
  public static PublishersListFragment newInstance() {
    return new PublishersListFragment();
  }

  @Override
  protected CatalogListAdapter createPresenter() {
    // Every service lookup below goes through getContext(), so this must run while the fragment is
    // attached.
    Context context = getContext();
    ApiClient api = AppServices.getServices(context).getApiClient();
    UserSettings settings = AppServices.getUserSettings(context);
    CatalogRepository repository = CatalogRepository.getInstance(context);
    CatalogResultsBuilder resultsBuilder = new CatalogResultsBuilder(getResources());

    return new PublishersListPresenter(this, api, settings, repository, resultsBuilder);
  }
}
