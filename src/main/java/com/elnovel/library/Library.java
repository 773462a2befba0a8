/*
 * Looks up downloaded books by id through the books database and holds no state of its own.
 */
package com.elnovel.library;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.books.database.BooksDatabase;

import com.elnovel.library.model.Book2;

/** The reader's view of the downloaded books: each book's pages as stored. */
public class Library {
    private final BooksDatabase books;

    public Library(@NonNull BooksDatabase books) {
        this.books = books;
    }

    @Nullable
    public Book2 getBook(String bookId) {
        // Returns whatever the database gives. It may be null, as the annotation allows, so
        // callers must check.
        return books.getBook(bookId);
    }
}
