/*
 * The presenter half of the web screen. The activity calls it from its lifecycle and from
 * WebViewClient callbacks. Through it, the activity registers and unregisters the user info
 * receiver, shows the first URL, and asks about each link, SSL error and finished page.
 */
package com.elnovel.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/** Drives a {@link WebPage}: which page to show and what the app does with the links in it. */
interface WebPresenter {

    void registerUserInfoReceiver(@NonNull Context context);

    void unregisterUserInfoReceiver(@NonNull Context context);

    Bundle createLoginExtras(@NonNull Context context);

    boolean isAmazonUser();

    void onReceivedSslError(@NonNull Context context, @NonNull SslErrorHandler handler,
                            @NonNull SslError error);

    boolean hasActiveSession(@NonNull Context context);

    void showUrl(@Nullable Bundle savedInstanceState, @Nullable Intent intent,
                 @NonNull WebView webView);

    boolean isExchangeTokenUrl(@NonNull String url);

    void scheduleScale(@NonNull WebView webView);

    boolean hasEphemeralParams(@NonNull String url);

    /** @return true when the app handled the URL, false to let the page load it. */
    boolean handleUrl(@NonNull Activity activity, @NonNull String url);
}
