/*
 * Holds, as final public fields, the parts of a sign-in answer. Subclasses such as the login
 * answer work out the token, the merge flag and the message from raw server fields, then pass them
 * to this constructor.
 */
package com.elnovel.client.account;

import java.util.Map;

import okio.ByteString;

/**
 * What the server answers to a sign-in: the user's id, the session token, whether the account
 * was merged into another, the message for the user and the account's named extension values.
 */
public class AccountResponse {
  public final String userId;
  public final String sessionToken;
  public final boolean merged;
  public final String message;
  /**
   * Keyed by extension name, with each value as raw bytes; whoever reads a key decodes it.
   */
  public final Map<String, ByteString> extensions;

  public AccountResponse(String userId, String sessionToken, boolean merged, String message,
      Map<String, ByteString> extensions) {
    this.userId = userId;
    this.sessionToken = sessionToken;
    this.merged = merged;
    this.message = message;
    this.extensions = extensions;
  }
}
