package app.auth;

/**
 * Credentials of a user who is logged in via Amazon.
 */
public class AmazonCredentials extends TokenCredentials {

    private String token;

    public AmazonCredentials(String loginHint, String username, String token) {
        // The login hint is passed on as the account id and the username as the auth token, so
        // getAuthToken returns the username, not this token.
        super(loginHint, username);
        this.token = token;
    }

    /** {@inheritDoc} */
    @Override
    public String getIdentifier() {
        // For merchant account id "42" this yields "amazon+42".
        return "amazon+" + getMerchantAccount().getAccountId();
    }

    /**
     * Gets the token for this amazon login.  Not necessarily the same as the {@link #getAuthToken()} value.
     * @return the Amazon token.
     */
    public String getToken() {
        return token;
    }

    /**
     * Sets the token for this amazon login.  Not necessarily the same as the {@link #getAuthToken()} value.
     * @param token the new amazon token.
     */
    public void setToken(String token) {
        this.token = token;
    }
}
