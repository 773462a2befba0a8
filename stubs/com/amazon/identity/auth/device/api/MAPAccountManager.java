/*
 * Stand-in for the Amazon sign-in (MAP) SDK's MAPAccountManager, which no registry serves (see the
 * README, "Stand-ins"). A plain sign-in on the device, with only the members the app calls:
 * registerAccountWithUI shows a form for a user name and a password; both filled in registers that
 * account (its id is the user name) and gives it an access token (see TokenManagement); an empty
 * field or a cancelled form is refused. deregisterAccount signs the account out. The account and
 * its token are kept in the app's SharedPreferences "map_accounts". The service's own server side
 * is not rebuilt: the app's server checks the token (format in TokenManagement).
 *
 * The form's fields have the ids android.R.id.text1 (user name) and android.R.id.text2 (password).
 * Error bundles: "com.amazon.dcp.sso.ErrorCode" is RegistrationError.X.ordinal(), with the sub
 * code "errorCode" (ERROR_EMPTY_FIELD, ERROR_CANCELLED) and "com.amazon.dcp.sso.ErrorMessage".
 */
package com.amazon.identity.auth.device.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.security.SecureRandom;

public class MAPAccountManager {

    /** Sub code of REGISTER_FAILED: the user name or the password was left empty. */
    static final int ERROR_EMPTY_FIELD = 1;
    /** Sub code of REGISTER_FAILED: the user closed the form (the code the app reads as a cancel). */
    static final int ERROR_CANCELLED = 4;

    static final String KEY_ACCOUNT = "account";
    static final String KEY_TOKEN = "token:";

    public enum RegistrationError {
        REGISTER_FAILED,
        DEREGISTER_FAILED
    }

    private final SharedPreferences store;

    public MAPAccountManager(Context context) {
        store = store(context);
    }

    static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("map_accounts", Context.MODE_PRIVATE);
    }

    /** A new access token for the account: "maptoken-" + 32 hex digits + "-" + the account id. */
    static String newToken(String account) {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder token = new StringBuilder("maptoken-");
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.append('-').append(account).toString();
    }

    static Bundle error(RegistrationError error, int subCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.amazon.dcp.sso.ErrorCode", error.ordinal());
        bundle.putInt("errorCode", subCode);
        bundle.putString("com.amazon.dcp.sso.ErrorMessage", message);
        return bundle;
    }

    /** The signed-in account's id, or null. */
    public String getAccount() {
        return store.getString(KEY_ACCOUNT, null);
    }

    /** Shows the sign-in form on the activity; the callback runs on the main thread. */
    public void registerAccountWithUI(final Activity activity, SigninOption option, Bundle options,
                                      final Callback callback) {
        activity.runOnUiThread(() -> {
            LinearLayout form = new LinearLayout(activity);
            form.setOrientation(LinearLayout.VERTICAL);
            final EditText userName = new EditText(activity);
            userName.setId(android.R.id.text1);
            userName.setHint("User name");
            userName.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
            final EditText password = new EditText(activity);
            password.setId(android.R.id.text2);
            password.setHint("Password");
            password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            form.addView(userName);
            form.addView(password);
            new AlertDialog.Builder(activity)
                    .setTitle("Sign in")
                    .setView(form)
                    .setPositiveButton("Sign in", (dialog, which) ->
                            register(userName.getText().toString().trim(), password.getText().toString(), callback))
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                    .setOnCancelListener(dialog -> callback.onError(
                            error(RegistrationError.REGISTER_FAILED, ERROR_CANCELLED, "Sign-in cancelled")))
                    .show();
        });
    }

    private void register(String userName, String password, Callback callback) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            callback.onError(error(RegistrationError.REGISTER_FAILED, ERROR_EMPTY_FIELD,
                    "Enter a user name and a password"));
            return;
        }
        store.edit()
                .putString(KEY_ACCOUNT, userName)
                .putString(KEY_TOKEN + userName, newToken(userName))
                .apply();
        Bundle result = new Bundle();
        result.putString("com.amazon.dcp.sso.property.account.acctId", userName);
        callback.onSuccess(result);
    }

    /** Signs the account out and drops its token; an empty account id is refused. */
    public void deregisterAccount(String account, Callback callback) {
        if (TextUtils.isEmpty(account)) {
            callback.onError(error(RegistrationError.DEREGISTER_FAILED, ERROR_EMPTY_FIELD, "No account given"));
            return;
        }
        SharedPreferences.Editor editor = store.edit().remove(KEY_TOKEN + account);
        if (account.equals(getAccount())) {
            editor.remove(KEY_ACCOUNT);
        }
        editor.apply();
        callback.onSuccess(new Bundle());
    }
}
