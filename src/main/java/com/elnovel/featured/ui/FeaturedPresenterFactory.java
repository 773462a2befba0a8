/*
 * Builds the presenter for a featured fragment. The page and guide types are read from the saved
 * state and then from the arguments, and the arguments take precedence. At least one type must be
 * present, or creation fails. An UNLIMITED page type gets an UnlimitedFeaturedPresenter with
 * recommendation and credential services; every other case gets a FeaturedPagePresenter. Services
 * come from AppServices and CatalogRepository, using the given context.
 */
package com.elnovel.featured.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.account.ApiClient;
import app.account.SessionManager;
import app.core.analytics.Analytics;
import app.auth.CredentialsManager;
import app.network2.AppServices;
import app.recommendations.RecommendationsClient;
import app.security.UserSettings;

import com.elnovel.catalog.repository.CatalogRepository;
import com.elnovel.client.guides.GuideType;
import com.elnovel.featured.model.FeaturedPage;

class FeaturedPresenterFactory {

	@NonNull
	private
	GuideType readGuideType(@Nullable Bundle args, @Nullable Bundle savedState) {
		GuideType type = null;

		// Saved state is read first and then overwritten by the arguments, so when both bundles
		// are present the argument value is used, even when it is null.
		if (savedState != null)
			type = (GuideType) savedState.get("featuredGuideType");

		if (args != null) {
			type = (GuideType) args.getSerializable("featuredGuideType");
		}

		return type;
	}

	@NonNull
	private FeaturedPage.PageType readPageType(@Nullable Bundle args, @Nullable Bundle savedState) {
		FeaturedPage.PageType pageType = null;

		if (savedState != null) {
			pageType = (FeaturedPage.PageType) savedState.get("featuredPageType");
		}

		if (args != null) {
			pageType = (FeaturedPage.PageType) args.getSerializable("featuredPageType");
		}

		return pageType;
	}

	FeaturedPresenter create(
		@NonNull Context context,
		@NonNull FeaturedPageView theView,
		@Nullable Bundle args,
		@Nullable Bundle savedState) {

		FeaturedPage.PageType pageType = readPageType(args, savedState);
		GuideType guideType = readGuideType(args, savedState);

		// Throws IllegalArgumentException when neither bundle holds either key, for example for a
		// fragment created without one of the static factories.
		if (guideType == null && pageType == null)
			throw new IllegalArgumentException("No featured type given, cannot create a " +
				"featured presenter!");

		SessionManager sessionManager = AppServices.getSessionManager(context);
		ApiClient repository = sessionManager.getStoreClient();
		UserSettings appConfig = AppServices.getUserSettings(context);
		CatalogRepository catalogRepository = CatalogRepository.getInstance(context);
		FeaturedPresenter presenter= null;

		if (pageType != null && pageType == FeaturedPage.PageType.UNLIMITED) {
			RecommendationsClient userStore = AppServices.getRecommendationsClient(context);
			CredentialsManager credentialsManager = AppServices.getCredentialsManager(context);
			presenter = new UnlimitedFeaturedPresenter(theView, sessionManager,
				userStore, appConfig, catalogRepository, credentialsManager);
		} else {
			Analytics analytics = AppServices.getAnalytics(context);
			// Reached for guide pages as well, where pageType is null.
			presenter = new FeaturedPagePresenter(theView, repository, analytics, appConfig,
				catalogRepository);
		}

		return presenter;
	}
}
