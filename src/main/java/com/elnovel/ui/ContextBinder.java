package com.elnovel.ui;

/**
 * A contract for an object which binds callback listeners that are notified of changes in the
 * context.
 * @param <T> the type of {@link ContextCallback} to manage.
 */
public interface ContextBinder<T extends ContextCallback> {
    /**
     * Bind a callback {@link T} to notify when contexts are available.
     * @param callback the callback to notify.
     */
    void bind(T callback);
}
