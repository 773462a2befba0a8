/*
 * Holds the current smart lists and a change stamp. loadLists starts a LoadSmartListsTask with the
 * connectivity monitor and the requested actions, setBookLists stores a result and stamps it, and
 * findList looks one up by type. Until setBookLists is first called the set is empty, so findList
 * returns null.
 */
package app.lists;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.network2.AppServices;
import app.task.LoadSmartListsTask;

import com.elnovel.ui.smartlists.models.BookList;

import java.util.ArrayList;

/**
 * The signed-in user's smart lists: loads them through {@link LoadSmartListsTask}, keeps the last
 * loaded set, and marks when they changed ({@link #lastUpdated}) so that screens reload.
 */
public class ListsClient {

    private final Context context;
    private ArrayList<BookList> bookLists = new ArrayList<>();

    /** When the lists last changed, in milliseconds; screens showing older lists reload. */
    public long lastUpdated;

    public ListsClient(@NonNull Context context) {
        // Keeps the application context, so a client held by the registry does not keep an
        // activity alive.
        this.context = context.getApplicationContext();
    }

    /** Marks the lists as changed. */
    public void touch() {
        lastUpdated = System.currentTimeMillis();
    }

    /**
     * Loads the lists in the background. Actions: 1 resets the library, 2 syncs it, 3 refreshes
     * the purchases, before the lists are fetched.
     */
    public void loadLists(int... actions) {
        new LoadSmartListsTask().execute(new LoadSmartListsTask.ListParams(
                context, AppServices.getConnectivityMonitor(context), actions));
    }

    public void refresh() {
        // Passes an empty actions array.
        loadLists();
    }

    /** Keeps the loaded lists and marks them changed. */
    public void setBookLists(@NonNull ArrayList<BookList> lists) {
        // Stores the caller's list itself, not a copy, so later changes the caller makes to it
        // show through findList.
        bookLists = lists;
        touch();
    }

    @Nullable
    public BookList findList(BookList.BookListType type) {
        for (BookList list : bookLists) {
            // Compared with ==; if several lists share the type, the first one in the list wins.
            if (list.type == type) {
                return list;
            }
        }
        return null;
    }
}
