package app.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnovel.protobuf.network.SettingsProto;

import java.util.List;

/**
 * Utility class to provide easy access to settings values.
 */
public class SettingsFinder {
    private final List<SettingsProto.Setting> settings;

    /**
     * Create a new SettingsFinder with the provided proto settings.
     */
    public SettingsFinder(@NonNull SettingsProto settings) {
        this.settings = settings.setting;
    }

    /**
     * Return the setting with the provided name, if one exists.
     */
    public @Nullable SettingsProto.Setting findSetting(@NonNull String settingName) {
        // This is a linear, case-sensitive scan. The first setting with a matching name wins,
        // later duplicates are ignored, and null means no match.
        for (SettingsProto.Setting setting : settings) {
            if (setting.name.equals(settingName)) {
                return setting;
            }
        }
        return null;
    }
}
