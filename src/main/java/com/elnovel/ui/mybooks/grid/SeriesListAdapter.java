/*
 * Feeds a sectioned list in which each group of book ids gets a header and its tiles.
 * SectionGridAdapter handles the sections, while this class builds each tile from a book id.
 */
package com.elnovel.ui.mybooks.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnovel.R;
import com.elnovel.list.SectionGridAdapter;
import com.elnovel.list.SortableList;
import com.elnovel.ui.mybooks.SortMode;
import com.elnovel.ui.smartlists.views.BookItemView;

import java.util.Map;

/**
 * My Books as a sectioned list: under each group's label (a letter, a month, ...), its books as
 * tiles.
 */
public class SeriesListAdapter extends SectionGridAdapter<String, String> {

    public SeriesListAdapter(Map<String, SortableList<String, String>> groups, SortMode sortMode,
                             ListView listView) {
        super(groups, listView);
    }

    /** Shows other groups, as the sort mode groups them. */
    public void setMode(Map<String, SortableList<String, String>> groups, SortMode sortMode) {
        // Replaces every section at once with the given groups.
        setSections(groups);
    }

    @Override
    public View getItemView(String comicId, View view, ViewGroup parent) {
        // A recycled BookItemView is rebound to the new id; any other view is ignored and a fresh
        // tile is inflated.
        BookItemView item = view instanceof BookItemView ? (BookItemView) view
                : (BookItemView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_book, parent, false);
        item.setBookId(comicId);
        return item;
    }
}
