package app.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import app.resources.BoolRes;
import app.resources.StringResources2;
import app.account.ClientConfig;
import app.auth.AmazonCredentials;
import app.auth.MapCredentials;
import app.auth.TokenCredentials;
import app.util.AppLog;
import app.util.DeviceUtils;
import app.util.VersionUtils;
import com.google.common.base.Preconditions;

import com.elnovel.client.account.Account;
import com.elnovel.comicfile.id.ComicFileIssueIdentifier;
import com.elnovel.library.Bookmark;
import com.elnovel.library.storage.StorageLocation;
import com.elnovel.list.SortOrder;
import com.elnovel.protobuf.network.SettingsProto;
import com.elnovel.settings.model.Translations;
import com.elnovel.ui.mybooks.ContentType;
import com.elnovel.ui.mybooks.DisplayMode;
import com.elnovel.ui.mybooks.MyBooksMenuView;
import com.elnovel.ui.mybooks.SortMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes user settings, persisted in the default shared preferences.
 */
public class UserSettings {

    /**
     * Setters that end in commit() write synchronously and report success. Those using apply()
     * return at once and write in the background.
     */
    private Context context;
    private SharedPreferences prefs;

    private HostResolver hostResolver;

    public UserSettings(Context context) {
        this.context = context;


        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // On every construction, deletes each key ending in "egift-balance" or "-balance-egift".
        // This runs before the older files are merged in.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("egift-balance") || key.endsWith("-balance-egift")) {
                prefs.edit().remove(key).apply();
            }
        }

        // The resolver reads the support code from the default preferences on each call rather
        // than holding it.
        hostResolver = new HostResolver(context);

        // Older preference files whose entries are merged into the default preferences below.
        SharedPreferences oldPrefs = context.getSharedPreferences(
            context.getString(StringResources2.preferences_name), Context.MODE_PRIVATE
        );
        SharedPreferences oldOldPrefs = context.getSharedPreferences(
            context.getString(StringResources2.preferences_user), Context.MODE_PRIVATE
        );

        // Move the values of the older preference files into the default preferences
        copyPreferences(oldPrefs);
        // oldOldPrefs is copied second, so where both older files hold the same key, its value
        // wins. Either file's value also replaces one already present in the default preferences.
        copyPreferences(oldOldPrefs);

        // Cleared only after copyPreferences() has committed synchronously, so the values exist in
        // the default file before the sources are emptied. Once the sources are cleared, later
        // constructions copy nothing from them.
        oldPrefs.edit().clear().apply();
        oldOldPrefs.edit().clear().apply();
    }

    /**
     * Returns the stored store parameter.
     *
     * @return The store parameter, or an empty string if unset.
     */
    /** The feedback message the user was writing, kept until it is sent. */
    public String getFeedbackDraft() {
        return prefs.getString(context.getString(com.elnovel.R.string.preference_key_feedback_draft), null);
    }

    public void setFeedbackDraft(String message) {
        prefs.edit().putString(context.getString(com.elnovel.R.string.preference_key_feedback_draft), message).apply();
    }

    public void clearFeedbackDraft() {
        prefs.edit().remove(context.getString(com.elnovel.R.string.preference_key_feedback_draft)).apply();
    }

    public String getStoreParam() {
        return prefs.getString(context.getString(StringResources2.preference_key_store_param), "");
    }

    /**
     * Stores the store parameter if it differs from the stored one.
     *
     * @param storeParam The store parameter to set.
     * @param flag       Not used.
     * @return Whether the value is stored.
     */
    public synchronized boolean setStoreParam(String storeParam, boolean flag) {
        String key = context.getString(StringResources2.preference_key_store_param);
        // An unchanged value returns true without writing. A null storeParam never equals the
        // stored string, so it is written, and putString with null removes the key.
        if (prefs.getString(key, "").equals(storeParam)) {
            return true;
        }
        boolean committed = prefs.edit().putString(key, storeParam).commit();
        context.getResources().getBoolean(BoolRes.app_config_cmx_purchasing_enabled);
        return committed;
    }

    /**
     * Sets flag to indicate it should show the re-authenticate message.
     *
     * @param value value to indicate to show message
     * @return Whether the value was successfully written to persistent storage.
     */
    public boolean setShowReAuthenticateMessage(boolean value) {
        String key = context.getString(StringResources2.preference_key_show_re_authenticate_message);
        return prefs.edit()
            .putBoolean(key, value)
            .commit();
    }

    /**
     * Returns the user's currency.
     *
     * @return The stored currency, or the configured default currency.
     */
    public String getUserCurrency() {
        String key = context.getString(StringResources2.preference_key_user_currency);
        // Falls back to the configured default currency when none is stored.
        return prefs.getString(key, context.getString(StringResources2.app_config_default_user_currency));
    }

    /**
     * Stores the user currency of the given setting if it is not empty.
     *
     * @param setting The setting holding the currency.
     */
    public void setUserCurrencyFromSetting(@Nullable SettingsProto.Setting setting) {
        if (setting != null) {
            okio.ByteString data = setting.data;
            if (data != null) {
                String currency = data.utf8();
                // Empty currencies are ignored, which keeps the previous value or the configured
                // default.
                if (!TextUtils.isEmpty(currency)) {
                    setUserCurrency(currency);
                }
            }
        }
    }

    public void setUserCurrency(@NonNull String currency) {
        String key = context.getString(StringResources2.preference_key_user_currency);
        prefs.edit()
            .putString(key, currency)
            .apply();
    }

    /**
     * Sets the onboarding shown flag to true to indicate that we've
     * shown onboarding.
     *
     * @return whether the value was successfully written to persistent storage.
     */
    public synchronized boolean setOnboardingShown() {
        // Same literal key as isOnboardingShown(). The two must stay equal.
        String key = "shownOnboarding";
        return prefs.edit().putBoolean(key, true).commit();
    }

    public boolean isOnboardingShown() {
        return prefs.getBoolean("shownOnboarding", false);
    }

    /**
     * @return whether the user chose "NO" for ratings feedback.
     */
    public boolean isFeedbackUserChoseNo() {
        String key = context.getString(StringResources2.preference_key_feedback_user_chose_no);
        return prefs.getBoolean(key, false);
    }

    public void setFeedbackUserChoseNo(boolean value) {
        prefs.edit().putBoolean(context.getString(StringResources2.preference_key_feedback_user_chose_no),
                value).apply();
    }

    /**
     * Sets whether the welcome screen has been shown.
     *
     * @param firstRun the value to store.
     * @return whether the value was successfully written to persistent storage.
     */
    public synchronized boolean setWelcomeShown(boolean firstRun) {
        // Shares the literal "SHOWN_WELCOME" with isWelcomeShown().
        String key = "SHOWN_WELCOME";
        return prefs.edit().putBoolean(key, firstRun).commit();
    }

    /**
     * Returns the storage location.
     *
     * @return The storage location, or null if unset.
     */
    @Nullable
    public synchronized UUID getStorageLocation() {
        String key = context.getString(StringResources2.preference_key_storage_location);
        String currentLocation = prefs.getString(key, null);
        // An empty or absent value yields null. A stored value that is not a UUID makes
        // UUID.fromString throw IllegalArgumentException.
        return !TextUtils.isEmpty(currentLocation) ? UUID.fromString(currentLocation) : null;
    }

    /**
     * Stores the id of the given storage location.
     *
     * @param storageLocation The location to store the data.
     */
    public synchronized void setStorageLocation(@Nullable StorageLocation storageLocation) {
        String key = context.getString(StringResources2.preference_key_storage_location);
        // A null location, or one without a UUID, stores null. That removes the key, so
        // getStorageLocation() then returns null.
        String storageValue = (storageLocation != null && storageLocation.getUuid() != null) ?
            storageLocation.getUuid().toString() :
            null;
        prefs.edit()
            .putString(key, storageValue)
            .apply();
    }

    /**
     * Returns the status of whether the user has seen the welcome screen.
     *
     * @return True if the welcome screen has been show, false otherwise.
     */
    public synchronized boolean isWelcomeShown() {
        String key = "SHOWN_WELCOME";
        return prefs.getBoolean(key, false);
    }

    /**
     * Sets an indication that can be read to determine whether the user's payment details need to be validated.
     *
     * @return whether the value was successfully written to persistent storage.
     */
    public synchronized boolean setValidPaymentNeeded(boolean value) {
        String key = context.getString(StringResources2.preference_key_valid_payment_needed);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * Determine whether the user has activated the "auto-rotate" setting for the app. If the
     * support code does not enable auto-rotate, or the device is a tablet, this is always false.
     *
     * @return Whether auto-rotate is currently enabled.
     */
    public boolean isAutoRotateEnabled() {
        String key = context.getString(StringResources2.preference_key_auto_rotate);
        // All three must hold: the support code enables auto-rotate, the user flag is set, and the
        // device is not a tablet.
        return hostResolver.hasAutoRotate()
            && prefs.getBoolean(key, false)
            && !DeviceUtils.isTablet(context);
    }

    /**
     * Sets the url for validating payment details.
     *
     * @param validateUrl The url.
     * @return Whether the value was successfully written to persistent storage.
     */
    public synchronized boolean setValidatePaymentUrl(String validateUrl) {
        String key = context.getString(StringResources2.preference_key_validate_payment_url);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, validateUrl);
        return editor.commit();
    }

    public enum LetterboxMode {
        NONE(StringResources2.preference_value_letterboxing_none),
        DEFAULT(StringResources2.preference_value_letterboxing_default),
        BLACK(StringResources2.preference_value_letterboxing_black);

        private final int resId;

        LetterboxMode(int resId) {
            this.resId = resId;
        }

        /**
         * Returns the setting value of this mode.
         *
         * @param context The context.
         * @return The letterbox mode's name.
         */
        public String getLabel(Context context) {
            return context.getString(resId);
        }

        /**
         * Converts a Letterboxing setting value into a Letterbox Mode.
         *
         * @param context The context.
         * @param value   The value to convert.
         * @return The equivalent value. If nothing equivalent could be found,
         * null will be returned.
         */
        public static LetterboxMode fromSetting(Context context, String value) {
            Preconditions.checkNotNull(context, "Cannot get a letterbox mode for a value with a null context.");
            // Compares against the resource strings, so a stored value must match a label of the
            // current configuration exactly. Empty or unmatched values return null.
            if (!TextUtils.isEmpty(value)) {
                if (value.equals(NONE.getLabel(context))) {
                    return NONE;
                } else if (value.equals(DEFAULT.getLabel(context))) {
                    return DEFAULT;
                } else if (value.equals(BLACK.getLabel(context))) {
                    return BLACK;
                }
            }
            return null;
        }

    }

    /**
     * Returns the letterbox mode chosen by the user.
     *
     * @return The stored mode, or {@link LetterboxMode#DEFAULT} if none is stored.
     */
    public LetterboxMode getLetterboxMode() {
        String key = context.getString(StringResources2.preference_key_letterboxing);
        String value = prefs.getString(key, null);
        LetterboxMode mode = LetterboxMode.fromSetting(context, value);
        // Unset or unrecognized values fall back to DEFAULT rather than null.
        return mode == null ? LetterboxMode.DEFAULT : mode;
    }

    /**
     * Indicates whether fit to width reading is preferred by the user.
     *
     * @return True if its preferred, false otherwise.
     */
    public boolean isFitToWidth() {
        String key = context.getString(StringResources2.preference_key_fit_to_width);
        return prefs.getBoolean(key, false);
    }

    /**
     * Indicates whether the screen should be kept awake in the reader.
     *
     * @return True if it should, false otherwise.
     */
    public boolean isKeepScreenAwakeInReader() {
        String key = context.getString(StringResources2.preference_key_keep_screen_awake_in_reader);
        return prefs.getBoolean(key, false);
    }

    /**
     * Returns whether animations are enabled.
     *
     * @return True if animations are enabled, false otherwise.
     */
    public boolean hasAnimationDuration() {
        // Animations count as enabled whenever the resolved duration is not 0 ms, including the
        // FAST fallback for unset values.
        return getAnimateTransitionDuration() != 0;
    }

    /**
     * To determine whether a full purchases sync is required.
     *
     * @return true in case a full purchase sync is required.
     */
    public boolean isFullPurchasesSyncRequired() {
        String key = context.getString(StringResources2.preference_key_is_full_purchases_sync_required);
        return prefs.getBoolean(key, false);
    }

    public void setFullPurchasesSyncRequired(boolean required) {
        String key = context.getString(StringResources2.preference_key_is_full_purchases_sync_required);
        prefs.edit()
            .putBoolean(key, required)
            .apply();
    }

    /**
     * Get the boolean value that represents whether or not to prompt for reader instructions.
     *
     * @return true if we should prompt false otherwise
     */
    public boolean isPromptForReaderInstructionsSet() {
        String key = context.getString(StringResources2.preference_key_prompt_for_reader_instructions);
        // Defaults to true, so the prompt shows until it is explicitly turned off.
        return prefs.getBoolean(key, true);
    }

    public synchronized boolean setPromptForReaderInstructions(boolean prompt) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getString(StringResources2.preference_key_prompt_for_reader_instructions), prompt);
        return editor.commit();
    }

    /**
     * Clears all preferences that should be cleared when a user logs out.
     */
    public void clearLogoutKeys() {
        // Removes every key carrying the prefix used by setClearOnLogoutValue(). Keys written any
        // other way survive logout. Each removal is applied separately.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String preferenceName = entry.getKey();
            if (preferenceName.startsWith("clear_on_logout_")) {
                prefs.edit().remove(preferenceName).apply();
            }
        }
    }

    /**
     * Indicates whether the "guided view" default for new books is enabled.
     *
     * @return True if this is the default, false otherwise.
     */
    public boolean isGuidedViewDefaultForNewBooks() {
        String key = context.getString(StringResources2.preference_key_guided_view_default_for_new_books);

        // With no stored choice, the default is on for large screens and off otherwise.
        boolean shouldDefault = DeviceUtils.isLargeScreen(context);
        return prefs.getBoolean(key, shouldDefault);
    }

    /**
     * Returns the status of whether the user has seen the re-authenticate message.
     *
     * @return True if the re-authenticate message has been shown, false otherwise.
     */
    public boolean isShowReAuthenticateMessageSet() {
        String key = context.getString(StringResources2.preference_key_show_re_authenticate_message);
        return prefs.getBoolean(key, false);
    }

    public String getDiscountCode() {
        String key = context.getString(StringResources2.preference_key_discount_code);
        return prefs.getString(key, "");
    }

    public void setDiscountCode(String discountCode) {
        String key = context.getString(StringResources2.preference_key_discount_code);
        prefs.edit()
            .putString(key, discountCode)
            .apply();
    }

    /**
     * Clears the discount code value from the internal cache.
     */
    public void clearDiscountCode() {
        String key = context.getString(StringResources2.preference_key_discount_code);
        prefs.edit()
            .remove(key)
            .apply();
    }

    /**
     * Indicates whether the user prefers HD comics.
     *
     * @return True if they do, false otherwise.
     */
    public boolean isPreferHdComics() {
        String key = context.getString(StringResources2.preference_key_prefer_hd_comics);
        // Defaults to true when never set.
        return prefs.getBoolean(key, true);
    }

    /**
     * Indicates whether PageOnEnter is the default for new books.
     *
     * @return True if this is the default, false otherwise.
     */
    public boolean isShowPageOnEnter() {
        String key = context.getString(StringResources2.preference_key_show_page_on_enter);

        boolean shouldDefault = false;
        return prefs.getBoolean(key, shouldDefault);
    }

    /**
     * Indicates whether PageOnExit is enabled.
     *
     * @return True if it is, false otherwise.
     */
    public boolean isShowPageOnExit() {
        String key = context.getString(StringResources2.preference_key_show_page_on_exit);
        return prefs.getBoolean(key, false);
    }

    /**
     * Removes the saved feedback message text.
     *
     * @return True if the removal was written, false otherwise.
     */
    public synchronized boolean clearSavedFeedbackMessage() {
        String key = context.getString(StringResources2.preference_key_saved_feedback_message);
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(key);

        return editor.commit();
    }

    /**
     * XORs the value with the Google device account id and Base64-encodes the result.
     * Returns the value unchanged if no account id is stored.
     *
     * @param value The string that we intend to encode
     * @return The encoded value of what was passed in
     */
    protected String encrypt(String value) {
        // Returns the input untouched while no account id is stored. Preference keys built from
        // encrypt() therefore change once an id is stored or replaced, and values written under
        // the earlier key are no longer found.
        if (getGoogleDeviceAccountId() == null) {
            return value;
        } else {
            // Both directions use the platform default charset through getBytes() and new
            // String(). encrypt and decrypt must stay on the same charset for the round trip to
            // hold.
            byte[] bytes = value.getBytes();
            byte[] encrypted = xorBytes(bytes, getGoogleDeviceAccountId().getBytes());
            // NO_WRAP keeps the output on one line, so it can be embedded in a preference key.
            // decrypt() must decode with the same flag.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        }
    }

    /**
     * Reverses {@link #encrypt(String)}.
     */
    protected String decrypt(String value) {
        if (getGoogleDeviceAccountId() == null) {
            return value;
        } else {
            byte[] result = Base64.decode(value, Base64.NO_WRAP);
            byte[] dec = xorBytes(result, getGoogleDeviceAccountId().getBytes());
            return new String(dec);
        }
    }

    /**
     * Repeats the key cyclically over the data, so the output has the data's length. With a 3-byte
     * key and 5-byte data, key bytes 0, 1, 2, 0, 1 are used. Applying it twice with the same key
     * gives back the input, which decrypt() depends on.
     */
    private byte[] xorBytes(byte[] data, byte[] key) {
        byte[] xored = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            xored[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return xored;
    }

    private String joinKey(String first, String second) {
        return first + "_" + second;
    }

    /**
     * @param prefix   a base key prefix such as the bookmark page key.
     * @param useId    a String representing a user id.
     * @param bookId   string representing an issue identifier.
     * @return prefix modified for this user and book to be used for storing in SharedPreferences.
     */
    private String bookmarkKey(String prefix, String useId, String bookId) {
        // Example: prefix "p", user "___ANONYMOUS___" and book "42" give
        // "p____ANONYMOUS____book_42". Bookmark readers and writers must both build keys through
        // this method for them to match.
        String base = joinKey(prefix, useId);
        return base + "_book_" + bookId;
    }

    /**
     * Gets the current account's ID.
     *
     * @return The account ID. Returns <code>"___ANONYMOUS___"</code> if there is no current
     * account.
     */
    private String currentAccountId() {
        TokenCredentials temp = null;
        Account account = null;

        // Any exception from either load falls back to the anonymous id. account is reset so that
        // a partly finished load is never used.
        try {
            account = loadSuccessfulCredentials();
            temp = loadAttemptedCredentials();
        } catch (Exception error) {
            account = null;
        }

        // An id is returned only when the last attempted credentials equal the last successful
        // ones, as decided by TokenCredentials.equals. A null on either side yields the anonymous
        // id.
        if (temp != null && temp.equals(account)) {
            return (account.getIdentity().getValue());
        } else {
            return "___ANONYMOUS___";
        }
    }

    private String getUpgradeFlag(String key) {
        return prefs.getString("upgrade-" + key, null);
    }

    /**
     * Check if the key has been set for this upgrade task
     *
     * @param key the task that was upgraded
     */
    private boolean isUpgradeFlagSet(String key) {
        // A flag counts as set only when "upgrade-<key>" holds the key itself. For key "X", prefs
        // must contain "upgrade-X" with the value "X". Any other value, or none, means not set.
        Preconditions.checkNotNull(key);
        String upgradeFlag = getUpgradeFlag(key);
        if (key.equals(upgradeFlag)) {
            return true;
        } else {
            return false;
        }
    }

    @SuppressLint("NewApi")
    private boolean copyPreferences(SharedPreferences sharedPreferences) {
        // Copies every entry by its stored type into one editor and commits once. String sets are
        // copied only on Honeycomb or later and are otherwise dropped. Values of any other type
        // are skipped.
        SharedPreferences.Editor editor = prefs.edit();
        Map<String, ?> all = sharedPreferences.getAll();
        for (String key : all.keySet()) {
            Object value = all.get(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Set) {
                if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
                    editor.putStringSet(key, (Set<String>) value);
                }
            }
        }

        return editor.commit();
    }

    private enum TransitionDuration {

        /**
         * Represents no transition.
         */
        NONE(StringResources2.preference_value_animate_transitions_none),

        /**
         * A fast transition.
         */
        FAST(StringResources2.preference_value_animate_transitions_fast),

        /**
         * A slow transition.
         */
        SLOW(StringResources2.preference_value_animate_transitions_slow);

        private final int code;

        TransitionDuration(int resId) {
            code = resId;
        }

        private static TransitionDuration parseByName(Context context, String animationDuration) {
            Preconditions.checkNotNull(context, "Cannot convert an animation transition duration for a value with a null context.");
            if (!TextUtils.isEmpty(animationDuration)) {
                // Matched by substring in the order NONE, FAST, SLOW. A value containing several
                // of these resolves to the first in that order.
                if (animationDuration.contains("NONE")) {
                    return NONE;
                } else if (animationDuration.contains("FAST")) {
                    return FAST;
                } else if (animationDuration.contains("SLOW")) {
                    return SLOW;
                }
            }
            return null;
        }

        /**
         * Gets the specified local transition duration based upon the string parameter.
         *
         * @param context           - The Android context.
         * @param animationDuration - The duration of the transition.
         * @return The actual value as a TransitionDuration.
         */
        public static TransitionDuration parseDuration(Context context, String animationDuration) {
            Preconditions.checkNotNull(context, "Cannot get an animation duration for a value with a null context.");
            if (!TextUtils.isEmpty(animationDuration)) {
                // A numeric value must equal one mode's resource duration, and a number matching
                // none returns null without trying the names. Only a non-numeric value falls back
                // to parseByName().
                try {
                    long parsedDuration = Long.parseLong(animationDuration);
                    if (parsedDuration == NONE.getDurationMillis(context)) {
                        return NONE;
                    } else if (parsedDuration == FAST.getDurationMillis(context)) {
                        return FAST;
                    } else if (parsedDuration == SLOW.getDurationMillis(context)) {
                        return SLOW;
                    }
                } catch (NumberFormatException nfe) {
                    return parseByName(context, animationDuration);
                }
            }
            return null;
        }

        public long getDurationMillis(Context context) {
            // The resource string must parse as a long.
            return Long.parseLong(context.getString(code));
        }
    }

    /**
     * Gets the duration of transition animations.
     * If the user has disabled animations, this returns zero (0).
     *
     * @return The length of the duration in milliseconds.
     */
    public long getAnimateTransitionDuration() {
        String key = context.getString(StringResources2.preference_key_animate_transitions);
        String codeString = prefs.getString(key, null);

        TransitionDuration ret = TransitionDuration.parseDuration(context, codeString);

        // Unset or unrecognized stored values fall back to FAST.
        ret = ret != null ? ret : TransitionDuration.FAST;

        return ret.getDurationMillis(context);
    }

    public void setApiTranslations(@NonNull Translations translations) {
        String key = context.getString(StringResources2.preference_key_api_translations);

        // Stored as JSON text. getApiTranslations() parses it back into a string map.
        prefs.edit()
            .putString(key, translations.toJson())
            .apply();

    }

    public Translations getApiTranslations() {
        String key = context.getString(StringResources2.preference_key_api_translations);

        JSONObject json;
        Map<String, String> translations = new HashMap<>();
        String rawTranslation = prefs.getString(key, null);
        if (!TextUtils.isEmpty(rawTranslation)) {
            try {
                json = new JSONObject(rawTranslation);

                for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
                    String jsonKey = iter.next();
                    // Each value is cast to String, so stored values must be JSON strings. Only
                    // JSONException is caught below.
                    translations.put(jsonKey, (String) json.get(jsonKey));
                }
            } catch (JSONException e) {
                // Malformed JSON fails in the constructor before any entry is read, so the result
                // is an empty Translations, never null.
                String message = "Failed to get API translations from shared " +
                    "preferences, format is wrong [raw=" + rawTranslation + "]";
                AppLog.warnWithThrowable(UserSettings.class.getSimpleName(), message, e);
            }
        }

        return new Translations(translations);
    }

    /**
     * Saves a bookmark for the current user.
     *
     * @param bookId    The id of the book for which you want to save the bookmark.
     * @param pageLabel The page label of the bookmark.
     * @param panelId   The panel number the user bookmarked.
     */
    public synchronized boolean saveBookmark(String bookId, int pageLabel,
                                             int panelId) {
        SharedPreferences.Editor editor = prefs.edit();
        String pageKey = context.getString(StringResources2.preference_key_bookmark_page);
        String panelKey = context.getString(StringResources2.preference_key_bookmark_panel);
        // Written under currentAccountId(), the account getBookmark() reads under.
        String account = currentAccountId();
        editor.putInt(bookmarkKey(pageKey, account, bookId), pageLabel);
        editor.putInt(bookmarkKey(panelKey, account, bookId), panelId);
        return editor.commit();
    }

    /**
     * Fetches bookmark for the current user.
     *
     * @return A {@link Bookmark} describing the stored bookmark, or
     * null if no bookmark is available.
     */
    public Bookmark getBookmark(String bookId) {
        boolean pageSet;
        boolean panelSet;
        String pageKey = context.getString(StringResources2.preference_key_bookmark_page);
        String panelKey = context.getString(StringResources2.preference_key_bookmark_panel);

        String account = currentAccountId();

        String pageKeyName = bookmarkKey(pageKey, account, bookId);
        String panelKeyName = bookmarkKey(panelKey, account, bookId);

        pageSet = prefs.contains(pageKeyName);
        panelSet = prefs.contains(panelKeyName);

        // Both entries must exist, so the defaults 0 and -1 below are not what gets returned for a
        // found bookmark.
        if (pageSet && panelSet) {
            int pageId = prefs.getInt(pageKeyName, 0);
            int panelId = prefs.getInt(panelKeyName, -1);
            return new Bookmark(new ComicFileIssueIdentifier(bookId),
                    pageId, panelId, null);
        }

        return null;
    }

    /**
     * @return the currentAppSettingsMessage
     */
    public String getAppSettingsMessage() {
        return prefs.getString("AppSettingsMessage", null);
    }

    /**
     * @param currentAppSettingsMessage the currentAppSettingsMessage text to set
     */
    public void setAppSettingsMessage(@Nullable String currentAppSettingsMessage) {
        prefs.edit()
            .putString("AppSettingsMessage", currentAppSettingsMessage)
            .apply();
    }

    /**
     * Stores the message of the given setting, or the default message if the setting's message is empty.
     * Nothing is stored if the setting has no data.
     */
    public void setAppSettingsMessageFromSetting(@Nullable String defaultMessage, @Nullable SettingsProto.Setting setting) {
        if (setting != null) {
            okio.ByteString data = setting.data;
            if (data != null) {
                String message = data.utf8();
                // An empty message stores defaultMessage instead. If that is null, putString
                // removes the key and getAppSettingsMessage() returns null.
                if (!TextUtils.isEmpty(message)) {
                    setAppSettingsMessage(message);
                } else {
                    setAppSettingsMessage(defaultMessage);
                }
            }
        }
    }

    /**
     * @return the Current AuthPortal Locale
     */
    @Nullable
    public String getAuthPortalLocale() {
        String key = context.getString(StringResources2.preference_key_auth_portal_locale);
        return prefs.getString(key, null);
    }

    /**
     * @param setting the setting holding the auth portal locale to set
     */
    public void setAuthPortalLocale(@Nullable SettingsProto.Setting setting) {
        // The value is stored without a check, so an empty value is kept and a null one removes
        // the key.
        if (setting != null && setting.data != null) {
            String key = context.getString(StringResources2.preference_key_auth_portal_locale);
            prefs.edit()
                    .putString(key, setting.data.utf8())
                    .apply();
        }
    }

    /**
     * @return the value stored to be cleared on logout under the given key
     */
    public String getClearOnLogoutValue(String key) {
        // The prefix must stay the same as the one clearLogoutKeys() matches, or the value will
        // outlive logout.
        return prefs.getString("clear_on_logout_" + key, null);
    }

    /**
     * Sets a value to self-clear on the logout of the current authenticated user.
     *
     * @param key   The key of the value to be set.
     * @param value The value to set.
     */
    public boolean setClearOnLogoutValue(String key, String value) {
        return prefs.edit()
            .putString("clear_on_logout_" + key, value)
            .commit();
    }

    /**
     * Stores the country code of the given setting, or the default country code if the
     * setting has no data.
     *
     * @param defaultCountryCode The country code used when the setting has no data.
     * @param setting            The setting holding the country code.
     */
    public void setCountryCodeFromSetting(@NonNull String defaultCountryCode, @Nullable SettingsProto.Setting setting) {
        if (setting != null) {
            okio.ByteString data = setting.data;
            if (data != null) {
                // Any present data is stored as is, even when empty. The default applies only when
                // the setting or its data is null.
                setCountryCode(data.utf8());
                return;
            }
        }
        setCountryCode(defaultCountryCode);
    }

    /**
     * Set the country code.
     *
     * @param countryCode The country code to set.
     */
    private void setCountryCode(@NonNull String countryCode) {
        String key = context.getString(StringResources2.preference_key_country_code);
        prefs.edit()
            .putString(key, countryCode)
            .apply();
    }

    /**
     * Get the country code.
     *
     * @return The country code of the app or "default"
     */
    public String getCountryCode() {
        String key = context.getString(StringResources2.preference_key_country_code);
        // Returns the literal "default" when no country code is stored.
        return prefs.getString(key, "default");
    }

    public boolean setShowComicsUnlimitedOverlay(boolean value) {
        String key = context.getString(StringResources2.preference_key_show_comics_unlimited_overlay);
        return prefs.edit()
            .putBoolean(key, value)
            .commit();
    }

    /**
     * Returns whether the Comics Unlimited overlay should be shown.
     *
     * @return True if it should, false otherwise.
     */
    public boolean isShowComicsUnlimitedOverlay() {
        String key = context.getString(StringResources2.preference_key_show_comics_unlimited_overlay);
        return prefs.getBoolean(key, false);
    }

    public boolean isNotificationsDownloadsEnabled() {
        String key = context.getString(StringResources2.preference_key_notifications_downloads);
        // Defaults to true when never set.
        return prefs.getBoolean(key, true);
    }

    /**
     * Sets whether to display Cu messaging on library page regarding payments problem
     *
     * @return Whether the value was successfully written to persistent storage.
     */
    public boolean setShowCuPaymentsProblemMessaging(boolean value) {
        String key = context.getString(StringResources2.preference_key_show_CU_payments_problem_messaging);
        return prefs.edit()
            .putBoolean(key, value)
            .commit();
    }

    /**
     * Gets whether to display Cu messaging on library page regarding payments problem
     *
     * @return The boolean value for whether to show the messaging or not
     */
    public boolean isShowCuPaymentsProblemMessaging() {
        String key = context.getString(StringResources2.preference_key_show_CU_payments_problem_messaging);
        return prefs.getBoolean(key, false);
    }

    public synchronized String getEgiftRemainingAmount() {
        String key = "egift-remaining-amount";
        return prefs.getString(key, null);
    }

    public synchronized void setEgiftRemainingAmount(String value) {
        String key = "egift-remaining-amount";
        prefs.edit().putString(key, value).apply();
    }

    /** Set when the server refused the refresh token (LWA sign-in must be redone). */
    public synchronized void setRefreshTokenFailed(boolean failed) {
        prefs.edit().putBoolean("refresh-token-failed", failed).apply();
    }

    public long getNewAppVersionLaunchTime() {
        String key = context.getString(StringResources2.preference_key_new_app_version_launch_time);
        // -1 means no launch time has been recorded.
        return prefs.getLong(key, -1);
    }

    /**
     * Sets the first time the app was launched after an upgrade.
     *
     * @param value The launch time.
     */
    public void setNewAppVersionLaunchTime(long value) {
        String key = context.getString(StringResources2.preference_key_new_app_version_launch_time);
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Fetches the stored google device account id.
     *
     * @return The google device account id, or null if none is stored.
     */
    public String getGoogleDeviceAccountId() {
        String key = context.getString(StringResources2.preference_key_google_device_account_id);
        return prefs.getString(key, null);
    }

    /**
     * Sets the current google account id.
     *
     * @param googleDeviceAccountId The google device account id.
     * @return Whether the value was successfully written to persistent storage.
     */
    public synchronized boolean setGoogleDeviceAccountId(String googleDeviceAccountId) {
        String key = context.getString(StringResources2.preference_key_google_device_account_id);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, googleDeviceAccountId);
        return editor.commit();
    }

    /**
     * The key embeds encrypt(accountId), so it matches only entries written while the same device
     * account id was stored.
     */
    public boolean isMyBooksFirstTimeLoadShown(String accountId) {
        String preferenceKey = joinKey(context.getString(StringResources2.preference_key_my_books_did_show_first_time_load),
                encrypt(accountId));
        return prefs.getBoolean(preferenceKey, false);
    }

    public boolean setMyBooksFirstTimeLoadShown(boolean didShowFirstTimeLoad, String accountId) {
        String preferenceKey = joinKey(context.getString(StringResources2.preference_key_my_books_did_show_first_time_load),
                encrypt(accountId));
        return prefs.edit().putBoolean(preferenceKey, didShowFirstTimeLoad).commit();
    }

    /**
     * Look up the stored flag indicating we've shown the first time load when a user views My Books.
     *
     * @param account The account, may be null.
     * @param token   The credentials, may be null.
     * @return True if the flag is set for every given account and credentials.
     */
    public boolean hasShownMyBooksFirstTimeLoad(Account account, TokenCredentials token) {
        // Starts true, so with both arguments null the result is true. Each non-null argument must
        // also have its flag set.
        String baseLabel =
            context.getString(StringResources2.preference_key_my_books_did_show_first_time_load);
        boolean infer = true;

        if (account != null) {
            // The key is the base label, "_", and the encoded identity value. See encrypt() for
            // when that encoding changes.
            String key = joinKey(baseLabel, encrypt(account.getIdentity().getValue()));
            infer &= prefs.getBoolean(key, false);
        }

        if (token != null) {
            String key = joinKey(baseLabel, encrypt(token.getIdentity().getValue()));
            infer &= prefs.getBoolean(key, false);
        }

        return infer;
    }

    /*
     * Set the "ShownMyBooksFirstTimeLoad" preference for the given account/token.
     */
    public boolean setMyBooksFirstTimeLoadShownForAccount(boolean hasShown, Account account, TokenCredentials token) {
        // Both keys go into one editor and a single commit, so they are written together.
        SharedPreferences.Editor editor = prefs.edit();
        final String baseLabel =
            context.getString(StringResources2.preference_key_my_books_did_show_first_time_load);

        if (account != null) {
            String key = joinKey(baseLabel, encrypt(account.getIdentity().getValue()));
            editor.putBoolean(key, hasShown);
        }

        if (token != null) {
            String key = joinKey(baseLabel, encrypt(token.getIdentity().getValue()));
            editor.putBoolean(key, hasShown);
        }

        return editor.commit();
    }

    public long getFeedbackLastShown() {
        // -1 means the feedback prompt has never been recorded as shown.
        return prefs.getLong(context.getString(StringResources2.preference_key_feedback_last_shown), -1);
    }

    public void setFeedbackLastShown(long feedbackLastShown) {
        prefs.edit().putLong(context.getString(StringResources2.preference_key_feedback_last_shown),
                feedbackLastShown).apply();
    }

    /**
     * Returns the stored index of the rotating wait message.
     */
    public int getRotatingWaitMessageIndex() {
        // 0 when no index has been stored.
        return prefs.getInt("RotatingWaitMessageIndex", 0);
    }

    /**
     * Stores the index of the rotating wait message.
     */
    public boolean setRotatingWaitMessageIndex(int currentIndex) {

        return prefs.edit()
            .putInt("RotatingWaitMessageIndex", currentIndex)
            .commit();
    }

    /**
     * Stores whether the registration email options are displayed: "1" in the setting's data
     * enables them, otherwise the given default is used when the setting has no data.
     */
    public void setRegistrationEmailOptions(boolean deviceAbleToRegister, @Nullable SettingsProto.Setting setting) {
        if (setting != null) {
            okio.ByteString data = setting.data;
            if (data != null) {
                // Only the exact string "1" enables the options, and any other present value
                // disables them. The default applies only when there is no data.
                setDisplayRegistrationEmailOptions(data.utf8().equals("1"));
                return;
            }
        }
        setDisplayRegistrationEmailOptions(deviceAbleToRegister);
    }

    /**
     * Sets whether to display registration user choose to receive emails select dialog on the register panel
     */
    private void setDisplayRegistrationEmailOptions(boolean value) {
        String key = context.getString(StringResources2.preference_key_display_registration_email_options);
        prefs.edit()
            .putBoolean(key, value)
            .apply();
    }

    /**
     * Returns the url for validating payment details.
     *
     * @return payment url with the configured suffix (will return empty string if one has not yet been set).
     */
    public String getValidatePaymentUrl() {
        String key = context.getString(StringResources2.preference_key_validate_payment_url);
        String validatePaymentUrl = prefs.getString(key, "");

        // The suffix is appended only to a non-empty URL. A stored "u" yields "u" plus the suffix,
        // while nothing stored yields "".
        return !TextUtils.isEmpty(validatePaymentUrl) ? validatePaymentUrl +
            context.getString(StringResources2.app_config_payment_url_suffix) :
            validatePaymentUrl;
    }

    /**
     * Returns whether library size logging is enabled.
     *
     * @return Returns whether library size logging is enabled.
     */
    public boolean isLibrarySizeLogEnabled() {
        String key = context.getString(StringResources2.preference_key_library_size_log);
        // Defaults to true when never set.
        return prefs.getBoolean(key, true);
    }

    /**
     * Sets whether the library size logging is enabled.
     *
     * @param isEnabled Whether a log should be made about library sizes.
     */
    public void setLibrarySizeLogEnabled(boolean isEnabled) {
        String key = context.getString(StringResources2.preference_key_library_size_log);
        prefs.edit().putBoolean(key, isEnabled).apply();
    }

    /**
     * Returns the stored tid if it was stored less than 31 days ago.
     *
     * @return The tid, or an empty string.
     */
    public String getTid() {
        String ageKey = context.getString(StringResources2.preference_key_tid_age);
        long storedAt = prefs.getLong(ageKey, 0L);
        long elapsed = System.currentTimeMillis() - storedAt;
        String tid = "";
        // 2678400000 ms is 31 days (31 × 86,400,000). An unset age reads as 0, so elapsed equals
        // the current time and the tid comes back empty. A timestamp in the future makes elapsed
        // negative, and the tid is still returned.
        if (2678400000L > elapsed) {
            String tidKey = context.getString(StringResources2.preference_key_tid);
            tid = prefs.getString(tidKey, "");
        }
        return tid;
    }

    public synchronized boolean setTid(String tid, long timestamp) {
        String tidKey = context.getString(StringResources2.preference_key_tid);
        String ageKey = context.getString(StringResources2.preference_key_tid_age);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(tidKey, tid);
        editor.putLong(ageKey, timestamp);
        return editor.commit();
    }

    /**
     * Retrieves most recent attempted TokenCredentials.
     */
    private TokenCredentials loadAttemptedCredentials() {
        String usernameKey = context.getString(StringResources2.preference_key_most_recent_attempted_username);
        String passwordKey = context.getString(StringResources2.preference_key_most_recent_attempted_password);
        TokenCredentials credentials = null;
        String username = prefs.getString(usernameKey, null);
        String password = prefs.getString(passwordKey, null);

        // Both username and password must be non-empty. Otherwise null is returned, even when the
        // separately stored credential entries exist.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            //Check flag to determine if we've already upgraded
            if (isUpgradeFlagSet("ANDROID-1803-recent-attempted-username")) {
                //Already upgraded, decrypt secrets
                username = decrypt(username);
            }
            //Check flag to determine if we've already upgraded
            if (isUpgradeFlagSet("ANDROID-1012")) {
                //Already upgraded, decrypt secrets
                password = decrypt(password);
            }

            // When this flag is true, the username and password read above are ignored. The
            // credentials are built from the separately stored email and device entries, both
            // passed through decrypt(), with the fixed token "app_start_token".
            boolean isAmazonCred = prefs.getBoolean("isAmazonCredKey", false);
            if (isAmazonCred) {
                String emailID = decrypt(prefs.getString("amzEmailKey", null));
                String deviceId = decrypt(prefs.getString("amzRTKey", null));
                credentials = new AmazonCredentials(emailID, "app_start_token", deviceId);
            } else {
                credentials = new TokenCredentials(username, password);
            }
        }
        return credentials;
    }

    /**
     * Retrieves most recent successful TokenCredentials.
     */
    private TokenCredentials loadSuccessfulCredentials() {
        String username = prefs.
                getString(context.
                        getString(StringResources2.preference_key_most_recent_successful_username),
                        null);
        String password = prefs.
                getString(context.
                        getString(StringResources2.preference_key_most_recent_successful_password),
                        null);
        String token = prefs
                .getString(context.
                        getString(StringResources2.preference_key_most_recent_successful_token),
                        null);
        // The token is decoded up front but used only for the alternate credential type below. An
        // absent or empty token becomes "".
        if (!TextUtils.isEmpty(token)) {
            token = decrypt(token);
        } else {
            token = "";
        }

        TokenCredentials credentials = null;
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            //Check flag to determine if we've already upgraded
            if (isUpgradeFlagSet("ANDROID-1803-recent-successful-username")) {
                //Already upgraded, decrypt secrets
                username = decrypt(username);
            }
            //Check flag to determine if we've already upgraded
            if (isUpgradeFlagSet("ANDROID-1012")) {
                //Already upgraded, decrypt secrets
                password = decrypt(password);
            }

            // Same flag as in loadAttemptedCredentials(), but here the decoded stored token is
            // passed instead of the fixed one.
            boolean isAmazonCred = prefs.getBoolean("isAmazonCredKey", false);
            if (isAmazonCred) {
                String emailID = decrypt(prefs.getString("amzEmailKey", null));
                String deviceId = decrypt(prefs.getString("amzRTKey", null));
                credentials = new AmazonCredentials(emailID, token, deviceId);
            } else {
                credentials = new TokenCredentials(username, password);
            }

        }
        return credentials;
    }

    /**
     * Saves the feedback message text to save it in case the app is closed.
     *
     * @param messageText The feedback text to save.
     * @return Whether the text was successfully stored.
     */
    public synchronized boolean setSavedFeedbackMessage(String messageText) {
        String key = context.getString(StringResources2.preference_key_saved_feedback_message);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(key, messageText);

        return editor.commit();
    }

    /*
     * Get the saved feedback message text.
     */

    public String getSavedFeedbackMessage() {
        String key = context.getString(StringResources2.preference_key_saved_feedback_message);
        return prefs.getString(key, null);
    }

    public synchronized boolean setPurchasedSeriesFetchTimestamp(long timestamp) {
        String key = context.getString(StringResources2.preference_key_purchased_series_fetch_timestamp);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, timestamp);
        return editor.commit();
    }

    /*
     * Get the PurchasedSeries timestamp if it exists.  May be zero.
     */

    public long getPurchasedSeriesFetchTimestamp() {
        String key = context.getString(StringResources2.preference_key_purchased_series_fetch_timestamp);
        return prefs.getLong(key, 0);
    }

    public synchronized boolean setRestorePurchasesTime(long timestamp) {
        String key = context.getString(StringResources2.preference_key_restore_purchases);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, timestamp);
        return editor.commit();
    }

    /*
     * Get the RestorePurchases timestamp if it exists, or -1 if it has never been set.
     */

    public long getRestorePurchasesTime() {
        String key = context.getString(StringResources2.preference_key_restore_purchases);
        return prefs.getLong(key, -1);
    }

    public synchronized boolean setBookmarkTimestamp(long timestamp, String issueId) {
        // Example: base key "t" and issue "42" give "t_" followed by encrypt("42"). Until a device
        // account id is stored, that is "t_42".
        String key = context.getString(StringResources2.preference_key_timestamp_bookmarks) +
                "_" + encrypt(issueId);
        return prefs.edit().putLong(key, timestamp).commit();
    }

    /**
     * Get the bookmark timestamp, if it exists, for a {@link Bookmark}
     * by its issue ID. If no bookmark is paired with that issue ID, returns {@code 0}.
     *
     * @param bookId Issue ID.
     * @return Bookmark timestamp as a {@code long}, retrieved form storage. {@code 0} if the
     * bookmark for given issue ID does not exist.
     */
    public long getBookmarkTimestamp(String bookId) {
        String key = context.getString(StringResources2.preference_key_timestamp_bookmarks) +
                "_" + encrypt(bookId);

        return prefs.getLong(key, 0);
    }

    /**
     * Sets this user's current display configuration for their my books screen.
     *
     * @param config The configuration.
     * @return True if successful.
     */
    public boolean saveMyBooksDisplayConfig(MyBooksMenuView.DisplayConfig config) {
        String sortModeKey = context.getString(StringResources2.preference_key_my_books_sort_mode);
        String sortDirectionKey = context.getString(StringResources2.preference_key_my_books_sort_direction);
        String displayModeKey = context.getString(StringResources2.preference_key_my_books_display_mode);
        String sourceKey = context.getString(StringResources2.preference_key_my_books_source);
        // Stores enum names through name(). A null field removes its key, which reads back as the
        // default.
        return prefs.edit().
            putString(sortModeKey, config.sortMode == null ? null : config.sortMode.name())
            .putString(sortDirectionKey, config.sortOrder == null ? null : config.sortOrder.name())
            .putString(displayModeKey, config.viewMode == null ? null : config.viewMode.name())
            .putString(sourceKey, config.contentType == null ? null : config.contentType.name())
            .commit();
    }

    /**
     * Gets the user's current display configuration for their my books screen.
     *
     * @return The configuration.
     */
    public MyBooksMenuView.DisplayConfig getMyBooksDisplayConfig() {
        String sortModeKey = context.getString(StringResources2.preference_key_my_books_sort_mode);
        String sortDirectionKey = context.getString(StringResources2.preference_key_my_books_sort_direction);
        String displayModeKey = context.getString(StringResources2.preference_key_my_books_display_mode);
        String sourceKey = context.getString(StringResources2.preference_key_my_books_source);

        String sortModeString = prefs.getString(sortModeKey, null);
        String sortDirectionString = prefs.getString(sortDirectionKey, null);
        String displayModeString = prefs.getString(displayModeKey, null);
        String sourceString = prefs.getString(sourceKey, null);

        // Empty or missing entries fall back to SERIES, ASCENDING, GRID and ALL. A stored name
        // that is no longer in its enum makes valueOf throw IllegalArgumentException, so renaming
        // constants breaks reading earlier saved settings.
        SortMode sortMode = TextUtils.isEmpty(sortModeString) ? SortMode.SERIES : SortMode.valueOf(sortModeString);
        SortOrder sortOrder = TextUtils.isEmpty(sortDirectionString) ? SortOrder.ASCENDING : SortOrder.valueOf(sortDirectionString);
        DisplayMode displayMode = TextUtils.isEmpty(displayModeString) ? DisplayMode.GRID : DisplayMode.valueOf(displayModeString);
        ContentType source = TextUtils.isEmpty(sourceString) ? ContentType.ALL : ContentType.valueOf(sourceString);
        return new MyBooksMenuView.DisplayConfig(sortMode, sortOrder, displayMode, source);
    }

    @Nullable
    public String getWeblabsSessionId() {
        String key = context.getString(StringResources2.preference_key_weblabs_session_id);
        return prefs.getString(key, null);
    }

    public void setWeblabsSessionId(@NonNull String sessionId) {
        String key = context.getString(StringResources2.preference_key_weblabs_session_id);
        prefs.edit()
            .putString(key, sessionId)
            .apply();
    }

    /**
     * @return The stored LAP page id, or null.
     */
    @Nullable
    public String getLapPageId() {
        String key = context.getString(StringResources2.preference_key_lap_page_id);
        return prefs.getString(key, null);
    }

    /**
     * @param setting for the lapPageId
     */
    public void setLapPageId(@Nullable SettingsProto.Setting setting) {
        if (setting != null && setting.data != null) {
            String key = context.getString(StringResources2.preference_key_lap_page_id);
            prefs.edit()
                .putString(key, setting.data.utf8())
                .apply();
        }
    }

    public boolean isSmartListsKindleFirstTimeLoadShown(@Nullable Account account) {
        // Without an account the flag reads as false.
        if (account != null) {
            String preferenceKey = joinKey(context.getString(StringResources2.preference_key_smart_lists_show_kindle_first_time_load),
                    encrypt(account.getAccountId()));
            return prefs.getBoolean(preferenceKey, false);
        } else {
            return false;
        }
    }

    /**
     * account must be non-null; getAccountId() is called on it directly.
     */
    public boolean setSmartListsKindleFirstTimeLoadShown(Account account, boolean didShowKindleFirstTimeLoad) {
        String preferenceKey = joinKey(context.getString(StringResources2.preference_key_smart_lists_show_kindle_first_time_load),
                encrypt(account.getAccountId()));
        return prefs.edit().putBoolean(preferenceKey, didShowKindleFirstTimeLoad).commit();
    }

    /**
     * Stores the id of the book last opened in the reader.
     *
     * @param mrlId The ID of the book.
     */
    public void setReaderLastBookId(@NonNull String mrlId) {
        String key = context.getString(StringResources2.preference_key_reader_last_book_id);
        prefs.edit()
                .putString(key, mrlId)
                .apply();
    }

    /**
     * Builds a new ClientConfig from the current support code each time it is called.
     */
    public ClientConfig getNetworkConfig() {
        return new ClientConfig(context,
                hostResolver.getDevConfig(),
                hostResolver.getQaConfig(),
                hostResolver.getStageConfig(),
                hostResolver.getDebugCountry(),
                hostResolver.isNoWrite(),
                hostResolver.isRefresh(),
                hostResolver.isUncached());
    }

    /**
     * @return the url that can be used to merge accounts.
     */
    public String getAccountMergeUrl() {
        return hostResolver.buildAccountMergeUrl();
    }

    /**
     * @return the url that can be used to merge accounts, with the merge type and context appended.
     */
    public String getMergeUrlWithContext(@Nullable TokenCredentials credentials, @Nullable String returnUrl) {
        return hostResolver.buildMergeUrl(credentials, returnUrl);
    }

    /**
     * Resolves hosts and debug options from the stored support code.
     */
    public static class HostResolver {
        private Context context;

        HostResolver(Context context) {
            this.context = context;
        }

        DevConfig getDevConfig() {
            String devModeKey = context.getString(StringResources2.support_code_devmode);
            String supportCode = getSupportCode();

            // A DevConfig exists only when the support code contains the dev key. Each of its
            // hosts may still be null; see getDevHost().
            if (!TextUtils.isEmpty(supportCode)
                    &&
                    supportCode.contains(devModeKey)) {
                return new DevConfig(
                        context,
                        getDevHost(HostType.DIGITAL_HOST),
                        getDevHost(HostType.SECURE_HOST),
                        getDevHost(HostType.MERGE_HOST),
                        getDevHost(HostType.REST_API_HOST),
                        getDevHost(HostType.REST_IDENTITY_HOST));
            } else {
                return null;
            }
        }

        public class DevConfig {
            @Nullable
            public final String digitalHost;
            @Nullable
            public final String secureHost;
            @Nullable
            public final String mergeHost;
            @Nullable
            public final String restApiHost;
            @Nullable
            public final String restIdentityHost;

            private DevConfig(@NonNull Context context,
                              @Nullable String digitalHost,
                              @Nullable String secureHost,
                              @Nullable String mergeHost,
                              @Nullable String restApiHost,
                              @Nullable String restIdentityHost) {

                String key = context.getString(StringResources2.support_code_devmode);
                this.digitalHost = digitalHost;
                this.secureHost = secureHost;
                this.mergeHost = mergeHost;
                this.restApiHost = restApiHost;
                this.restIdentityHost = restIdentityHost;
            }
        }

        QaConfig getQaConfig() {
            String qaModeKey = context.getString(StringResources2.support_code_qamode);
            String supportCode = getSupportCode();

            if (!TextUtils.isEmpty(supportCode)
                    &&
                    supportCode.contains(qaModeKey)) {
                String qaSuffix = extractParam(supportCode, qaModeKey);
                return new QaConfig(context, qaSuffix);
            } else {
                return null;
            }
        }

        public class QaConfig {
            public final String digitalHost;
            public final String secureHost;
            public final String bookmarksHost;
            public final String mergeHost;

            private QaConfig(@NonNull Context context, @Nullable String qaSuffix) {
                // A missing suffix becomes "", so the host formats still receive an argument. The
                // merge host is not formatted with the suffix.
                if (qaSuffix == null) {
                    qaSuffix = "";
                }

                String key = context.getString(StringResources2.support_code_qamode) + qaSuffix;
                this.digitalHost = context.getString(StringResources2.app_config_digital_qa, qaSuffix);
                this.secureHost = context.getString(StringResources2.app_config_secure_qa, qaSuffix);
                this.bookmarksHost = context.getString(StringResources2.app_config_bookmarks_qa, qaSuffix);
                this.mergeHost = context.getString(StringResources2.app_config_account_merge_host_qa);
            }
        }

        StageConfig getStageConfig() {
            String stageModeKey = context.getString(StringResources2.support_code_stagemode);
            String supportCode = getSupportCode();

            if (!TextUtils.isEmpty(supportCode) && supportCode.contains(stageModeKey)) {
                String stageSuffix = extractParam(supportCode, stageModeKey);
                return new StageConfig(context, stageSuffix);
            } else {
                return null;
            }
        }

        public class StageConfig {
            public final String digitalHost;
            public final String secureHost;
            public final String bookmarksHost;
            public final String mergeHost;

            private StageConfig(@NonNull Context context, @Nullable String stageSuffix) {
                // As in QaConfig, a null suffix becomes "" and the merge host is not formatted
                // with it.
                if (stageSuffix == null) {
                    stageSuffix = "";
                }

                String prefKey = context.getString(StringResources2.support_code_stagemode) + stageSuffix;
                this.digitalHost = context.getString(StringResources2.app_config_digital_stage, stageSuffix);
                this.secureHost = context.getString(StringResources2.app_config_secure_stage, stageSuffix);
                this.bookmarksHost = context.getString(StringResources2.app_config_bookmarks_stage, stageSuffix);
                this.mergeHost = context.getString(StringResources2.app_config_account_merge_host_stage);
            }
        }

        boolean hasAutoRotate() {
            String supportCode = getSupportCode();
            String autoRotateKey = context.getString(StringResources2.support_code_autorotate);

            return supportCode != null && supportCode.contains(autoRotateKey);
        }

        boolean isUncached() {
            String supportCode = getSupportCode();
            String uncachedKey = context.getString(StringResources2.support_code_uncached);

            return supportCode != null && supportCode.contains(uncachedKey);
        }

        boolean isStageMode() {
            String supportCode = getSupportCode();
            String stageModeKey = context.getString(StringResources2.support_code_stagemode);

            return !TextUtils.isEmpty(supportCode) && supportCode.contains(stageModeKey);
        }

        boolean isQaMode() {
            String supportCode = getSupportCode();
            String qaModeKey = context.getString(StringResources2.support_code_qamode);

            return !TextUtils.isEmpty(supportCode) && supportCode.contains(qaModeKey);
        }

        boolean isDevMode() {
            String supportCode = getSupportCode();
            String devModeKey = context.getString(StringResources2.support_code_devmode);

            return supportCode != null && supportCode.contains(devModeKey);
        }

        boolean isRefresh() {
            String supportCode = getSupportCode();
            String refreshKey = context.getString(StringResources2.support_code_refresh);

            return supportCode != null && supportCode.contains(refreshKey);
        }

        boolean isNoWrite() {
            String supportCode = getSupportCode();
            String noWriteKey = context.getString(StringResources2.support_code_nowrite);

            return supportCode != null && supportCode.contains(noWriteKey);
        }

        String getDebugCountry() {
            // The debug country is honoured only while logging is enabled.
            if (AppLog.isLoggingEnabled()) {
                String supportCode = getSupportCode();
                String debugCountryKey = context.getString(StringResources2.support_code_debugcountry);

                if (supportCode != null && supportCode.contains(debugCountryKey)) {
                    String[] codes = supportCode.split(" ");
                    for (String code : codes) {
                        // Uses the first token containing the key and returns the part after its
                        // first colon, so "K:XY" gives "XY". A matching token without a colon
                        // returns null and ends the search.
                        if (code.contains(debugCountryKey)) {
                            String[] chunks = code.split(":");
                            if (chunks.length >= 2) {
                                return chunks[1];
                            } else {
                                return null;
                            }
                        }
                    }
                }
            }

            return null;
        }

        private String extractParam(String source, String key) {
            if (!TextUtils.isEmpty(source)) {
                String[] codes = source.split(" ");
                for (String code : codes) {
                    // Returns what follows the last occurrence of key in the first token that
                    // starts with it. For key "K", token "K7" gives "7", "K" gives "" and "KK7"
                    // gives "7". The result is null when no token starts with key, even if key
                    // appears inside another token.
                    if (!TextUtils.isEmpty(code) && code.startsWith(key)) {
                        int divider = code.lastIndexOf(key);
                        return code.substring(divider + key.length());
                    }
                }
            }

            return null;
        }

        /**
         * Read on every call rather than held, so a changed support code applies without a new
         * resolver. The result is null when no support code is stored.
         */
        private String getSupportCode() {
            String preferenceName = context.getString(StringResources2.preference_key_support_code);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            return prefs.getString(preferenceName, null);
        }

        private String getHost() {
            String host = null;

            // QA takes precedence over stage, and stage over dev. Dev falls back to the production
            // merge host when no dev merge host token is present.
            if (isQaMode()) {
                QaConfig config = getQaConfig();
                return (config != null) ? config.mergeHost : null;
            } else if (isStageMode()) {
                StageConfig config = getStageConfig();
                return (config != null) ? config.mergeHost : null;
            } else {
                if (isDevMode()) {
                    DevConfig config = getDevConfig();
                    host = (config != null) ? config.mergeHost : null;
                }

                if (TextUtils.isEmpty(host)) {
                    host = context.getString(StringResources2.app_config_account_merge_host_prod);
                }
            }

            return host;
        }

        String buildAccountMergeUrl() {
            String host = getHost();
            String brand = context.getString(StringResources2.app_config_account_merge_brand);
            return context.getString(StringResources2.app_config_account_merge_url, host, brand);
        }


        String buildMergeUrl(@Nullable TokenCredentials twc, @Nullable String returnUrl) {
            String host = getAccountMergeHost();
            String id = context.getString(StringResources2.app_config_api_id);
            // The cmx merge URL format takes the host first, then the API id.
            String url = context.getString(StringResources2.app_config_account_merge_url_cmx, host, id);

            // Set merge type according to credentials type
            if (twc instanceof MapCredentials) {
                // The merge type is appended only for these credential kinds. Other or null
                // credentials leave it out.
                MapCredentials.MerchantType merchantType =
                        MapCredentials.MerchantType.fromValue(((MapCredentials) twc).getMerchant().value);
                if (MapCredentials.MerchantType.AMAZON == merchantType)
                    url += "&mergeType=amzn";
            } else if (twc instanceof AmazonCredentials) {
                url += "&mergeType=amzn";
            }

            // returnUrl is appended as given, after any merge type.
            if (!TextUtils.isEmpty(returnUrl)) {
                url += "&context=" + returnUrl;
            }

            return url;
        }

        private String getAccountMergeHost() {
            String host = null;

            // Same precedence as getHost(), but using the cmx host resources. Here the QA and
            // stage hosts do not depend on a suffix.
            if (isQaMode()) {
                host = context.getString(StringResources2.app_config_account_merge_host_qa_cmx);
            } else if (isStageMode()) {
                host = context.getString(StringResources2.app_config_account_merge_host_stage_cmx);
            } else {
                if (isDevMode()) {
                    DevConfig config = getDevConfig();
                    host = (config != null) ? config.mergeHost : null;
                }

                if (TextUtils.isEmpty(host)) {
                    host = context.getString(StringResources2.app_config_account_merge_host_prod_cmx);
                }
            }

            return host;
        }

        private String getDevHost(HostType key) {
            String supportCode = getSupportCode();

            if (key != null && !TextUtils.isEmpty(supportCode)) {
                String devKey = context.getString(StringResources2.support_code_devmode);
                String[] appTokens = supportCode.split(" ");
                List<String> supportCodes = Arrays.asList(appTokens);

                // The dev hosts follow the dev mode token at fixed offsets
                int devCodeIndex = supportCodes.indexOf(devKey);
                // Hosts are the tokens at fixed offsets after the dev token. For "D a b c d e",
                // with D the dev token, DIGITAL_HOST is a, SECURE_HOST b, MERGE_HOST c,
                // REST_API_HOST d and REST_IDENTITY_HOST e. A host whose offset runs past the last
                // token is null.
                if (devCodeIndex > -1 && (devCodeIndex + key.code) < supportCodes.size()) {
                    return supportCodes.get(devCodeIndex + key.code);
                }
            }

            return null;
        }

        /**
         * code is the offset after the dev token that getDevHost() reads. Changing a value changes
         * which token each host is taken from.
         */
        private enum HostType {
            DIGITAL_HOST(1),
            SECURE_HOST(2),
            MERGE_HOST(3),
            REST_API_HOST(4),
            REST_IDENTITY_HOST(5);

            public final int code;

            HostType(int code) {
                this.code = code;
            }
        }
    }

}
