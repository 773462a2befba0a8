package app.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.account.ApiClient;
import app.network2.ProtobufRequestHandler;

import com.elnovel.protobuf.network.SettingsProto;

/**
 * A client to fetch application settings from the API.
 */

public class SettingsClient {

    /**
     * Public callback for the Settings request
     */
    public interface SettingsCallback {

        void onError(Exception e);

        void onSuccess(SettingsProto settings);
    }

    private final ApiClient apiClient;

    /**
     * Construct an instance of {@link SettingsClient}.
     * @param apiClient An {@link ApiClient} instance to send the request with.
     */
    public SettingsClient(@NonNull ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * Begin a background request to fetch application settings from the API. The
     * provided callback will be notified with the result.
     * @param callback Optional callback to be notified with success/failure.
     */
    public void fetchApplicationSettings(final @Nullable SettingsCallback callback) {
        // Adapts the request handler's callback to ours. With a null callback the request is still
        // sent and its result is dropped.
        ProtobufRequestHandler.ResultCallback<SettingsProto> internalCallback =
                new ProtobufRequestHandler.ResultCallback<SettingsProto>() {
            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            /**
             * Handles the retrieved results
             */
            @Override
            public void onSuccess(SettingsProto result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        };

        // The response body is decoded with SettingsProto.ADAPTER.
        ProtobufRequestHandler<SettingsProto> requestHandler =
                new ProtobufRequestHandler<>(apiClient, SettingsProto.ADAPTER, internalCallback);
        // Issues a GET to the "getApplicationSettings" endpoint with no request parameters.
        requestHandler.get("getApplicationSettings", null);
    }
}
