/*
 * Holds the refine dialog's state and logic apart from the view. init reads the result group and
 * the current parameters from the fragment arguments, and reads a config flag and the session.
 * onContextAvailable pushes the parameters to the view, decides whether the CU toggle shows, and
 * starts, at most once, a background task that turns the group's language facets into code-to-name
 * pairs. onContextUnavailable cancels that task. applyRefinement copies the view's selections into
 * the parameters, resets the offset and hands them to the callback.
 */
package com.elnovel.search.refine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import app.resources.BoolRes;
import app.account.SessionManager;
import app.async.BackgroundTask;
import app.util.StringUtils;

import com.elnovel.comics.app.ComicsApp;
import com.elnovel.search.SearchParameters;
import com.elnovel.search.model.Facets;
import com.elnovel.search.model.ResultGroup;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Presenter for {@link RefineDialogFragment}
 */
class RefineDialogPresenter implements RefinePresenter {
    private final RefineView view;
    /**
     * Set when a load starts and cleared on cancel; together with languages it keeps a second load
     * from starting.
     */
    private LanguageLoadTask languageTask;

    private SearchParameters parameters;
    private ResultGroup group;
    /**
     * Null until the task delivers a result; once set, later starts do not reload.
     */
    private Map<String, String> languages;

    private boolean comicsUnlimitedEnabled;
    private SessionManager cuAccount;

    /**
     * Construct a presenter for the given view.
     * <p>
     * This constructor will automatically assign {@code this} to the given view.
     *
     * @param view The view to use.
     */
    RefineDialogPresenter(@NonNull RefineView view) {
        this.view = view;
        // Binds before init runs, so the view holds this presenter from construction on.
        view.bind(this);
    }

    /**
     * Decides if CU toggle needs to be available.
     * Conditions:
     * 1) CU visibility is enabled in the app config
     * 2) CU is launched for the current session
     * 3) the first CU facet of the results is true
     *
     * @return boolean true for if toggle should be available. false if it should be hidden.
     */
    private boolean shouldShowCuToggle() {
        Facets facets = group != null ? group.getFacets() : null;
        List<Boolean> cu = facets != null ? facets.getCU() : null;
        // Only the first CU facet entry decides. A null or empty list (no matches) hides the toggle.
        boolean cuAllowed = cu != null && !cu.isEmpty() && cu.get(0);
        return comicsUnlimitedEnabled && !cuAccount.isNotLaunchedInCor() && cuAllowed;
    }

    @Override
    public void applyRefinement() {
        RefineView.RefineCallback callback = view.getCallback();
        if (callback != null) {
            // Without parameters in the arguments, a fresh SearchParameters is used, so apply
            // still produces a result.
            if (this.parameters == null) {
                this.parameters = new SearchParameters();
            }

            // The same object read from the arguments is changed in place and passed to the
            // callback.
            SearchParameters parameters = this.parameters;
            parameters.setCuOnly(view.isCuToggled());
            parameters.setLanguage(view.getSelectedLanguage());
            // The offset goes back to 0 so the refined results start from the first result.
            parameters.setOffset(0);
            parameters.setSort(view.getSelectedSort());

            // When a result group was passed, its category is added to the parameters.
            if (group != null) {
                parameters.addCategory(group.getCategory());
            }

            callback.applyParameters(parameters);
        }
    }

    @Override
    public void onContextAvailable(@NonNull Context context) {
        view.bindParameters(parameters);
        view.setCuToggled(shouldShowCuToggle());

        // Starts a load only if none has delivered and none is pending. E.g. if stop cancels an
        // unfinished task, the next start loads again.
        if (languages == null && languageTask == null) {
            languageTask = new LanguageLoadTask();
            languageTask.execute(group);
        }
    }

    @Override
    public void onContextUnavailable(@NonNull Context context) {
        if (languageTask != null) {
            languageTask.cancel(true);
            languageTask = null;
        }
    }

    public void init(Context context, Bundle arguments) {
        if (arguments != null) {
            group = arguments.getParcelable("results");
            parameters = arguments.getParcelable("searchParameters");
        }

        // init must run before onContextAvailable, because shouldShowCuToggle reads
        // comicsUnlimitedEnabled and cuAccount.
        comicsUnlimitedEnabled = context.getResources().getBoolean(BoolRes.app_config_comics_unlimited_visibility_enabled);
        // The cast requires the application object to be a ComicsApp.
        cuAccount = ((ComicsApp) context.getApplicationContext()).getComponent().getSessionManager();
    }

    private class LanguageLoadTask extends BackgroundTask
        <ResultGroup, Void, Map<String, String>> {
        /**
         * LinkedHashMap keeps the input order, here sorted by code. Each name is in the default
         * locale and capitalized; e.g. with a French default locale, "de" maps to "Allemand".
         */
        private Map<String, String> buildLanguageMap(Set<String> languages) {
            Map<String, String> mapping =
                new LinkedHashMap<String, String>();
            if (languages != null) {
                Locale locale = Locale.getDefault();
                for (String language : languages) {
                    Locale languageLocale = new Locale(language);
                    String displayLanguage = StringUtils
                        .capitalize(languageLocale.getDisplayLanguage
                        (locale));
                    mapping.put(language, displayLanguage);
                }
            }

            return mapping;
        }

        private Set<String> collectLanguages(@NonNull ResultGroup group) {
            // TreeSet removes duplicate codes and sorts them alphabetically.
            Set<String> languages = new TreeSet<String>();

            Facets facets = group.getFacets();
            if (facets != null) {
                languages.addAll(facets.getLanguages());
            }

            return languages;
        }

        @Override
        protected Map<String, String> doInBackground(ResultGroup... params) {
            // A null group yields an empty map rather than null, so languages is set and the
            // dialog shows only "All languages".
            Map<String, String> languages = new HashMap<String, String>();
            ResultGroup comps = params[0];

            if (comps != null) {
                languages = buildLanguageMap(collectLanguages(comps));
            }

            return languages;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            // The result is stored first; the view is updated only when the task was not
            // cancelled.
            languages = result;

            if (view != null && !isCancelled()) {
                view.showLanguages(languages, parameters);
            }
        }
    }
}
