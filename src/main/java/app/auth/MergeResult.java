/*
 * Turns the string codes of a profile-merging sign-in result into enum constants by scanning every
 * constant for an exact match on its value.
 */
package app.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/** Represents different states when doing a profile merging sign in. */
public enum MergeResult {

    SUCCESS("success"),
    ALREADY_MERGED("already_merged"),
    CANNOT_RESOLVE_USER("cannot_resolve_user"),
    ERROR("error");

    public final String value;

    private MergeResult(@NonNull String value) {
        this.value = value;
    }

    public static MergeResult fromValue(@Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            for (MergeResult result : MergeResult.values()) {
                if (result.value.equals(value)) {
                    return result;
                }
            }
        }
        // Null, empty or unknown codes, such as "Success", all fall back to ERROR, so callers
        // never get null.
        return MergeResult.ERROR;
    }

}
