/*
 * Writes and deletes the files of downloaded books. Book metadata goes to the books database,
 * while covers, series images and page images go to book storage. Deleting a book touches both,
 * storage first.
 */
package com.elnovel.library;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.books.database.BooksDatabase;

import com.elnovel.library.storage.BookStorage;
import com.elnovel.protobuf.fileformat.BinaryComicProto;
import com.elnovel.protobuf.network.PostComicSummaryProto;

import java.io.InputStream;

/**
 * The downloaded books' files and page layouts: images in {@link BookStorage}, the book's pages
 * and panels in {@link BooksDatabase}. Each call may throw a StorageException.
 */
public class MultiSelectCallback {
    private final BookStorage storage;
    private final BooksDatabase books;

    public MultiSelectCallback(@NonNull BookStorage storage, @NonNull BooksDatabase books) {
        this.storage = storage;
        this.books = books;
    }

    public void saveBookMetadata(@NonNull BinaryComicProto comic,
                                 @Nullable PostComicSummaryProto summary, boolean updating) {
        // The updating flag is passed unchanged to the database.
        books.saveBook(comic, summary, updating);
    }

    public void saveCoverImage(String bookId, InputStream in) {
        storage.writeCover(bookId, in);
    }

    public void saveSeriesImage(String seriesId, InputStream in) {
        storage.writeSeriesImage(seriesId, in);
    }

    public boolean hasPageAsset(String bookId, int page, BinaryComicProto.ImageDescriptor.Type type) {
        // Checks storage for one page's image of the given type, for example before calling
        // savePage.
        return storage.hasImage(bookId, page, type);
    }

    public void savePage(BinaryComicProto comic, int page, BinaryComicProto.ImageDescriptor descriptor,
                         InputStream in, boolean encrypted) {
        // The descriptor and the encrypted flag go to storage as given; this class does no
        // decoding.
        storage.writeImage(comic, page, descriptor, in, encrypted);
    }

    public void deleteBook(String bookId) {
        // Storage is cleared before the database row, so if removeBook throws, the database row
        // stays in place.
        storage.removeBook(bookId);
        books.deleteBook(bookId);
    }
}
