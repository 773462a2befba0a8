/*
 * Wraps a stored book for the reader. The constructor copies the book's id into an Issue. Page
 * count, reading direction and page decoding are read through to the book and the storage on each
 * call, and this class caches no decoded page.
 */
package com.elnovel.comics.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnovel.library.model.Book2;
import com.elnovel.library.model.ImageRepresentation.ImageType;
import com.elnovel.library.storage.BookStorage;

/** A downloaded book as the reader sees it: its pages, decoded from the book storage. */
public class Comic {
    /** The ids of a book: its own and that of the library book holding its thumbnails. */
    public static class Issue {
        /**
         * The book's id, read once from the book when the Comic is made.
         */
        private final String id;

        Issue(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /** The thumbnails are the stored book's own thumbnail images. */
        public String getThumbnailId() {
            // Returns the same id as getId, so thumbnails are looked up under the book's own id.
            return id;
        }
    }

    private final Book2 book;
    private final BookStorage storage;
    private final Issue issue;

    public Comic(Book2 book, BookStorage storage) {
        this.book = book;
        this.storage = storage;
        this.issue = new Issue(book.getBookId());
    }

    public Issue getBook() {
        return issue;
    }

    public Book2 getPageSource() {
        return book;
    }

    public int getPageCount() {
        return book.getPageCount();
    }

    public boolean isRightToLeft() {
        return book.rightToLeft;
    }

    /** The page's full image, or null when the book or the image can't be read. */
    public Bitmap decodePage(Book2 source, int pageIndex, BitmapFactory.Options options) {
        // Decodes from the book passed in, not from this Comic's own book, and always asks for the
        // FULL image type; the options are passed through unchanged.
        return storage.getPageImage(source, pageIndex, ImageType.FULL, 0, options);
    }
}
