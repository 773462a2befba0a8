package app.deprecation;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import app.util.AppLog;
import app.network2.JsonRequest;
import app.network2.RequestManager;
import app.account.ClientConfig;

import com.elnovel.comics.app.ComicsApp;
import com.elnovel.deprecation.model.CMXConfiguration;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import app.resources.StringResources2;

/**
 * A class that makes network requests to fetch the deprecation configuration.
 */
public class DeprecationClient {

  /**
   * Callback for when an attempt to retrieve the CMX configuration data succeeds or fails
   */
  public interface DeprecationCallback {
    void onError(Exception error);
    void onSuccess(CMXConfiguration response);
  }

  private final RequestManager httpClient;

  public DeprecationClient(@NonNull RequestManager http) {
    httpClient = http;
  }

  private Map<String, String> buildHeaders(@NonNull Context context) {
    String version = ComicsApp.getVersionName();
    // Drops the last dot-separated segment, e.g. "3.2.1" becomes "3.2". A version name without a
    // dot makes lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
    version = version.substring(0, version.lastIndexOf("."));
    Map<String, String> headers = new HashMap<>();

    // Both values come from string resources, so they follow the build's resource configuration.
    headers.put("x-app-build-store",
        context.getString(StringResources2.app_config_user_agent_platform));
    headers.put("x-app-build-bundle",
        context.getString(StringResources2.app_config_proto_api_id));
    headers.put("x-app-build-version", version);
    headers.put("x-app-device-model", Build.MODEL);
    // Only the language code of the default locale is sent, such as "en", without the country.
    headers.put("x-app-language", Locale.getDefault().getLanguage());
    return headers;
  }

  /**
   * Fetch the deprecation configuration.
   *
   * @param context   Context that will be used to build the request headers
   * @param callback  Callback for when the request completes
   */
  public void fetchConfig(@NonNull Context context, @NonNull final DeprecationCallback callback) {
    Map<String, String> headers = buildHeaders(context);

    JsonRequest<CMXConfiguration> request =
        new JsonRequest<>(httpClient,
            new com.google.gson.reflect.TypeToken<CMXConfiguration>() {},
            new JsonRequest.RequestCallback<CMXConfiguration>() {
              @Override
              public void onError(Exception t) {
                // Failures are logged here and then also passed on, so the caller's onError sees
                // the same exception.
                AppLog.debugWithThrowable("DeprecationClient",
                    "Failed to retrieve deprecation info", t);
                callback.onError(t);
              }

              @Override
              public void onSuccess(CMXConfiguration response) {
                // The response is passed through unchanged.
                callback.onSuccess(response);
              }
            });
    request.execute(ClientConfig.ApiHostType.LAMBDA_API, "config", null, headers);
  }
}
