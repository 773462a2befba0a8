/*
 * Holds one fixed flag key and reads boolean flags from the default shared preferences. getConfig
 * always returns the same Config, and a caller passes its key to getFlag, which reads the
 * preference once and wraps the value in an immutable Flag.
 */
package app.provider;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

/**
 * Account feature flags. The flag of {@link #getConfig()} asks users still signed in with a legacy
 * Amazon (LWA) login to sign in again; it is kept in the default shared preferences under its key
 * and is off unless set there.
 */
public class AccountProvider {

    public static class Config {
        public final String key;

        Config(String key) {
            this.key = key;
        }
    }

    public static class Flag {
        private final boolean enabled;

        Flag(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    private static final Config CONFIG = new Config("account_lwa_reauthentication_required");

    public Config getConfig() {
        return CONFIG;
    }

    public Flag getFlag(@NonNull Context context, @NonNull String key) {
        // The value is read at call time and copied into the Flag, so a later change to the
        // preference is seen only by a new getFlag call; a missing key gives false.
        return new Flag(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false));
    }
}
