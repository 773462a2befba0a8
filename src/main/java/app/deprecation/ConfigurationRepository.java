package app.deprecation;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import app.util.AppLog;
import app.network2.AppServices;

import com.elnovel.deprecation.model.CMXConfiguration;

/**
 * Repository class that manages retrieving configuration data.
 */
public class ConfigurationRepository {
  /**
   * A callback for receiving an instance of {@link com.elnovel.deprecation.model.CMXConfiguration}.
   */
  public interface ConfigurationListener {
    void onConfigurationReady(CMXConfiguration config);
  }

  private static ConfigurationRepository instance;

  private final DeprecationClient client;

  /**
   * Set once a fetch from the server has succeeded.
   */
  private boolean fetched;

  @Nullable
  private CMXConfiguration configuration;

  /**
   * Retrieves the shared instance of {@link ConfigurationRepository}.
   *
   * @param context Context that will be used to fetch the instance of the {@link DeprecationClient}
   * @return Instance of the {@link ConfigurationRepository}
   */
  public static synchronized ConfigurationRepository getInstance(@NonNull Context context) {
    // Built only once; the context is used only on the first call to obtain the client, and later
    // calls ignore it.
    if (instance == null) {
      DeprecationClient configurationClient = AppServices.getDeprecationClient(context);
      instance = new ConfigurationRepository(configurationClient);
    }
    return instance;
  }

  private ConfigurationRepository(@NonNull DeprecationClient client) {
    this.client = client;
  }

  private void loadFromPrefs(@NonNull Context context) {
    SharedPreferences prefs = context.getSharedPreferences("ConfigurationRepository",
        Context.MODE_PRIVATE);

    // An empty default means nothing has been saved yet, so parsing is skipped and the in-memory
    // configuration stays as it was.
    String config = prefs.getString("DeprecationResponse", "");
    if (!TextUtils.isEmpty(config)) {
      Gson gson = new Gson();
      configuration = gson.fromJson(config, CMXConfiguration.class);
    }
  }

  private void saveToPrefs(@NonNull Context context, @NonNull CMXConfiguration configuration) {
    SharedPreferences prefs = context.getSharedPreferences("ConfigurationRepository",
        Context.MODE_PRIVATE);

    prefs.edit()
        .putString("DeprecationResponse", configuration.toJson())
        .apply();
  }

  /**
   * Retrieve a {@link com.elnovel.deprecation.model.CMXConfiguration}.
   *
   * If no CMXConfiguration is held in memory, the shared preferences are read to see if
   * there is a previously stored version of it. If a CMXConfiguration is then available,
   * the listener is notified right away.
   * Unless a fetch has already succeeded, a network request is made; if successful the
   * response is stored and the {@link ConfigurationListener} is notified.
   *
   * @param context   Context that will be used to load and save the {@link CMXConfiguration}
   * @param listener  Callback for notifying the client of the CMXConfiguration
   */
  public synchronized void fetchConfiguration(final @NonNull Context context,
                                              final @NonNull ConfigurationListener listener) {
    // Preferences are read only while nothing is held in memory, so a saved copy is loaded at most
    // once per successful load.
    if (configuration == null) {
      loadFromPrefs(context);
    }

    // A cached copy is delivered at once, so the listener may be called twice: now, and again when
    // the fetch succeeds.
    if (configuration != null) {
      listener.onConfigurationReady(configuration);
    }

    // The flag is set only on success, so after an error a later call retries. Calls made before
    // the first success each start their own request.
    if (!fetched) {
      client.fetchConfig(context, new DeprecationClient.DeprecationCallback() {
        @Override
        public void onError(Exception error) {
          AppLog.debugWithThrowable("ConfigurationRepository",
              "Unable to retrieve configuration", error);
        }

        @Override
        public void onSuccess(@NonNull CMXConfiguration response) {
          // Saved before notifying, so the newest response is stored even if the listener throws.
          saveToPrefs(context, response);
          configuration = response;
          listener.onConfigurationReady(configuration);
          // Set after the listener returns; if the listener throws, the flag stays false and the
          // next call fetches again.
          fetched = true;
        }
      });
    }
  }

}
