/*
 * Represents a smart list as the ordered list of its book ids, so list operations such as
 * removeAll act on the ids directly, with fixed metadata beside them. Lists are built from server
 * protos through fromUserList, copied by clone and passed around as a Parcelable, which the
 * adapter's See all broadcast relies on.
 */
package com.elnovel.ui.smartlists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnovel.protobuf.network.UserListProto;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;

/** A smart list: the ids of its books, in order, with its type, title and counts. */
public class BookList extends ArrayList<String> implements Parcelable {

    /** Where a list's books come from. */
    public enum BookListSource { DEVICE, SERVER }

    /** The kinds of smart list; value is the list type number the server sends. */
    public enum BookListType {
        WISHLIST(1, BookListSource.SERVER),
        RECOMMENDED(2, BookListSource.SERVER),
        IN_PROGRESS(3, BookListSource.DEVICE),
        RECENTLY_DOWNLOADED(4, BookListSource.DEVICE),
        RECENTLY_PURCHASED(5, BookListSource.DEVICE),
        UNREAD(6, BookListSource.DEVICE),
        BORROWED(7, BookListSource.DEVICE),
        KINDLE_BOOKS(8, BookListSource.SERVER);

        public final int value;
        public final BookListSource source;

        BookListType(int value, BookListSource source) {
            this.value = value;
            this.source = source;
        }

        /**
         * A linear search over the constants; a number that no constant carries throws instead of
         * returning null, so callers never get an unknown type.
         */
        public static BookListType fromValue(int value) {
            for (BookListType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown list type " + value);
        }
    }

    public final BookListType type;
    public final String title;
    public final int itemCount;
    public final int maxItems;
    public final int startIndex;

    public BookList(BookListType type, String title, int itemCount, int maxItems, int startIndex) {
        this.type = type;
        this.title = title;
        this.itemCount = itemCount;
        this.maxItems = maxItems;
        this.startIndex = startIndex;
    }

    public BookList(List<String> ids, BookListType type, String title, int itemCount,
                    int maxItems, int startIndex) {
        this(type, title, itemCount, maxItems, startIndex);
        addAll(ids);
    }

    /** A served list with the given item ids (copied: callers reuse their list). */
    public static BookList fromUserList(UserListProto list, List<String> ids) {
        // Wire.get substitutes the proto's default type when the field is absent, and the result
        // still goes through fromValue, which throws for a number not in the enum.
        BookListType type = BookListType.fromValue(Wire.get(list.type, UserListProto.DEFAULT_TYPE));
        // The title stays null, so the adapter names the list by its type. itemCount is the number
        // of ids given, maxItems is -1 and startIndex is 0.
        return new BookList(ids, type, null, ids.size(), -1, 0);
    }

    @Override
    public BookList clone() {
        // Passing this as the ids gives the clone its own id list, so removals on one list do not
        // reach the other; the final metadata is shared as it is.
        return new BookList(this, type, title, itemCount, maxItems, startIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written by constant name, and createFromParcel reads the fields back in
        // exactly this order, so renaming a constant or reordering a write breaks reading.
        dest.writeString(type.name());
        dest.writeString(title);
        dest.writeInt(itemCount);
        dest.writeInt(maxItems);
        dest.writeInt(startIndex);
        dest.writeStringList(this);
    }

    public static final Creator<BookList> CREATOR = new Creator<BookList>() {
        @Override
        public BookList createFromParcel(Parcel in) {
            BookListType type = BookListType.valueOf(in.readString());
            String title = in.readString();
            int count = in.readInt();
            int max = in.readInt();
            int start = in.readInt();
            return new BookList(in.createStringArrayList(), type, title, count, max, start);
        }

        @Override
        public BookList[] newArray(int size) {
            return new BookList[size];
        }
    };
}
