/*
 * Enumerates credit roles, each tied to a fixed integer code that fromValue maps back to its role.
 */
package app.catalog.model;

public enum CreditRole {
	OTHER(0), PENCILER(1), COLORIST(2), ART(3), INKER(4), COVER(5), WRITER(6), LETTERER(7), ADAPTATION(8), GENERIC(9);

	private final int value;

	private CreditRole(int value) {
		this.value = value;
	}

	/**
	 * Scans every constant in turn; a code with no match, such as 10, yields null.
	 */
	public static CreditRole fromValue(int value) {
		CreditRole[] values = values();

		for(int i = 0; i < values.length; ++i) {
			CreditRole role = values[i];
			if(value == role.getValue()) {
				return role;
			}
		}

		return null;
	}

	public int getValue() {
		return this.value;
	}
}
