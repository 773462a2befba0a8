package com.elnovel.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Associates an item of type {@code T} with a view.
 * @param <T> the type of item to bind to the implementing bindable view.
 */
public interface Bindable<T> {

    /**
     * Resets this bindable view to have no bound item.
     */
    void reset();

    /**
     * Bind the given item to this view, replacing any existing content.
     * @param item an object representing the data to bind to this view.
     */
    void bind(@NonNull T item);

    /**
     * Returns the object currently bound to this view, if any.
     * @return the bound object, or null if no object is currently bound.
     */
    @Nullable T getItem();
}
