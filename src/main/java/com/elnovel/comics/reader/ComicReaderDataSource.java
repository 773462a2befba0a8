/*
 * Adds to Comic the state of one reader session: where the book was opened from, whether it is a
 * preview, and a flag recording that the right-to-left instruction was shown.
 */
package com.elnovel.comics.reader;

import com.elnovel.library.model.Book2;
import com.elnovel.library.storage.BookStorage;

/** The book open in the reader, with where it was opened from and its reading modes. */
public class ComicReaderDataSource extends Comic {
    private final String source;
    private final boolean preview;
    /**
     * Starts false for each new data source and only ever becomes true, so callers can check it
     * before showing the instruction again.
     */
    private boolean rtlInstructionShown;

    public ComicReaderDataSource(Book2 book, BookStorage storage, String source, boolean preview) {
        super(book, storage);
        this.source = source;
        this.preview = preview;
    }

    public String getSource() {
        return source;
    }

    public boolean isManga() {
        return getPageSource().mangaFormat;
    }

    public boolean isPreview() {
        return preview;
    }

    public boolean isRtlInstructionShown() {
        return rtlInstructionShown;
    }

    public void markRtlInstructionShown() {
        rtlInstructionShown = true;
    }
}
