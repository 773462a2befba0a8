package app.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.account.ClientConfig;
import app.network2.JsonRequest;
import app.network2.RequestManager;

import com.elnovel.settings.model.Translations;

/**
 * A simple client for fetching application translations.
 */
public class TranslationsClient {

    /**
     * Public callback for the Translations request
     */
    public interface TranslationsCallback {

        void onError(@NonNull Exception e);

        void onSuccess(@NonNull Translations translations);
    }

    private final RequestManager httpClient;

    /**
     * Construct an instance of {@link TranslationsClient}.
     * @param httpClient The {@link RequestManager} instance to use for communication with
     *                   the API.
     *
     */
    public TranslationsClient(@NonNull RequestManager httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Begin a background request to fetch translations from the API.
     * @param language The language to fetch translations for.
     * @param callback The callback to notify with the result.
     */
    public void fetchTranslations(@NonNull String language,
        final @Nullable TranslationsCallback callback) {
        JsonRequest.RequestCallback<Translations> requestCallback =
                new JsonRequest.RequestCallback<Translations>() {
            @Override
            public void onError(Exception e) {
                // With a null callback the request still runs, and its outcome is discarded.
                if (callback != null) {
                    callback.onError(e);
                }
            }

            /**
             * Handles the retrieved results
             */
            @Override
            public void onSuccess(Translations result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        };

        // The language is appended as is, without encoding, so it must be path-safe: "fr" gives
        // "application/translations/fr".
        String resourcePath = "application/translations/" + language;
        // The empty braces create an anonymous subclass, whose generic superclass keeps
        // Translations readable at runtime; a plain instance would lose it to erasure.
        com.google.gson.reflect.TypeToken<Translations> translationsToken = new com.google.gson.reflect.TypeToken<Translations>() {};
        JsonRequest<Translations> apiRequest =
                new JsonRequest<>(httpClient, translationsToken, requestCallback);
        // A GET to the REST API host with no query parameters.
        apiRequest.get(ClientConfig.ApiHostType.REST_API, resourcePath, null);
    }
}
