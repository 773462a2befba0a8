package app.network2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.resources.StringResources2;
import app.account.ClientConfig;
import app.util.AppLog;
import com.google.common.collect.Maps;

import com.elnovel.comics.app.ComicsApp;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

/**
 * This class is a light-weight HTTP client that's capable of making GET and POST requests against a
 * server. All requests made with this class are done asynchronously.
 */
public class RequestManager {

    private static final String LOG_TAG = "api.RequestManager";

    private static RequestManager instance = null;

    /**
     * @param context A context for this app to interact with app resources.
     * @param config  An {@link ClientConfig} instance for resolving URLs tied to a particular client
     *                's id.
     * @return The singleton instance of the lightweight HTTP client.
     */
    public static RequestManager getInstance(@NonNull final Context context,
                                             @NonNull final ClientConfig config) {
        // Lazily created singleton. The context and config from the first call are kept, and
        // arguments to later calls are ignored.
        if (instance == null) {
            instance = new RequestManager(context, config);
        }

        return instance;
    }

    private final OkHttpClient httpClient;
    private final ClientConfig config;

    private String userAgent;

    private RequestManager(@NonNull final Context context, @NonNull final ClientConfig config) {
        this.config = config;
        // Starts with an empty device account id. The user agent is rebuilt once the receiver
        // registered below delivers one.
        this.userAgent = buildUserAgent(context, "");
        this.httpClient = new OkHttpClient();

        registerDeviceAccountReceiver(context);
    }

    /**
     * Builds the default HTTP headers for use when making requests with this class.
     *
     * @param hostType This is an enumeration that defines what type of server to connect to.
     * @return Map of request headers to be included in every HTTP request initiated from this class
     * .
     */
    private Map<String, String> defaultHeaders(@NonNull final ClientConfig.ApiHostType hostType) {
        // A new map is returned on every call, so headers a caller merges in get never carry over
        // into later requests. LAMBDA_API, and any host type without a case, gets an empty map.
        Map<String, String> headers = Maps.newHashMap();
        switch (hostType) {
            case REST_API:
                headers.put("Connection", "close");
                headers.put("x-api-version", config.getRestApiVersion());
                headers.put("x-client-application", config.getApiId());
                headers.put("x-lang", Locale.getDefault().getLanguage());
                headers.put("User-Agent", userAgent);
                break;
            case LAMBDA_API:
                AppLog.info(LOG_TAG, "Get default headers called for lambda API, there are no " +
                        "default headers.");
                break;
        }

        return headers;
    }

    /**
     * This builds the user-agent header in the format
     * appName/majorMinorVersion[fullVersion]platform/osRelease[display] (model - deviceAccountId).
     *
     * @param context         A container context.
     * @param deviceAccountId The device account id to include, may be empty.
     * @return A user-agent string to include in HTTP request headers.
     */
    private String buildUserAgent(@NonNull final Context context,
                                  @Nullable final String deviceAccountId) {
        // Null and empty ids are both normalised to "", so the agent then ends with "(MODEL - )".
        final String accountId = (TextUtils.isEmpty(deviceAccountId)) ? "" : deviceAccountId;
        final Resources resources = context.getResources();
        final String appName = resources.getString(StringResources2.app_config_app_name);
        final String platformName = resources.getString(StringResources2.app_config_user_agent_platform);

        final String fullVersion = ComicsApp.getVersionName();
        // Drops the last dotted segment. For example, version "3.14.2" gives "3.14", producing a
        // prefix like "AppName/3.14[3.14.2]". A version name without a dot cannot be cut here.
        final String majorMinorVersion = fullVersion.substring(0, fullVersion.lastIndexOf("."));
        String encodedDisplay = Build.DISPLAY;

        try {
            // Percent-encoded because the value is placed in a header. If encoding throws, the raw
            // value is kept and sent as is.
            encodedDisplay = Uri.encode(encodedDisplay);
        } catch (Exception e) {
            AppLog.error(LOG_TAG, "Failed to URI encode Build.DISPLAY value, will send as is.", e);
        }

        return appName + "/" + majorMinorVersion + "[" + fullVersion + "]" + platformName + "/" +
                Build.VERSION.RELEASE + "[" + encodedDisplay + "] (" + Build.MODEL + " - " +
                accountId + ")";
    }

    /**
     * This method creates and registers a local broadcast receiver for receiving an intent action
     * containing the new device account id.
     *
     * @param context The application context.
     */
    private void registerDeviceAccountReceiver(Context context) {
        // Listens for this action and reads the "deviceAccountId" extra from it.
        final IntentFilter intentFilter = new IntentFilter("notifyMerchantAvailabilityChanged");
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String deviceAccountId = intent.getStringExtra("deviceAccountId");
                // A broadcast without a non-empty id is ignored and leaves the receiver
                // registered. The first non-empty id updates the user agent and unregisters the
                // receiver, so later ids are not applied.
                if (!TextUtils.isEmpty(deviceAccountId)) {
                    RequestManager.this.userAgent = buildUserAgent(context, deviceAccountId);
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                }
            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    /**
     * Converts name-value pairs in the given map into a URL-safe query string.
     *
     * @param params Name-value parameters.
     * @return A URL-safe encoded query string.
     * @throws UnsupportedEncodingException
     */
    private String encodeQuery(Map<String, String> params) throws UnsupportedEncodingException {
        String encodedQuery = "";
        // Null or empty params give "". For example, {"q": "a b"} gives "?q=a+b". Only values are
        // encoded, keys are appended as given, and pair order follows the map's iteration order.
        if (params != null && params.size() >= 1) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // check to see if we've built out the query parameter list yet, and add
                // either "?" if not or "&" if so to the query string.
                if (builder.length() == 0) {
                    builder.append("?");
                } else {
                    builder.append("&");
                }
                // Every Java platform must support UTF-8, so the declared exception is not
                // expected in practice.
                String value = URLEncoder.encode(entry.getValue(), "UTF-8");
                builder.append(entry.getKey()).append("=").append(value);
            }
            encodedQuery = builder.toString();
        }

        return encodedQuery;
    }

    /**
     * Makes a basic HTTP GET request.
     *
     * @param apiHostType This sets the host to use when resolving the full URI for this request.
     * @param path        This is the path to include after the host name defined in
     *                    {@code apiHostType}.
     * @param params      Name-value query parameters to include in HTTP request.
     * @param headers     Additional HTTP request headers to include.
     * @param callback    What to invoke with the response or the failure of this request; may be
     *                    {@code null}.
     */
    public void get(@NonNull final ClientConfig.ApiHostType apiHostType,
                    final String path,
                    Map<String, String> params,
                    Map<String, String> headers,
                    final ResponseCallback callback) {
        final Uri hostUri = config.getUri(apiHostType);
        // The path is appended as already encoded, so callers must escape it themselves.
        final Uri.Builder builder = hostUri.buildUpon().appendEncodedPath(path);
        final Map<String, String> httpHeaders = defaultHeaders(apiHostType);
        if (headers != null) {
            // Caller headers replace any default header with the same name.
            httpHeaders.putAll(headers);
        }

        final String url = builder.build().toString();
        final String fullUrl;
        try {
            fullUrl = url + encodeQuery(params);
        } catch (UnsupportedEncodingException e) {
            AppLog.error(LOG_TAG, "Failed to URL encode query parameters.", e);
            // Rethrown unchecked because this failure happens before the request exists and so
            // cannot reach the callback.
            throw new IllegalStateException("Failed to URL encode query parameters.", e);
        }

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(fullUrl);
        requestBuilder.headers(Headers.of(httpHeaders));
        final Request request = requestBuilder.build();

        final Call call = httpClient.newCall(request);
        final Callback callbackWrapper = new Callback() {

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // A null callback is allowed. The response is then not passed anywhere.
                if (callback != null) {
                    callback.onResponse(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        };

        call.enqueue(callbackWrapper);

        AppLog.debug(LOG_TAG, "Enqueued GET request. [url=" + fullUrl + "]");
    }

    /**
     * Makes an HTTP POST of a JSON body, with the host's default headers plus the given ones.
     */
    void post(@NonNull final ClientConfig.ApiHostType apiHostType,
              final String path,
              final String jsonBody,
              Map<String, String> headers,
              final ResponseCallback callback) {
        final Map<String, String> httpHeaders = defaultHeaders(apiHostType);
        if (headers != null) {
            httpHeaders.putAll(headers);
        }
        final String url = config.getUri(apiHostType).buildUpon().appendEncodedPath(path).build().toString();
        final Request request = new Request.Builder()
                .url(url)
                .headers(Headers.of(httpHeaders))
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(e);
            }
        });
        AppLog.debug(LOG_TAG, "Enqueued POST request. [url=" + url + "]");
    }

    /**
     * Sends the URL exactly as given, with no default headers such as User-Agent and no query
     * encoding.
     */
    void getRawUrl(final String strUrl,
                   final ResponseCallback callback) {
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(strUrl);
        final Request request = requestBuilder.build();

        final Call call = httpClient.newCall(request);
        final Callback callbackWrapper = new Callback() {

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        };

        call.enqueue(callbackWrapper);

        AppLog.debug(LOG_TAG, "Enqueued GET request. [url=" + strUrl + "]");
    }

    /**
     * Interface definition for a callbacks to be invoked when a response is received from the
     * server, or an IOException occurred when making a request.
     */
    interface ResponseCallback {

        /**
         * Called when the HTTP response was returned by the remote server.
         *
         * @param response The response from the server.
         */
        void onResponse(Response response);

        /**
         * Called when the request failed with an exception.
         */
        void onFailure(Exception e);
    }

}
