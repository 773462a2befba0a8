package com.elnovel.purchase;

/**
 * Purchase error types.
 */
public enum PurchaseErrorType {
  /**
   * Failure categories. Unlike the other enums here, they carry no numeric code.
   */
  READ_FAILED,
  INVALID_RESPONSE,
  AUTHENTICATION_FAILED
}
