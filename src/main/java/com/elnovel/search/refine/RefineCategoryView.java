/*
 * A clickable bar that shows the result count, a readable name for the current sort and a label
 * that counts the active filters. The three-argument constructor inflates the layout, loads the
 * show and hide animations, finds the child views and routes clicks on the root to the listener.
 * bindResults then fills these views from a SearchParameters and a count whenever results change.
 * The sortOptions map, built once, turns sort strings into display text.
 */
package com.elnovel.search.refine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import app.core.AnimResources;
import app.core.ColorResources;
import app.core.DrawableResources;
import app.core.LayoutResources;
import app.resources.StringResources2;
import app.resources.ViewIds;
import app.util.ViewUtil;

import com.elnovel.search.SearchParameters;
import com.elnovel.ui.widget.CXTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Display of the refine "button".
 * It gives a user feedback about what sort is being applied, as well displays
 * currently visible results count.
 * Clicks on it are passed to the listener.
 */
public class RefineCategoryView extends RelativeLayout {
    private CXTextView resultsCountView;
    private CXTextView sortValueView;
    private CXTextView refineLabelView;
    private View rootView;
    /**
     * Both animations keep their end state (fillAfter), so the bar stays hidden after the hide
     * animation finishes.
     */
    private Animation hideAnimation;
    private Animation showAnimation;
    /**
     * May be null; clicks are ignored until setListener is called.
     */
    private RefineClickListener listener;
    /**
     * Maps sort parameter strings to localized labels; a sort without an entry is shown as its raw
     * string.
     */
    private Map<String, String> sortOptions;

    public RefineCategoryView(Context context) {
        this(context, null);
    }

    public RefineCategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RefineCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(getResources().getColor(ColorResources.refine_view_background));
        // The layout is inflated into this view, so the findViewById lookups below search its
        // children.
        LayoutInflater.from(context).inflate(LayoutResources.view_refine_category, this);
        initAnimations(context);

        resultsCountView = (CXTextView) findViewById(ViewIds.resultsValue);
        sortValueView = (CXTextView) findViewById(ViewIds.sortValue);
        refineLabelView = (CXTextView) findViewById(ViewIds.refineLabelTextView);
        rootView = findViewById(ViewIds.refineRoot);
        // The listener field is read at click time, so a listener set after construction still
        // receives clicks.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });

        sortOptions = buildSortOptions(context);
    }

    /**
     * Keys must match what SearchParameters.getSort returns; e.g. "relevance,asc" has no entry
     * here and would be shown unchanged.
     */
    private Map<String, String> buildSortOptions(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("relevance", context.getString(StringResources2.refine_sort_by_top_matches));
        map.put("release_date,desc", context.getString(StringResources2.refine_sort_by_release_date_newest));
        map.put("release_date,asc", context.getString(StringResources2.refine_sort_by_release_date_oldest));

        return map;
    }

    private void initAnimations(Context context) {
        hideAnimation = AnimationUtils.loadAnimation(context, AnimResources.vertical_hide_anim);
        hideAnimation.setFillAfter(true);
        hideAnimation.setInterpolator(new AccelerateInterpolator(1.0f));

        showAnimation = AnimationUtils.loadAnimation(context, AnimResources.vertical_show_animation);
        showAnimation.setFillAfter(true);
        showAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
    }

    /**
     * Counts the active filters: a non-null language and CU-only each add one. With zero filters
     * the plain label and default background are used. For example, language "en" plus CU-only
     * gives 2, shown through the applied-count string on the selected background.
     */
    private void updateRefineLabel(SearchParameters searchParameters) {
        Context context = getContext();
        int appliedFilters = 0;
        if (searchParameters.getLanguage() != null) {
            appliedFilters = appliedFilters + 1;
        }

        if (searchParameters.isCuOnly()) {
            appliedFilters = appliedFilters + 1;
        }

        if (appliedFilters < 1) {
            refineLabelView.setText(context.getString(StringResources2.refine));
            Drawable background = getResources().getDrawable(DrawableResources.bg_refine_text);
            ViewUtil.setViewBackground(rootView, background);
        } else {
            refineLabelView.setText(context.getString(StringResources2.refine_applied_count,
                appliedFilters));
            Drawable background = getResources().getDrawable(DrawableResources.bg_refine_text_selected);
            ViewUtil.setViewBackground(rootView, background);
        }
    }

    public void animateHide() {
        startAnimation(hideAnimation);
    }

    /**
     * Starts the stored show animation; because both animations fill after, this undoes a previous
     * hide.
     */
    public void animateShow() {
        startAnimation(showAnimation);
    }

    public void bindResults(SearchParameters searchParameters, int resultsCount) {
        String countText = Integer.toString(resultsCount);
        resultsCountView.setText(countText);

        String sort = searchParameters.getSort();

        // A sort with no entry, null included, falls through and is shown as it is.
        if (sortOptions.containsKey(sort)) {
            sort = sortOptions.get(sort);
        }

        sortValueView.setText(sort);
        // The label is refreshed on every bind, so the filter count follows the parameters just
        // shown.
        updateRefineLabel(searchParameters);
    }

    public void setListener(RefineClickListener listener) {
        this.listener = listener;
    }

    public interface RefineClickListener {
        void onClick();
    }
}
