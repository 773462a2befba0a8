/*
 * Holds a catalog list's outcome as an immutable value: either ordered sections, each a header
 * with its item ids, or an error code with an empty section list. Callers tell the two apart by a
 * non-null errorCode, so passing null to the error constructor gives results that look like an
 * empty success.
 */
package com.elnovel.catalog;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.account.ClientException.ClientErrorCode;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Header;

import java.util.Collections;
import java.util.List;

/**
 * The sections of a catalog list: each a header and the ids of its items, in order. A failed load
 * holds no sections and the error code it failed with. A plain value, so the repository can cache
 * it.
 */
public class CatalogResults {
  /** One section: its header and the ids of all its items (the header tells how many show). */
  public static class Section {
    @NonNull public final Header header;
    /**
     * The full id list, which can be longer than the header's count; the list screen trims it when
     * drawing.
     */
    @NonNull public final List<CatalogId> ids;

    public Section(@NonNull Header header, @NonNull List<CatalogId> ids) {
      this.header = header;
      this.ids = ids;
    }
  }

  @NonNull public final List<Section> sections;
  @Nullable public final ClientErrorCode errorCode;

  public CatalogResults(@NonNull List<Section> sections) {
    this.sections = sections;
    this.errorCode = null;
  }

  public CatalogResults(@Nullable ClientErrorCode errorCode) {
    // An empty list rather than null, so callers can iterate sections without checking the error
    // first.
    this.sections = Collections.emptyList();
    this.errorCode = errorCode;
  }
}
