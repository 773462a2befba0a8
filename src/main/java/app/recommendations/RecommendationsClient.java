/*
 * Requests the user's unlimited book recommendations with a JSON POST whose headers combine store
 * context with authentication chosen by credential type. The store headers are built first and the
 * auth headers are merged over them. When the auth headers cannot be built, the request is still
 * sent with the store headers only. The result or failure reaches the caller through the supplied
 * callback.
 */
package app.recommendations;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.account.ClientConfig;
import app.auth.AmazonCredentials;
import app.auth.CredentialsManager;
import app.auth.MapCredentials;
import app.auth.TokenCredentials;
import app.network2.JsonRequest;
import app.network2.RequestManager;
import app.security.UserSettings;
import app.util.AppLog;

import com.elnovel.unlimited.model.UserRecommendations;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the user's unlimited book recommendations.
 */
public class RecommendationsClient {

    private final RequestManager httpClient;
    private final UserSettings storeContext;
    private final CredentialsManager credentialsManager;

    public RecommendationsClient(@NonNull RequestManager httpClient,
        @NonNull UserSettings storeContext, @NonNull CredentialsManager credentialsManager) {
        this.httpClient = httpClient;
        this.storeContext = storeContext;
        this.credentialsManager = credentialsManager;
    }

    /**
     * Currency is always sent and the region is fixed to US. The payment region header is added
     * only when the stored value is neither null nor empty.
     */
    private Map<String, String> buildStoreHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("x-currency", storeContext.getUserCurrency());
        headers.put("x-region", "US");

        String paymentRegion = storeContext.getStoreParam();
        if (!TextUtils.isEmpty(paymentRegion)) {
            headers.put("x-user-payment-region", paymentRegion);
        }

        return headers;
    }

    /**
     * Returns null only when a token cannot be split into its two parts.
     */
    @Nullable
    protected Map<String,String> buildAuthHeaders(@NonNull TokenCredentials credentials) {
        Map<String, String> headers = new HashMap<>();

        // Map credentials send their access token, which MAP gives through the credentials
        // manager (this runs on a background task), and account type. Types matched by neither
        // check fall through to the username path.
        if (credentials instanceof MapCredentials) {
            MapCredentials mapCredentials = (MapCredentials) credentials;
            headers.put("x-amz-access-token", credentialsManager.getAuthToken(mapCredentials));
            headers.put("x-account-type", mapCredentials.getMerchant().value);
        } else if (credentials instanceof AmazonCredentials) {
            try {
                // The token holds the client context and the user token, separated by '|'
                String unifiedToken = credentials.getAuthToken();
                // The split happens at the first '|': "ctx|user" gives context "ctx" and user
                // token "user", and "a|b|c" gives user token "b|c".
                int separatorIndex = unifiedToken.indexOf('|');
                // With no '|' the index is -1 and this substring throws IndexOutOfBoundsException,
                // which the catch below turns into a null return.
                String accessToken = unifiedToken.substring(0, separatorIndex);
                String userToken = unifiedToken.substring(separatorIndex + 1);
                headers.put("x-client-context", accessToken);
                headers.put("x-user-token", userToken);
            } catch (IllegalStateException | IndexOutOfBoundsException e) {
                AppLog.warn("CuClient", "Failed to split LWA token, " +
                    "authentication headers are unavailable.");
                return null;
            }
        } else {
            headers.put("x-user-token", credentials.getAuthToken());
            // The username is percent-encoded, so a space becomes %20 and non-ASCII characters
            // become escaped UTF-8 bytes.
            final String encodedUsername = Uri.encode(credentials.getMerchantAccount().getUsername());
            headers.put("x-username", encodedUsername);
        }

        return headers;
    }

    public void fetchRecommendations(@NonNull TokenCredentials credentials,
        @NonNull JsonRequest.RequestCallback<UserRecommendations> callback) {
        com.google.gson.reflect.TypeToken<UserRecommendations> recommendationsToken =
                new com.google.gson.reflect.TypeToken<UserRecommendations>() {};
        JsonRequest<UserRecommendations> request =
                new JsonRequest<>(httpClient, recommendationsToken, callback);
        String resourcePath = "user/recommendations/unlimited/books";

        Map<String, String> headers = buildStoreHeaders();
        Map<String, String> authHeaders = buildAuthHeaders(credentials);
        if (authHeaders != null) {
            // The two header sets use distinct keys, so merging adds to the store headers rather
            // than overriding them.
            headers.putAll(authHeaders);
        }

        // Sent with a null body, so the request carries only the path and these headers.
        request.post(ClientConfig.ApiHostType.REST_API, resourcePath, null, headers);
    }
}
