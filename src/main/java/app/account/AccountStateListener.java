package app.account;

/**
 * A listener that can receive updates when the state of the account changes.
 */
public interface AccountStateListener {
    /** Called to notify the listener when the user's ID has changed. */
    void onUserIdChanged(String userId);
    /** Called to notify the listener when the account state changed. */
    void onStateChanged(AccountState state);
}
