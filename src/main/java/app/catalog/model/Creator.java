/*
 * Pairs a creator's id and name with the role they were credited in. Equality covers all three, so
 * the same person in two roles yields two distinct credits.
 */
package app.catalog.model;

import com.google.common.base.Preconditions;

public class Creator {
	private final int id;
	private final String name;
	private final CreditRole role;
	
	/**
	 * A null name throws IllegalArgumentException and a null role throws NullPointerException from
	 * Preconditions. The name check runs first, so a null name and a null role together give
	 * IllegalArgumentException.
	 */
	public Creator(int id, String name, CreditRole role) {
		if(name == null) {
			throw new IllegalArgumentException("name must be non-null");
		} else {
			Preconditions.checkNotNull(role, "role must be non-null");
			this.id = id;
			this.name = name;
			this.role = role;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		} else if(obj == null) {
			return false;
		} else {
			Class<Creator> cls = Creator.class;
			Class<?> otherClass = obj.getClass();
			if(cls != otherClass) {
				return false;
			} else {
				Creator other = (Creator)obj;
				if(this.id != other.id) {
					return false;
				} else {
					if(this.name == null) {
						if(other.name != null) {
							return false;
						}
					} else if(!this.name.equals(other.name)) {
						return false;
					}

					if(this.role == null) {
						if(other.role != null) {
							return false;
						}
					} else if(!this.role.equals(other.role)) {
						return false;
					}

					return true;
				}
			}
		}
	}

	/**
	 * Uses the same three fields as equals, so equal credits hash alike; role contributes its enum
	 * hash.
	 */
	@Override
	public int hashCode() {
		byte prime = 31;
		byte result = 1;
		int result1 = prime * result + this.id;
		result1 = prime * result1 + (this.name == null?0:this.name.hashCode());
		result1 = prime * result1 + (this.role == null?0:this.role.hashCode());
		return result1;
	}
}
