/*
 * A LinearLayout that stores the issue id given to setIssueId. Each call replaces the previous id,
 * including with null.
 */
package com.elnovel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The row of badges under a book's cover. */
public class IssueBadgesView extends LinearLayout {

    public IssueBadgesView(Context context) {
        super(context);
    }

    public IssueBadgesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String issueId;

    /** The issue whose badges the row shows. */
    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }
}
