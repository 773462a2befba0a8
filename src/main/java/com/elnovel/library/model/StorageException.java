/*
 * An unchecked exception carrying a StorageErrorCode. The code's enum name becomes the message, so
 * a null code throws NullPointerException during construction.
 */
package com.elnovel.library.model;

/** A failure of book storage, with its code. */
public class StorageException extends RuntimeException {
  public final StorageErrorCode code;

  public StorageException(StorageErrorCode code) {
    super(code.name());
    this.code = code;
  }

  public StorageException(StorageErrorCode code, Throwable cause) {
    super(code.name(), cause);
    this.code = code;
  }
}
