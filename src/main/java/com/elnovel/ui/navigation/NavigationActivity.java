/*
 * Builds the shared shell of drawer screens. onCreate inflates the drawer layout, wires up the
 * toolbar and drawer toggle, and fills the drawer list in the fixed ITEMS order with this screen's
 * item checked. It then inflates the subclass layout into the content container and calls
 * onContentViewCreated. Tapping a drawer row closes the drawer and, unless the row is this
 * screen's own item, starts the matching activity through open. The toggle is fed the lifecycle
 * and menu events it needs to keep its indicator in step, and subclasses can lock the drawer or
 * swap the indicator for the up arrow at run time.
 */
package com.elnovel.ui.navigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.R;
import com.elnovel.auth.ui.LoginActivity;
import com.elnovel.catalog.creators.list.CreatorsListsActivity;
import com.elnovel.catalog.genres.GenresActivity;
import com.elnovel.catalog.publishers.list.PublishersActivity;
import com.elnovel.catalog.series.SeriesActivity;
import com.elnovel.catalog.storyarcs.StoryArcsActivity;
import com.elnovel.library.archive.ui.ArchivedBooksActivity;
import com.elnovel.ui.feedback.FeedbackActivity;
import com.elnovel.ui.mybooks.MyBooksActivity;
import com.elnovel.ui.settings.SettingsActivity;
import com.elnovel.ui.smartlists.SmartListsActivity;
import com.elnovel.ui.BaseActivity;
import com.elnovel.ui.store.StoreSection;
import com.elnovel.ui.store.featured.FeaturedActivity;
import com.elnovel.unlimited.ui.UnlimitedActivity;

import java.util.Arrays;
import java.util.List;

/**
 * A screen with the toolbar and the navigation drawer. A subclass puts its own layout into the
 * content container ({@link #getLayoutResId()}, {@link #onContentViewCreated(ViewGroup)}) and
 * names the drawer item it stands for ({@link #getNavigationItem()}).
 */
public abstract class NavigationActivity extends BaseActivity
        implements NavigationAdapter.SelectionListener, NavigationDelegate {

    /**
     * The drawer's rows: each item is one the drawer can open (see {@link #open(NavigationItem)}),
     * under its header.
     */
    private static final List<NavigationItem> ITEMS = Arrays.asList(
            NavigationItem.DISCOVER,
            NavigationItem.FEATURED,
            NavigationItem.UNLIMITED,
            NavigationItem.BROWSE,
            NavigationItem.PUBLISHERS,
            NavigationItem.SERIES,
            NavigationItem.GENRES,
            NavigationItem.STORY_ARCS,
            NavigationItem.CREATORS,
            NavigationItem.LIBRARY,
            NavigationItem.MY_BOOKS,
            NavigationItem.SMART_LISTS,
            NavigationItem.ARCHIVED_BOOKS,
            NavigationItem.MY_ACCOUNT,
            NavigationItem.SETTINGS,
            NavigationItem.FEEDBACK);

    /**
     * Protected so subclasses can adjust the toolbar; it is set in onCreate and is null before
     * then.
     */
    protected Toolbar toolbar;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle drawerToggle;

    /** The layout put into the content container, or 0 for none. */
    protected int getLayoutResId() {
        return 0;
    }

    /** The drawer item this screen stands for, whose title it shows; UNKNOWN checks none. */
    protected NavigationItem getNavigationItem() {
        return NavigationItem.UNKNOWN;
    }

    /** Called once the subclass's layout is in the content container. */
    protected void onContentViewCreated(ViewGroup container) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        // When titleRes is -1 the title is left as the activity's default.
        if (getNavigationItem().titleRes != -1) {
            setTitle(getNavigationItem().titleRes);
        }
        drawer = (DrawerLayout) findViewById(ViewIds.NavigationActivity_drawer);
        // Without the toolbar here, a tap on its home button comes to onOptionsItemSelected, so
        // subclasses get android.R.id.home while the indicator is off.
        drawerToggle = new ActionBarDrawerToggle(this, drawer,
                StringResources2.drawer_open, StringResources2.drawer_close);
        // Registering the toggle as a listener lets its indicator follow the drawer as it slides.
        drawer.addDrawerListener(drawerToggle);
        // Turns on the home button that the toggle draws its indicator on.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView list = (RecyclerView) findViewById(ViewIds.NavigationActivity_navigationList);
        list.setLayoutManager(new LinearLayoutManager(this));
        NavigationAdapter adapter = new NavigationAdapter(ITEMS, this);
        // Marks this screen's row before the list is attached.
        adapter.setSelectedItem(getNavigationItem());
        list.setAdapter(adapter);

        ViewGroup content = (ViewGroup) findViewById(ViewIds.contentContainer);
        int layout = getLayoutResId();
        // With a layout of 0 the container stays empty, for onContentViewCreated to fill.
        if (layout != 0) {
            getLayoutInflater().inflate(layout, content, true);
        }
        // Called even when no layout was inflated, after the drawer and toolbar are ready.
        onContentViewCreated(content);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restoration, so the indicator matches whether the drawer was left open
        // or closed.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home taps while its indicator is on. Other items, and home while the
        // indicator is off, go to the base class.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer instead of leaving the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /** Opens the tapped item's screen, unless it is this one. */
    @Override
    public void onItemSelected(NavigationItem item) {
        // The drawer closes on every tap, including a tap on this screen's own row.
        drawer.closeDrawer(GravityCompat.START);
        if (item != getNavigationItem()) {
            open(item);
        }
    }

    /**
     * Items with no case here, such as DISCOVER, BROWSE and LIBRARY, fall to default and open
     * nothing.
     */
    private void open(NavigationItem item) {
        switch (item) {
            case FEATURED:
                FeaturedActivity.launch(this, StoreSection.FEATURED);
                break;
            case UNLIMITED:
                UnlimitedActivity.start(this);
                break;
            case PUBLISHERS:
                startActivity(new Intent(this, PublishersActivity.class));
                break;
            case SERIES:
                startActivity(new Intent(this, SeriesActivity.class));
                break;
            case GENRES:
                startActivity(new Intent(this, GenresActivity.class));
                break;
            case STORY_ARCS:
                StoryArcsActivity.start(this);
                break;
            case CREATORS:
                startActivity(new Intent(this, CreatorsListsActivity.class));
                break;
            case MY_ACCOUNT:
                LoginActivity.start(this);
                break;
            case ARCHIVED_BOOKS:
                ArchivedBooksActivity.start(this);
                break;
            case SMART_LISTS:
                SmartListsActivity.start(this);
                break;
            case MY_BOOKS:
                MyBooksActivity.start(this);
                break;
            case SETTINGS:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case FEEDBACK:
                FeedbackActivity.launch(this, null);
                break;
            default:
                break;
        }
    }

    @Override
    public Activity getActivity() {
        // Meets NavigationDelegate by returning this activity itself.
        return this;
    }

    public ConnectivityMonitor getConnectivityMonitor() {
        // Looked up on each call rather than cached.
        return AppServices.getConnectivityMonitor(this);
    }

    /** Shows the drawer's indicator in the toolbar, or the up arrow when false. */
    public void setNavigationEnabled(boolean enabled) {
        drawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    /** Lets the drawer open, or keeps it closed and shows the up arrow when false. */
    public void setDrawerEnabled(boolean enabled) {
        // Lock mode and indicator change together, so a locked drawer never shows an indicator
        // that cannot open it.
        drawer.setDrawerLockMode(enabled
                ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        setNavigationEnabled(enabled);
    }

    /** 1 while items are being selected (the drawer stays closed), 0 after. */
    public void setMultiSelectState(int state) {
        // Unlike setDrawerEnabled, this leaves the indicator unchanged, and any non-zero state
        // locks the drawer.
        drawer.setDrawerLockMode(state != 0
                ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /** The toolbar's elevation, 0 for none (as above tabs that continue it). */
    protected void setToolbarElevation(float elevation) {
        toolbar.setElevation(elevation);
    }
}
