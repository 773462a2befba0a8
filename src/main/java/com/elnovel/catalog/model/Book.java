/*
 * Holds one book's catalog data and converts it to the client's IssueSummary. It also writes
 * itself to a Parcel and reads itself back, so it can travel in intents and saved state. Equality
 * and hashing use only the id, so two Book objects with the same id but different titles count as
 * one in sets and maps. Status and price may be null, and the parcel format records each with a
 * presence flag.
 */
package com.elnovel.catalog.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnovel.client.catalog.IssueFormats;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.catalog.PriceData;
import com.elnovel.client.image.ImageDescriptor;

import java.util.ArrayList;

/** A book (one issue) of the catalog. Two books are equal when their ids are. */
public class Book implements CatalogItem, Parcelable {
  public final int id;
  public final String title;
  public final Image image;
  public final String issueNumber;
  public final String volumeNumber;
  public final String volumeTitle;
  public final Status status;
  public final boolean unlimitedEligible;
  public final Price price;
  public final String sku;

  public Book(int id, String title, Image image, String issueNumber, String volumeNumber,
      String volumeTitle, Status status, boolean unlimitedEligible, Price price, String sku) {
    this.id = id;
    this.title = title;
    this.image = image;
    this.issueNumber = issueNumber;
    this.volumeNumber = volumeNumber;
    this.volumeTitle = volumeTitle;
    this.status = status;
    this.unlimitedEligible = unlimitedEligible;
    this.price = price;
    this.sku = sku;
  }

  @Override
  public CatalogId getCatalogId() {
    // A new CatalogId is built on each call; CatalogId equality makes repeated results
    // interchangeable as keys.
    return new CatalogId(Type.BOOK, id);
  }

  /**
   * The book as an issue summary: its id, title, numbering, rating, SKU, cover and Unlimited
   * flag, its sale price and its price texts (display, list and member price and the member's
   * saving).
   */
  public IssueSummary toIssueSummary() {
    // Without a price there is no PriceData, so the summary carries none. Otherwise the price's
    // micros, formatted texts and CU saving fill their positions, and the other positions stay 0
    // or null.
    PriceData priceData = price == null ? null : new PriceData(0, price.discountInMicros,
        price.discountFormatted,
        null, price.fullFormatted, 0, price.cuDiscountLocalFormatted,
        price.cuDiscountPercentSaved, 0, price.cuDiscountPercentSaved);
    // The id is passed as text. A missing status gives a null rating and a count of 0L. A missing
    // image gives no descriptor; when there is one, its width and height are passed as 0.
    return new IssueSummary(String.valueOf(id), null, title, issueNumber, volumeNumber,
        volumeTitle, null, status != null ? status.userRating : null,
        status != null ? status.userRatingCount : 0L, sku, null,
        image != null ? new ImageDescriptor(image.url, 0, 0) : null, null, false,
        new ArrayList<IssueFormats>(), null, null, false, null, priceData, null, null, null,
        false, 0, unlimitedEligible);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof Book && ((Book) obj).id == id;
  }

  @Override
  public int hashCode() {
    // Consistent with equals: equal ids give equal hashes.
    return id;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The order of these writes is the parcel format. createFromParcel must read the same fields
    // in the same order, so a new field has to go into both at the same position.
    out.writeInt(id);
    out.writeString(title);
    out.writeParcelable(image, flags);
    out.writeString(issueNumber);
    out.writeString(volumeNumber);
    out.writeString(volumeTitle);
    // Status and price are written as a presence flag followed by their fields.
    out.writeInt(status != null ? 1 : 0);
    if (status != null) {
      out.writeInt(status.userRating);
      out.writeInt(status.userRatingCount);
    }
    out.writeInt(unlimitedEligible ? 1 : 0);
    out.writeInt(price != null ? 1 : 0);
    if (price != null) {
      out.writeString(price.fullFormatted);
      out.writeString(price.discountFormatted);
      out.writeString(price.cuDiscountLocalFormatted);
      out.writeInt(price.cuDiscountPercentSaved);
      out.writeInt(price.discountInMicros);
    }
    // sku is written last because the creator reads it last, as the final constructor argument.
    out.writeString(sku);
  }

  public static final Creator<Book> CREATOR = new Creator<Book>() {
    @Override
    public Book createFromParcel(Parcel in) {
      int id = in.readInt();
      String title = in.readString();
      // Image's class loader is passed so the nested parcelable can be recreated.
      Image image = in.readParcelable(Image.class.getClassLoader());
      String issueNumber = in.readString();
      String volumeNumber = in.readString();
      String volumeTitle = in.readString();
      // Java evaluates arguments left to right, so the first int read is the rating and the second
      // the count, matching the write order. A flag other than 1 means no status, and its fields
      // are not read.
      Status status = in.readInt() == 1 ? new Status(in.readInt(), in.readInt()) : null;
      boolean unlimitedEligible = in.readInt() == 1;
      // Read left to right in Price constructor order: full, discount and CU texts, then percent
      // saved, then micros, the same order they were written.
      Price price = in.readInt() == 1
          ? new Price(in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt())
          : null;
      return new Book(id, title, image, issueNumber, volumeNumber, volumeTitle, status,
          unlimitedEligible, price, in.readString());
    }

    @Override
    public Book[] newArray(int size) {
      return new Book[size];
    }
  };
}
