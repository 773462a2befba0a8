package com.elnovel.comics.purchasing.google.v3;

/**
 * An exception carrying the {@link IabResult} of a failed operation.
 */
public class BillingResultException extends Exception {

  /**
   * Package-visible and set only by the constructors.
   */
  IabResult result;

  /**
   * Create a new instance of this exception with a given result detailing the failure.
   * @param result the {@link IabResult} detailing the failure.
   */
  public BillingResultException(IabResult result) {

    // The result carries no cause.
    this(result, null);
  }

  /**
   * Return the result detailing this failure.
   * @return the result object.
   */
  public IabResult getResult() {

    return result;
  }

  public BillingResultException(int billingResponseCode, String message) {

    this(new IabResult(billingResponseCode, message));
  }

  public BillingResultException(IabResult result, Exception cause) {

    // The exception message is the result's message, and cause may be null.
    super(result.getMessage(), cause);
    this.result = result;
  }

  public BillingResultException(int billingResponseCode, String message, Exception cause) {

    this(new IabResult(billingResponseCode, message), cause);
  }
}
