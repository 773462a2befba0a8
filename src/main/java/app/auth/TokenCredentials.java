/*
 * Holds a user's account id, filed under a COMIXOLOGY merchant account, with a mutable auth token,
 * and builds a credentials proto from that merchant account plus the token.
 */
package app.auth;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnovel.client.account.Account;
import com.elnovel.client.account.MerchantAccount;
import com.elnovel.protobuf.network.UserCredentialsProto;

/**
 * Represents the token credentials of a user
 */
public class TokenCredentials extends Account {

    private String authToken;

    public TokenCredentials(String accountId, String authToken) {
        super(new MerchantAccount(MerchantAccount.MerchantType.COMIXOLOGY, accountId));
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /** Builds the user credentials proto, adding the auth token when present. */
    public UserCredentialsProto buildUserCredentials(@Nullable String accessToken) {
        final UserCredentialsProto.Builder builder =
                new UserCredentialsProto.Builder().account(getMerchantAccount().toProto());
        // A null or empty auth token is left off the proto; the accessToken argument is ignored
        // here, while MapCredentials uses it in its override.
        if(!TextUtils.isEmpty(this.authToken)) {
            builder.auth_token(this.authToken);
        }
        return builder.build();
    }
}
