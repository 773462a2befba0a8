/*
 * Has two modes, chosen by the constructor: with lists it draws one row per list, otherwise one
 * tile per entry of shownIds, the filtered view of the single list. getCount, getItem and getView
 * test lists for null to pick the mode. Change broadcasts reach the adapter through onListUpdate
 * in rows mode or handleBroadcast in tile mode, and both drop archived or returned ids before
 * redrawing.
 */
package com.elnovel.ui.smartlists.models;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovel.R;
import com.elnovel.ui.mybooks.ContentType;
import com.elnovel.ui.smartlists.views.BookAction;
import com.elnovel.ui.smartlists.views.BookItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows smart lists in one of two ways: the lists themselves, each a row with its title, its
 * first books and a "See all" button (which sends showSingleList with the list), or the books of
 * one list as tiles, only the downloaded ones when the source is the device.
 */
public class BookListAdapter extends BaseAdapter {
    /**
     * The most tiles a row draws; a longer list shows only its first ten, and See all leads to the
     * rest.
     */
    private static final int ROW_BOOKS = 10;

    private ArrayList<BookList> lists;
    private BookList list;
    private ContentType source;
    /**
     * The ids of list that tile mode shows, in list order; updateSource rebuilds it and
     * handleBroadcast trims it.
     */
    private final List<String> shownIds = new ArrayList<>();
    private boolean multiSelect;

    public BookListAdapter(ArrayList<BookList> lists, ContentType source) {
        update(lists, source);
    }

    public BookListAdapter(BookList list, ContentType source, List<String> downloadedIds) {
        update(list, source, downloadedIds);
    }

    public void update(ArrayList<BookList> lists, ContentType source) {
        this.lists = lists;
        setSource(source);
    }

    public void setSource(ContentType source) {
        this.source = source;
        notifyDataSetChanged();
    }

    /** A book changed: archived and returned books leave the rows, which are drawn again. */
    public void onListUpdate(Intent intent) {
        List<String> removed = removedIds(intent);
        for (BookList row : lists) {
            row.removeAll(removed);
        }
        notifyDataSetChanged();
    }

    public void update(BookList list, ContentType source, List<String> downloadedIds) {
        this.list = list;
        updateSource(source, downloadedIds);
    }

    public void updateSource(ContentType source, List<String> downloadedIds) {
        this.source = source;
        shownIds.clear();
        for (String id : list) {
            // Only the device source filters, and only when a downloaded set is given. For
            // example, list [a, b, c] with downloaded [b] shows [b] on DEVICE, but all three on
            // any other source or when downloadedIds is null.
            if (source != ContentType.DEVICE || downloadedIds == null || downloadedIds.contains(id)) {
                shownIds.add(id);
            }
        }
        notifyDataSetChanged();
    }

    /** Tiles hide their controls while books are being selected. */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        notifyDataSetChanged();
    }

    /** Archived and returned books leave the list; other changes redraw it. */
    public void handleBroadcast(Intent intent) {
        List<String> removed = removedIds(intent);
        list.removeAll(removed);
        // Removing from both keeps shownIds a subset of list without running the download filter
        // again, whose downloaded ids this method does not have.
        shownIds.removeAll(removed);
        notifyDataSetChanged();
    }

    /** The books that an archive or a return took away; none for other changes. */
    private static List<String> removedIds(Intent intent) {
        // An intent without actionType reads as -1, which matches neither action, so nothing is
        // removed.
        int action = intent.getIntExtra("actionType", -1);
        if (action != BookAction.ARCHIVE.id && action != BookAction.RETURNBOOK.id) {
            return Collections.emptyList();
        }
        ArrayList<String> ids = intent.getStringArrayListExtra("comicIds");
        // A change to several books sends comicIds; a change to one book is read from comicId
        // instead.
        return ids != null ? ids : Collections.singletonList(intent.getStringExtra("comicId"));
    }

    @Override
    public int getCount() {
        return lists != null ? lists.size() : shownIds.size();
    }

    @Override
    public Object getItem(int position) {
        return lists != null ? lists.get(position) : shownIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return lists != null ? getListRow(lists.get(position), parent)
                : getTile(shownIds.get(position), convertView, parent);
    }

    private View getTile(String id, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is a tile, so a view from another layout is never
        // rebound.
        BookItemView tile = convertView instanceof BookItemView ? (BookItemView) convertView
                : (BookItemView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_book, parent, false);
        tile.setLocation(list.type.name());
        tile.setControlsHidden(multiSelect);
        tile.setBookId(id);
        return tile;
    }

    /** The name of a list the server sends without one, as the device's own lists are named. */
    private static String titleOf(Context context, BookList.BookListType type) {
        switch (type) {
            case WISHLIST: return context.getString(R.string.activity_wish_list);
            case IN_PROGRESS: return context.getString(R.string.in_progress);
            case RECENTLY_DOWNLOADED: return context.getString(R.string.recently_downloaded);
            case RECENTLY_PURCHASED: return context.getString(R.string.recently_purchased);
            case UNREAD: return context.getString(R.string.unread);
            case BORROWED: return context.getString(R.string.borrowed_books);
            // RECOMMENDED and KINDLE_BOOKS have no name here, so such a list without a title shows
            // an empty header.
            default: return null;
        }
    }

    /**
     * Rows are built anew on every call and convertView is ignored, so nothing from an earlier
     * list can carry over into a row.
     */
    private View getListRow(BookList rowList, ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setText(rowList.title != null ? rowList.title : titleOf(context, rowList.type));
        // Zero width with weight 1 lets the title take all the space the button leaves, which
        // pushes See all to the end of the row.
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button seeAll = new Button(context);
        seeAll.setText(context.getString(R.string.see_all));
        seeAll.setOnClickListener(v -> LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("showSingleList").putExtra("list", (Parcelable) rowList)));
        header.addView(seeAll);
        row.addView(header);

        LinearLayout books = new LinearLayout(context);
        for (int i = 0; i < Math.min(ROW_BOOKS, rowList.size()); i++) {
            BookItemView tile = (BookItemView) LayoutInflater.from(context)
                    .inflate(R.layout.list_item_book, books, false);
            tile.setLocation(rowList.type.name());
            tile.setBookId(rowList.get(i));
            tile.setOnClickListener(
                    v -> BookItemView.getOnItemClickListener().onItemClick(null, v, 0, 0));
            books.addView(tile);
        }
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        scroller.addView(books);
        row.addView(scroller);
        return row;
    }
}
