package com.elnovel.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A {@link RecyclerView.ViewHolder} that requires that the associated views implement
 * {@link Bindable}.
 * @param <S> the type of data that can be bound to the child view.
 */
public class BindableViewHolder<S> extends RecyclerView.ViewHolder implements Bindable<S> {

    /**
     * Creates a new instance.
     * @param v the view to use. Must be both a {@link View} and implement {@link Bindable}.
     * @param <V> the type of view to use.
     */
    public <V extends View & Bindable<? extends S>> BindableViewHolder(@NonNull V v) {
        // The bound on V makes the view a Bindable, which is what lets getBindable's cast succeed.
        super(v);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    private Bindable<S> getBindable() {
        // Unchecked: the view is only known to bind some subtype of S. Passing an item outside
        // that subtype fails inside the view's own bind.
        return (Bindable<S>) itemView;
    }

    @Override
    public void reset() {
        getBindable().reset();
    }

    @Override
    public void bind(@NonNull S item) {
        getBindable().bind(item);
    }

    @Nullable
    @Override
    public S getItem() {
        return getBindable().getItem();
    }
}
