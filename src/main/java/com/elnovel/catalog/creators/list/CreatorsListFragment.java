/*
 * A fragment that shows one letter range of the creators catalog, with a CreatorsCatalogLoader as
 * its presenter.
 */
package com.elnovel.catalog.creators.list;

import android.content.Context;
import android.os.Bundle;

import com.elnovel.catalog.CatalogResultsBuilder;
import com.elnovel.catalog.list.CatalogListAdapter;
import com.elnovel.catalog.list.CatalogListFragment;
import com.elnovel.catalog.repository.CatalogRepository;

import app.account.ApiClient;
import app.network2.AppServices;
import app.security.UserSettings;

public class CreatorsListFragment extends CatalogListFragment {

  /**
   * Stores the two characters as one-character strings under "start_char" and "end_char", the same
   * keys that CreatorsCatalogLoader.onCreate reads back as its range.
   */
  public static CreatorsListFragment newInstance(char startChar, char endChar) {
    CreatorsListFragment result = new CreatorsListFragment();
    Bundle args = new Bundle();
    args.putString("start_char", Character.toString(startChar));
    args.putString("end_char", Character.toString(endChar));
    result.setArguments(args);
    return result;
  }

  @Override
  protected CatalogListAdapter createPresenter() {
    Context context = getContext();
    ApiClient apiClient =
        AppServices.getInstance(context).getApiClient();
    UserSettings userSettings = AppServices.getUserSettings(context);
    CatalogRepository repository = CatalogRepository.getInstance(context);
    CatalogResultsBuilder resultsBuilder = new CatalogResultsBuilder(context.getResources());
    return new CreatorsCatalogLoader(this, apiClient, userSettings, repository, resultsBuilder);
  }
}
