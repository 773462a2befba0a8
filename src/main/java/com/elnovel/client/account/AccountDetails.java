/*
 * Holds an account id, a message and a map of named string values, which is filled from a sign-in
 * response's extensions.
 */
package com.elnovel.client.account;

import java.util.HashMap;
import java.util.Map;

import okio.ByteString;

/** What is stored beside a user's credentials: the account id, a message, named values. */
public class AccountDetails {
  public final String accountId;
  public final String message;
  /**
   * Stays empty when built with the two-argument constructor.
   */
  private final Map<String, String> values = new HashMap<>();

  public AccountDetails(String accountId, String message) {
    this.accountId = accountId;
    this.message = message;
  }

  /** The details of a sign-in; its extension values are read as UTF-8 text. */
  public AccountDetails(AccountResponse response) {
    this(response.userId, response.message);
    if (response.extensions != null) {
      for (Map.Entry<String, ByteString> e : response.extensions.entrySet()) {
        // Each byte string is decoded as UTF-8 text before it is stored.
        values.put(e.getKey(), e.getValue().utf8());
      }
    }
  }

  /** The named value, or null. */
  public String getValue(String name) {
    return values.get(name);
  }

  /** True when the named value is "true" or "1". */
  public boolean hasFlag(String name) {
    String value = values.get(name);
    // Example: "TRUE" and "1" give true, while "yes", "0" and a missing name give false.
    return "true".equalsIgnoreCase(value) || "1".equals(value);
  }
}
