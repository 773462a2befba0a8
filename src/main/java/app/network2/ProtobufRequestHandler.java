/*
 * Sends a request through ApiClient, decodes the response body with a Wire ProtoAdapter, and
 * reports either the decoded message or the exception to a ResultCallback. get and post both
 * receive the client's response within the same call. Responses with error details are turned into
 * a ClientException that is caught right away, and the rest go to handleResponse. Client and
 * decode failures both end in notifyError. The adapter and callback are fixed at construction, so
 * each handler serves one message type and one listener.
 */
package app.network2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.account.ApiClient;
import app.account.ClientException;
import app.account.ServerResponse;
import app.util.AppLog;

import com.elnovel.client.account.Account;
import com.squareup.wire.ProtoAdapter;

import java.io.IOException;
import java.util.Map;

public class ProtobufRequestHandler<T> {

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onError(Exception e);
    }

    private final ApiClient client;
    private final ProtoAdapter<T> adapter;
    private final ResultCallback<T> callback;

    public ProtobufRequestHandler(ApiClient client, ProtoAdapter<T> adapter,
                                  ResultCallback<T> callback) {
        this.client = client;
        this.adapter = adapter;
        this.callback = callback;
    }

    /**
     * A null callback is tolerated: the body is still decoded, but the result and any decode error
     * are dropped.
     */
    private void handleResponse(@NonNull final ServerResponse response,
                                @NonNull ProtoAdapter<T> adapter,
                                @Nullable ResultCallback<T> callback) {

        try {
            final okio.ByteString respBody = response.getBody();
            final T body = adapter.decode(respBody);
            if (callback != null) {
                callback.onSuccess(body);
            }
        } catch (IOException e) {
            // Only IOException from decoding is caught here; other exceptions thrown by the
            // adapter propagate out of get or post.
            AppLog.debugWithThrowable(
                    "ProtobufRequestHandler",
                    "Could not decode network response into protocol buffer type.", e);
            notifyError(e, callback);
        }
    }

    private void notifyError(@NonNull Exception e, @Nullable ResultCallback<T> callback) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void get(@NonNull String path, @Nullable Map<String, String> headers) {
        try {
            ServerResponse response = client.get(path, headers, 60000l);
            if (!response.hasErrorDetails()) {
                handleResponse(response, adapter, callback);
            } else {
                // The thrown ClientException is caught just below, so error details reach onError
                // instead of leaving get.
                throw response.toException("Error(s) received submitting GET request.",
                        ClientException.ClientErrorCode.RESPONSE_INVALID);
            }
        } catch (ClientException ce) {
            notifyError(ce, callback);
        }
    }

    public void post(@NonNull String path, @NonNull Account account,
                     @Nullable Map<String, String> formParams) {
        try {
            ServerResponse response = client.post(account, path, formParams);
            if (response.hasErrorDetails()) {
                throw response.toException("Error(s) received submitting POST request.",
                        ClientException.ClientErrorCode.RESPONSE_INVALID);
            } else {
                handleResponse(response, adapter, callback);
            }
        } catch (ClientException ce) {
            notifyError(ce, callback);
        }
    }
}
