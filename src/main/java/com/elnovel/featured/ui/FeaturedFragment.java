/*
 * Shows a featured or guide page as one of three child views: a progress bar while loading, the
 * section list, or a message with a retry button. Each show method makes one of them visible and
 * hides the other two. The static factories put a single type into the arguments, under the keys
 * that the presenter factory and the presenter read back. In onCreate the presenter factory builds
 * a presenter whose constructor calls bind, which fills the presenter field. After that, onStart
 * and onStop tell the presenter when a context is available, and it calls back into the show
 * methods. The child views are looked up in onCreateView, so the show methods rely on that having
 * run first.
 */
package com.elnovel.featured.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.core.LayoutIds;
import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.client.guides.GuideType;
import com.elnovel.featured.model.FeatureSection;
import com.elnovel.featured.model.FeaturedPage;
import com.elnovel.featured.ui.view.FeaturedView;
import com.elnovel.ui.BaseFragment;
import com.elnovel.ui.ShowTipsFragment;
import com.elnovel.ui.widget.MessageView;

import java.util.List;

public class FeaturedFragment extends BaseFragment implements FeaturedPageView {

	private FeaturedPresenter presenter;


	private MessageView messageView;
	private FeaturedView featuredView;

	private ProgressBar progressBar;

	/**
	 * Only the guide key is set, so the factory builds a FeaturedPagePresenter that loads the
	 * guides page.
	 */
	public static FeaturedFragment newInstanceForGuide(@NonNull GuideType type) {
		FeaturedFragment featured = new FeaturedFragment();
		Bundle args = new Bundle();
		args.putSerializable("featuredGuideType", type);
		featured.setArguments(args);
		return featured;
	}

	/**
	 * With PageType.UNLIMITED the factory picks UnlimitedFeaturedPresenter; any other type goes to
	 * FeaturedPagePresenter.
	 */
	public static FeaturedFragment newInstanceForPageType(@NonNull FeaturedPage.PageType type) {
		FeaturedFragment featured = new FeaturedFragment();
		Bundle args = new Bundle();
		args.putSerializable("featuredPageType", type);
		featured.setArguments(args);
		return featured;
	}

	@Override
	public void showSections(@NonNull List<FeatureSection> sections) {
		featuredView.setFeatureSections(sections);
		messageView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		featuredView.setVisibility(View.VISIBLE);
	}

	@Override
	public void bind(FeaturedPresenter theBinding) {
		presenter = theBinding;
	}

	@Override public void showLoading() {
		messageView.setVisibility(View.GONE);
		featuredView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void showError() {
		messageView.setTitle(StringResources2.store_error_cannot_connect);
		messageView.setSubtitle(StringResources2.store_error_data_unavailable);
		// Retry goes back into the presenter's onContextAvailable, the same path onStart uses,
		// with the button's context.
		messageView.setButton(StringResources2.retry, v -> presenter.onContextAvailable(v.getContext()));
		featuredView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		messageView.setVisibility(View.VISIBLE);
	}

	@Override public void showTip(int index) {
		ShowTipsFragment.showIfFirstTime(getTitle(), getActivity(), getChildFragmentManager(), index );
	}

	/**
	 * Passes the tip to ShowTipsFragment.markShown instead of displaying it.
	 */
	@Override public void showTipDismissible(int index, boolean isDismissible) {
		ShowTipsFragment.markShown(getTitle(), getActivity(), isDismissible, index);
	}


	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		FeaturedPresenterFactory presenterFactory = new FeaturedPresenterFactory();

		// The returned presenter is already bound to this fragment through its constructor, so
		// only restoreState is called here.
		presenterFactory.create(getContext(), this, args, savedInstanceState)
			.restoreState(args, savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(
		LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View parent = inflater.inflate(LayoutIds.fragment_unlimited, container, false);
		messageView = (MessageView) parent.findViewById(ViewIds.messageView);
		progressBar = (ProgressBar) parent.findViewById(ViewIds.progressBar);
		featuredView = (FeaturedView) parent.findViewById(ViewIds.featuredView);
		return parent;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		presenter.saveState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		presenter.onContextAvailable(getContext());
	}

	/**
	 * The presenter is told first so it can cancel a load that is still running before the
	 * fragment stops.
	 */
	@Override
	public void onStop() {
		presenter.onContextUnavailable(getContext());
		super.onStop();
	}
}
