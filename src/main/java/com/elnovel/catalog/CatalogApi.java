/*
 * Gives each catalog kind a typed fetch, and all of them share one path. fetch joins the ids into
 * a comma-separated ids parameter, issues a GET through JsonRequest on the REST host, and turns
 * the parsed Items body into a Batch for the caller's callback. The TypeToken built in each public
 * method carries the item type through generics, so the JSON parses into the right model.
 */
package com.elnovel.catalog;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.account.ClientConfig;
import app.network2.JsonRequest;
import app.network2.RequestManager;
import com.elnovel.catalog.model.Batch;
import com.elnovel.catalog.model.Book;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.CatalogItem;
import com.elnovel.catalog.model.Creator_;
import com.elnovel.catalog.model.Genre;
import com.elnovel.catalog.model.Publisher;
import com.elnovel.catalog.model.Series;
import com.elnovel.catalog.model.StoryArc;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches catalog items by id in one request per kind: GET catalog/v1/<kind>?ids=1,2,3 on the REST
 * host answers {"items": [...]}, the items in the shape of the catalog models. No ids fetches every
 * item of the kind. Callbacks run on the network thread.
 */
public class CatalogApi {
  /**
   * Receives a fetch's outcome; request errors pass through unchanged.
   */
  public interface BatchCallback<T extends CatalogItem> {
    void onSuccess(Batch<T> batch);

    void onError(Exception error);
  }

  /** The body of a catalog answer. */
  static class Items<T> {
    /**
     * Filled by JSON parsing and null when the answer has no items field, which fetch turns into
     * an empty list.
     */
    List<T> items;
  }

  private final RequestManager client;

  public CatalogApi(@NonNull RequestManager client) {
    this.client = client;
  }

  public void fetchBooks(Collection<CatalogId> ids, BatchCallback<Book> callback) {
    // The anonymous TypeToken subclass keeps Items<Book> as the runtime type, which a plain class
    // literal would lose to erasure.
    fetch("books", ids, new TypeToken<Items<Book>>() {}, callback);
  }

  public void fetchSeries(Collection<CatalogId> ids, BatchCallback<Series> callback) {
    fetch("series", ids, new TypeToken<Items<Series>>() {}, callback);
  }

  public void fetchCreators(Collection<CatalogId> ids, BatchCallback<Creator_> callback) {
    fetch("creators", ids, new TypeToken<Items<Creator_>>() {}, callback);
  }

  public void fetchGenres(Collection<CatalogId> ids, BatchCallback<Genre> callback) {
    fetch("genres", ids, new TypeToken<Items<Genre>>() {}, callback);
  }

  public void fetchPublishers(Collection<CatalogId> ids, BatchCallback<Publisher> callback) {
    fetch("publishers", ids, new TypeToken<Items<Publisher>>() {}, callback);
  }

  public void fetchStoryArcs(Collection<CatalogId> ids, BatchCallback<StoryArc> callback) {
    fetch("storyarcs", ids, new TypeToken<Items<StoryArc>>() {}, callback);
  }

  private <T extends CatalogItem> void fetch(String kind, Collection<CatalogId> ids,
      TypeToken<Items<T>> typeToken, final BatchCallback<T> callback) {
    Map<String, String> params = new HashMap<>();
    // An empty collection sends no ids parameter at all, so the request asks for every item of the
    // kind.
    if (!ids.isEmpty()) {
      List<String> values = new ArrayList<>(ids.size());
      for (CatalogId id : ids) {
        // Ids are joined in the collection's iteration order: ids "1" and "2" give ids=1,2, and a
        // duplicate id is sent twice.
        values.add(id.id);
      }
      params.put("ids", TextUtils.join(",", values));
    }
    JsonRequest.RequestCallback<Items<T>> requestCallback = new JsonRequest.RequestCallback<Items<T>>() {
      @Override
      public void onSuccess(Items<T> result) {
        // A missing items list becomes an empty batch rather than null.
        callback.onSuccess(new Batch<>(result.items != null ? result.items : Collections.<T>emptyList()));
      }

      @Override
      public void onError(Exception error) {
        callback.onError(error);
      }
    };
    // The path is catalog/v1/ plus the kind, for example catalog/v1/storyarcs.
    new JsonRequest<>(client, typeToken, requestCallback)
        .get(ClientConfig.ApiHostType.REST_API, "catalog/v1/" + kind, params);
  }
}
