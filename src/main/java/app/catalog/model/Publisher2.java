/*
 * Identifies a publisher by a positive id and a non-empty name, and compares and hashes by both.
 */
package app.catalog.model;

public class Publisher2 {
	private final int id;
	private final String name;

	/**
	 * The id is checked first, so id 0 with an empty name reports the id problem. A name of "" or
	 * null is rejected.
	 */
	public Publisher2(int id, String name) {
		if(id <= 0) {
			throw new IllegalArgumentException("identifier must be positive");
		} else if(name != null && name.length() != 0) {
			this.id = id;
			this.name = name;
		} else {
			throw new IllegalArgumentException("name must be non-null and non-empty");
		}
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		} else if(obj == null) {
			return false;
		} else {
			Class<Publisher2> cls = Publisher2.class;
			Class<?> otherClass = obj.getClass();
			if(cls != otherClass) {
				return false;
			} else {
				Publisher2 other = (Publisher2)obj;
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

					return true;
				}
			}
		}
	}

	/**
	 * Example: id 1 and name "A" give 31·1 + 1 = 32, then 32·31 + 65 = 1057.
	 */
	@Override
	public int hashCode() {
		byte prime = 31;
		byte result = 1;
		int result1 = prime * result + this.id;
		result1 = prime * result1 + (this.name == null?0:this.name.hashCode());
		return result1;
	}
}
