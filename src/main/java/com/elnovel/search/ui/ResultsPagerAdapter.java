/*
 * Supplies the search result tabs as fragments: page 0 is an aggregate page over the whole
 * results, and page n after it shows the category in groups[n - 1], so three groups give four
 * pages. updateData swaps in new data, and because every page reports POSITION_NONE, the pager
 * rebuilds each page from getItem. As pages are instantiated, each category's display title is
 * recorded against its page index, so a caller can jump to a page by its title.
 */
package com.elnovel.search.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import app.security.UserSettings;

import com.elnovel.search.model.ResultGroup;
import com.elnovel.search.model.Results;
import com.elnovel.search.model.SearchTitlesRepo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ResultsPagerAdapter extends FragmentStatePagerAdapter {
    private List<ResultGroup> groups;
    private Results results;
    private String query;
    private String title;
    private Map<String, Integer> displayTitles;
    private SearchTitlesRepo titlesRepo;

    ResultsPagerAdapter(FragmentManager fragmentManager,
                        List<ResultGroup> groups,
                        Results results,
                        String query,
                        UserSettings userSettings,
                        String allResultsTitle) {
        super(fragmentManager);
        this.groups = groups;
        this.results = results;
        this.query = query;
        this.title = allResultsTitle;

        displayTitles = new HashMap<>();
        titlesRepo = SearchTitlesRepo.getInstance(userSettings);
    }

    /**
     * Gives "all" for the aggregate page and otherwise the category of the matching group;
     * position 2 reads groups.get(1).
     */
    String getFacetName(int position) {
        return (position == 0) ? "all" : groups.get(position - 1).getCategory();
    }

    Map<String, Integer> getDisplayTitles() { return displayTitles; }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        // Remember the page index of each category's display title.
        if (position != 0) {
            String resultTitle = groups.get(position - 1).getTitle();
            String displayTitle = titlesRepo.getDisplayTitle(resultTitle);
            // An entry is written on each instantiation, so a title maps to its page only once
            // that page has been created; two groups with the same display title leave the later
            // page in the map.
            displayTitles.put(displayTitle, position);
        }

        return (Fragment) super.instantiateItem(container, position);
    }

    void updateData(List<ResultGroup> groups,
                    Results results,
                    String query) {
        this.groups = groups;
        this.results = results;
        this.query = query;

        // Cleared because the old page indices may not match the new groups; entries come back as
        // pages are instantiated again.
        displayTitles.clear();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null group list gives no pages at all, not even the aggregate page.
        return groups != null ? groups.size() + 1 : 0;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return AggregateResultsFragment.newInstance(query, results);
        } else {
            String resultGroupTitle = groups.get(position - 1).getTitle();
            return CategoryResultsFragment.newInstance(query, groups.get(position - 1), resultGroupTitle);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return title;
        } else {
            String titleValue;
            String resultGroupTitle = groups.get(position - 1).getTitle();
            // Falls back to the group's own title when the repository has no display title for it.
            if (titlesRepo.getDisplayTitle(resultGroupTitle) != null) {
                titleValue = titlesRepo.getDisplayTitle(resultGroupTitle);
            } else {
                titleValue = resultGroupTitle;
            }
            return titleValue;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE for every fragment makes notifyDataSetChanged destroy and
        // recreate all pages instead of reusing them.
        return POSITION_NONE;
    }
}
