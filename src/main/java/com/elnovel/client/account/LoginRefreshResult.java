/*
 * Wraps a login result as account details by passing it unchanged to the AccountDetails
 * constructor.
 */
package com.elnovel.client.account;

/** The account details of a login made again to refresh the session. */
public class LoginRefreshResult extends AccountDetails {
  public LoginRefreshResult(LoginResult result) {
    super(result);
  }
}
