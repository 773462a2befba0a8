/*
 * Holds one comic issue's catalog data in final fields, except rank, checked once in the
 * constructor and read through getters. Equality and hashing both run over all sixteen fields, so
 * two issues match only when every field matches. The display title is built on request from the
 * four title parts rather than stored.
 */
package app.catalog.model;

import com.google.common.base.Preconditions;

public class ComicIssue {
	private final int id;
	private final boolean subscribed;
	private final long timestamp;
	private final String baseTitle;
	private final String extraTitle;
	private final String volumeNum;
	private final String issueNum;
	private final int pageCount;
	private final boolean digital;
	private final boolean preorder;
	private final String synopsis;
	private final int price;
	private final String notes;
	private final int copyCount;
	/**
	 * The only non-final field; null is allowed, and both equals and hashCode handle it.
	 */
	private Integer rank;
	private final boolean flagged;

	/**
	 * A non-positive id is rejected before anything else, so id 0 with a null title throws
	 * IllegalArgumentException, not the NullPointerException that Preconditions.checkNotNull
	 * raises for the five required strings. A price of 0 passes and -1 throws. Null notes become
	 * the empty string, so getNotes never returns null, while rank may stay null.
	 */
	public ComicIssue(int id, boolean subscribed, long timestamp, String baseTitle, String extraTitle, String volumeNum, String issueNum, int pageCount, boolean digital, boolean preorder, String synopsis, int price, String notes, int copyCount, Integer rank, boolean flagged) {
		if (id <= 0) {
			throw new IllegalArgumentException("identifier must be positive");
		} else {
			Preconditions.checkNotNull(baseTitle, "baseTitle must be non-null");
			Preconditions.checkNotNull(extraTitle, "extraTitle must be non-null");
			Preconditions.checkNotNull(volumeNum, "volumeNum must be non-null");
			Preconditions.checkNotNull(issueNum, "issueNum must be non-null");
			Preconditions.checkNotNull(synopsis, "synopsis must be non-null");
			if (price < 0) {
				throw new IllegalArgumentException("price must be non-negative");
			}
			if (notes == null) {
				notes = "";
			}

			this.id = id;
			this.subscribed = subscribed;
			this.timestamp = timestamp;
			this.baseTitle = baseTitle;
			this.extraTitle = extraTitle;
			this.volumeNum = volumeNum;
			this.issueNum = issueNum;
			this.pageCount = pageCount;
			this.digital = digital;
			this.preorder = preorder;
			this.synopsis = synopsis;
			this.price = price;
			this.notes = notes;
			this.copyCount = copyCount;
			this.rank = rank;
			this.flagged = flagged;
		}
	}

	public int getPageCount() {
		return this.pageCount;
	}

	public String getBaseTitle() {
		return this.baseTitle;
	}

	public int getId() {
		return this.id;
	}

	public String getExtraTitle() {
		return this.extraTitle;
	}

	/**
	 * Computed on each call from the base title, extra title, volume and issue number through
	 * IssueDetails.formatTitle. Nothing is cached, and those four parts are final, so repeated
	 * calls work from the same input.
	 */
	public String getDisplayTitle() {
		return IssueDetails.formatTitle(this.baseTitle, this.extraTitle, this.volumeNum, this.issueNum);
	}

	/**
	 * Compares the exact runtime class, so an instance of a subclass never equals a ComicIssue.
	 * Every field is compared: primitives by value, and strings and rank by equals, with two nulls
	 * counting as equal. The order only decides which mismatch returns first.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else {
			Class<ComicIssue> cls = ComicIssue.class;
			Class<?> other = obj.getClass();
			if (cls != other) {
				return false;
			} else {
				ComicIssue other1 = (ComicIssue) obj;
				if (this.pageCount != other1.pageCount) {
					return false;
				} else {
					if (this.baseTitle == null) {
						if (other1.baseTitle != null) {
							return false;
						}
					} else if (!this.baseTitle.equals(other1.baseTitle)) {
						return false;
					}

					if (this.id != other1.id) {
						return false;
					} else {
						if (this.extraTitle == null) {
							if (other1.extraTitle != null) {
								return false;
							}
						} else if (!this.extraTitle.equals(other1.extraTitle)) {
							return false;
						}

						if (this.copyCount != other1.copyCount) {
							return false;
						} else if (this.digital != other1.digital) {
							return false;
						} else if (this.preorder != other1.preorder) {
							return false;
						} else {
							if (this.issueNum == null) {
								if (other1.issueNum != null) {
									return false;
								}
							} else if (!this.issueNum.equals(other1.issueNum)) {
								return false;
							}

							if (this.price != other1.price) {
								return false;
							} else if (this.timestamp != other1.timestamp) {
								return false;
							} else if (this.subscribed != other1.subscribed) {
								return false;
							} else if (this.flagged != other1.flagged) {
								return false;
							} else {
								if (this.synopsis == null) {
									if (other1.synopsis != null) {
										return false;
									}
								} else if (!this.synopsis.equals(other1.synopsis)) {
									return false;
								}

								if (this.notes == null) {
									if (other1.notes != null) {
										return false;
									}
								} else if (!this.notes.equals(other1.notes)) {
									return false;
								}

								if (this.rank == null) {
									if (other1.rank != null) {
										return false;
									}
								} else if (!this.rank.equals(other1.rank)) {
									return false;
								}

								if (this.volumeNum == null) {
									if (other1.volumeNum != null) {
										return false;
									}
								} else if (!this.volumeNum.equals(other1.volumeNum)) {
									return false;
								}
								return true;
							}
						}
					}
				}
			}
		}
	}

	public int getCopyCount() {
		return this.copyCount;
	}

	public String getIssueNum() {
		return this.issueNum;
	}

	public int getPrice() {
		return this.price;
	}

	/**
	 * Mixes the same sixteen fields as equals, so equal issues hash alike. Each step multiplies
	 * the running value by 31 (the byte constants widen to int) and adds the field's hash, with
	 * null counting as 0; overflow wraps silently. The timestamp folds its high 32 bits into the
	 * low ones by XOR, and each boolean adds one of two fixed constants chosen by its value.
	 */
	@Override
	public int hashCode() {
		byte prime = 31;
		byte result = 1;
		// Starting from 1, the first step gives 31 + pageCount, so a 24-page issue starts at 55.
		int result1 = prime * result + this.pageCount;
		result1 = prime * result1 + (this.baseTitle == null ? 0 : this.baseTitle.hashCode());
		result1 = prime * result1 + this.id;
		result1 = prime * result1 + (this.extraTitle == null ? 0 : this.extraTitle.hashCode());
		result1 = prime * result1 + this.copyCount;
		result1 = prime * result1 + (!this.digital ? 1033 : 1031);
		result1 = prime * result1 + (!this.preorder ? 1303 : 1301);
		result1 = prime * result1 + (this.issueNum == null ? 0 : this.issueNum.hashCode());
		result1 = prime * result1 + this.price;
		result1 = prime * result1 + (int) (this.timestamp ^ this.timestamp >>> 32);
		result1 = prime * result1 + (!this.subscribed ? 1237 : 1231);
		result1 = prime * result1 + (this.synopsis == null ? 0 : this.synopsis.hashCode());
		result1 = prime * result1 + (this.notes == null ? 0 : this.notes.hashCode());
		result1 = prime * result1 + (this.rank == null ? 0 : this.rank.hashCode());
		result1 = prime * result1 + (this.volumeNum == null ? 0 : this.volumeNum.hashCode());
		result1 = prime * result1 + (!this.flagged ? 1123 : 1117);
		return result1;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public String getSynopsis() {
		return this.synopsis;
	}

	public String getNotes() {
		return this.notes;
	}

	public String getVolumeNum() {
		return this.volumeNum;
	}

	public boolean isPreorder() {
		return this.preorder;
	}

	public boolean isDigital() {
		return this.digital;
	}

	public boolean isSubscribed() {
		return this.subscribed;
	}
}
