/*
 * A ViewPager subclass that adds only the two standard constructors. It has no paging or touch
 * rules of its own.
 */
package com.elnovel.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The search results pager; its caller uses it as a plain ViewPager. */
public class NestableViewPager extends ViewPager {

    public NestableViewPager(Context context) {
        super(context);
    }

    public NestableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
