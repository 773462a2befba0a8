package com.elnovel.ui.smartlists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import app.resources.StringResources2;
import app.resources.ViewIds;
import app.network2.AppServices;
import app.util.AppLog;

import com.elnovel.auth.ui.LoginActivity;
import com.elnovel.ui.navigation.NavigationItem;
import com.elnovel.ui.smartlists.fragments.ShowListsFragment;
import com.elnovel.ui.smartlists.fragments.ShowSingleListFragment;
import com.elnovel.ui.store.StoreActivity;

/**
 * Smart Lists screen in the store shell. It holds a ShowListsFragment, plus a
 * ShowSingleListFragment when a list is opened, and rebuilds both whenever the signed-in account
 * differs from the one they were built for.
 */
public class SmartListsActivity extends StoreActivity {

	/** Tag for logging. */
	private static final String TAG = "SmartListsActivity";

	/** Tracks the id of the signed-in account. */
	private String currentAccountId;

	/** Placeholder state to show when the user opens Smart Lists while
	 * logged out. */
	private void showSignInPrompt() {
		// clear any existing screens with this activity
		getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);

		int title = StringResources2.sign_in;
		int message = StringResources2.sign_in_to_view_lists;
		int button = StringResources2.action_sign_in;
		showMessage(title, message, button);
	}

	/**
	 * Starts SmartListsActivity.
	 */
	public static void start(Context context) {
		// A null context only logs a warning; nothing is started.
		if (context != null) {
			Intent intent = new Intent(context, SmartListsActivity.class);
			context.startActivity(intent);
		} else {
			AppLog.warn(TAG, "Context is null, will not start SmartListsActivity");
		}
	}

	/**
	 * Shows the Smart Lists in a {@link ShowListsFragment}, or the sign-in
	 * prompt when signed out. The lists are recreated when the account has
	 * changed.
	 */
	void refreshLists(){
		FragmentManager fmgr = getSupportFragmentManager();
		if ((AppServices.getAuthClient(this).isLoggedOut())) {
			showSignInPrompt();
		} else {
			Fragment showListsFragment =
					fmgr.findFragmentByTag(ShowListsFragment.class.getSimpleName());
			Fragment showSingleListFragment =
					fmgr.findFragmentByTag(ShowSingleListFragment.TAG);
			String newAccountId = AppServices.getCredentialsManager(this).getCredentials()
					.getAccountId();

			// currentAccountId starts null, so the first call after a fresh start always takes
			// this branch. When restored from saved state, it lets a recreated activity keep its
			// fragments for the same account.
			if (!newAccountId.equals(currentAccountId)) {
				// account has changed,
				// dump out all current fragments
				currentAccountId = newAccountId;
				FragmentTransaction t = fmgr.beginTransaction();
				if (showListsFragment != null) {
					t.remove(showListsFragment);
				}
				if (showSingleListFragment != null) {
					t.remove(showSingleListFragment);
				}
				t.commit();
				// Runs immediately so the fresh lists fragment added below lands on an empty back
				// stack, not above stale single-list entries.
				fmgr.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				// go back to blank state
				showListsFragment = null;
			}

			if (showListsFragment == null) {
				// no list of lists, create one
				ShowListsFragment.newInstance().addTo(fmgr);
			} else {
				// make sure the fragment is attached
				FragmentTransaction t = fmgr.beginTransaction();
				// The existing fragment is reused rather than replaced, keeping its model and
				// scroll position.
				t.attach(showListsFragment).commit();
			}
			hideMessage();
		}
	}

	@Override
	protected NavigationItem getNavigationItem() {
		return NavigationItem.SMART_LISTS;
	}

	@Override
	protected boolean managesOwnContent() {
		return true;
	}

	@Override
	protected boolean isStoreContent() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Pairs with the "account" key written in onSaveInstanceState.
			currentAccountId = savedInstanceState.getString("account");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// this checks for auth status and updates the ui accordingly
		refreshLists();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean menuDisplayed = super.onCreateOptionsMenu(menu);
		// remove the search menu item
		menu.removeItem(ViewIds.StoreMenu_search);
		return menuDisplayed;
	}

	/**
	 * Returns <code>true</code> if selection has been handled, <code>false</code> otherwise.
	 * The reload item is never handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves the reload item to the fragments' own handlers, where
		// ShowListsFragment runs a full reload with metadata.
		if (item.getItemId() == ViewIds.StoreMenu_reload) {
			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the smart lists when an account is active, otherwise opens the sign in screen.
	 */
	@Override
	protected void onMessageAction() {
		if (AppServices.getCredentialsManager(this).getCredentials() != null) {
			// signed in, show smart lists
			hideMessage();
			FragmentManager mgr = getSupportFragmentManager();
			// Popping first keeps the new lists fragment from sitting above stale screens.
			mgr.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			ShowListsFragment.newInstance().addTo(mgr);
		} else {
			// sign in
			LoginActivity.start(this);
		}
	}

	@Override
	public String getSearchQuery() {
		return null;
	}

	@Override
	protected boolean isSearchEnabled() {
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// save references to the fragments
		FragmentManager mgr = getSupportFragmentManager();
		Fragment lists = mgr.findFragmentByTag(ShowListsFragment.class.getSimpleName());
		Fragment single = mgr.findFragmentByTag(ShowSingleListFragment.TAG);
		if (lists != null) {
			// Stored under the same tags that refreshLists passes to findFragmentByTag.
			mgr.putFragment(outState, ShowListsFragment.class.getSimpleName(), lists);
		}
		if (single != null) {
			mgr.putFragment(outState, ShowSingleListFragment.TAG, single);
		}

		// Read back in onCreate so refreshLists can tell whether the account changed while the
		// activity was gone.
		outState.putString("account", currentAccountId);
		super.onSaveInstanceState(outState);
	}
}
