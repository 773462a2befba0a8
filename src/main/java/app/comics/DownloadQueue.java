package app.comics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The books that BookDownloader has to download, in the order they were asked for, each with its
 * download state. One book at a time is the current (RUNNING) one. A cancelled current book keeps
 * its CANCELLED entry until the worker has seen it and asks for the next book.
 */
class DownloadQueue {
    private final LinkedHashMap<String, DownloadState> states = new LinkedHashMap<>();
    private final Map<String, Integer> requeueCounts = new HashMap<>();
    @Nullable private String current;

    /** Adds the ids as PENDING; ids already pending or running keep their place. */
    synchronized void enqueueDownloads(@NonNull Collection<String> bookIds) {
        for (String id : bookIds) {
            DownloadState state = states.get(id);
            if (state != DownloadState.PENDING && state != DownloadState.RUNNING) {
                states.remove(id);
                states.put(id, DownloadState.PENDING);
            }
        }
    }

    /**
     * The first pending book, now marked RUNNING and current; null when none is pending. The
     * worker asks only between books, so a book still RUNNING or CANCELLED here has ended without
     * finishing (skipped, stopped, or failed on an unchecked exception; a reported failure has
     * already left) and leaves the queue.
     */
    @Nullable
    synchronized String nextBookId() {
        current = null;
        for (Iterator<Map.Entry<String, DownloadState>> it = states.entrySet().iterator(); it.hasNext(); ) {
            DownloadState state = it.next().getValue();
            if (state == DownloadState.CANCELLED || state == DownloadState.RUNNING) {
                it.remove();
            }
        }
        for (Map.Entry<String, DownloadState> entry : states.entrySet()) {
            if (entry.getValue() == DownloadState.PENDING) {
                entry.setValue(DownloadState.RUNNING);
                current = entry.getKey();
                return current;
            }
        }
        return null;
    }

    @Nullable
    synchronized String getNowDownloadingBookId() {
        return current;
    }

    @Nullable
    synchronized DownloadState getState(@NonNull String bookId) {
        return states.get(bookId);
    }

    /**
     * Cancels a book. The current book stays queued as CANCELLED so the worker stops it; any other
     * book leaves the queue.
     * @return the state before the cancel, or null if the book was not queued.
     */
    @Nullable
    synchronized DownloadState cancel(@NonNull String bookId) {
        DownloadState previous = states.get(bookId);
        if (previous != null) {
            if (bookId.equals(current)) {
                states.put(bookId, DownloadState.CANCELLED);
            } else {
                states.remove(bookId);
            }
            requeueCounts.remove(bookId);
        }
        return previous;
    }

    /** A paused book becomes PENDING again. Returns the book's state after the call. */
    @Nullable
    synchronized DownloadState resumeDownload(@NonNull String bookId) {
        if (states.get(bookId) == DownloadState.PAUSED) {
            states.put(bookId, DownloadState.PENDING);
        }
        return states.get(bookId);
    }

    /** Empties the queue; the current book stays as CANCELLED so the worker stops it. */
    synchronized void clear() {
        states.clear();
        requeueCounts.clear();
        if (current != null) {
            states.put(current, DownloadState.CANCELLED);
        }
    }

    /** Puts a book back at the end of the queue as PENDING. */
    synchronized void requeue(@NonNull String bookId) {
        states.remove(bookId);
        states.put(bookId, DownloadState.PENDING);
        if (bookId.equals(current)) {
            current = null;
        }
    }

    synchronized int incrementRequeueCount(@NonNull String bookId) {
        Integer count = requeueCounts.get(bookId);
        int next = (count == null ? 0 : count) + 1;
        requeueCounts.put(bookId, next);
        return next;
    }

    synchronized void remove(@NonNull String bookId) {
        states.remove(bookId);
        requeueCounts.remove(bookId);
        if (bookId.equals(current)) {
            current = null;
        }
    }

    synchronized int countInStates(DownloadState... wanted) {
        int count = 0;
        for (DownloadState state : states.values()) {
            for (DownloadState w : wanted) {
                if (state == w) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    synchronized int size() {
        return states.size();
    }

    @NonNull
    synchronized Set<String> getBookIds() {
        return new LinkedHashSet<>(states.keySet());
    }
}
