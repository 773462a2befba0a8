/*
 * Sends a GET or POST through RequestManager with itself as the response callback, then turns the
 * reply into a typed result. onResponse closes the body, treats a non-2xx status like a parse
 * failure, and sends both to onFailure. Success and error are both posted to the main looper, so
 * RequestCallback always runs on the main thread. All fields are final and hold no per-request
 * state, so one instance can issue several calls, each ending in a callback.
 */
package app.network2;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import app.account.ClientConfig;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A JSON request sent through the OkHttp {@link RequestManager}: the response body is parsed with
 * Gson into the type of the given token and handed to the callback, on the main looper. A response
 * that is not 2xx, or a body that does not parse, reaches {@link RequestCallback#onError}.
 */
public class JsonRequest<T> implements RequestManager.ResponseCallback {

    /**
     * JsonRequest calls one of these for each response or failure it receives: onSuccess with the
     * parsed value, which can be null, or onError with the cause.
     */
    public interface RequestCallback<T> {
        void onSuccess(T result);

        void onError(Exception e);
    }

    private final RequestManager httpClient;
    private final TypeToken<T> type;
    private final RequestCallback<T> callback;

    /**
     * callback may be null; requests still run, but their results and errors are dropped.
     */
    public JsonRequest(RequestManager httpClient, TypeToken<T> type,
                       @Nullable RequestCallback<T> callback) {
        this.httpClient = httpClient;
        this.type = type;
        this.callback = callback;
    }

    public void get(ClientConfig.ApiHostType hostType, String path,
                    @Nullable Map<String, String> params) {
        execute(hostType, path, params, null);
    }

    public void execute(ClientConfig.ApiHostType hostType, String path,
                        @Nullable Map<String, String> params,
                        @Nullable Map<String, String> headers) {
        // headers may be null, and get always passes null for them.
        httpClient.get(hostType, path, params, headers, this);
    }

    /** POSTs the body as JSON; a null body sends an empty one. */
    public void post(ClientConfig.ApiHostType hostType, String path, @Nullable Object body,
                     @Nullable Map<String, String> headers) {
        // A new Gson serializes the body on the caller's thread; a null body becomes "" rather
        // than the JSON literal null.
        httpClient.post(hostType, path, body == null ? "" : new Gson().toJson(body), headers, this);
    }

    @Override
    public void onResponse(Response response) {
        final T result;
        // try-with-resources closes the body on every path, including the status error thrown just
        // below and a parse failure, so the response's resources are released.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                // Non-2xx statuses are raised as IOException so they take the same path as parse
                // errors; a 404 reaches onError as "HTTP 404 for <url>" and its body is never
                // parsed.
                throw new IOException("HTTP " + response.code() + " for " + response.request().url());
            }
            // Parsing runs on whichever thread delivers the response; Gson returns null for an
            // empty body, and that null then reaches onSuccess.
            result = new Gson().fromJson(body.charStream(), type.getType());
        } catch (IOException | JsonParseException e) {
            onFailure(e);
            return;
        }
        if (callback != null) {
            // result is final so the lambda can capture it; the Handler moves the call onto the
            // main thread.
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
        }
    }

    @Override
    public void onFailure(Exception e) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(e));
        }
    }
}
