package app.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.signin.map.MapRegistrationOptions;

import com.elnovel.protobuf.network.UserCredentialsProto;

/**
 * Represents the user's login credentials when they are logged in through MAP.
 */
public class MapCredentials extends TokenCredentials {

    private final MerchantType merchant;
    private final String accountId;

    public MapCredentials(@NonNull MapRegistrationOptions.MapOptionType type,
                          @NonNull String accountId) {
        // The account id doubles as the merchant account id. The auth token is the fixed text "No
        // refresh token.", so real tokens for these credentials come from MAP through
        // CredentialsManager.
        super(accountId, "No refresh token.");
        this.merchant = MerchantType.fromLegacy(type);
        this.accountId = accountId;
    }

    /** {@inheritDoc} */
    @Override
    public String getIdentifier() {
        // For account id "42" this yields "map+42".
        return "map+" + getMerchantAccount().getAccountId();
    }

    /** {@inheritDoc} */
    @Override
    public UserCredentialsProto buildUserCredentials(@Nullable String accessToken) {
        UserCredentialsProto.Builder builder = new UserCredentialsProto.Builder()
                .account(getMerchantAccount().toProto());
        // Uses the access token passed in instead of the auth token, plus the merchant's value as
        // the account type.
        builder.amz_access_token = accessToken;
        builder.account_type = merchant.value;
        return builder.build();
    }

    public String getAccountId() {
        return accountId;
    }

    public MerchantType getMerchant() {
        return merchant;
    }

    public MapCredentials(String merchant, String accountId) {
        super(accountId, "No refresh token.");
        this.merchant = MerchantType.fromValue(merchant);
        this.accountId = accountId;
    }

    /**
     * Represents the merchant type from MAP for a user's MAP account.
     */
    public enum MerchantType {
        AMAZON("amazon"),
        COMIXOLOGY("comixology"),
        MARVEL("marvel"),
        /**
         * The empty value means unknown merchants send an empty account type.
         */
        UNKNOWN("");

        public final String value;

        MerchantType(@NonNull String value) {
            this.value = value;
        }

        /**
         * Given a legacy merchant value, returns the best merchant value.
         * @param value the legacy merchant value.
         * @return a mapping of the old "map option type" to the new enum.
         */
        public static MerchantType fromLegacy(MapRegistrationOptions.MapOptionType value) {
            switch (value) {
                case AMAZON:
                    return AMAZON;
                case MARVEL:
                    return MARVEL;
                // LAP maps to COMIXOLOGY. Any other option type gives UNKNOWN.
                case LAP:
                    return COMIXOLOGY;
                default:
                    return UNKNOWN;
            }
        }

        /**
         * Given a merchant value, returns our internal version of the merchant value.
         * @param value the internal merchant value from backend services.
         * @return merchant type enum corresponding to the value.
         */
        public static MerchantType fromValue(@NonNull String value) {
            // Matching is exact and case-sensitive. Any other value, including an empty one, gives
            // UNKNOWN.
            if (MARVEL.value.equals(value)) {
                return MARVEL;
            } else if (COMIXOLOGY.value.equals(value)) {
                return COMIXOLOGY;
            } else if (AMAZON.value.equals(value)) {
                return AMAZON;
            }
            return UNKNOWN;
        }
    }
}
