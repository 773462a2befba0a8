/*
 * Sends a search query as a GET request to the REST API "search/v1/query" endpoint. The result is
 * parsed into Results and passed, along with any error, to an optional callback. buildParams
 * merges the query text with the parameters' own query map. search wraps the caller's callback in
 * a request callback that ignores a null callback.
 */
package com.elnovel.search;

import app.account.ClientConfig;
import app.network2.JsonRequest;
import app.network2.RequestManager;

import com.elnovel.search.model.Results;

import java.util.HashMap;
import java.util.Map;

/**
 * Client for retrieving search results.
 */
public class SearchApi {
    private final RequestManager client;

    public interface SearchCallback {
        void onResults(Results results);
        void onError(Exception error);
    }

    public SearchApi(RequestManager client) {
        this.client = client;
    }

    private Map<String, String> buildParams(String query, SearchParameters params) {
        Map<String, String> searchParams = new HashMap<>();
        // "q" is put before the parameters' map is added, so a "q" key in that map would replace
        // the query text.
        searchParams.put("q", query);
        if (params != null) {
            // With null parameters, only the query text is sent.
            searchParams.putAll(params.toQueryMap());
        }

        return searchParams;
    }

    public void search(String query, SearchParameters params, final SearchCallback callback) {
        Map<String, String> searchParams = buildParams(query, params);

        JsonRequest.RequestCallback<Results> requestCallback =
                new JsonRequest.RequestCallback<Results>() {
                    @Override
                    public void onSuccess(Results results) {
                        // With a null callback the request is still sent, and its result is
                        // dropped.
                        if (callback != null) {
                            callback.onResults(results);
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        if (callback!= null) {
                            callback.onError(error);
                        }
                    }
                };

        // The anonymous TypeToken subclass keeps the generic Results type at runtime, which Gson
        // needs in order to build the result object.
        com.google.gson.reflect.TypeToken<Results> typeToken = new com.google.gson.reflect.TypeToken<Results>() {};
        JsonRequest<Results> templateRequest =
                new JsonRequest<>(client, typeToken, requestCallback);

        templateRequest.get(ClientConfig.ApiHostType.REST_API, "search/v1/query", searchParams);
    }
}
