/*
 * Login presenter contract: context callbacks, plus one call that restores a pending purchase.
 */
package com.elnovel.auth.ui;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnovel.ui.ContextCallback;

interface LoginPresenter extends ContextCallback {

    boolean restorePurchase(@NonNull Context context);
}
