/*
 * Fetches a URL's body as a byte array. fetch passes the URL to RequestManager.getRawUrl with this
 * object as the response callback, and onResponse or onFailure then forwards the result to the
 * caller's Callback.
 */
package app.network2;

import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the bytes at a URL, as given, through the OkHttp {@link RequestManager}. A response
 * that is not 2xx reaches {@link Callback#onFailure}.
 */
public class ImageRequest implements RequestManager.ResponseCallback {

    public interface Callback {
        void onFailure(@NonNull Exception error);

        void onSuccess(@NonNull byte[] response);
    }

    private final RequestManager httpClient;
    private final Callback callback;

    public ImageRequest(@NonNull RequestManager httpClient, @NonNull Callback callback) {
        this.httpClient = httpClient;
        this.callback = callback;
    }

    public void fetch(String url) {
        httpClient.getRawUrl(url, this);
    }

    @Override
    public void onResponse(Response response) {
        final byte[] bytes;
        // try-with-resources closes the body on the success path and the error path alike.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                // Example: a 404 becomes an IOException reading "HTTP 404 for " plus the URL,
                // which goes to onFailure.
                throw new IOException("HTTP " + response.code() + " for " + response.request().url());
            }
            bytes = body.bytes();
        } catch (IOException e) {
            onFailure(e);
            return;
        }
        // Called outside the try, so an exception thrown by onSuccess is not turned into
        // onFailure.
        callback.onSuccess(bytes);
    }

    @Override
    public void onFailure(Exception e) {
        callback.onFailure(e);
    }
}
