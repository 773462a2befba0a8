package app.account;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Environment, custom domain, base URI and name are fixed at construction. The five service URIs
 * can be replaced later only through the package-private setters.
 */
class ServerUrls {

  @NonNull final Environment2 environment;
  /**
   * The only field allowed to be null.
   */
  @Nullable final String customDomain;
  @NonNull final Uri baseUri;
  @NonNull final String name;
  private Uri cdnUri;
  private Uri apiUri;
  private Uri imageUri;
  private Uri feedUri;
  private Uri authUri;

  ServerUrls(
      @NonNull Environment2 environment,
      @Nullable String customDomain,
      @NonNull Uri apiUri,
      @NonNull Uri authUri,
      @NonNull Uri cdnUri,
      @NonNull Uri baseUri,
      @NonNull Uri imageUri,
      @NonNull Uri feedUri,
      @NonNull String name) {
    this.environment = environment;
    this.customDomain = customDomain;
    this.apiUri = apiUri;
    this.authUri = authUri;
    this.cdnUri = cdnUri;
    this.baseUri = baseUri;
    this.imageUri = imageUri;
    this.feedUri = feedUri;
    this.name = name;
  }

  public Uri getCdnUri() {
    return cdnUri;
  }

  public Uri getApiUri() {
    return apiUri;
  }

  public Uri getImageUri() {
    return imageUri;
  }

  public Uri getFeedUri() {
    return feedUri;
  }

  public Uri getAuthUri() {
    return authUri;
  }

  void setCdnUri(@NonNull Uri cdnUri) {
    this.cdnUri = cdnUri;
  }

  void setApiUri(@NonNull Uri apiUri) {
    this.apiUri = apiUri;
  }

  void setImageUri(@NonNull Uri imageUri) {
    this.imageUri = imageUri;
  }

  void setFeedUri(@NonNull Uri feedUri) {
    this.feedUri = feedUri;
  }

  void setAuthUri(@NonNull Uri authUri) {
    this.authUri = authUri;
  }

  enum Environment2 {
    DEVO,
    GAMMA,
    PRODUCTION,
    CUSTOM
  }

}
