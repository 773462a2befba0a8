/*
 * Builds the base sign-in response from a login answer, working out the token, the merge flag and
 * the message inside the single super call.
 */
package com.elnovel.client.account;

import android.text.TextUtils;

import java.util.Map;

import okio.ByteString;

/**
 * The answer to a login: the session token is the account's "auth_token" extension, a merge
 * alert tells that the account was merged, and an empty user message is none.
 */
public class LoginResult extends AccountResponse {
  public LoginResult(String email, String userId, Map<String, ByteString> extensions,
      String userMessage, String messageText, String messageAction, String mergeAlert) {
    // Example: an extensions map with "auth_token" holding the bytes of "abc" gives the token
    // "abc", and a map without that key gives a null token. A null or empty merge alert gives
    // merged false.
    super(userId, extensions.containsKey("auth_token") ? extensions.get("auth_token").utf8() : null,
        !TextUtils.isEmpty(mergeAlert), TextUtils.isEmpty(userMessage) ? null : userMessage,
        extensions);
  }
}
