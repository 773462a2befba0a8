/*
 * Actions the LAP login fragment sends to its presenter: sign-in, sign-out, account help, saving
 * state and completing sign-in, plus the inherited context callbacks.
 */
package com.elnovel.auth.ui.lap;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnovel.ui.ContextCallback;

interface LapLoginPresenter extends ContextCallback {

    void signOut(@NonNull final Context context);

    void signInWithComixology(@Nullable final Activity activity);

    void signInWithAmazon(@Nullable final Activity activity);

    void openAccountHelp(@NonNull final Context context);

    void saveState(@NonNull final Bundle outBundle);

    void onSignInComplete();
}
