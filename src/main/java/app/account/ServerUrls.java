/*
 * Groups the server addresses a client uses for one Environment value. Callers read the fixed
 * values straight from the final fields and the five Uri values through getters. Because the
 * getters return whatever was last set, a Uri that a caller read before a setter ran does not
 * follow the change.
 */
package app.account;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Environment, support code, lambda API URI and sign-in endpoint are fixed at construction. The
 * five service URIs can be replaced later only through the package-private setters.
 */
class ServerUrls {

  @NonNull final Environment environment;
  @Nullable final String supportCode;
  @NonNull final Uri lambdaApiUri;
  @NonNull final String signInEndpoint;
  /**
   * These five fields are not final so that the setters can replace them. Each one starts from the
   * matching constructor argument.
   */
  private Uri bookmarksUri;
  private Uri apiUri;
  private Uri restApiUri;
  private Uri restIdentityUri;
  private Uri authUri;

  ServerUrls(
      @NonNull Environment environment,
      @Nullable String supportCode,
      @NonNull Uri apiUri,
      @NonNull Uri authUri,
      @NonNull Uri bookmarksUri,
      @NonNull Uri lambdaApiUri,
      @NonNull Uri restApiUri,
      @NonNull Uri restIdentityUri,
      @NonNull String signInEndpoint) {
    this.environment = environment;
    this.supportCode = supportCode;
    this.apiUri = apiUri;
    this.authUri = authUri;
    this.bookmarksUri = bookmarksUri;
    this.lambdaApiUri = lambdaApiUri;
    this.restApiUri = restApiUri;
    this.restIdentityUri = restIdentityUri;
    this.signInEndpoint = signInEndpoint;
  }

  public Uri getBookmarksUri() {
    return bookmarksUri;
  }

  public Uri getApiUri() {
    return apiUri;
  }

  public Uri getRestApiUri() {
    return restApiUri;
  }

  public Uri getRestIdentityUri() {
    return restIdentityUri;
  }

  public Uri getAuthUri() {
    return authUri;
  }

  void setBookmarksUri(@NonNull Uri bookmarksUri) {
    this.bookmarksUri = bookmarksUri;
  }

  void setApiUri(@NonNull Uri apiUri) {
    this.apiUri = apiUri;
  }

  void setRestApiUri(@NonNull Uri restApiUri) {
    this.restApiUri = restApiUri;
  }

  void setRestIdentityUri(@NonNull Uri restIdentityUri) {
    this.restIdentityUri = restIdentityUri;
  }

  void setAuthUri(@NonNull Uri authUri) {
    this.authUri = authUri;
  }

  /**
   * The enum is only stored in environment; nothing in this class branches on its value.
   */
  enum Environment {
    DEVO,
    GAMMA,
    PRODUCTION,
    CUSTOM
  }

}
