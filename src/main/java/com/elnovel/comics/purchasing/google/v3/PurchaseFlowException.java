package com.elnovel.comics.purchasing.google.v3;

/**
 * An exception carrying a description message.
 */
public class PurchaseFlowException extends Exception {

  /**
   * Create an instance of this exception with a given description string.
   * @param description the description of this exception.
   */
  public PurchaseFlowException(String description) {

    // The description becomes the message returned by getMessage().
    super(description);
  }
}
