package com.elnovel.client.purchases;

import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.client.image.ImageDescriptor;
import com.elnovel.protobuf.network.SeriesSummaryProto;

import java.util.ArrayList;
import java.util.List;

/** A series the user bought from, with the ids of the bought issues. */
public class PurchasedSeriesSummary extends SeriesSummary {
  private final List<String> productIds;

  public PurchasedSeriesSummary(String seriesId, String title, String volumeNumber,
      String volumeTitle, String collationLetter, int totalComics, ImageDescriptor image,
      List<String> productIds, int totalBorrowableComics) {
    super(seriesId, title, volumeTitle, volumeNumber, collationLetter, totalComics, null, 0, image,
        totalBorrowableComics);
    this.productIds = productIds;
  }

  /** The series of the proto; the proto lists no issue ids, so it has none. */
  public PurchasedSeriesSummary(SeriesSummaryProto proto) {
    super(proto);
    this.productIds = new ArrayList<>();
  }

  public List<String> getProductIds() {
    return productIds;
  }
}
