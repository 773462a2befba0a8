/*
 * Holds a store issue's list-level data and answers the catalog item calls from it. An instance is
 * built either from the network proto or from a parcel. The proto constructor normalizes its
 * fields before handing them to the plain constructor. writeToParcel and CREATOR must write and
 * read the same fields in the same order, with a presence marker before each optional part.
 * Instances sort by title, then by position in the series.
 */
package com.elnovel.client.catalog;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.TitleFormatter;

import com.elnovel.client.image.ImageDescriptor;
import com.elnovel.model.IntRange;
import com.elnovel.protobuf.common.PriceDataProto;
import com.elnovel.protobuf.network.IssueSummaryProto;
import com.squareup.wire.Wire;

import java.io.IOException;

import java.util.List;

/**
 * A store issue as lists show it: its ids, title and numbering, rating, price, cover, formats and
 * the flags for guided view, manga order, restriction and Unlimited borrowing.
 */
public class IssueSummary implements CatalogItem, Parcelable, Comparable<IssueSummary> {
  private final String id;
  private final String seriesId;
  private final String title;
  private final String issueNumber;
  private final String volumeNumber;
  private final String volumeTitle;
  private final String collationLetter;
  /**
   * Null when the rating is unknown.
   */
  private final Integer starRating;
  /**
   * 0 when the proto has no count.
   */
  private final long starRatingCount;
  private final String sku;
  /**
   * When built from the proto, this is either null or a positive number of cents.
   */
  private final Integer priceInCents;
  private final ImageDescriptor cover;
  private final Integer ageRating;
  private final boolean gvn;
  /**
   * Holds only the extra formats beyond the standard one. After a parcel round trip it is rebuilt
   * from the bit set, so duplicates collapse and the order becomes declaration order.
   */
  private final List<IssueFormats> formats;
  private final String shareUrl;
  /**
   * Null when unknown; the bookmark store treats that as 0 pages.
   */
  private final Integer pageCount;
  private final boolean mff;
  private final String language;
  private final PriceData priceData;
  /**
   * compareTo treats a null position as 0.
   */
  private final Integer issuePosition;
  private final String sellerOfRecord;
  private final IntRange collectedIssues;
  private final boolean restricted;
  /**
   * Kept as the raw number from the proto.
   */
  private final int restrictionType;
  /**
   * The value behind both isOwned and isUnlimitedEligible.
   */
  private final boolean borrowable;

  public IssueSummary(String id, String seriesId, String title, String issueNumber,
      String volumeNumber, String volumeTitle, String collationLetter, Integer starRating,
      long starRatingCount, String sku, Integer priceInCents, ImageDescriptor cover,
      Integer ageRating, boolean gvn, List<IssueFormats> formats, String shareUrl,
      Integer pageCount, boolean mff, String language, PriceData priceData,
      Integer issuePosition, String sellerOfRecord, IntRange collectedIssues, boolean restricted,
      int restrictionType, boolean borrowable) {
    this.id = id;
    this.seriesId = seriesId;
    this.title = title;
    this.issueNumber = issueNumber;
    this.volumeNumber = volumeNumber;
    this.volumeTitle = volumeTitle;
    this.collationLetter = collationLetter;
    this.starRating = starRating;
    this.starRatingCount = starRatingCount;
    this.sku = sku;
    this.priceInCents = priceInCents;
    this.cover = cover;
    this.ageRating = ageRating;
    this.gvn = gvn;
    this.formats = formats;
    this.shareUrl = shareUrl;
    this.pageCount = pageCount;
    this.mff = mff;
    this.language = language;
    this.priceData = priceData;
    this.issuePosition = issuePosition;
    this.sellerOfRecord = sellerOfRecord;
    this.collectedIssues = collectedIssues;
    this.restricted = restricted;
    this.restrictionType = restrictionType;
    this.borrowable = borrowable;
  }

  /**
   * The summary of the proto, read by the rules of {@code ProtoUtils.toIssueSummary}: a price of 0
   * or less is no price, absent flags and numbers take the proto's defaults, and only manga
   * format 1 reads right to left.
   */
  public IssueSummary(IssueSummaryProto p) {
    // Example prices: usd_price_in_cents of 0 or -5 gives null, 299 stays 299, and an absent price
    // stays null. Wire.get gives the proto's default for an absent flag. On this path the cover
    // and the price data are always new objects, while a parcel can give null for either.
    this(p.comic_id, p.series_id, p.title, p.issue_num, p.volume_num, p.volume_title,
        p.collation_letter, p.star_rating, p.star_rating_count == null ? 0L : p.star_rating_count,
        p.sku, p.usd_price_in_cents != null && p.usd_price_in_cents <= 0 ? null
            : p.usd_price_in_cents,
        new ImageDescriptor(p.cover_image), p.age_rating,
        Wire.get(p.force_guided, IssueSummaryProto.DEFAULT_FORCE_GUIDED),
        IssueFormats.fromProtoValues(p.available_format), p.share_url, p.page_count,
        Wire.get(p.manga_format, IssueSummaryProto.DEFAULT_MANGA_FORMAT) == 1, p.language,
        new PriceData(p.price_data), p.issue_position, p.seller_of_record,
        p.collected_issues != null ? new IntRange(p.collected_issues) : null,
        Wire.get(p.is_restricted, IssueSummaryProto.DEFAULT_IS_RESTRICTED),
        Wire.get(p.restriction_type, IssueSummaryProto.DEFAULT_RESTRICTION_TYPE),
        Wire.get(p.is_borrowable, IssueSummaryProto.DEFAULT_IS_BORROWABLE));
  }

  @Override public String getId() {
    return id;
  }

  public String getIssueId() {
    return id;
  }

  public String getProductId() {
    return id;
  }

  /** The key the store's server sells the issue under: its SKU. */
  public String getServerKey() {
    return sku;
  }

  /** True when Unlimited holds the issue, so that a member may borrow it. */
  @Override public boolean isOwned() {
    return borrowable;
  }

  public boolean isUnlimitedEligible() {
    return borrowable;
  }

  public String getSeriesId() {
    return seriesId;
  }

  public String getTitle() {
    return title;
  }

  /** The title with its issue number, volume number and volume title. */
  public String getDisplayTitle(Resources resources) {
    // A null title is passed as an empty string; the numbers and volume title go to the formatter
    // as they are.
    return new TitleFormatter(resources).formatFullTitle(title != null ? title : "",
        issueNumber, volumeNumber, volumeTitle);
  }

  /** The text the issue is described by where no more is known of it: its title. */
  public String getDescription() {
    return title;
  }

  public String getIssueNumber() {
    return issueNumber;
  }

  public String getVolumeNumber() {
    return volumeNumber;
  }

  public String getVolumeTitle() {
    return volumeTitle;
  }

  public String getCollationLetter() {
    return collationLetter;
  }

  public Integer getStarRating() {
    return starRating;
  }

  public long getStarRatingCount() {
    return starRatingCount;
  }

  public String getSku() {
    return sku;
  }

  public Integer getPriceInCents() {
    return priceInCents;
  }

  public ImageDescriptor getCover() {
    return cover;
  }

  public Integer getAgeRating() {
    return ageRating;
  }

  /** True when the issue opens in guided view. */
  public boolean isGvn() {
    return gvn;
  }

  public List<IssueFormats> getFormats() {
    return formats;
  }

  public String getShareUrl() {
    return shareUrl;
  }

  public Integer getPageCount() {
    return pageCount;
  }

  /** True when the issue reads right to left, in manga order. */
  public boolean isMff() {
    return mff;
  }

  public String getLanguage() {
    return language;
  }

  public PriceData getPrice() {
    return priceData;
  }

  public PriceData getPriceData() {
    return priceData;
  }

  public PriceData getPricing() {
    return priceData;
  }

  public Integer getIssuePosition() {
    return issuePosition;
  }

  public String getSellerOfRecord() {
    return sellerOfRecord;
  }

  public IntRange getCollectedIssues() {
    return collectedIssues;
  }

  public boolean isRestricted() {
    return restricted;
  }

  public int getRestrictionType() {
    return restrictionType;
  }

  /** The title the issue is sorted under. */
  protected String getSortTitle() {
    return title;
  }

  /** Issues sort by sort title, ignoring case, then by their position in the series. */
  @Override public int compareTo(IssueSummary other) {
    // Null titles count as empty, so they sort before any other title.
    String a = getSortTitle() != null ? getSortTitle() : "";
    String b = other.getSortTitle() != null ? other.getSortTitle() : "";
    // Ignoring case means "abc" and "ABC" tie, and the order then depends on position.
    int byTitle = a.compareToIgnoreCase(b);
    if (byTitle != 0) {
      return byTitle;
    }
    int p = issuePosition != null ? issuePosition : 0;
    int q = other.issuePosition != null ? other.issuePosition : 0;
    // Example: with equal titles, positions 2 and null compare as 2 against 0, so the issue with
    // no position sorts first.
    return Integer.compare(p, q);
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // The order of the writes below defines the parcel format. CREATOR reads in exactly this
    // order, so a field that is added or moved must be changed in both places.
    dest.writeString(id);
    dest.writeString(seriesId);
    dest.writeString(title);
    dest.writeString(issueNumber);
    dest.writeString(volumeNumber);
    dest.writeString(volumeTitle);
    dest.writeString(collationLetter);
    // writeValue keeps a null Integer distinct from 0, and readValue gives the null back.
    dest.writeValue(starRating);
    dest.writeLong(starRatingCount);
    dest.writeString(sku);
    dest.writeValue(priceInCents);
    // Presence marker: 1 followed by the uri, width and height, or 0 on its own.
    dest.writeInt(cover != null ? 1 : 0);
    if (cover != null) {
      dest.writeString(cover.getUri());
      dest.writeInt(cover.getWidth());
      dest.writeInt(cover.getHeight());
    }
    dest.writeValue(ageRating);
    dest.writeInt(gvn ? 1 : 0);
    // Formats travel as the IssueFormats bit set.
    dest.writeInt(IssueFormats.toFlags(formats));
    dest.writeString(shareUrl);
    dest.writeValue(pageCount);
    dest.writeInt(mff ? 1 : 0);
    dest.writeString(language);
    dest.writeInt(priceData != null ? 1 : 0);
    if (priceData != null) {
      // Price data travels as its encoded proto bytes, after its presence marker.
      dest.writeByteArray(priceData.toProto().encode());
    }
    dest.writeValue(issuePosition);
    dest.writeString(sellerOfRecord);
    dest.writeInt(collectedIssues != null ? 1 : 0);
    if (collectedIssues != null) {
      // The range travels as two ints, start and then end.
      dest.writeInt(collectedIssues.getStart());
      dest.writeInt(collectedIssues.getEnd());
    }
    dest.writeInt(restricted ? 1 : 0);
    dest.writeInt(restrictionType);
    dest.writeInt(borrowable ? 1 : 0);
  }

  /**
   * Rebuilds a summary from a parcel made by writeToParcel, reading each field in the order it was
   * written.
   */
  public static final Parcelable.Creator<IssueSummary> CREATOR =
      new Parcelable.Creator<IssueSummary>() {
        @Override public IssueSummary createFromParcel(Parcel in) {
          // readValue needs a class loader for the boxed Integers; this class's own loader is
          // used.
          ClassLoader loader = IssueSummary.class.getClassLoader();
          String id = in.readString();
          String seriesId = in.readString();
          String title = in.readString();
          String issueNumber = in.readString();
          String volumeNumber = in.readString();
          String volumeTitle = in.readString();
          String collationLetter = in.readString();
          Integer starRating = (Integer) in.readValue(loader);
          long starRatingCount = in.readLong();
          String sku = in.readString();
          Integer priceInCents = (Integer) in.readValue(loader);
          // Java evaluates arguments left to right, so the uri, width and height are read in the
          // order they were written.
          ImageDescriptor cover = in.readInt() == 1
              ? new ImageDescriptor(in.readString(), in.readInt(), in.readInt()) : null;
          Integer ageRating = (Integer) in.readValue(loader);
          boolean gvn = in.readInt() == 1;
          List<IssueFormats> formats = IssueFormats.fromFlags(in.readInt());
          String shareUrl = in.readString();
          Integer pageCount = (Integer) in.readValue(loader);
          boolean mff = in.readInt() == 1;
          String language = in.readString();
          PriceData priceData = null;
          if (in.readInt() == 1) {
            try {
              // Decodes the bytes written by priceData.toProto().encode().
              priceData = new PriceData(
                  PriceDataProto.ADAPTER.decode(in.createByteArray()));
            } catch (IOException e) {
              // createFromParcel cannot declare IOException, so a decode failure is rethrown as
              // IllegalStateException.
              throw new IllegalStateException(e);
            }
          }
          Integer issuePosition = (Integer) in.readValue(loader);
          String sellerOfRecord = in.readString();
          IntRange collectedIssues =
              in.readInt() == 1 ? new IntRange(in.readInt(), in.readInt()) : null;
          boolean restricted = in.readInt() == 1;
          int restrictionType = in.readInt();
          boolean borrowable = in.readInt() == 1;
          // The parcel path uses the values exactly as written, with none of the proto
          // constructor's normalizing.
          return new IssueSummary(id, seriesId, title, issueNumber, volumeNumber, volumeTitle,
              collationLetter, starRating, starRatingCount, sku, priceInCents, cover, ageRating,
              gvn, formats, shareUrl, pageCount, mff, language, priceData, issuePosition,
              sellerOfRecord, collectedIssues, restricted, restrictionType, borrowable);
        }

        @Override public IssueSummary[] newArray(int size) {
          return new IssueSummary[size];
        }
      };
}
