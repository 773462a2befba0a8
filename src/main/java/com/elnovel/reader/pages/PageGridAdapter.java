/*
 * Shows a comic's pages in a grid. A position-to-page mapping is built once at construction from
 * the page count, the configured column count and the reading direction. getView binds each reused
 * BrowsePagesGridItemView to the page at its position. getItem exposes the same mapping so that a
 * clicked position can be converted back to a page index.
 */
package com.elnovel.reader.pages;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.resources.IntegerResources;
import com.google.common.collect.Lists;

import com.elnovel.comics.reader.Comic;

import java.util.Collections;
import java.util.List;

/**
 * A grid adapter for a gridview of comic pages. Page thumbnails are loaded asynchronously in
 * BrowsePagesGridItemView.
 */
public class PageGridAdapter extends BaseAdapter {
    private final int pageCount;
    private List<Integer> pageOrder;
    private Comic comic;

    PageGridAdapter(@NonNull Context context, @NonNull Comic comic) {
        pageCount = comic.getPageCount();
        this.comic = comic;

        int columns = context.getResources().getInteger(IntegerResources.pageSelector_columns);
        pageOrder =
                buildPageOrder(columns, pageCount, comic.isRightToLeft());
    }

    private List<Integer> indexRange(int pageCount) {
        List<Integer> pages = Lists.newArrayList();
        for (int i = 0; i < pageCount; i++) {
            pages.add(i);
        }
        return pages;
    }

    /** For right-to-left comics, the pages of each grid row are reversed. */
    private List<Integer> buildPageOrder(int gridColumns, int pageCount, boolean isRightToLeft) {
        List<Integer> pageOrder = indexRange(pageCount);
        if (isRightToLeft) {
            // partition needs a positive column count. Example with 5 pages, 3 columns and
            // right-to-left: the rows are [0,1,2] and [3,4], and reversing each gives [2,1,0,4,3],
            // so grid position 3 shows page 4. The rows are views of the range list, so reversing
            // writes into that list, which is then dropped after each row is copied out.
            List<List<Integer>> rows = Lists.partition(pageOrder, gridColumns);
            pageOrder = Lists.newArrayList();
            for (List<Integer> row : rows) {
                Collections.reverse(row);
                pageOrder.addAll(row);
            }
        }
        return pageOrder;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object getItem(int i) {
        return pageOrder.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the grid position, not the page index held in pageOrder.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View result = convertView;
        if (result == null) {
            result = new BrowsePagesGridItemView(viewGroup.getContext());
        }

        // i is the grid position; index is the page actually shown there, which differs from i
        // only for right-to-left comics.
        int index = pageOrder.get(i);
        ((BrowsePagesGridItemView)result).bindPage(index, comic);
        return result;
    }
}
