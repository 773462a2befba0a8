/*
 * Shows RefineDialogFragment over a plain AppCompatActivity, with the Tab fragment as the callback
 * that records the SearchParameters it is given. open builds a books ResultGroup from JSON with a
 * chosen cu facet and count, starts from parameters sorted by relevance at offset 50, and polls
 * until the languages group has children. The tests then check when the cu toggle shows, and that
 * apply, after a stop and start, sends the chosen sort and cu flag with the offset reset to 0.
 */
package com.elnovel.search.refine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import app.resources.ViewIds;

import com.elnovel.search.SearchParameters;
import com.elnovel.search.model.ResultGroup;
import com.elnovel.search.model.Results;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The refine dialog hands the chosen refinement to the category tab that opened it. */
@RunWith(RobolectricTestRunner.class)
public class RefineDialogFragmentTest {

    /**
     * Public and static, as the fragment manager needs in order to create the fragment again.
     */
    public static class Tab extends Fragment implements RefineView.RefineCallback {
        SearchParameters applied;

        @Override public void onRefineConfirmed() { }
        @Override public void applyParameters(SearchParameters parameters) { applied = parameters; }
    }

    private ActivityController<AppCompatActivity> controller;
    private final Tab tab = new Tab();

    /** Stopping the dialog cancels a language load that would land in the next test. */
    @After
    public void tearDown() {
        controller.pause().stop();
    }

    private RefineDialogFragment open(String cuFacet, int count) {
        ResultGroup books = new Gson().fromJson("{\"groups\":[{\"title\":\"searchcategory.books\","
                + "\"category\":\"books\",\"count\":" + count + ",\"ids\":[],"
                + "\"facets\":{\"language\":[\"en\"],\"cu\":" + cuFacet + "}}]}", Results.class)
                .getGroups().get(0);
        SearchParameters current = new SearchParameters().addCategory("books").setSort("relevance")
                .setOffset(50).setCuOnly(false);

        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        // commitNow adds the tab right away, so it is in the manager before newInstance takes it
        // as the callback.
        activity.getSupportFragmentManager().beginTransaction().add(tab, "tab").commitNow();
        RefineDialogFragment dialog = RefineDialogFragment.newInstance(books, current, tab);
        dialog.showNow(activity.getSupportFragmentManager(), "refine");
        // The languages load in the background; the test goes on once they are shown.
        ViewGroup languages = dialog.getView().findViewById(ViewIds.languagesGroup);
        // Up to 400 rounds of a 5 ms sleep and a looper idle, at least 2 seconds of real time; the
        // sleep gives the background load time to finish and the idle delivers its result.
        for (int i = 0; i < 400 && languages.getChildCount() == 0; i++) {
            SystemClock.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return dialog;
    }

    @Test
    public void categoryWithoutMatchesOpensWithoutTheCuToggle() {
        // An empty cu facet and a count of 0.
        RefineDialogFragment dialog = open("[]", 0);
        assertEquals(View.GONE, dialog.getView().findViewById(ViewIds.cuToggle).getVisibility());
    }

    @Test
    public void applyAfterStopAndStartSendsTheChosenRefinementToTheTab() {
        RefineDialogFragment dialog = open("[true,false]", 2);

        // The app goes to the background and back while the dialog is open.
        controller.pause().stop().start().resume();

        // After the stop and start the same dialog still holds its view.
        View view = dialog.getView();
        View cuToggle = view.findViewById(ViewIds.cuToggle);
        assertEquals(View.VISIBLE, cuToggle.getVisibility());
        ((CompoundButton) ((ViewGroup) cuToggle).getChildAt(0)).setChecked(true);
        ((RadioButton) view.findViewById(ViewIds.sortByReleaseDateNew)).setChecked(true);
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        // performIdentifierAction returns true only when the apply item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(ViewIds.apply, 0));

        assertTrue(tab.applied.isCuOnly());
        assertEquals("release_date,desc", tab.applied.getSort());
        // The starting parameters had offset 50; a new refinement begins again at 0.
        assertEquals(0, tab.applied.getOffset());
        assertEquals("books", tab.applied.getFirstCategory());
    }
}
