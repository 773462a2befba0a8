package com.elnovel.ui;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Callbacks for a listener interested in monitoring the current {@link Context} available via a
 * {@link ContextBinder}.
 */
public interface ContextCallback {
    /**
     * Called when a new context is available.
     * @param context the context available.
     */
    void onContextAvailable(@NonNull Context context);

    /**
     * Called when a context is no longer available
     * @param oldContext the context that is now unavailable.
     */
    void onContextUnavailable(@NonNull Context oldContext);
}
