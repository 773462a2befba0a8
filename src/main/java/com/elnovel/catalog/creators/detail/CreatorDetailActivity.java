package com.elnovel.catalog.creators.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import app.resources.ViewIds;
import app.util.NavigationUtils;

import com.elnovel.ui.store.StoreActivity;

/** Activity for displaying more details on comic creators. */
public class CreatorDetailActivity extends StoreActivity {

    /**
     * Creates an intent and launches the activity.
     *
     * @param context    Context required to start activity
     * @param creatorId  Id of the comic creator
     * @param actionName Name of the creator to display on the toolbar
     */
    public static void launch(@NonNull Context context,
                              @NonNull String creatorId, @Nullable String actionName) {
        launchWithFlags(context, creatorId, actionName, false);
    }

    /**
     * Create an intent to launch the activity under its own task.
     *
     * @param context    Context required to start activity
     * @param creatorId  Id of the comic creator
     * @param actionName Name of the creator to display on the toolbar
     */
    public static void launchInNewTask(@NonNull Context context,
                                       @NonNull String creatorId, @Nullable String actionName) {
        launchWithFlags(context, creatorId, actionName, true);
    }

    /**
     * The "creatorId" and "creatorName" keys must match those read in onCreate and the presenter's
     * EXTRA_CREATOR_ID.
     */
    private static void launchWithFlags(@NonNull Context context, @NonNull String creatorId,
                                        @Nullable String actionName, boolean inNewTask) {
        Intent intent = new Intent(context, CreatorDetailActivity.class);
        intent.putExtra("creatorId", creatorId);
        intent.putExtra("creatorName", actionName);
        if (inNewTask) {
            // Android requires NEW_TASK to start an activity from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public String getScreenName() {
        return "Creator Detail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Both launchers always put this key, even with a null name, so the title may be set
            // to null.
            if (intent != null && intent.hasExtra("creatorName")) {
                actionBar.setTitle(intent.getStringExtra("creatorName"));
            }
        }
        setDrawerEnabled(false);

        // Add the detail fragment only if it isn't attached yet
        FragmentManager fragManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment under this tag. Replacing it
        // again would discard the restored fragment and its state.
        if(fragManager.findFragmentByTag("tag-creatorDetail") == null &&
                intent != null) {
            String creatorId = intent.getStringExtra("creatorId");
            CreatorDetailFragment creatorFragment = CreatorDetailFragment.newInstance(creatorId);
            fragManager
                    .beginTransaction()
                    .replace(ViewIds.contentContainer, creatorFragment, "tag-creatorDetail")
                    .commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation goes to NavigationUtils. Other items fall through to the superclass.
            case android.R.id.home: {
                return NavigationUtils.navigateUp(this);
            }

        }
        return super.onOptionsItemSelected(item);
    }

}
