/*
 * Stand-in for the Amazon sign-in (MAP) SDK's Callback, which no registry serves (see the README,
 * "Stand-ins"). Only the members the app calls.
 */
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

/** The result of a MAP call: a bundle of values, or of error keys. */
public interface Callback {
    void onSuccess(Bundle result);

    void onError(Bundle error);
}
