/*
 * Flattens catalog entities (creators, books, genres, publishers, series and story arcs) into one
 * immutable row model for a catalog list, and also builds header rows from a title, count and
 * rank. Each entity constructor takes the entity's catalog id, image and title, and fills the
 * remaining fields with zero, null or -1 defaults. The model is Parcelable: writeToParcel and the
 * private Parcel constructor must handle the fields in the same order, and CREATOR calls that
 * constructor to rebuild instances.
 */
package com.elnovel.catalog.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnovel.catalog.model.Book;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Creator_;
import com.elnovel.catalog.model.Genre;
import com.elnovel.catalog.model.Image;
import com.elnovel.catalog.model.Publisher;
import com.elnovel.catalog.model.Series;
import com.elnovel.catalog.model.StoryArc;
import com.elnovel.catalog.model.Type;

public class CatalogModel implements Parcelable {
  public final String label;
  public final CatalogId catalogId;
  /**
   * Zero for every entity row; only the header constructor supplies a real count.
   */
  public final int count;
  public final Image image;
  public final String issueNumber;
  /**
   * Book rows take the rating from the book's status; every other row keeps zero.
   */
  public final int userRating;
  public final int userRatingCount;
  public final int rank;
  public final String title;
  public final String volumeNumber;
  public final String volumeTitle;
  /**
   * -1 marks an unknown count; only the series constructor stores a real value.
   */
  public final int booksCount;

  // True if the CatalogModel represent a grid header
  final boolean isHeader;

  // True if item can be added to subscription list.
  public final boolean subscriptionEligible;

  // The book this model was created from, if any
  public final Book book;

  public CatalogModel(Creator_ creator, String label) {
    this.catalogId = creator.getCatalogId();
    this.label = label;
    this.count = 0;
    this.image = creator.image;
    this.issueNumber = null;
    this.userRating = 0;
    this.userRatingCount = 0;
    this.rank = 0;
    this.title = creator.name;
    this.volumeNumber = null;
    this.volumeTitle = null;
    this.isHeader = false;
    this.subscriptionEligible = false;
    this.book = null;
    this.booksCount = -1;
  }

  public CatalogModel(Book book, String label) {
    this.catalogId = book.getCatalogId();
    this.label = label;
    this.count = 0;
    this.image = book.image;
    this.issueNumber = book.issueNumber;
    // The status may be null, so the rating falls back to 0 and the row can still be built.
    this.userRating = book.status != null ? book.status.userRating : 0;
    this.userRatingCount = book.status != null ? book.status.userRatingCount : 0;
    this.rank = 0;
    this.title = book.title;
    this.volumeNumber = book.volumeNumber;
    this.volumeTitle = book.volumeTitle;
    this.isHeader = false;
    // For books, eligibility comes straight from the unlimitedEligible flag.
    this.subscriptionEligible = book.unlimitedEligible;
    this.book = book;
    this.booksCount = -1;
  }

  public CatalogModel(Genre genre, String label) {
    this.catalogId = genre.getCatalogId();
    this.label = label;
    this.count = 0;
    this.image = genre.image;
    this.issueNumber = null;
    this.userRating = 0;
    this.userRatingCount = 0;
    this.rank = 0;
    this.title = genre.name;
    this.volumeNumber = null;
    this.volumeTitle = null;
    this.isHeader = false;
    this.subscriptionEligible = false;
    this.book = null;
    this.booksCount = -1;
  }

  public CatalogModel(Publisher publisher, String label) {
    this.catalogId = publisher.getCatalogId();
    this.label = label;
    this.count = 0;
    this.image = publisher.image;
    this.issueNumber = null;
    this.userRating = 0;
    this.userRatingCount = 0;
    this.rank = 0;
    this.title = publisher.title;
    this.volumeNumber = null;
    this.volumeTitle = null;
    this.isHeader = false;
    this.subscriptionEligible = false;
    this.book = null;
    this.booksCount = -1;
  }

  public CatalogModel(Series series, String label) {
    this.catalogId = series.getCatalogId();
    this.label = label;
    this.count = 0;
    this.image = series.image;
    this.issueNumber = null;
    this.userRating = 0;
    this.userRatingCount = 0;
    this.rank = 0;
    this.title = series.title;
    this.volumeNumber = null;
    this.volumeTitle = null;
    this.isHeader = false;
    // A series is eligible once at least one of its items is eligible: a subscriptionEligibleCount
    // of 1 gives true, and 0 gives false.
    this.subscriptionEligible = series.subscriptionEligibleCount > 0;
    this.book = null;
    this.booksCount = series.booksCount;
  }

  public CatalogModel(StoryArc arc, String label) {
    this.catalogId = arc.getCatalogId();
    this.label = label;
    this.count = 0;
    this.image = arc.image;
    this.issueNumber = null;
    this.userRating = 0;
    this.userRatingCount = 0;
    this.rank = 0;
    this.title = arc.title;
    this.volumeNumber = null;
    this.volumeTitle = null;
    this.isHeader = false;
    // Story arcs use the same rule: any eligible item makes the whole arc eligible.
    this.subscriptionEligible = arc.subscriptionEligibleCount > 0;
    this.book = null;
    this.booksCount = -1;
  }

  // Copy constructor
  public CatalogModel(CatalogModel source) {
    // References are assigned rather than duplicated, so catalogId, image and book are shared with
    // the source.
    this.catalogId = source.catalogId;
    this.label = source.label;
    this.count = source.count;
    this.image = source.image;
    this.issueNumber = source.issueNumber;
    this.userRating  = source.userRating;
    this.userRatingCount = source.userRatingCount;
    this.rank = source.rank;
    this.title = source.title;
    this.volumeNumber = source.volumeNumber;
    this.volumeTitle = source.volumeTitle;
    this.isHeader = source.isHeader;
    this.subscriptionEligible = source.subscriptionEligible;
    this.book = source.book;
    this.booksCount = source.booksCount;
  }

  /**
   * Builds a header row, which has no backing entity and no image.
   */
  public CatalogModel(String title, String label, Integer count, Integer rank) {
    // The id is made from the title with Type.UNKNOWN, so header rows still carry a non-null
    // catalogId.
    this.catalogId = new CatalogId(Type.UNKNOWN, title);
    this.label = label;
    // Count and rank are unboxed here, so a null Integer argument throws NullPointerException.
    this.count = count;
    this.image = null;
    this.issueNumber = null;
    this.userRating = 0;
    this.userRatingCount = 0;
    this.rank = rank;
    this.title = title;
    this.volumeNumber = null;
    this.volumeTitle = null;
    // This is the only constructor that sets isHeader; the copy and Parcel constructors carry the
    // flag over.
    this.isHeader = true;
    this.subscriptionEligible = false;
    this.book = null;
    this.booksCount = -1;
  }

  public String getSubtitle() {
    // Returns null for every model of this class, so callers must handle a missing subtitle.
    return null;
  }

  // Parcelable methods
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // This order is the parcel layout: the private Parcel constructor reads the values back in
    // exactly this sequence, so any field that is added or moved must be changed in both places.
    out.writeParcelable(catalogId, flags);
    out.writeString(label);
    // writeValue tags each boxed int with its type, and readValue later returns the Integer that
    // the constructor casts back.
    out.writeValue(count);
    out.writeParcelable(image, flags);
    out.writeString(issueNumber);
    out.writeValue(userRating);
    out.writeValue(userRatingCount);
    out.writeValue(rank);
    out.writeString(title);
    out.writeString(volumeNumber);
    out.writeString(volumeTitle);
    // Booleans travel as 1 or 0 ints and are read back by comparing with 1.
    out.writeInt(isHeader ? 1 : 0);
    out.writeInt(subscriptionEligible ? 1 : 0);
    out.writeParcelable(book, flags);
    out.writeInt(booksCount);
  }

  /**
   * Android looks up this static field to recreate instances; it delegates to the private Parcel
   * constructor.
   */
  public static final Creator<CatalogModel> CREATOR = new Creator<CatalogModel>() {
    @Override
    public CatalogModel createFromParcel(Parcel in) {
      return new CatalogModel(in);
    }

    @Override
    public CatalogModel[] newArray(int size) {
      // Returns an array of nulls that the framework fills in itself.
      return new CatalogModel[size];
    }
  };

  private CatalogModel(Parcel in) {
    // readParcelable needs a class loader that can resolve the concrete type written by
    // writeParcelable.
    this.catalogId = in.readParcelable(CatalogId.class.getClassLoader());
    this.label = in.readString();
    // The Integer from readValue is cast and then unboxed into the int field.
    this.count = (Integer) in.readValue(Integer.class.getClassLoader());
    this.image = in.readParcelable(Image.class.getClassLoader());
    this.issueNumber = in.readString();
    this.userRating = (Integer) in.readValue(Integer.class.getClassLoader());
    this.userRatingCount = (Integer) in.readValue(Integer.class.getClassLoader());
    this.rank = (Integer) in.readValue(Integer.class.getClassLoader());
    this.title = in.readString();
    this.volumeNumber = in.readString();
    this.volumeTitle = in.readString();
    this.isHeader = in.readInt() == 1;
    this.subscriptionEligible = in.readInt() == 1;
    this.book = in.readParcelable(Book.class.getClassLoader());
    this.booksCount = in.readInt();
  }
}
