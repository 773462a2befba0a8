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

    /** The server's message to the user from a user-info fetch, if any. */
    public @Nullable String userMessage, messageAction, messageText;

    public LoginInfo(@Nullable String userMessage, @Nullable String messageAction, @Nullable String messageText) {
        this(false, null, null);
        this.userMessage = userMessage;
        this.messageAction = messageAction;
        this.messageText = messageText;
    }
}
