package com.elnovel.featured.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnovel.ui.ContextCallback;

/**
 * Controls the presentation of a featured page.  Data is provided to the
 * view, and the view is responsible for displaying the data to the end user.
 */
public interface FeaturedPresenter extends ContextCallback {

	/*==============================================================================================
	State management
	==============================================================================================*/

	/**
	 * Store the current state in the provided {@link Bundle}.
	 *
	 * @param state
	 * 		the {@link Bundle} to write state to
	 */
	void saveState(@NonNull Bundle state);

	/**
	 * Restore state from the two given {@link Bundle}s. {@code args} can contain any arguments
	 * provided to the view alongside any saved instance state.
	 *
	 * @param args
	 * 		the {@link Bundle} created when the view is created
	 * @param savedState
	 * 		the saved instance state
	 */
	void restoreState(@Nullable Bundle args, @Nullable Bundle savedState);
}
