/*
 * Holds the data a book tile needs, built either from given values or from a served issue summary,
 * whose title parts are joined into one display title.
 */
package com.elnovel.ui.smartlists.models;

import android.content.res.Resources;

import app.util.TitleUtil;

import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.image.ImageDescriptor;

/** One book as a tile shows it: its id, its formatted title and its cover. */
public class BookItem {
    public final String title;
    public final ImageDescriptor cover;
    public final String comicId;
    /** The position and flag the builders pass along with the book. */
    public final int position;
    public final boolean selected;

    public BookItem(String title, ImageDescriptor cover, String comicId, int position,
                    boolean selected) {
        this.title = title;
        this.cover = cover;
        this.comicId = comicId;
        this.position = position;
        this.selected = selected;
    }

    /** A book from a served summary, titled as the stores title theirs. */
    public BookItem(IssueSummary summary, int position, Resources res, boolean selected) {
        // TitleUtil combines the title, volume number, volume title and issue number into one
        // string using the given resources; the cover and id pass through unchanged.
        this(TitleUtil.formatTitleWithIssue(res, summary.getTitle(), summary.getVolumeNumber(),
                summary.getVolumeTitle(), summary.getIssueNumber()),
                summary.getCover(), summary.getId(), position, selected);
    }
}
