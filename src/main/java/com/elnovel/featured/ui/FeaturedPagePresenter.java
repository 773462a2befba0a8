/*
 * Loads the sections of a featured page or a guide page and hands them to the bound view.
 * onContextAvailable reuses the cached sections when there are any. Otherwise it starts a
 * FeaturedPageTask, which fetches the page on a background thread and turns it into a banner, a
 * brick set and galleries. onPostExecute caches the result and shows it, or shows an error. A page
 * type takes priority over a guide type, both when choosing the load and inside the task. Sections
 * and both types go to and from bundles, and every call to onContextAvailable also updates the
 * cart intro tips.
 */
package com.elnovel.featured.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.resources.BoolRes;
import app.core.TipIds;
import app.account.ApiClient;
import app.account.ClientException;
import app.subscription.SubscriptionManager;
import app.core.analytics.Analytics;
import app.core.analytics.AnalyticsEvent;
import app.security.UserSettings;
import app.async.BackgroundTask;
import app.util.AppLog;
import app.util.ExtrasBundle;

import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.client.guides.GuideType;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.featured.model.Banner;
import com.elnovel.featured.model.BrickSet;
import com.elnovel.featured.model.FeatureSection;
import com.elnovel.featured.model.FeaturedPage;
import com.elnovel.featured.model.Gallery;
import com.elnovel.protobuf.network.FeaturedPageProto;
import com.elnovel.ui.CurrencyLoginTracker;

import java.util.ArrayList;
import java.util.List;

/*==================================================================================================
UI Presenter for featured and guide pages.
==================================================================================================*/

public class FeaturedPagePresenter extends CurrencyLoginTracker implements FeaturedPresenter {
	private final ApiClient repository;
	private final Analytics analytics;
	private final FeaturedPageView view;

	/**
	 * The task now running or last started, kept so that a new load or onContextUnavailable can
	 * cancel it.
	 */
	private FeaturedPageTask loadTask;
	/**
	 * Cached result of the last finished load; null means the next onContextAvailable has to load
	 * again.
	 */
	private List<FeatureSection> sections;
	private FeaturedPage.PageType pageType;

	// only set when the view should display a guide page
	private GuideType guideType;

	FeaturedPagePresenter(
		@NonNull FeaturedPageView view,
		@NonNull ApiClient repository,
		@NonNull Analytics analytics,
		@NonNull UserSettings configuration,
		@NonNull CatalogRepository catalogRepository) {

		super(configuration, catalogRepository);

		this.view = view;
		this.view.bind(this);
		this.repository = repository;
		this.analytics = analytics;
	}

  /*==============================================================================================
  Presenter Implementation
  ==============================================================================================*/

	private void loadFeatured(@Nullable final FeaturedPage.PageType page, @Nullable GuideType gType) {
		// Cancels any earlier load so that only the newest one delivers results.
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		loadTask = new FeaturedPageTask(repository, analytics, page, gType){
			@Override
			protected void onPreExecute() {
				view.showLoading();
			}

			// Null means the fetch threw a ClientException, and an empty list means the response
			// held nothing to show; both end in showError. The list is cached even then.
			@Override
			protected void onPostExecute(List<FeatureSection> data) {
				sections = data;
				if (data == null || data.isEmpty()) {
					view.showError();
				} else {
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
		// When refreshCurrencyIfChanged returns true the cache is dropped, so the page is fetched
		// again.
		if (refreshCurrencyIfChanged()) {
			sections = null;
		}

		if (sections != null) {
			view.showSections(sections);
		} else {
			if (pageType != null) {
				loadFeatured(pageType, null);
			} else if (guideType  != null) {
				loadFeatured(null, guideType);
			} else {
				// Neither type was supplied, so there is nothing to load.
				view.showError();
			}
		}

		showCartIntroTips(ctx);
	}

	@Override public void onContextUnavailable(@NonNull Context ctx) {
		if (loadTask != null)
			loadTask.cancel(true);
	}

	@Override public void saveState(@NonNull Bundle outState) {
		super.saveState(outState);

		ExtrasBundle extras = new ExtrasBundle(outState);
		extras.putParcelableList("featureSections", sections);
		outState.putSerializable("featuredPageType", pageType);
		outState.putSerializable("featuredGuideType", guideType);
	}

	@Override public void restoreState(@Nullable Bundle args, @Nullable Bundle savedState) {
		super.restoreState(savedState);

		if (savedState != null) {
			sections = savedState.getParcelableArrayList("featureSections");
			pageType = (FeaturedPage.PageType) savedState.get("featuredPageType");
			guideType = (GuideType) savedState.get("featuredGuideType");
		}

		// Arguments are applied after saved state, so a type from the fragment arguments replaces
		// the saved one. If args is non-null but lacks a key, that field becomes null.
		if (args != null) {
			pageType = (FeaturedPage.PageType) args.getSerializable("featuredPageType");
			guideType = (GuideType) args.getSerializable("featuredGuideType");
		}
	}

	/*==============================================================================================
	Cart intro tips
	==============================================================================================*/

	private void showCartIntroTips(@NonNull Context context) {
		// This boolean resource turns the whole feature off, and then no tip is shown or marked.
		if (!context.getResources().getBoolean(BoolRes.app_config_show_cart_intro)) {
			return;
		}

		ComicsApp app = (ComicsApp) context.getApplicationContext();
		// When not skipping, it shows the tip that matches the premium state and marks the other
		// one as shown, so only one variant can appear. When skipping, it marks both as shown.
		if (!app.shouldSkipCartIntro()) {
			SubscriptionManager sManager = SubscriptionManager.getInstance(context);
			if (sManager.isPremium()) {
				view.showTip(TipIds.tip_cart_intro_cu_eligible);
				view.showTipDismissible(TipIds.tip_cart_intro_cu_not_eligible, true);
			} else {
				view.showTip(TipIds.tip_cart_intro_cu_not_eligible);
				view.showTipDismissible(TipIds.tip_cart_intro_cu_eligible, true);
			}
		} else {
			view.showTipDismissible(TipIds.tip_cart_intro_cu_eligible, true);
			view.showTipDismissible(TipIds.tip_cart_intro_cu_not_eligible, true);
		}
	}

	/*==============================================================================================
	Background task
	==============================================================================================*/

	private static class FeaturedPageTask
		extends BackgroundTask<Void, Void, List<FeatureSection>> {

		private final ApiClient repository;
		private final Analytics analytics;
		private final FeaturedPage.PageType pageType;
		private final GuideType guideType;

		FeaturedPageTask(
			@NonNull ApiClient repository,
			@NonNull Analytics analytics,
			@Nullable FeaturedPage.PageType pageType,
			@Nullable GuideType guideType) {

			this.repository = repository;
			this.analytics = analytics;
			this.pageType = pageType;
			this.guideType = guideType;
		}

		@Override
		protected List<FeatureSection> doInBackground(Void... voids) {
			try {
				FeaturedPageProto result;
				// guideType is used only when pageType is null; loadFeatured is always called with
				// exactly one of the two non-null.
				if (pageType != null) {
					result = repository.getFeaturedPage(pageType, 10000L);
				} else {
					result = repository.getFeaturedGuidesPage(guideType, 10000L);
				}

				// Only the PRIMARY featured page is tracked; guide loads have a null pageType and
				// never send the event.
				if (pageType == FeaturedPage.PageType.PRIMARY) {
					AnalyticsEvent.AnalyticsEventBuilder builder =
						new AnalyticsEvent.AnalyticsEventBuilder("Did Load Featured");

					analytics.track(builder.build());
				}

				// The order is: the banner if the response has a banner image, then the brick set
				// if it is not empty, then one gallery per cover_gallery entry in response order.
				// A null response gives an empty list, which the UI shows as an error.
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
				}

				return sections;
			} catch (ClientException e) {
				// Label for the log message: the page type name, otherwise the guide type name,
				// otherwise "unknown".
				String pageName = "unknown";
				if (pageType != null) {
					pageName = pageType.name();
				} else if (guideType != null) {
					pageName = guideType.name();
				}

				AppLog.debugWithThrowable("FetchFeaturedPageTask", "Failed to get featured. [" + pageName + "]", e);
				// Null tells onPostExecute that the fetch failed.
				return null;
			}
		}
	}
}
