package app.account;

/**
 * The different states of the user account.
 */
public enum AccountState {
    /** The user is not logged in. */
    LOGGED_OUT,
    /** The user is performing a login operation. */
    LOGGING_IN,
    /** The user is logged in. */
    LOGGED_IN;
}
