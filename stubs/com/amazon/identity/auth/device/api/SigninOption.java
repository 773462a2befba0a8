/*
 * Stand-in for the Amazon sign-in (MAP) SDK's SigninOption, which no registry serves (see the
 * README, "Stand-ins"). Only the members the app calls.
 */
package com.amazon.identity.auth.device.api;

/** How the sign-in form is shown. */
public enum SigninOption {
    WebviewSignin
}
