package app.util;

import android.support.annotation.Nullable;

/**
 * An object that holds two typed objects
 *
 * @param <F> Type of the first object
 * @param <S> Type of the second object
 */
public class Pair2<F,S> {
    /**
     * Both fields are public and mutable, and null until assigned.
     */
    @Nullable
    public F first = null;
    @Nullable
    public S second = null;

}
