/*
 * Supplies the behaviour shared by store screens, which subclasses shape by overriding its hooks:
 * isStoreContent, managesOwnContent, isSearchEnabled, getSearchQuery and onMessageAction. onCreate
 * finds the message panel, onStart covers the screen with a retry message when there is no
 * connection, and the options menu leads to search, the cart, My Books or a reload.
 */
package com.elnovel.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.resources.IdResources;
import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.ui.mybooks.MyBooksActivity;
import com.elnovel.ui.navigation.NavigationActivity;
import com.elnovel.ui.store.cart.ShoppingCartActivity;
import com.elnovel.ui.widget.MessageView;

/**
 * A store screen: its fragments go into the content container, a message panel can cover them,
 * and its menu searches the store, opens the cart and My Books, and reloads the screen.
 */
public abstract class StoreActivity extends NavigationActivity {

    private MessageView messagePanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showMessage and hideMessage use this panel, so the layout in place once super.onCreate
        // returns must contain the message view.
        messagePanel = (MessageView) findViewById(ViewIds.message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Store content comes from the server, so without a connection the panel says so.
        if (isStoreContent() && !getConnectivityMonitor().isConnected()) {
            // onStart runs every time the screen comes back, so the message shows again each time
            // it returns without a connection.
            showMessage(StringResources2.store_error_cannot_connect,
                    StringResources2.store_error_data_unavailable, StringResources2.retry);
        }
    }

    /** Whether the screen shows the store's data (false for the user's own lists). */
    protected boolean isStoreContent() {
        return true;
    }

    /** Whether the screen reloads its content itself; otherwise reload recreates the screen. */
    protected boolean managesOwnContent() {
        return false;
    }

    /** Whether the menu offers the store search. */
    protected boolean isSearchEnabled() {
        return true;
    }

    /** The text the search starts with, or null. */
    public String getSearchQuery() {
        return null;
    }

    /** Covers the content with a message and a button that calls {@link #onMessageAction()}. */
    public void showMessage(int title, int message, int button) {
        messagePanel.setTitle(title);
        messagePanel.setSubtitle(message);
        // Each call replaces the button's listener, so the panel always calls the current
        // onMessageAction.
        messagePanel.setButton(button, v -> onMessageAction());
        messagePanel.setShowButton(true);
        messagePanel.setVisibility(View.VISIBLE);
    }

    protected void hideMessage() {
        messagePanel.setVisibility(View.GONE);
    }

    /** The message's button: by default it loads the screen again. */
    protected void onMessageAction() {
        hideMessage();
        // Recreating runs onCreate and onStart again, so the connectivity check repeats and can
        // show the message anew.
        recreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(IdResources.store, menu);
        if (!isSearchEnabled()) {
            // The item is removed from the inflated menu, so onOptionsItemSelected never sees a
            // search tap on such screens.
            menu.removeItem(ViewIds.StoreMenu_search);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.StoreMenu_search) {
            // The search screen takes the query as the app's searchable activity.
            startSearch(getSearchQuery(), false, null, false);
            return true;
        } else if (id == ViewIds.StoreMenu_shoppingCart) {
            // In the overflow menu the cart item is a row, without its action view.
            startActivity(new Intent(this, ShoppingCartActivity.class));
            return true;
        } else if (id == ViewIds.StoreMenu_myBooks) {
            MyBooksActivity.start(this);
            return true;
        } else if (id == ViewIds.StoreMenu_reload && !managesOwnContent()) {
            recreate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
