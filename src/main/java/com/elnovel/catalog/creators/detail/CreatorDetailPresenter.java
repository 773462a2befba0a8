/*
 * Fetches one creator's sectioned page off the main thread and passes the converted results to the
 * base catalog list presenter's display methods. The creator id comes from the launch extras in
 * onCreate, or from saved state when the extras have none, and onSaveState writes it back under
 * the same key. A retry that the superclass declines restarts the fetch through loadCreator. Fetch
 * failures are logged and become a null result rather than an exception.
 */
package com.elnovel.catalog.creators.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.account.ApiClient;
import app.account.ClientException;
import app.async.BackgroundTask;
import app.security.UserSettings;
import app.util.AppLog;

import com.elnovel.catalog.CatalogResults;
import com.elnovel.catalog.CatalogResultsBuilder;
import com.elnovel.catalog.list.BaseCatalogListPresenter;
import com.elnovel.catalog.list.CatalogListHost;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.protobuf.network.SectionedPageProto;

import java.io.IOException;

/** Displays the comic list details for a single creator. */
public class CreatorDetailPresenter extends BaseCatalogListPresenter {

    /** Fetches the creator's detail page. */
    private static class FetchCreatorPageTask
            extends BackgroundTask<Void, Void, CatalogResults> {

        /**
         * Holds only what the fetch needs, because the static nested class keeps no reference to
         * the presenter; the callbacks that reach the presenter are added by the anonymous
         * subclass in loadCreator.
         */
        private final ApiClient api;
        private final String creatorId;
        private final CatalogResultsBuilder converter;

        /** ctor. Configures fetch task. */
        FetchCreatorPageTask(@NonNull ApiClient api,
                             @NonNull CatalogResultsBuilder converter,
                             @NonNull String creatorId) {
            this.api = api;
            this.creatorId = creatorId;
            this.converter = converter;
        }

        @Override
        protected CatalogResults doInBackground(Void... params) {
            try {
                long timeout = 10000;
                SectionedPageProto page =
                        api.getCreatorItems(creatorId, timeout);
                return converter.build(page);
            } catch (ClientException e) {
                final String tag = "FetchCreatorSectionedPageTask";
                AppLog.warnWithThrowable(tag,
                        "Failed to get creator detail sectioned page.", e);
                return null;
            } catch (IOException e) {
                AppLog.verbose("FetchCreatorSectionedPageTask",
                        "Failed to parse sectioned page proto.");
                return null;
            }
        }
    }

    /**
     * The same key is used for the extras, for saved state and by
     * CreatorDetailFragment.newInstance, so the three stay in step.
     */
    private static final String EXTRA_CREATOR_ID = "creatorId";

    /* package */ CreatorDetailPresenter(
            @NonNull CatalogListHost host,
            @NonNull ApiClient apiClient,
            @NonNull UserSettings userSettings,
            @NonNull CatalogRepository contentProvider,
            @NonNull CatalogResultsBuilder converter) {

        super(host, apiClient, userSettings, contentProvider, converter);
    }

    /**
     * Set only in onCreate. When it is null or empty, a retry shows the error.
     */
    private String creatorId;
    /**
     * The most recently started fetch, replaced by each loadCreator call.
     */
    private FetchCreatorPageTask loadTask;

    private void loadCreator(@NonNull String creatorId,
                             @NonNull ApiClient apiClient) {
        // Cancels the earlier fetch so that two pages cannot both reach showResults; this works
        // together with the isCancelled check in onPostExecute.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new FetchCreatorPageTask(apiClient, getResultsBuilder(),
                creatorId) {
            @Override
            protected void onPostExecute(CatalogResults results) {
                // A task cancelled after its background work finished still reaches here, so this
                // check drops its results.
                if (!isCancelled()) {
                    showResults(results);
                }
            }

            @Override
            protected void onError() {
                showError();
            }
        };
        loadTask.execute();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Cancels any fetch still running from before the attach.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onSaveState(@NonNull Bundle outBundle) {
        super.onSaveState(outBundle);

        // Lets onCreate recover the id when it is recreated without extras.
        outBundle.putString(EXTRA_CREATOR_ID, creatorId);
    }

    @Override
    public boolean onRetry() {
        // Handled here only when the superclass declined the retry. Reloading consumes the
        // event.
        if (!super.onRetry()) {
            // Reload the creator page, or show the error when no creator
            // id is known.
            if (!TextUtils.isEmpty(creatorId)) {
                // Starts a fresh fetch with the current API client, cancelling any fetch still
                // tracked.
                loadCreator(creatorId, getApiClient());
            } else {
                showError();
            }

            // Returning true means this presenter consumed the retry, whether it reloaded or
            // showed the error.
            return true;
        }

        // The superclass already handled the retry, so this presenter reports that it did not.
        return false;
    }

    /** Restores the creator id from the extras, falling back to the saved state. */
    @Override
    public void onCreate(@Nullable Bundle extras,
                               @Nullable Bundle savedInstance) {
        super.onCreate(extras, savedInstance);

        // Extras take priority, so a non-empty id from the launch is never overwritten by saved
        // state.
        if (extras != null) {
            creatorId = extras.getString(EXTRA_CREATOR_ID);
        }

        // Saved state is used only when the extras gave no id. For example, with null extras and a
        // saved "42", creatorId becomes "42".
        if (savedInstance != null && TextUtils.isEmpty(creatorId)) {
            creatorId = savedInstance.getString(EXTRA_CREATOR_ID);
        }
    }
}
