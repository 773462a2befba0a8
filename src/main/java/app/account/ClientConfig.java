/*
 * Builds four sets of server URIs (devo, gamma, custom and production) from string resources,
 * picks one of them as the active environment according to which optional host settings were
 * passed, and answers every later URI and environment query from that active set. All of this
 * happens in the constructor; afterwards the getters only read activeEnvironment, so which
 * ServerUrls instance it points at decides every host the client uses. The path-based getters send
 * reading-position and event calls to the bookmarks URI and other calls to the API or auth URI.
 * The debug country and the no-write, refresh and uncached flags are stored unchanged and only
 * read back by package callers.
 */
package app.account;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.resources.StringResources2;
import app.security.UserSettings;

/**
 * Provides the stored configurations for host servers, the APP id, and other
 * modifications to how the client should perform network operations.
 */
public class ClientConfig {
    /**
     * Chooses which host getUri returns: LAMBDA_API gives the active environment's lambda URI and
     * REST_API gives its REST API URI.
     */
    public enum ApiHostType {
        /** Identifies the host as a REST API host type. */
        REST_API,
        /** Identifies the host as a Lambda API host type. */
        LAMBDA_API;
    }

    /**
     * The debug country and these three flags are fixed at construction and play no part in
     * choosing or building any URI.
     */
    private final boolean noWrite;
    /**
     * Built as apiId, a slash, the proto API version and a trailing slash, and appended to the
     * digital, secure and bookmarks hosts. For example, an id "a" and a version "2" give "a/2/",
     * so a host "h/" becomes "h/a/2/".
     */
    private final String apiBasePath;
    private final String apiId;
    private final String debugCountry;
    /**
     * Each of these three is built once; the apply methods change them in place, and
     * activeEnvironment ends up pointing at one of them or at the production set.
     */
    private final ServerUrls devoEnvironment;
    private final ServerUrls gammaEnvironment;
    private final ServerUrls customEnvironment;
    private final boolean refresh;
    private final String restApiVersion;
    private final boolean uncached;
    /**
     * Not final because the constructor first sets it to the production set and may then replace
     * it with one of the override environments.
     */
    private ServerUrls activeEnvironment;

    public ClientConfig(
            final @NonNull Context context,
            final @Nullable UserSettings.HostResolver.DevConfig devSettings,
            final @Nullable UserSettings.HostResolver.QaConfig qaSettings,
            final @Nullable UserSettings.HostResolver.StageConfig stageSettings,
            final @Nullable String debugCountry,
            final boolean noWrite,
            final boolean refresh,
            final boolean uncached) {
        // Read first because apiBasePath is built from it, and every digital, secure and bookmarks
        // URI below needs apiBasePath.
        apiId = context.getString(StringResources2.app_config_proto_api_id);
        apiBasePath = apiId + "/" + context.getString(StringResources2.app_config_proto_api_version) + "/";
        restApiVersion =  context.getString(StringResources2.app_config_rest_api_version);
        // The QA digital, secure and bookmarks resources are read with an empty string as their
        // format argument. The lambda, REST API and identity hosts come from the beta resources
        // and get no apiBasePath.
        devoEnvironment = new ServerUrls(
                ServerUrls.Environment.DEVO,
                context.getString(StringResources2.support_code_qamode),
                Uri.parse(context.getString(StringResources2.app_config_digital_qa, "") + apiBasePath),
                Uri.parse(context.getString(StringResources2.app_config_secure_qa, "") + apiBasePath),
                Uri.parse(context.getString(StringResources2.app_config_bookmarks_qa, "") + apiBasePath),
                Uri.parse(context.getString(StringResources2.app_config_lambda_api_host_beta)),
                Uri.parse(context.getString(StringResources2.app_config_rest_api_host_beta)),
                Uri.parse(context.getString(StringResources2.app_config_rest_identity_host_beta)),
                context.getString(StringResources2.map_sign_in_endpoint_qa));

        // Gamma uses the stage resources for most hosts, but it shares its lambda host resource
        // with the custom and production sets.
        gammaEnvironment = new ServerUrls(
                ServerUrls.Environment.GAMMA,
                context.getString(StringResources2.support_code_stagemode),
                Uri.parse(context.getString(StringResources2.app_config_digital_stage, "") + apiBasePath),
                Uri.parse(context.getString(StringResources2.app_config_secure_stage, "") + apiBasePath),
                Uri.parse(context.getString(StringResources2.app_config_bookmarks_stage, "") + apiBasePath),
                Uri.parse(context.getString(StringResources2.app_config_lambda_api_host)),
                Uri.parse(context.getString(StringResources2.app_config_rest_api_host_gamma)),
                Uri.parse(context.getString(StringResources2.app_config_rest_identity_host_gamma)),
                context.getString(StringResources2.map_sign_in_endpoint_stage));
        // These locals refer to the same objects as the fields, so assigning them to
        // activeEnvironment below is the same as assigning the fields.
        final ServerUrls gamma = gammaEnvironment;
        final ServerUrls devo = devoEnvironment;

        // Starts with the same hosts as production and differs only in its support code and
        // environment tag, until the dev overrides replace some of its URIs.
        customEnvironment = new ServerUrls(
                ServerUrls.Environment.CUSTOM,
                context.getString(StringResources2.support_code_devmode),
                Uri.parse(context.getString(StringResources2.app_config_digital_base) + apiBasePath),
                Uri.parse(context.getString(StringResources2.app_config_secure_base) + apiBasePath),
                Uri.parse(context.getString(StringResources2.app_config_bookmarks_base) + apiBasePath),
                Uri.parse(context.getString(StringResources2.app_config_lambda_api_host)),
                Uri.parse(context.getString(StringResources2.app_config_rest_api_host)),
                Uri.parse(context.getString(StringResources2.app_config_rest_identity_host)),
                context.getString(StringResources2.map_sign_in_endpoint_prod));

        // The default when no settings are passed. Its support code is null, so getSupportCode
        // returns null in production.
        activeEnvironment = new ServerUrls(
                ServerUrls.Environment.PRODUCTION,
                null,
                Uri.parse(context.getString(StringResources2.app_config_digital_base) + apiBasePath),
                Uri.parse(context.getString(StringResources2.app_config_secure_base) + apiBasePath),
                Uri.parse(context.getString(StringResources2.app_config_bookmarks_base) + apiBasePath),
                Uri.parse(context.getString(StringResources2.app_config_lambda_api_host)),
                Uri.parse(context.getString(StringResources2.app_config_rest_api_host)),
                Uri.parse(context.getString(StringResources2.app_config_rest_identity_host)),
                context.getString(StringResources2.map_sign_in_endpoint_prod));

        // The three checks run in this order, so when more than one settings object is given the
        // last one wins: stage beats QA, and QA beats dev. Overrides are still applied to the
        // environments that end up inactive.
        if (devSettings != null) {
            applyCustomUrls(devSettings);
            activeEnvironment = customEnvironment;
        }
        if (qaSettings != null) {
            applyDevoUrls(qaSettings);
            activeEnvironment = devo;
        }
        if (stageSettings != null) {
            applyGammaUrls(stageSettings);
            activeEnvironment = gamma;
        }

        this.debugCountry = debugCountry;
        this.noWrite = noWrite;
        this.refresh = refresh;
        this.uncached = uncached;
    }

    /** Returns the lambda API URI for the current configuration. */
    private Uri getLambdaApiUri() {
        return activeEnvironment.lambdaApiUri;
    }

    /**
     * Applies the non-empty developer host overrides to the custom environment.
     */
    private void applyCustomUrls(final @NonNull UserSettings.HostResolver.DevConfig settings) {
        // Only non-empty dev hosts replace defaults, and they are used as given, without
        // apiBasePath appended. restApiHost and restIdentityHost set the URIs that getRestApiUri
        // and getRestIdentityUri read.
        if (!TextUtils.isEmpty(settings.digitalHost)) {
            customEnvironment.setApiUri(Uri.parse(settings.digitalHost));
        }
        if (!TextUtils.isEmpty(settings.secureHost)){
            customEnvironment.setAuthUri(Uri.parse(settings.secureHost));
        }
        if (!TextUtils.isEmpty(settings.restApiHost)) {
            customEnvironment.setRestApiUri(Uri.parse(settings.restApiHost));
        }
        if (!TextUtils.isEmpty(settings.restIdentityHost)) {
            customEnvironment.setRestIdentityUri(Uri.parse(settings.restIdentityHost));
        }
    }

    /**
     * Applies the QA host overrides to the devo environment.
     */
    private void applyDevoUrls(final @NonNull UserSettings.HostResolver.QaConfig settings) {
        // Unlike the dev overrides, all three QA hosts are applied without an emptiness check, and
        // each gets apiBasePath appended; the lambda, REST and identity URIs keep their resource
        // values.
        devoEnvironment.setBookmarksUri(Uri.parse(settings.bookmarksHost + apiBasePath));
        devoEnvironment.setApiUri(Uri.parse(settings.digitalHost + apiBasePath));
        devoEnvironment.setAuthUri(Uri.parse(settings.secureHost + apiBasePath));
    }

    /**
     * Applies the stage host overrides to the gamma environment.
     */
    private void applyGammaUrls(final @NonNull UserSettings.HostResolver.StageConfig settings) {
        // Mirrors the QA case for the gamma environment: bookmarks, digital and secure hosts are
        // replaced, each with apiBasePath appended.
        gammaEnvironment.setBookmarksUri(Uri.parse(settings.bookmarksHost + apiBasePath));
        gammaEnvironment.setApiUri(Uri.parse(settings.digitalHost + apiBasePath));
        gammaEnvironment.setAuthUri(Uri.parse(settings.secureHost + apiBasePath));
    }

    public String getApiId()  {
        return apiId;
    }

    String getDebugCountry() {
        return debugCountry;
    }

    Uri getPositionUri(final String path) {
        // Reading-position calls go to the bookmarks URI, and everything else goes to the API URI.
        // A null path throws NullPointerException.
        final boolean isCdnPath =
                path.startsWith("setReadingPosition") || path.startsWith("getReadingPosition");
        // For example, "getReadingPosition" resolves to the bookmarks URI and "setBookEvent"
        // resolves to the API URI, because only the two reading-position prefixes are checked
        // here.
        return isCdnPath
                ? activeEnvironment.getBookmarksUri()
                : activeEnvironment.getApiUri();
    }

    @Nullable
    public String getSupportCode() {
        // Each environment's support code comes from its own resource, apart from production,
        // whose code is null.
        return activeEnvironment.supportCode;
    }

    public Uri getUri(final ApiHostType type) {
        switch (type) {
            case LAMBDA_API:
                return getLambdaApiUri();
            case REST_API:
                return getRestApiUri();
        }
        // Both current ApiHostType constants return above, so this is reached only for a constant
        // that is added without a matching case.
        throw new UnsupportedOperationException("Unknown hostname");
    }

    public String getSignInEndpoint() {
        // The production and custom sets both use the production endpoint resource, while devo and
        // gamma use the QA and stage ones. MapRegistrationOptions passes this value on only when
        // it is non-empty.
        return activeEnvironment.signInEndpoint;
    }

    Uri getRestApiUri() {
        // When the custom environment is active, a non-empty dev restApiHost has replaced this
        // value.
        return activeEnvironment.getRestApiUri();
    }

    public String getRestApiVersion() {
        return restApiVersion;
    }

    Uri getRestIdentityUri() {
        return activeEnvironment.getRestIdentityUri();
    }

    Uri getEventUri(final String path) {
        // Event calls add setBookEvent to the bookmarks paths. Here the fallback is the auth URI,
        // not the API URI as in getPositionUri.
        final boolean isCdnPath = path.startsWith("setReadingPosition") ||
                path.startsWith("getReadingPosition") || path.startsWith("setBookEvent");
        // For example, "setBookEvent" resolves to the bookmarks URI here, while a path such as
        // "getProfile" falls back to the auth URI.
        return (isCdnPath)
                ? activeEnvironment.getBookmarksUri()
                : activeEnvironment.getAuthUri();
    }

    public boolean isCustomEnvironment() {
        // The environment checks compare the tag of the active set, so at most one of them is
        // true, and all three are false in production.
        return (ServerUrls.Environment.CUSTOM == activeEnvironment.environment);
    }

    boolean isNoWrite() {
        return noWrite;
    }

    public boolean isDevoEnvironment() {
        return ServerUrls.Environment.DEVO == activeEnvironment.environment;
    }

    boolean isRefresh() {
        return refresh;
    }

    public boolean isGammaEnvironment() {
        return ServerUrls.Environment.GAMMA == activeEnvironment.environment;
    }

    boolean isUncached() {
        return uncached;
    }
}
