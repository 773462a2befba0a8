/*
 * Maps association stages to fixed integer codes and back. fromCode scans every constant and
 * returns null when no code matches.
 */
package com.elnovel.purchase;

public enum AssociationState {
  NOT_ASSOCIATED(1),
  PENDING(2),
  ASSOCIATED(3),
  CART_ADDED(4);

  private final int code;

  AssociationState(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  public static AssociationState fromCode(int code) {
    for (AssociationState candidate : values()) {
      if (code == candidate.getCode()) {
        return candidate;
      }
    }
    return null;
  }
}
