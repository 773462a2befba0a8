/*
 * Loads the Unlimited featured page and adds a personal recommendations gallery to it.
 * loadSections starts an UnlimitedFeaturedTask that works on a background thread. It fetches the
 * page and builds the banner, brick set and galleries. If credentials were available, it then
 * requests recommendations and blocks on a latch for up to 20 seconds, while the callback inserts
 * a gallery into the same list. The finished list is cached and reused until the currency or the
 * login state changes. Only the sections go through the saved-state bundle; the arguments are not
 * read here.
 */
package com.elnovel.featured.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.account.ApiClient;
import app.account.ClientException;
import app.account.SessionManager;
import app.auth.CredentialsManager;
import app.auth.TokenCredentials;
import app.network2.JsonRequest;
import app.recommendations.RecommendationsClient;
import app.security.UserSettings;
import app.async.BackgroundTask;
import app.util.AppLog;
import app.util.ExtrasBundle;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Type;
import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.featured.model.Banner;
import com.elnovel.featured.model.BrickSet;
import com.elnovel.featured.model.FeatureSection;
import com.elnovel.featured.model.Gallery;
import com.elnovel.protobuf.network.FeaturedPageProto;
import com.elnovel.ui.CurrencyLoginTracker;
import com.elnovel.unlimited.model.UserRecommendations;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/*==================================================================================================
UI Presenter for the Unlimited Featured page.
==================================================================================================*/

class UnlimitedFeaturedPresenter extends CurrencyLoginTracker implements FeaturedPresenter {
	/**
	 * ApiClient taken from the session manager's getStoreClient(); used only for the featured
	 * page fetch.
	 */
	private final ApiClient repository;
	private final FeaturedPageView view;
	private final RecommendationsClient userStore;
	private final CredentialsManager credentialsManager;

	private final UserSettings appConfig;
	/**
	 * The task running or last started, cancelled on a new load or when the context goes away.
	 */
	private UnlimitedFeaturedTask loadTask;
	private List<FeatureSection> sections;

	UnlimitedFeaturedPresenter(
		@NonNull FeaturedPageView view,
		@NonNull SessionManager repository,
		@NonNull RecommendationsClient store,
		@NonNull UserSettings appConfig,
		@NonNull CatalogRepository catalogRepository,
		@NonNull CredentialsManager credentialsManager) {

		super(appConfig, catalogRepository, credentialsManager);

		this.view = view;
		this.view.bind(this);
		this.repository = repository.getStoreClient();
		this.userStore = store;
		this.appConfig = appConfig;
		this.credentialsManager = credentialsManager;
	}

	/*==============================================================================================
	Presenter Implementation
	==============================================================================================*/

	private void loadSections() {
		// The loading state is shown right away here and again in onPreExecute.
		this.view.showLoading();

		if (loadTask != null) {
			loadTask.cancel(true);
		}

		// Credentials are read now, on the calling thread, and may be null; in that case the task
		// skips recommendations.
		TokenCredentials basicCreds = credentialsManager.getCredentials();

		loadTask = new UnlimitedFeaturedTask(repository, userStore, appConfig, basicCreds) {
			@Override
			protected void onPreExecute() {
				view.showLoading();
			}

			@Override
			protected void onPostExecute(List<FeatureSection> data) {
				// A cancelled task leaves the cache and the view untouched.
				if (!isCancelled()) {
					sections = data;
					if (data == null || data.isEmpty()) {
						view.showError();
					} else
						view.showSections(data);
				}
			}
		};

		loadTask.execute();
	}

	/*==============================================================================================
	Life-cycle methods
	==============================================================================================*/

	@Override
	public void onContextAvailable(@NonNull Context ctx) {
		// With ||, the login state is checked only when the currency is unchanged; either change
		// drops the cache.
		if (refreshCurrencyIfChanged() || refreshLoginStateIfChanged()) {
			sections = null;
		}

		if (sections != null) {
			view.showSections(sections);
		} else {
			loadSections();
		}
	}

	@Override public void onContextUnavailable(@NonNull Context ctx) {
		if (loadTask != null)
			loadTask.cancel(true);
	}

	@Override public void saveState(@NonNull Bundle outState) {
		super.saveState(outState);

		ExtrasBundle extras = new ExtrasBundle(outState);
		// No page type is saved; the factory reads the type from the bundles.
		extras.putParcelableList("featureSections", sections);
	}

	@Override public void restoreState(@Nullable Bundle args, @Nullable Bundle savedState) {
		super.restoreState(savedState);
		if (savedState != null) {
			sections = savedState.getParcelableArrayList("featureSections");
		}
	}

	/*==============================================================================================
	Background task
	==============================================================================================*/

	private static class UnlimitedFeaturedTask
		extends BackgroundTask<Void, Void, List<FeatureSection>> {

		private final ApiClient repository;

		private final RecommendationsClient recommendationFetcher;
		private final UserSettings sectionTitles;
		private final TokenCredentials recommendationRequest;

		UnlimitedFeaturedTask(
			@NonNull ApiClient repository,
			@NonNull RecommendationsClient store,
			@NonNull UserSettings sectionTitles,
			@Nullable TokenCredentials creds) {

			this.repository = repository;

			this.recommendationFetcher = store;
			this.sectionTitles = sectionTitles;
			this.recommendationRequest = creds;
		}

		private void fetchRecommendations(@NonNull final List<FeatureSection> sections,
			@NonNull final UserSettings settings) {

			// no credentials, no recommendations
			if (recommendationRequest == null) {
				return;
			}

			// A single count: each callback counts down once, which lets the await below return
			// before the time limit.
			final CountDownLatch latch = new CountDownLatch(1);

			recommendationFetcher.fetchRecommendations(
				recommendationRequest,
				new JsonRequest.RequestCallback<UserRecommendations>() {
					@Override
					public void onSuccess(UserRecommendations response) {
						// Only book-id responses with at least one id produce a gallery. For
						// example, ids [5, 9] become two CatalogIds of Type.BOOK and a gallery
						// whose count is 2.
						if (response.mType == Type.BOOK_ID && !response.mIds.isEmpty()) {
							List<CatalogId> ids = new ArrayList<>(response.mIds.size());
							for (Integer rawId : response.mIds) {
								CatalogId id = new CatalogId(Type.BOOK, rawId);
								ids.add(id);
							}
							// The title is looked up in the API translations map; a missing or
							// empty translation falls back to the raw title.
							String name = settings.getApiTranslations().get(response.mTitle);
							if (TextUtils.isEmpty(name)) {
								name = response.mTitle;
							}
							Gallery gallery = new Gallery(name, ids, ids.size());
							int insert = findGalleryInsertIndex(sections);
							// Inserting here shifts every later section back by one place.
							sections.add(insert, gallery);
						}

						latch.countDown();
					}

					@Override
					public void onError(Exception e) {
						AppLog.debugWithThrowable("FetchCuFeaturedTask",
							"Unable to fetch CU recommendations.", e);
						latch.countDown();
					}
				});

			try {
				// The boolean result of await is not checked, so after 20 seconds the task returns
				// the sections with or without the gallery. An interruption is only logged.
				latch.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				AppLog.debugWithThrowable("FetchCuFeaturedTask",
					"Latch interrupted while fetching recommended items", e);
			}
		}

		/**
		 * Example: with [Banner, BrickSet, Gallery, Gallery] the first gallery is at 2, so this
		 * returns 3. With [Banner, Gallery] it returns 1, the index of that last gallery. With no
		 * gallery it returns size - 1, and 0 for an empty page.
		 */
		private int findGalleryInsertIndex(@NonNull List<FeatureSection> sections) {
			int insert = 0;

			for (FeatureSection s : sections) {
				if (s.getType() == FeatureSection.SectionType.GALLERY) {
					// insert after the first gallery, but never past the last section
					return insert + 1 >= sections.size() ? sections.size() - 1 : insert + 1;
				}
				insert++;
			}
			// If no gallery is found, the new one goes just before the last section.
			return Math.max(sections.size() - 1, 0);
		}

		@Override
		protected List<FeatureSection> doInBackground(Void... voids) {
			try {
				FeaturedPageProto result = repository.getCuFeatured();
				List<FeatureSection> sections = new ArrayList<>();

				if (result != null) {
					Banner banner = result.banner_image == null ? null : new Banner(result);
					if (banner != null) {
						sections.add(banner);
					}
					BrickSet brickSet = new BrickSet(result);
					if (!brickSet.isEmpty()) {
						sections.add(brickSet);
					}
					for (FeaturedPageProto.Gallery g : result.cover_gallery) {
						sections.add(new Gallery(g));
					}

					// Recommendations are fetched only when the page itself loaded; they run on
					// this background thread after the page sections are built.
					fetchRecommendations(sections, sectionTitles);
				}

				return sections;
			} catch (ClientException e) {
				AppLog.debugWithThrowable("FetchCuFeaturedTask", "Failed to get unlimited featured page.", e);
				// Null marks a failed page fetch, and onPostExecute then shows an error.
				return null;
			}
		}
	}
}
