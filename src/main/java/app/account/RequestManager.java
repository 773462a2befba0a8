package app.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import app.util.StringUtils;
import app.util.AppLog;
import app.util.DeviceUtils;
import com.google.common.base.Preconditions;
import app.resources.BoolRes;
import app.resources.StringResources2;
import app.account.ClientException.ClientErrorCode;
import app.network.ApiRequest;
import app.network.JsonApiRequest;
import app.network.ProtoApiRequest;
import app.network.BytesApiRequest;
import app.network2.AppServices;
import app.auth.AmazonCredentials;
import app.auth.MapCredentials;
import app.auth.TokenCredentials;
import app.auth.CredentialsManager;
import app.auth.AuthClient;
import app.security.UserSettings;

import com.elnovel.client.account.Account;
import com.elnovel.client.account.LoginResult;
import com.elnovel.client.account.LoginRefreshResult;
import com.elnovel.client.catalog.FetchDigitalSeriesResponse;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.protobuf.network.AccountInfoProto;
import com.elnovel.protobuf.network.CartRequestProto;
import com.elnovel.protobuf.network.ErrorProto;
import com.elnovel.protobuf.network.LoginResultProto;
import com.elnovel.protobuf.network.OrderRequestProto;
import com.elnovel.protobuf.network.RecordPurchasesRequestProto;
import com.elnovel.protobuf.network.RefreshTokenResponseProto;
import com.elnovel.protobuf.network.SeriesSummaryProto;
import com.elnovel.protobuf.network.UserCredentialsProto;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import okio.ByteString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * A request manager is responsible for taking API requests and parsing the response (both
 * successes and failures).
 *
 */
public class RequestManager {
    private static final String TAG = "RequestManager";
    private static final String CURL_TAG = "RequestManager-curl";
    /**
     * 60000 ms, i.e. 60 seconds. Passed as the timeout for login, token refresh and post().
     */
    private static final long SLOW_REQUEST_TIMEOUT = 60000L;

    private final ComicsApp app;


    /**
     * Not final because setEnvironment can swap it. URL building reads it per call, but both
     * queues keep the environment given to the constructor.
     */
    @NonNull private ClientConfig environment;
    private final RequestQueue primaryQueue;
    private final RequestQueue secondaryQueue;
    private final CredentialsManager authManager;

    private String userAgent;


    /**
     * Constructor.
     *
     * @param context a context
     * @param environment the environment for this API request manager
     */
    public RequestManager(@NonNull Context context, @NonNull ClientConfig environment) {
        // The application context must be a ComicsApp, or this cast throws ClassCastException.
        app = (ComicsApp) context.getApplicationContext();
        this.environment = environment;
        // app must be set first because updateUserAgent reads resources from it. The empty id
        // gives an agent ending "(<model> - )".
        updateUserAgent("");
        primaryQueue = ApiRequest.createQueue(context, environment, true, 1);
        secondaryQueue = ApiRequest.createQueue(context, environment, true, 8);
        authManager = AppServices.getCredentialsManager(context);
    }


    /**
     * Builds a URL for GETs, POSTs, etc. that can be submitted
     * as a request.
     *
     * @param forPost flag indicating whether this URL will be used to make a POST request or if
     *                false then a GET request
     * @param apiAction the action that's being attempted with this request
     * @param headers a map of url/query/post parameter keys and their corresponding values.
     * @return the URL
     */
    private String buildUrl(boolean forPost, String apiAction, Map<String, String> headers) {
        Preconditions.checkArgument(!TextUtils.isEmpty(apiAction), "apiAction is empty");

        Uri.Builder uriBuilder;
        // GET uses the position URI and POST the event URI. Both get the same query parameters.
        if (!forPost) {
            uriBuilder = environment.getPositionUri(apiAction).buildUpon();
        } else {
            uriBuilder = environment.getEventUri(apiAction).buildUpon();
        }

        uriBuilder.appendQueryParameter("action", apiAction);
        uriBuilder.appendQueryParameter("deviceType", DeviceUtils.isTablet(app) ? "tablet" : "phone");

        if (app.getResources().getBoolean(BoolRes.app_config_localized_store)) {
            // getLanguage limits this to "fr" or "en".
            uriBuilder.appendQueryParameter("lang", getLanguage(app));
        }

        String store = getStore();
        if (!TextUtils.isEmpty(store)) {
            uriBuilder.appendQueryParameter("store", store);
        }

        if (environment.isUncached()) {
            uriBuilder.appendQueryParameter("nocache", "1");
        }

        if (environment.isRefresh())
            uriBuilder.appendQueryParameter("refresh", "1");

        if (environment.isNoWrite())
            uriBuilder.appendQueryParameter("nowrite", "1");

        // A null parameter map is replaced only when the debug country has to be added. A non-null
        // map from the caller is modified in place.
        if (!TextUtils.isEmpty(environment.getDebugCountry())) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put("debugCountry", environment.getDebugCountry());
        }

        // Add passed in parameters.
        if (headers != null && !headers.isEmpty()) {
            // Parameters follow map iteration order, which HashMap does not fix. A key that
            // repeats one already added, e.g. "action", is appended a second time.
            for (Map.Entry<String, String> entry : headers.entrySet())
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return uriBuilder.build().toString();
    }

    /**
     * Parse a successful login response into a login response.
     * @param response the server response
     * @return the login response
     * @throws ClientException if the request failed for any reason
     */
    private LoginResult parseLoginResponse(ServerResponse response)
            throws ClientException {
        try {

            // Decode errors, missing required fields (NullPointerException) and builder state
            // errors are all reported as RESPONSE_INVALID below.
            LoginResultProto parsedResponse = LoginResultProto.ADAPTER.decode(response.getBody());

            final UserSettings prefs = app.getUserSettings();
            // Store parameter, payment URL and gift card balance are saved only when purchasing is
            // enabled in config.
            if (app.getResources().getBoolean(BoolRes.app_config_cmx_purchasing_enabled)) {
                prefs.setStoreParam(parsedResponse.store_param, true);
                prefs.setValidatePaymentUrl(parsedResponse.validate_payment_url);
                prefs.setEgiftRemainingAmount(parsedResponse.egift_card_balance);
            }

            // Only a non-empty currency overwrites the stored one, so an absent value keeps the
            // previous setting.
            if (!TextUtils.isEmpty(parsedResponse.user_currency)) {
                prefs.setUserCurrency(parsedResponse.user_currency);
            }

            // A response with no account_info fails with NullPointerException and becomes
            // RESPONSE_INVALID.
            AccountInfoProto accountInfo = parsedResponse.account_info;
            Map<String, ByteString> extensionData = parseExtensions(response, accountInfo);
            return new LoginResult(accountInfo.email, accountInfo.user_id, extensionData,
                    Wire.get(accountInfo.userMessage, AccountInfoProto.DEFAULT_USERMESSAGE),
                    accountInfo.messageText, accountInfo.messageAction, parsedResponse.merge_alert);

        } catch (IOException e) {
            throw new ClientException("Failed to parse protobuf response for the login request, login failed.",
                    ClientErrorCode.RESPONSE_INVALID, response.getMessage(), e);
        } catch (NullPointerException e) {
            throw new ClientException("Failed to parse protobuf response for the login request, login failed.",
                    ClientErrorCode.RESPONSE_INVALID, response.getMessage(), e);
        } catch (IllegalStateException e) {
            throw new ClientException("Failed to parse protobuf response for the login request, login failed.",
                    ClientErrorCode.RESPONSE_INVALID, response.getMessage(), e);
        }

    }

    private Map<String, String> buildAuthHeaders(final @NonNull TokenCredentials account) {
        Map<String, String> headers = new HashMap<>();
        String token = AppServices.getCredentialsManager(app).getAuthToken(account);

        // MapCredentials is tested before AmazonCredentials, so an account matching both types
        // gets the MapCredentials headers.
        if (account instanceof MapCredentials) {
            final MapCredentials mapCredentials = (MapCredentials) account;
            headers.put("x-amz-access-token", token);
            headers.put("x-account-type", mapCredentials.getMerchant().value);
        } else if (account instanceof AmazonCredentials) {
            // An Amazon token has the form "context|userToken". The limit of 2 keeps later pipes
            // in the second part, e.g. "c|a|b" gives "c" and "a|b". A token with no pipe adds no
            // auth headers, as in RecommendationsClient.
            final String tokens[] = token.split("\\|", 2);
            if (tokens.length == 2) {
                headers.put("x-client-context", tokens[0]);
                headers.put("x-user-token", tokens[1]);
            }
        } else {
            headers.put("x-user-token", token);
            headers.put("x-username", Uri.encode(account.getIdentity().getUsername()));
        }

        return headers;
    }

    /**
     * Adds parameters required for authentication across all request params.
     *
     * @param authManager the credentials manager
     * @param account The account to use
     * @param apiAction The action to perform. Certain messages only take the username as the auth
     *                  credential
     * @param params The request parameters to add auth headers to.
     * @return request headers that include login information.
     */
    private static Map<String, String> addAuthParams(
            @NonNull final CredentialsManager authManager,
            @NonNull final Account account,
            @NonNull final String apiAction,
            @NonNull final Map<String, String> params) {


        // Stale auth keys are removed first, so a replay with refreshed or different credentials
        // carries only the new values. The caller's map is changed in place and also returned.
        params.remove("username");
        params.remove("refresh_token");
        params.remove("auth_token");
        params.remove("amz_access_token");
        params.remove("account_type");

        // build request headers based on the request type
        switch (apiAction) {
            case "login":
            case "registerUser":
                // update params map in order to generate proper signature.
                params.put("username", account.getIdentity().getUsername());
                params.put("auth_token", ((TokenCredentials) account).getAuthToken());
                break;
            case "refreshTokens":
                // update params map in order to generate proper signature.
                String lwaRefreshToken = ((AmazonCredentials) account).getToken();
                params.put("refresh_token", lwaRefreshToken);
                break;
            default:
                // Order matters here as in buildAuthHeaders: MapCredentials, then
                // AmazonCredentials, then TokenCredentials. Any other account sends only the
                // username.
                if (account instanceof MapCredentials) {
                    final MapCredentials mapCredentials = (MapCredentials) account;
                    params.put("amz_access_token", authManager.getAuthToken(mapCredentials));
                    params.put("account_type", mapCredentials.getMerchant().value);
                } else if (account instanceof AmazonCredentials) {
                    final AmazonCredentials amazonCreds = (AmazonCredentials) account;
                    params.put("auth_token", authManager.getAuthToken(amazonCreds));
                } else if (account instanceof TokenCredentials) {
                    params.put("username", account.getIdentity().getUsername());
                    final TokenCredentials tokenCredentials = (TokenCredentials) account;
                    params.put("auth_token", tokenCredentials.getAuthToken());
                } else {
                    params.put("username", account.getIdentity().getUsername());
                }
                break;
        }
        return params;
    }

    /**
     * The result is "en" unless the localized store is enabled and the device language is "fr" or
     * "en". For example "de" becomes "en".
     */
    private static String getLanguage(Context context) {
        String lang = "en";
        if (context.getResources().getBoolean(BoolRes.app_config_localized_store)) {
            lang = Locale.getDefault().getLanguage();
            if (!lang.equalsIgnoreCase("fr") && !lang.equalsIgnoreCase("en"))
                lang = "en";
        }
        return lang;
    }

    /**
     * Extensions are keyed by the last dot segment of their name, e.g. "a.b.Foo" gives "Foo". Two
     * names sharing that segment are rejected as RESPONSE_INVALID rather than one overwriting the
     * other.
     */
    private Map<String, ByteString> parseExtensions(ServerResponse response, AccountInfoProto accountInfo) throws ClientException{

        Map<String, ByteString> extensionMap = new HashMap<>();
        for (AccountInfoProto.Extension extension : accountInfo.extension) {
            String name = extension.name;
            final String qualifiers[] = name.split("\\.");
            // The array is empty only for a name made solely of dots. That name is then kept
            // whole.
            if (qualifiers.length > 0) {
                name = qualifiers[qualifiers.length - 1];
            }
            if (extensionMap.containsKey(name)) {
                throw new ClientException("Login response contains a duplicate AccountInfo extension name for extension " + name,
                        ClientException.ClientErrorCode.RESPONSE_INVALID, response.getMessage());
            }
            extensionMap.put(name, extension.data);
        }
        return extensionMap;
    }

    /**
     * Builds the log suffix. The username is masked, and tokens plus the "f" and "m" keys are left
     * out. Example: " as <masked> with &store=x". Null or empty input gives "".
     */
    private static String describeParams(Map<String, String> headers) {
        if (headers == null || headers.isEmpty())
            return "";

        StringBuilder sb = new StringBuilder();
        final String username = headers.get("username");

        if (!TextUtils.isEmpty(username)) {
            sb.append(" as ").append(StringUtils.maskEmail(username));
        }

        sb.append(" with ");
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            final String key = entry.getKey();
            if (!"f".equals(key) && !"m".equals(key)
                    && !"username".equals(key) && !"refresh_token".equals(key)
                    && !"auth_token".equals(key) && !"amz_access_token".equals(key)) {
                sb.append("&").append(key).append("=").append(entry.getValue());
            }
        }

        return sb.toString();
    }

    private String getStore() {
        return app.getUserSettings().getStoreParam();
    }

    /**
     * True when the JSON body reports AUTH_EXPIRED_ERROR, or the request failed with
     * AUTHENTICATION_FAILED. Either one is enough.
     */
    private boolean isAuthExpired(final JSONObject result,
                                  final ClientException exception) {
        final boolean isProtoAuthError = (result != null
                && result.has("responseCode")
                && "AUTH_EXPIRED_ERROR".equals(result.optString("responseCode")));

        final boolean isJsonAuthError = (exception != null && exception.getErrorCode() == ClientErrorCode.AUTHENTICATION_FAILED);

        return isProtoAuthError || isJsonAuthError;
    }

    /**
     * Synchronized so that concurrent refreshes through this manager run one at a time.
     */
    private synchronized AmazonCredentials refreshToken(final CredentialsManager authManager, final AmazonCredentials credentials) throws ClientException {
        String token = credentials.getAuthToken();
        AmazonCredentials updatedCredentials = (AmazonCredentials) authManager.getCredentials();
        if (token.equals(updatedCredentials.getAuthToken())) {
            // The "refreshTokens" action disables re-authentication in postWithAuth, so a failed
            // refresh cannot recurse back into this method.
            final ServerResponse response = postWithAuth(credentials, "refreshTokens", null, true, SLOW_REQUEST_TIMEOUT);
            // The failure flag and the synchronous broadcast happen before the throw. Receivers
            // have run by the time the caller sees AUTHENTICATION_FAILED.
            if (response.hasErrorDetails() && ErrorProto.Code.INVALID_REFRESH_TOKEN.equals(response.getCode())) {
                AppLog.warn("RequestManager", "LWA Token Refresh Fail:  error=[" + response.getCode() + "]");
                app.getUserSettings().setRefreshTokenFailed(true);
                LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("notifyRefreshTokenFailed"));
                throw new ClientException("Server returned error code for login request, login failed.",
                                          ClientErrorCode.AUTHENTICATION_FAILED, response.getMessage());
            }
            try {
                RefreshTokenResponseProto refreshResponse = RefreshTokenResponseProto.ADAPTER.decode(response.getBody());
                // The new tokens go on the manager's current credentials object, not the argument,
                // and are then persisted through updateCredentials().
                updatedCredentials.setAuthToken(refreshResponse.auth_token);
                updatedCredentials.setToken(refreshResponse.refresh_token);
            } catch (IOException | NullPointerException | IllegalStateException E) {
                throw response.toException("Failed to parse Refresh Token response protobuf.", ClientErrorCode.RESPONSE_INVALID);
            }
            authManager.updateCredentials(updatedCredentials);
        }
        return updatedCredentials;
    }

    /**
     * Ensures credentials are still valid and up to date.
     */
    private void reauthenticate(final CredentialsManager authManager) throws ClientException {

        // Only login and token refresh act here. Any other refresh action leaves the credentials
        // as they are.
        final TokenCredentials credentials = authManager.getCredentials();
        switch (authManager.getRefreshAction(credentials))
        {
            case REFRESH_ACTION_LOGIN:
                // log the user in again with the stored credentials
                final LoginResult loginResult = login(credentials);
                // Resave their (re-)logged in account (with current credentials)
                authManager.saveCredentials(authManager.getCredentials(),
                                            new LoginRefreshResult(loginResult));
                break;
            case REFRESH_ACTION_REFRESH_TOKENS:
                // Refresh the tokens; the new values are stored in the manager.
                refreshToken(authManager, (AmazonCredentials)credentials);
                break;
            default:
                break;
        }

    }

    private JSONObject executeRequest(int verb,
                                      String url,
                                      Map<String, String> headers,
                                      Map<String, String> queryParams,
                                      String bodyJson,
                                      TokenCredentials credentials) throws ClientException {
        // add query params if present
        if (queryParams != null && !queryParams.isEmpty()) {
            // The query is built on an empty Uri so only its encoded form is appended. The url is
            // expected to carry no query of its own, since a "?" is always added.
            final Uri.Builder builder = Uri.EMPTY.buildUpon();
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url += "?" + builder.build().getEncodedQuery();
        }

        final JsonApiRequest maybeUnauthorizedRequest = JsonApiRequest
                .create(verb, url, bodyJson)
                .withHeaders(headers);
        AppLog.debug(TAG, ApiRequest.toMethodName(verb) + " " + url);

        // Only attach authentication if credentials were provided.
        if (credentials != null) {
            // Requests with credentials get auth headers and go on primaryQueue. Anonymous ones go
            // on secondaryQueue.
            primaryQueue.add(maybeUnauthorizedRequest.withHeaders(buildAuthHeaders(credentials)));
        } else {
            secondaryQueue.add(maybeUnauthorizedRequest);
        }

        if (AppLog.isLoggingEnabled()) maybeUnauthorizedRequest.logCurl(CURL_TAG);

        JSONObject result = maybeUnauthorizedRequest.getResultData();
        ClientException exception = maybeUnauthorizedRequest.getResult();

        // The request is replayed once after re-authentication, from a freshly built request
        // carrying new auth headers. A second expiry is not retried, and its result or exception
        // is returned as is.
        if (isAuthExpired(result, exception)) {
            // Re-authenticate and replay the request.
            app.checkAccountStatus();
            final CredentialsManager authManager = AppServices.getCredentialsManager(app);
            try {
                reauthenticate(authManager);
                final JsonApiRequest authRequest = JsonApiRequest
                        .create(verb, url, bodyJson)
                        .withHeaders(headers)
                        .withHeaders(buildAuthHeaders(authManager.getCredentials()));
                AppLog.debug(TAG, "REPLAY " + url);
                primaryQueue.add(authRequest);
                result = authRequest.getResultData();
                exception = authRequest.getResult();
            } catch (ClientException fromAuth) {
                final ClientErrorCode code = fromAuth.getErrorCode();
                // Only authentication failure or a disabled account wipes the stored credentials.
                // Other errors propagate and leave them untouched.
                if (code.equals(ClientErrorCode.AUTHENTICATION_FAILED)
                        || code.equals(ClientErrorCode.ACCOUNT_DISABLED)) {
                    authManager.updateCredentials(null);
                }
                throw fromAuth;
            }
        }

        // The exception from the last attempt, original or replay, is what the caller sees.
        if (exception != null) {
            throw exception;
        }

        return result;
    }


    /**
     * Change the string that is used to represent this user in the User-Agent header. If null or
     * empty, an empty string is used.
     *
     * @param userId any string that uniquely represents this user
     */
    public void updateUserAgent(String userId) {
        final Resources res = app.getResources();
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        final String platform = res.getString(StringResources2.app_config_user_agent_platform);
        final String fullVersion = ComicsApp.getVersionName();
        // Drops the last version segment, e.g. "3.14.2" gives "3.14". A version name with no dot
        // makes substring throw StringIndexOutOfBoundsException.
        final String majorVersion = fullVersion.substring(0, fullVersion.lastIndexOf('.'));
        String encodedBuild = Build.DISPLAY;
        // If encoding fails, the raw build string is used.
        try {
            encodedBuild = Uri.encode(encodedBuild);
        } catch (Exception ignored) {
            // Keep the unencoded build string.
        }
        // Format: "<app>/3.14[3.14.2] <platform>/<release>[<build>] (<model> - <userId>)".
        userAgent = res.getString(StringResources2.app_config_app_name) + "/"
                + majorVersion + "[" + ComicsApp.getVersionName() + "] "
                + platform + "/" + Build.VERSION.RELEASE + "[" + encodedBuild + "] "
                + "(" + Build.MODEL + " - " + userId + ")";
    }

    /**
     *  Sends a HTTP GET request, attempting to download the requested byte data.
     *
     * @param urlString the URL string to download from
     * @return the binary data from the response at the request URL
     */
    public byte[] downloadBytes(String urlString) {
        final Map<String, String> headers = new HashMap<>();
        // Asks caches and proxies under standard HTTP rules not to alter the bytes.
        headers.put("Cache-Control", "no-transform");
        headers.put("User-Agent", userAgent);

        final BytesApiRequest request = BytesApiRequest.create(urlString)
                .withHeaders(headers);
        secondaryQueue.add(request);
        return request.getResultData();
    }

    /** Puts the device account id into the User-Agent, as the OkHttp client does. */
    public void setDeviceAccountId(String deviceAccountId) {
        updateUserAgent(deviceAccountId);
    }

    public ClientConfig getEnvironment() {
        return environment;
    }

    /**
     * Logs a user in using the provided account information.
     *
     * @param account a credentials structure that identifies the user logging in
     * @return a login response structure that details how an account was logged in
     * @throws ClientException if the login request failed for some reason
     */
    public LoginResult login(final @NonNull TokenCredentials account) throws ClientException {

        // With useCredentials true, a null account fails with AUTHENTICATION_REQUIRED. The "login"
        // action never re-authenticates, so a failure cannot loop back into login.
        final ServerResponse response = postWithAuth(account, "login", null, true, SLOW_REQUEST_TIMEOUT);
        String userStr = "user=[" + StringUtils.maskEmail(account.getIdentity().getUsername()) + "]";
        // Every error code throws. Only the two authentication-failure cases attach the server's
        // error data.
        if (response.hasErrorDetails()) {
            ErrorProto.Code errorCode = response.getCode();
            switch (errorCode) {
                case ACCOUNT_DISABLED:
                    AppLog.warn(TAG, "Auth fail for DISABLED " + userStr + " error=[" + errorCode + "]");
                    throw new ClientException("Server returned error code for login request, login failed.",
                            ClientException.ClientErrorCode.ACCOUNT_DISABLED, response.getMessage());
                case AUTHENTICATION_FAILED_WITH_MESSAGE:
                    AppLog.warn(TAG, "Auth fail w/ message for " + userStr + " error=[" + errorCode + "]");
                    throw new ClientException("Server returned error AUTHENTICATION_FAILED_WITH_MESSAGE for login request, login failed.",
                            ClientException.ClientErrorCode.AUTHENTICATION_FAILED_WITH_MESSAGE, response.getMessage(), response.errorDetails);
                case MARVEL_AUTHENTICATION_FAILED:
                case AUTHENTICATION_FAILED:
                    AppLog.warn(TAG, "Auth fail for " + userStr + " error=[" + errorCode + "]");
                    throw new ClientException("Server returned error code for login request, login failed.",
                            ClientException.ClientErrorCode.AUTHENTICATION_FAILED, response.getMessage(), response.errorDetails);
                default:
                    AppLog.warn(TAG, "Auth fail for " + userStr + " error=[" + errorCode + "]");
                    throw new ClientException("Server returned error code for login request, login failed.",
                            ClientException.ClientErrorCode.UNKNOWN, response.getMessage());
            }
        } else {
            LoginResult parsed = parseLoginResponse(response);
            AppLog.debug(TAG, "Login succeeded: " + userStr);
            return parsed;
        }
    }

    /**
     * Sends a GET request.
     *
     * This method blocks until the request is completed.
     *
     * @param apiAction the api action for this request
     * @param params additional parameters that should be added to the url
     * @param timeout the timeout in milliseconds
     * @return the server response
     */
    public ServerResponse get(String apiAction, Map<String, String> params, final long timeout) throws ClientException {
        // Parameters go into the URL. The request carries no auth and is never replayed.
        String url = buildUrl(false, apiAction, params);
        AppLog.debug(TAG, "GET " + url);


        // Add headers to the params
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", userAgent);

        final ProtoApiRequest request = ProtoApiRequest.createGet(url)
                .withHeaders(headers);
        request.setRetryPolicy(new DefaultRetryPolicy((int) timeout, 1, 1f));
        secondaryQueue.add(request);

        if (AppLog.isLoggingEnabled())
            request.logCurl(CURL_TAG);

        final ServerResponse response = request.getResultData();
        final ClientException exception = request.getResult();
        if (exception != null) {
            throw exception;
        }
        return response;
    }

    /**
     * <b>Note:</b>This method blocks until the request is completed.
     *
     * @param apiAction the api action for this request
     * @param headers, a map of post param keys and their corresponding values
     * @param timeout the timeout in milliseconds
     * @return the server response
     */
    ServerResponse postForm(String apiAction, Map<String, String> headers, final long timeout) throws ClientException {
        String url = buildUrl(true, apiAction, null);

        // Add headers to the params
        final Map<String, String> uniqueHeaders = new HashMap<String, String>();
        uniqueHeaders.put("User-Agent", userAgent);

        // Parameters are sent in the request body rather than the URL, with no auth and no replay.
        final ProtoApiRequest request = ProtoApiRequest.createWithParams(1, url, headers)
                .withHeaders(uniqueHeaders);
        request.setRetryPolicy(new DefaultRetryPolicy((int) timeout, 1, 1f));
        secondaryQueue.add(request);

        final ServerResponse response = request.getResultData();
        final ClientException exception = request.getResult();
        if (exception != null) {
            throw exception;
        }
        return response;
    }

    /**
     * Sends an JSON POST, PUT or GET HTTP request. The endpoint must respond with JSON.
     *
     * <b>Note:</b>This method blocks until the request is completed.
     *
     * @param verb the HTTP method code
     * @param apiAction the api action for this request
     * @param headers, a map of post param keys and their corresponding values
     * @param bodyJson json body for POST/PUT
     * @return the JSONObject response data
     */
    public JSONObject requestJson(int verb,
                                  String apiAction,
                                  Map<String, String> headers,
                                  String bodyJson,
                                  TokenCredentials credentials) throws ClientException {
        // apiAction is appended as is, with no separator added, so it must already be in path
        // form.
        final String url = environment.getRestApiUri().toString() + apiAction;
        final Map<String, String> uniqueHeaders = new HashMap<String, String>();
        uniqueHeaders.put("x-api-version", environment.getRestApiVersion());
        uniqueHeaders.put("x-client-application", environment.getApiId());
        // The raw device language is sent here, not limited to "fr"/"en" as the "lang" query
        // parameter is.
        uniqueHeaders.put("x-lang", Locale.getDefault().getLanguage());
        uniqueHeaders.put("User-Agent", userAgent);
        return executeRequest(verb, url, uniqueHeaders, headers, bodyJson, credentials);
    }

    JSONObject requestJsonNoApiHeaders(int verb,
                                       String apiAction,
                                       Map<String, String> headers,
                                       String bodyJson,
                                       TokenCredentials credentials) throws ClientException {
        // Uses the identity base URI and sends only User-Agent, without the API version,
        // application or language headers.
        final String url = environment.getRestIdentityUri().toString() + apiAction;
        final Map<String, String> uniqueHeaders = new HashMap<String, String>();
        uniqueHeaders.put("User-Agent", userAgent);
        return executeRequest(verb, url, uniqueHeaders, headers, bodyJson, credentials);
    }


    /**
     * Performs a POST HTTP request, given the account to authenticate, and a map of parameters
     * to use. Will basically always be Protobuf.
     *
     * <b>Note:</b>This method blocks until the request is completed.
     *
     * @param account a credentials structure that identifies the user making the request
     * @param apiAction the api action for this request
     * @param headers, a map of post param keys and their corresponding values
     *
     * @return the server response
     */
    public ServerResponse post(Account account, String apiAction, Map<String, String> headers) throws ClientException {
        // Credentials are used exactly when an account is given.
        return postWithAuth(account, apiAction, headers, account != null, SLOW_REQUEST_TIMEOUT);
    }

    /**
     * Performs a POST HTTP request, given the account to authenticate, and a map of parameters
     * to use. Will basically always be Protobuf.
     *
     * <b>Note:</b>This method blocks until the request is completed.
     *
     * @param account a credentials structure that identifies the user making the request
     * @param apiAction the api action for this request
     * @param headers, a map of post param keys and their corresponding values
     * @param useCredentials whether or not the user credentials should be used
     * @param timeout the timeout in milliseconds
     *
     * @return the server response
     */
    public ServerResponse postWithAuth(Account account, String apiAction, Map<String, String> headers,
                                boolean useCredentials, final long timeout) throws ClientException {
        if (useCredentials && null == account)
            throw new ClientException("No user credentials given for POST request.",
                                      ClientErrorCode.AUTHENTICATION_REQUIRED, apiAction);

        // The headers map is mutated below: auth params are added to it, so a caller's map is
        // changed too.
        if (null == headers) {
            headers = new HashMap<String, String>();
        }

        String url = buildUrl(true, apiAction, null);

        // Login and token refresh get the IMMEDIATE retry policy.
        final boolean immediatePriority = "login".equals(apiAction)
                || "refreshTokens".equals(apiAction);
        final boolean allowReauth;
        if (useCredentials) {
            // These three actions never re-authenticate, which stops reauthenticate() calling
            // login() or refreshToken(), then postWithAuth, then reauthenticate() again in a loop.
            allowReauth = !(apiAction.equals("login") || apiAction.equals("refreshTokens")
                    || apiAction.equals("registerUser"));

            addAuthParams(authManager, account, apiAction, headers);
        } else {
            allowReauth = false;
        }

        // Account status is checked on every POST before the request is submitted.
        app.checkAccountStatus();

        // Add headers to the params
        final Map<String, String> uniqueHeaders = new HashMap<String, String>();
        uniqueHeaders.put("User-Agent", userAgent);


        final ProtoApiRequest request = ProtoApiRequest.createWithParams(1, url, headers)
                .withHeaders(uniqueHeaders);

        AppLog.debug(TAG, "POST " + url + describeParams(headers));

        if (immediatePriority) {
            request.applyRetryPolicy(Request.Priority.IMMEDIATE);
        }
        request.setRetryPolicy(new DefaultRetryPolicy((int) timeout, 1, 1f));

        primaryQueue.add(request);

        if (AppLog.isLoggingEnabled())
            request.logCurl(CURL_TAG);

        ServerResponse result = request.getResultData();
        ClientException exception = request.getResult();

        final CredentialsManager authManager = AppServices.getCredentialsManager(app);
        final AuthClient authClient = AppServices.getAuthClient(app);
        // result can be null when the request failed with only an exception. That exception is
        // thrown at the end.
        if (null != result) {
            try {
                if (null != result.getCode()) {
                    ErrorProto.Code errorCode = result.getCode();

                    if ((errorCode == ErrorProto.Code.LWA_AUTH_TOKEN_EXPIRED
                            || errorCode == ErrorProto.Code.AUTHENTICATION_FAILED) && allowReauth) {
                        // After refresh, addAuthParams clears the old auth keys from headers and
                        // writes ones from the current credentials before the replay.
                        reauthenticate(authManager);

                        // Reset the headers with the new credentials information
                        addAuthParams(this.authManager, authManager.getCredentials(), apiAction, headers);

                        // Replay the request
                        final ProtoApiRequest replayRequest = ProtoApiRequest.createWithParams(1, url, headers)
                                .withHeaders(uniqueHeaders);
                        replayRequest.setRetryPolicy(new DefaultRetryPolicy((int) timeout, 1, 1f));

                        AppLog.debug(TAG, "REPOST " + url + describeParams(headers));

                        primaryQueue.add(replayRequest);

                        result = replayRequest.getResultData();
                        exception = replayRequest.getResult();
                    } else if (allowReauth && errorCode == ErrorProto.Code.INVALID_REFRESH_TOKEN) {
                        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(app);
                        localBroadcastManager.sendBroadcastSync(new Intent("notifyRefreshTokenFailed"));
                        throw new ClientException("Invalid refresh token.", ClientErrorCode.AUTHENTICATION_FAILED, result.getMessage());
                    }
                }
            } catch (ClientException fromAuth) {
                final ClientErrorCode code = fromAuth.getErrorCode();
                // Authentication failure or a disabled account clears the stored credentials and
                // also logs out of the auth client before rethrowing.
                if (code.equals(ClientErrorCode.AUTHENTICATION_FAILED)
                        || code.equals(ClientErrorCode.ACCOUNT_DISABLED)) {
                    authManager.updateCredentials(null);
                    authClient.logoutFromMap();
                }
                throw fromAuth;
            }
        }
        if (exception != null) {
            throw exception;
        }

        return result;
    }

    ServerResponse postProto(String apiAction, String tid, Message<?, ?> protobufData, long timeout) throws ClientException {
        Preconditions.checkNotNull(protobufData, "Raw protobuf data for a POST request must not be null.");

        // "tid" is added only when non-empty. Otherwise no extra parameters are passed.
        Map<String, String> params = null;
        if (!TextUtils.isEmpty(tid)) {
            params = new HashMap<>();
            params.put("tid", tid);
        }

        String url = buildUrl(true, apiAction, params);

        // Add headers to the params
        final Map<String, String> uniqueHeaders = new HashMap<String, String>();
        uniqueHeaders.put("User-Agent", userAgent);

        final ProtoApiRequest request = ProtoApiRequest.createWithMessage(1, url, protobufData)
                .withHeaders(uniqueHeaders);
        request.setRetryPolicy(new DefaultRetryPolicy((int) timeout, 1, 1f));

        AppLog.debug(TAG, "PROTO " + url);

        // When logging is on, the body is written to "<action>-post-proto-body-<millis>" in
        // external files. Any failure skips both the dump and the cURL log.
        if (AppLog.isLoggingEnabled()) {
            try {
                final byte[] body = request.getBody();
                File dumpFile = new File(app.getExternalFilesDir(null) + "/" + apiAction + "-post-proto-body-" + System.currentTimeMillis());
                try (FileOutputStream out = new FileOutputStream(dumpFile)) {
                    out.write(body);
                }
                request.logCurl(CURL_TAG);
            } catch (Exception e) {
                AppLog.verbose(TAG, "Failed to dump POST body for protobuf request, skipping cURL log. [apiAction=" + apiAction + "]");
            }
        }

        primaryQueue.add(request);

        ServerResponse result = request.getResultData();
        ClientException exception = request.getResult();
        final CredentialsManager authManager = AppServices.getCredentialsManager(app);
        if (null != result) {
            try {
                if (null != result.getCode()) {
                    final ErrorProto.Code errorCode = result.getCode();
                    // Unlike postWithAuth, re-authentication here is not limited by action. Any
                    // credential expiry triggers one refresh and replay.
                    if (errorCode == ErrorProto.Code.LWA_AUTH_TOKEN_EXPIRED
                            || errorCode == ErrorProto.Code.AUTHENTICATION_FAILED) {
                        // Credentials are out of date.
                        reauthenticate(authManager);

                        final CredentialsManager updatedCredentials = authManager;
                        TokenCredentials credentials = updatedCredentials.getCredentials();

                        // Rebuild the request's credentials from the refreshed account.
                        String token = updatedCredentials.getAuthToken(credentials);
                        UserCredentialsProto credentialsProto = credentials.buildUserCredentials(token);
                        // Only these three message types get their embedded credentials replaced.
                        // Any other message is replayed unchanged with its old credentials.
                        if (protobufData instanceof CartRequestProto) {
                            protobufData = ((CartRequestProto) protobufData).newBuilder()
                                    .user(credentialsProto).build();
                        } else if (protobufData instanceof OrderRequestProto) {
                            protobufData = ((OrderRequestProto) protobufData).newBuilder()
                                    .user(credentialsProto).build();
                        } else if (protobufData instanceof RecordPurchasesRequestProto) {
                            protobufData = ((RecordPurchasesRequestProto) protobufData).newBuilder()
                                    .comixology_account_credentials(credentialsProto).build();
                        }
                        final ProtoApiRequest replayRequest = ProtoApiRequest.createWithMessage(1, url, protobufData)
                                .withHeaders(uniqueHeaders);
                        replayRequest.setRetryPolicy(new DefaultRetryPolicy((int) timeout, 1, 1f));

                        AppLog.debug(TAG, "PROTO 2 " + url);

                        primaryQueue.add(replayRequest);
                        result = replayRequest.getResultData();
                        exception = replayRequest.getResult();

                    } else if (errorCode == ErrorProto.Code.INVALID_REFRESH_TOKEN) {
                        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(app);
                        localBroadcastManager.sendBroadcastSync(new Intent("notifyRefreshTokenFailed"));
                        throw new ClientException("Invalid refresh token.", ClientErrorCode.AUTHENTICATION_FAILED, result.getMessage());
                    }
                }
            } catch (ClientException fromAuth) {
                final ClientErrorCode code = fromAuth.getErrorCode();
                if (code.equals(ClientErrorCode.AUTHENTICATION_FAILED)
                        || code.equals(ClientErrorCode.ACCOUNT_DISABLED)) {
                    // Credentials are cleared here, but unlike postWithAuth, logoutFromMap() is
                    // not called.
                    authManager.updateCredentials(null);
                }
                throw fromAuth;
            }
        }
        if (exception != null) {
            throw exception;
        }

        return result;
    }

    /**
     * This method allows for changes to environment being saved with this manager; it is
     *  particularly useful when "hot swapping" the manager during app work flow.
     *
     * @param environment the new environment to save with this manager
     */
    /** The series of the signed-in user's purchases made since the given time, in seconds. */
    public FetchDigitalSeriesResponse getPurchasedSeries(long since) throws ClientException {
        Map<String, String> params = new HashMap<>();
        params.put("since", String.valueOf(since));
        ServerResponse response = postWithAuth(authManager.getCredentials(), "getPurchasedSeries",
                params, true, SLOW_REQUEST_TIMEOUT);
        ResultSet rs = new ResultSet(response);
        List<String> ids = new ArrayList<>();
        try {
            for (int i = 0; i < rs.size(); i++) {
                ids.add(SeriesSummaryProto.ADAPTER.decode(rs.get(i)).series_id);
            }
        } catch (IOException e) {
            throw new ClientException("Error parsing purchased series from response.",
                    ClientErrorCode.RESPONSE_INVALID, rs.getRequestDescription(), e);
        }
        return new FetchDigitalSeriesResponse(ids);
    }

    public void setEnvironment(@NonNull ClientConfig environment) {
        // Later URLs use the new environment. The queues built in the constructor are not
        // recreated.
        this.environment = environment;
    }
}
