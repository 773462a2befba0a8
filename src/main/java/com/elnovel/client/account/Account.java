/*
 * Wraps a merchant account and answers every identity question from it. The account, identity and
 * user getters return the same object, and every id and name getter returns its account id.
 */
package com.elnovel.client.account;

/**
 * A user's account, known by its account at a merchant. Its ids (account id, id, user id, user
 * name, name) are all the merchant account's id, the key its records are stored under.
 */
public class Account {
  private final MerchantAccount merchantAccount;

  public Account(MerchantAccount merchantAccount) {
    this.merchantAccount = merchantAccount;
  }

  public MerchantAccount getMerchantAccount() {
    return merchantAccount;
  }

  public MerchantAccount getAccount() {
    return merchantAccount;
  }

  /** The identity the account signs in with at its merchant. */
  public MerchantAccount getIdentity() {
    return merchantAccount;
  }

  public String getAccountId() {
    return merchantAccount.getAccountId();
  }

  /** The account as the server and logs name it; subclasses prefix their kind. */
  public String getIdentifier() {
    // A subclass that overrides this changes only the identifier; getId, getUserId, getUsername
    // and getName still return the plain account id.
    return getAccountId();
  }

  public String getId() {
    return getAccountId();
  }

  public String getUserId() {
    return getAccountId();
  }

  public String getUsername() {
    return getAccountId();
  }

  public String getName() {
    return getAccountId();
  }

  @Override public String toString() {
    // String.valueOf prints "null" for a null merchant account instead of throwing.
    return String.valueOf(merchantAccount);
  }

  /** The user the account signs in as: its account at the merchant. */
  public MerchantAccount getUser() {
    return merchantAccount;
  }
}
