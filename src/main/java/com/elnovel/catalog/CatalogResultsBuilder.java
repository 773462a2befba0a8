/*
 * Turns grouped catalog ids into CatalogResults. The map-based build makes one section per
 * non-empty group. The SectionedPageProto build first converts each page section into such a group
 * and then delegates. The cap on shown items comes from an integer resource read once in the
 * constructor.
 */
package com.elnovel.catalog;

import android.content.res.Resources;
import android.support.annotation.NonNull;

import app.resources.IntegerResources;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Header;
import com.elnovel.catalog.model.Type;
import com.elnovel.protobuf.network.SectionedPageProto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the catalog list's sections. A section shows at most catalogMaxSectionItems items; its
 * header counts what shows and what there is, so a longer section offers "See all".
 */
public class CatalogResultsBuilder {
  private final int maxSectionItems;

  public CatalogResultsBuilder(@NonNull Resources resources) {
    // Read once, so resources that change later do not affect this builder.
    maxSectionItems = resources.getInteger(IntegerResources.catalogMaxSectionItems);
  }

  /** One section per entry, in the map's order: the key is its title, the ids its items. */
  public CatalogResults build(@NonNull Map<String, List<CatalogId>> groups) {
    List<CatalogResults.Section> sections = new ArrayList<>(groups.size());
    for (Map.Entry<String, List<CatalogId>> group : groups.entrySet()) {
      List<CatalogId> ids = group.getValue();
      // Empty groups produce no section, so a map whose groups are all empty yields results with
      // no sections.
      if (ids.isEmpty()) {
        continue;
      }
      // The first id's type stands for the whole section, and count is capped: 30 ids with a cap
      // of 12 give count 12 and total 30, while 5 ids give 5 of 5.
      Header header = new Header(ids.get(0).type, Math.min(ids.size(), maxSectionItems), ids.size(),
          group.getKey(), false);
      sections.add(new CatalogResults.Section(header, ids));
    }
    return new CatalogResults(sections);
  }

  /** The sections of a sectioned page, in its order: each section's series, then its books. */
  public CatalogResults build(@NonNull SectionedPageProto page) throws IOException {
    // LinkedHashMap keeps the page's section order; two sections with the same title collapse into
    // the later one's ids at the earlier one's position.
    Map<String, List<CatalogId>> groups = new LinkedHashMap<>();
    for (SectionedPageProto.Section section : page.section) {
      List<CatalogId> ids = new ArrayList<>();
      for (String id : section.series_id) {
        ids.add(new CatalogId(Type.SERIES, id));
      }
      for (Integer id : section.item_id) {
        ids.add(new CatalogId(Type.BOOK, id));
      }
      // A missing title becomes the empty-string key.
      groups.put(section.title == null ? "" : section.title, ids);
    }
    return build(groups);
  }
}
