/*
 * Pairs one account with the state the server recorded for a purchase on it. The merchant account
 * is read from the account on each call, so the account must not be null.
 */
package com.elnovel.client.purchases;

import com.elnovel.client.account.Account;
import com.elnovel.client.account.MerchantAccount;

/** What the server recorded for a purchase on one of the user's accounts. */
public class AccountTransactionState {
  public enum State {
    ASSOCIATED,
    NOT_ASSOCIATED,
    REVOKED,
    AUTHENTICATION_FAILED
  }

  private final Account account;
  private final State state;

  public AccountTransactionState(Account account, State state) {
    this.account = account;
    this.state = state;
  }

  public State getState() {
    return state;
  }

  public MerchantAccount getMerchantAccount() {
    return account.getMerchantAccount();
  }
}
