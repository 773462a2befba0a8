package com.elnovel.catalog.creators.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import app.account.ApiClient;
import app.network2.AppServices;
import app.security.UserSettings;

import com.elnovel.catalog.CatalogResultsBuilder;
import com.elnovel.catalog.list.CatalogListAdapter;
import com.elnovel.catalog.list.CatalogListFragment;
import com.elnovel.catalog.repository.CatalogRepository;

/**
 * Displays the comic list details for a single creator.
 */
public class CreatorDetailFragment extends CatalogListFragment {

    /**
     * Creates a new creator detail fragment with the necessary arguments.
     *
     * @param creatorId The id of the creator for which comic list information
     *                  will be requested.
     */
    public static CreatorDetailFragment newInstance(@NonNull String creatorId) {
        CreatorDetailFragment fragment = new CreatorDetailFragment();

        Bundle args = new Bundle();
        // This key must match the presenter's EXTRA_CREATOR_ID.
        args.putString("creatorId", creatorId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Needs an attached fragment, because getContext() returns null after detach and the services
     * below are looked up from it.
     */
    @Override
    protected CatalogListAdapter createPresenter() {
        Context context = getContext();
        ApiClient apiClient = AppServices.getSessionManager(context).getStoreClient();
        UserSettings userSettings = AppServices.getUserSettings(context);
        CatalogRepository contentProvider =
                CatalogRepository.getInstance(context);
        CatalogResultsBuilder converter =
                new CatalogResultsBuilder(getResources());

        return new CreatorDetailPresenter(this,
                apiClient, userSettings, contentProvider,
                converter);
    }

}
