/*
 * Opens the feedback screen and puts a FeedbackFragment into the content container, built with the
 * message passed at launch. launch packs the message into the intent. onCreate reads it back and
 * adds the fragment only once.
 */
package com.elnovel.ui.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.ui.navigation.NavigationActivity;
import com.elnovel.ui.navigation.NavigationItem;

/** The feedback screen: hosts {@link FeedbackFragment}, started with an optional message. */
public class FeedbackActivity extends NavigationActivity {

    private static final String EXTRA_INITIAL_MESSAGE = "initialMessage";

    public static void launch(@NonNull Context context, String initialMessage) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra(EXTRA_INITIAL_MESSAGE, initialMessage);
        // Starting an activity from a context that is not an activity needs a new task, so the
        // flag is only added in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected NavigationItem getNavigationItem() {
        return NavigationItem.FEEDBACK;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringResources2.activity_feedback);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment under this tag. The fragment
        // is therefore added only on a first creation, and the restored one keeps its state.
        if (fm.findFragmentByTag("tag-feedback") == null) {
            fm.beginTransaction()
                    .replace(ViewIds.contentContainer,
                            FeedbackFragment.newInstance(
                                    getIntent().getStringExtra(EXTRA_INITIAL_MESSAGE)),
                            "tag-feedback")
                    .commit();
        }
    }

    @Override
    public String getScreenName() {
        return "Feedback";
    }
}
