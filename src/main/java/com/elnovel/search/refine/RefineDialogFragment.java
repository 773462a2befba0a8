/*
 * A dialog where the user picks a language, a sort order and a CU-only filter to refine search
 * results. onCreate builds a RefineDialogPresenter, which binds itself back through bind() and
 * reads the result group and parameters from the arguments that newInstance sets. onCreateView
 * inflates and wires the controls. onStart and onStop tell the presenter when context is
 * available; on start it binds the parameters, decides whether the CU toggle shows and loads the
 * languages. The apply controls ask the presenter to build parameters from the current selections
 * and pass them to the target fragment, then dismiss the dialog.
 */
package com.elnovel.search.refine;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.resources.BoolRes;
import app.core.ColorResources;
import app.resources.IdResources;
import app.core.LayoutResources;
import app.resources.StringResources2;
import app.core.StyleResources;
import app.resources.ViewIds;
import app.core.analytics.Analytics;
import app.core.analytics.AnalyticsEvent;
import app.network2.AppServices;
import app.util.DeviceUtils;
import app.util.VersionUtils;

import com.elnovel.search.SearchParameters;
import com.elnovel.search.model.ResultGroup;
import com.elnovel.ui.store.CuFilterToggleView;

import java.util.Map;

/**
 * Displays refine options which user can choose to change the search results.
 */
public class RefineDialogFragment extends DialogFragment implements RefineView, CompoundButton.OnCheckedChangeListener {
    /**
     * Shown or hidden together with cuToggleBorder by setCuToggleVisible.
     */
    private CuFilterToggleView cuToggleView;
    private View cuToggleBorder;
    private RadioGroup languageGroup;
    private RadioGroup sortGroup;
    private RefinePresenter presenter;
    /**
     * Checked and unchecked radio tints, loaded in onCreate before onCreateView creates or wires
     * any button.
     */
    private ColorStateList selectedTint;
    private ColorStateList defaultTint;

    /**
     * Toolbar apply item: applies the refinement and dismisses. Any other item returns false,
     * leaving it unhandled here.
     */
    private final Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (ViewIds.apply == item.getItemId()){
                presenter.applyRefinement();
                dismiss();
                return true;
            }

            return false;
        }
    };

    /**
     * Does the same as the toolbar apply item, for layouts that have a separate apply view.
     */
    private final View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.applyRefinement();
            dismiss();
        }
    };

    /**
     * Shared by the toolbar navigation icon and the cancel view.
     */
    private final View.OnClickListener navigationClickListener = this::onCancelClicked;

    /**
     * The tag is the value reported when the button is selected, and the text is what the user
     * sees. The tint is set at once because the change listener only reacts to later check
     * changes.
     */
    private RadioButton createRadioButton(RadioGroup parent, String tag, String label) {
        RadioButton button = (RadioButton) LayoutInflater.from(parent.getContext())
                .inflate(LayoutResources.view_refine_radio_button, parent, false);
        button.setTag(tag);
        button.setText(label);
        button.setOnCheckedChangeListener(this);
        updateButtonTint(button, button.isChecked());
        return button;
    }

    /**
     * Cancel path: notifies the callback through onRefineConfirmed without applying any selection,
     * then dismisses.
     */
    private void onCancelClicked(View v) {
        RefineView.RefineCallback callback = getCallback();
        if (callback != null) {
            callback.onRefineConfirmed();
        }

        dismiss();
    }

    /**
     * Create an instance for the specified search results using the specified target fragment for
     * callbacks.
     *
     * @param searchGroupResults SearchGroupResults for the currently shown results.
     * @param parameters         SearchParameters currently applied.
     * @param target             Optional target fragment for callbacks.
     */
    public static RefineDialogFragment newInstance(ResultGroup searchGroupResults,
                                                   SearchParameters parameters, Fragment target) {
        RefineDialogFragment fragment = new RefineDialogFragment();
        fragment.setTargetFragment(target, 0);
        // Sets the dialog theme; onCreateView applies the same theme to its inflater.
        fragment.setStyle(DialogFragment.STYLE_NORMAL, StyleResources.Theme_AppBase_Light_Dialog_Refine);

        Bundle args = new Bundle();
        // These keys are read back by RefineDialogPresenter.init and must match it.
        args.putParcelable("results", searchGroupResults);
        args.putParcelable("searchParameters", parameters);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The "All languages" option comes first, with its localized label as both tag and text;
     * getSelectedLanguage maps that tag back to null. The other entries follow the map's iteration
     * order.
     */
    private void populateLanguages(RadioGroup parent, Map<String, String> languages) {
        String allLanguages = getString(StringResources2.refine_sort_by_all_languages);
        parent.addView(createRadioButton(parent, allLanguages, allLanguages));

        if (languages != null) {
            for (Map.Entry<String, String> entry : languages.entrySet()) {
                parent.addView(createRadioButton(parent, entry.getKey(), entry.getValue()));
            }
        }
    }

    private void setCuToggleVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        cuToggleView.setVisibility(visibility);
        cuToggleBorder.setVisibility(visibility);
    }

    /**
     * Hides or shows the group together with its title and rule.
     */
    private void setLanguagesVisible(View dialogView, boolean visible) {
        int visibilityToggler = visible ? View.VISIBLE : View.GONE;
        languageGroup.setVisibility(visibilityToggler);
        dialogView.findViewById(ViewIds.languagesRule).setVisibility(visibilityToggler);
        dialogView.findViewById(ViewIds.languagesTitle).setVisibility(visibilityToggler);
    }

    @TargetApi(21)
    private void updateButtonTint(CompoundButton button, boolean isChecked) {
        // setButtonTintList exists only from API 21, so older devices keep the default button
        // look.
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            button.setButtonTintList(isChecked ? selectedTint : defaultTint);
        }
    }

    @Override
    public void showLanguages(Map<String, String> languages, SearchParameters params) {
        populateLanguages(languageGroup, languages);

        String language = params.getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = getString(StringResources2.refine_sort_by_all_languages);
        }

        View languageButton = languageGroup.findViewWithTag(language);
        if (languageButton != null) {
            ((RadioButton) languageButton).setChecked(true);
        }
    }

    @Override
    public void bind(RefinePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public String getSelectedLanguage() {
        // -1 means no button is checked, and null is returned.
        int id = languageGroup.getCheckedRadioButtonId();
        String language = null;
        if (id > -1) {
            RadioButton button = (RadioButton) languageGroup.findViewById(id);
            language = (String) button.getTag();
            // The "All languages" tag is the localized label, so it is matched by text and turned
            // into null, meaning no language filter.
            if (language.equals(getString(StringResources2.refine_sort_by_all_languages))) {
                language = null;
            }
        }

        return language;
    }

    @Override
    public void bindParameters(SearchParameters parameters) {
        cuToggleView.setIsCuToggled(parameters.isCuOnly());

        int buttonId;
        String sort = parameters.getSort();
        // Both relevance variants select top matches, and so does any other sort, null included;
        // e.g. "title,asc" checks top matches.
        if ("relevance,asc".equals(sort) || "relevance,desc".equals(sort)) {
            buttonId = ViewIds.sortByTopMatches;
        } else if ("release_date,desc".equals(sort)) {
            buttonId = ViewIds.sortByReleaseDateNew;
        } else if ("release_date,asc".equals(sort)) {
            buttonId = ViewIds.sortByReleaseDateOld;
        } else {
            buttonId = ViewIds.sortByTopMatches;
        }

        View sortItem = sortGroup.findViewById(buttonId);
        if (sortItem != null) {
            ((RadioButton) sortItem).setChecked(true);
        }
    }

    @Override
    public String getSelectedSort() {
        int id = sortGroup.getCheckedRadioButtonId();

        String sort = null;
        // Returns "relevance" for top matches and the matching release_date string for the other
        // two buttons; null when none of the three is checked.
        if (id == ViewIds.sortByTopMatches) {
            sort = "relevance";
        } else if (id == ViewIds.sortByReleaseDateNew) {
            sort = "release_date,desc";
        } else if (id == ViewIds.sortByReleaseDateOld) {
            sort = "release_date,asc";
        }

        return sort;
    }

    /**
     * The target fragment is cast to RefineCallback, so a target that does not implement it throws
     * ClassCastException here.
     */
    @Override
    public RefineCallback getCallback() {
        // Null when no target fragment is set.
        return (RefineCallback) getTargetFragment();
    }

    @Override
    public boolean isCuToggled() {
        return cuToggleView.isCuToggled();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateButtonTint(buttonView, isChecked);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter's constructor binds it to this fragment, so presenter is set before
        // onStart and the click listeners use it.
        new RefineDialogPresenter(this).init(getContext(), getArguments());

        selectedTint = getResources().getColorStateList(ColorResources.selection_color);
        defaultTint = getResources().getColorStateList(ColorResources.refine_radio_button_tint_default);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(StringResources2.refine);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // With a container, the inflater is rewrapped in the refine theme so the layout is styled
        // like the dialog.
        if (container != null) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(container.getContext(),
                StyleResources.Theme_AppBase_Light_Dialog_Refine);
            inflater = LayoutInflater.from(wrapper);
        }

        View view = inflater.inflate(LayoutResources.fragment_search_refine, container, false);
        cuToggleView = (CuFilterToggleView) view.findViewById(ViewIds.cuToggle);
        // This listener only tracks an ON or OFF analytics event; applyRefinement reads the filter
        // from the toggle later.
        cuToggleView.setListener((isCuOnly) -> {
            Analytics analytics = AppServices.getAnalytics(view.getContext());
            AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder("Search_toggledCUSearchRefinement");
            builder.put("state", isCuOnly ? "ON" : "OFF");
            analytics.track(builder.build());
        });
        cuToggleBorder = view.findViewById(ViewIds.cuToggleBorder);

        languageGroup = (RadioGroup) view.findViewById(ViewIds.languagesGroup);
        // The sort buttons come from the layout, so only the tint listener is attached to them
        // here.
        sortGroup = (RadioGroup) view.findViewById(ViewIds.sortByGroup);

        ((RadioButton) sortGroup.findViewById(ViewIds.sortByTopMatches))
                .setOnCheckedChangeListener(this);
        ((RadioButton) sortGroup.findViewById(ViewIds.sortByReleaseDateNew))
                .setOnCheckedChangeListener(this);
        ((RadioButton) sortGroup.findViewById(ViewIds.sortByReleaseDateOld))
                .setOnCheckedChangeListener(this);

        // The toolbar, the apply view and the cancel view are each optional, and whichever the
        // layout contains gets wired.
        View toolbarView = view.findViewById(ViewIds.toolbar);
        if (toolbarView != null) {
            Toolbar toolbar = (Toolbar) toolbarView;
            toolbar.setNavigationOnClickListener(navigationClickListener);
            toolbar.inflateMenu(IdResources.refine);
            toolbar.setOnMenuItemClickListener(menuItemListener);
        }

        View applyView = view.findViewById(ViewIds.apply);
        if (applyView != null) {
            applyView.setOnClickListener(applyClickListener);
        }

        View cancelView = view.findViewById(ViewIds.cancel);
        if (cancelView != null) {
            cancelView.setOnClickListener(navigationClickListener);
        }

        // A resource flag decides whether the language section appears.
        boolean toShowLanguages = getResources().getBoolean(BoolRes.app_config_search_refine_show_languages);
        setLanguagesVisible(view, toShowLanguages);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views exist by now, so the presenter can bind parameters, set the CU toggle visibility
        // and start loading languages.
        presenter.onContextAvailable(getContext());

        // Let the dialog wrap its content on these devices at API level 10.
        if (DeviceUtils.isAmazonDevice() && VersionUtils.getSdkVersion() == Build.VERSION_CODES.GINGERBREAD_MR1
                && getDialog() != null && getDialog().getWindow() != null) {
            // The window attributes are read, changed and then written back, because changes to
            // the returned object take effect through setAttributes.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void onStop() {
        // Cancels a pending language load before the fragment stops, so its result is not pushed
        // to a stopped view.
        presenter.onContextUnavailable(getContext());
        super.onStop();
    }

    @Override
    public void setCuToggled(boolean show) {
        // The checked state of the toggle is set separately in bindParameters.
        setCuToggleVisible(show);
    }
}
