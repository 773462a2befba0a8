package app.auth;

import android.support.annotation.Nullable;

/** Simple data model holding the result of a login. */
public class LoginInfo {
    public @Nullable final String userId;
    public @Nullable final String sessionToken;
    /**
     * Not final, so clearMergedFlag can reset it after a merged login.
     */
    boolean merged;

    public LoginInfo(boolean merged, @Nullable String userId, @Nullable String sessionToken) {
        this.userId = userId;
        this.merged = merged;
        this.sessionToken = sessionToken;
    }
}
