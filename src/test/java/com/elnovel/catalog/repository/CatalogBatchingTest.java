/*
 * Tests CatalogBatcher's split of catalog ids into batches and the way CatalogBatcher and
 * CatalogCache return held items, which happens only when every requested id is present.
 */
package com.elnovel.catalog.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Series;
import com.elnovel.catalog.model.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogBatchingTest {
  private static CatalogId series(String id) {
    return new CatalogId(Type.SERIES, id);
  }

  /**
   * A minimal Series whose id and title both come from the id string.
   */
  private static Series item(String id) {
    return new Series(id, "Series " + id, null, null, null, 1, 0);
  }

  @Test
  public void idsSplitIntoBatchesOfOneKindAndAtMostTheBatchSize() {
    CatalogId book1 = new CatalogId(Type.BOOK, "1");
    CatalogId book2 = new CatalogId(Type.BOOK, "2");
    CatalogId book3 = new CatalogId(Type.BOOK, "3");
    // With a batch size of 2, the three BOOK ids keep their order and split into [1, 2] and [3],
    // the SERIES id gets a batch of its own, and the UNKNOWN id appears in no batch.
    List<List<CatalogId>> batches = new CatalogBatcher().partitionIds(Arrays.asList(book1,
        series("9"), book2, new CatalogId(Type.UNKNOWN, "x"), book3), 2);

    assertEquals(Arrays.asList(Arrays.asList(book1, book2), Collections.singletonList(book3),
        Collections.singletonList(series("9"))), batches);
  }

  @Test
  public void itemsComeOnlyWhenEveryRequestedIdIsHeld() {
    CatalogBatcher batcher = new CatalogBatcher();
    batcher.putItems(Arrays.asList(item("1"), item("2")));
    // Returns both items when both requested ids are held.
    assertEquals(2, batcher.getItems(Arrays.asList(series("1"), series("2"))).size());
    // Id 3 was never put, so the whole request gives null rather than a partial list.
    assertNull(batcher.getItems(Arrays.asList(series("1"), series("3"))));

    CatalogCache cache = new CatalogCache();
    // Putting the same item twice keeps one copy.
    cache.putItems(Arrays.asList(item("1"), item("1"), item("2")));
    // Asking for a duplicated id gives one item, not two.
    assertEquals(1, cache.getItems(Arrays.asList(series("1"), series("1"))).size());
    assertNull(cache.getItems(Arrays.asList(series("2"), series("3"))));
    // An empty request gives null, not an empty list.
    assertNull(cache.getItems(Collections.<CatalogId>emptyList()));
  }
}
