package com.elnovel.featured.ui;

import android.support.annotation.NonNull;

import com.elnovel.featured.model.FeatureSection;
import com.elnovel.ui.ContextBinder;

import java.util.List;

public interface FeaturedPageView extends ContextBinder<FeaturedPresenter> {

	/**
	 * Populate the view with the given section data.
	 *
	 * @param sections
	 * 		the {@link List} of {@link FeatureSection}s to display.
	 */
	void showSections(@NonNull List<FeatureSection> sections);

	/**
	 * Set the view in a loading state.
	 */
	void showLoading();

	/**
	 * Called by presenters when a load fails or yields no sections.
	 */
	void showError();

	void showTip(int index);

	/**
	 * isDismissible is passed through unchanged to the implementation.
	 */
	void showTipDismissible(int index, boolean isDismissible);
}
