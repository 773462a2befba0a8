/*
 * Stand-in for the Amazon sign-in (MAP) SDK's TokenManagement, which no registry serves (see the
 * README, "Stand-ins"). Only the members the app calls. It hands out the access token that
 * MAPAccountManager gave the signed-in account, kept in the SharedPreferences "map_accounts".
 * Token format, for the server that checks it: "maptoken-" + 32 hex digits + "-" + account id
 * (the account id is all that follows the second '-'). The option
 * "com.amazon.identity.auth.device.api.TokenKeys.Options.ForceRefreshOAuthToken" makes a new token
 * and drops the old one. An account that is not signed in gets an error.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.concurrent.ExecutionException;

public class TokenManagement {

    private final SharedPreferences store;

    public TokenManagement(Context context) {
        store = MAPAccountManager.store(context);
    }

    /** The account's token under "value_key"; the callback, when given, gets the same result. */
    public MAPFuture<Bundle> getToken(String account, String tokenType, Bundle options, Callback callback) {
        final Bundle result = new Bundle();
        final Bundle error;
        if (TextUtils.isEmpty(account) || !account.equals(store.getString(MAPAccountManager.KEY_ACCOUNT, null))) {
            error = MAPAccountManager.error(MAPAccountManager.RegistrationError.REGISTER_FAILED,
                    0, "Account not signed in: " + account);
        } else {
            error = null;
            String key = MAPAccountManager.KEY_TOKEN + account;
            String token = store.getString(key, null);
            if (token == null || (options != null && options.getBoolean(
                    "com.amazon.identity.auth.device.api.TokenKeys.Options.ForceRefreshOAuthToken"))) {
                token = MAPAccountManager.newToken(account);
                store.edit().putString(key, token).apply();
            }
            result.putString("value_key", token);
        }
        if (callback != null) {
            if (error == null) {
                callback.onSuccess(result);
            } else {
                callback.onError(error);
            }
        }
        return () -> {
            if (error != null) {
                throw new ExecutionException(error.getString("com.amazon.dcp.sso.ErrorMessage"), null);
            }
            return result;
        };
    }
}
