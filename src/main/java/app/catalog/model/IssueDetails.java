/*
 * Holds the full description of one catalog issue, with every field fixed at construction except a
 * user rating that can be set later. The constructor checks its arguments before it assigns
 * anything. It rejects a non-positive identifier, a negative price or page count, and a null in
 * any required field, so a partly built instance is never produced. A null large-cover URL is
 * stored as an empty string. equals and hashCode use the same set of fields: the user rating is
 * included and the book-list entries are not, so equal instances always hash alike.
 */
package app.catalog.model;

import com.google.common.base.Preconditions;

import java.util.List;

/**
 * Represents all details associated with an Issue.
 */
public class IssueDetails {

    private final int identifier;
    private final String seriesId;
    private final int sequence;
    private final boolean isNew;
    private final String version;
    private final String issueNumber;
    private final int volume;
    private final int year;
    private final String publisherName;
    private final long releaseDate;
    private final long lastUpdated;
    private final String fullTitle;
    private final String baseTitle;
    private final String subtitle; // optional
    private final String imageUrl;
    private final String previewUrl; // optional
    private final String synopsis;
    private final List<Creator> creators;
    private final List<Publisher2> genres;
    private final int price;
    private final int rank;
    private final int pageCount;
    private final boolean isFree;
    private final boolean isLimited;
    private final List<ComicIssue> extras;
    private final ComicIssue storeLink;
    private final List<String> previewImageUrls;
    private final String thumbCoverUrl;
    private final String mediumCoverUrl;
    private final String largeCoverUrl; // optional
    private final List<ScaledCover> scaledCovers;
    private final int minAge;
    private final int fileSize;
    private final int sortOrder;
    /**
     * Only stored; neither equals nor hashCode reads it, so two issues that differ only in their
     * entries are equal and hash alike.
     */
    private final List<BookListEntry> entries;

    /**
     * Takes every field by position, and several neighbouring parameters share a type (the int run
     * volume and year, the String run of cover URLs), so swapped arguments still compile. The two
     * boolean parameters after sortOrder are accepted but not stored.
     */
    public IssueDetails(final int identifier, final String seriesId,
                          final int sequence, final boolean isNew,
                          final String version, final String issueNumber,
                          final int volume, final int year,
                          final String publisherName, final long releaseDate,
                          final long lastUpdated, final String fullTitle,
                          final String baseTitle, final String subtitle,
                          final String imageUrl, final String previewUrl,
                          final String synopsis, final List<Creator> creators,
                          final List<Publisher2> genres, final int price,
                          final int rank, final int pageCount,
                          final boolean isFree, final boolean isLimited,
                          final List<ComicIssue> extras, final ComicIssue storeLink,
                          final List<String> previewImageUrls, final String thumbCoverUrl,
                          final String mediumCoverUrl, final String largeCoverUrl,
                          final List<ScaledCover> scaledCovers,
                          final int minAge, final int fileSize,
                          final int sortOrder, final boolean dummy1,
                          final List<BookListEntry> entries, final boolean dummy2) {

        // Checked first, so a zero or negative id fails with IllegalArgumentException before any
        // null check runs; rank, minAge, fileSize and sortOrder are never range-checked.
        if (identifier <= 0) {
            throw new IllegalArgumentException("identifier must be positive");
        }
        // Each checkNotNull throws NullPointerException carrying the given message when its value
        // is null, which stops construction at that point.
        Preconditions.checkNotNull(version, "version must be non-null");
        // issueNumber can be null

        // volume is allowed to be 0

        Preconditions.checkNotNull(publisherName, "publisherName must be non-null");

        Preconditions.checkNotNull(fullTitle, "fullTitle must be non-null");
        Preconditions.checkNotNull(baseTitle, "baseTitle must be non-null");
        // subtitle is optional
        // imageUrl is allowed to be null
        // previewUrl is optional

        Preconditions.checkNotNull(synopsis, "synopsis must be non-null");
        Preconditions.checkNotNull(creators, "creators must be non-null");
        Preconditions.checkNotNull(genres, "genres must be non-null");

        // Zero is accepted for both price and page count; only values below zero are rejected.
        if (price < 0) {
            throw new IllegalArgumentException("price must be non-negative");
        }
        // rank can be anything: negative, 0, or positive

        if (pageCount < 0) {
            throw new IllegalArgumentException("pageCount must be non-negative");
        }
        Preconditions.checkNotNull(previewImageUrls, "previewImageUrls must be non-null");
        Preconditions.checkNotNull(thumbCoverUrl, "thumbCoverUrl must be non-null");
        Preconditions.checkNotNull(mediumCoverUrl, "mediumCoverUrl must be non-null");
        // A null large-cover URL becomes an empty string, so the field is never null after
        // construction and callers can test its length instead of testing for null.
        String largeCoverUrlLocal = largeCoverUrl;
        if (largeCoverUrlLocal == null) {
            largeCoverUrlLocal = "";
        }
        // largeCoverUrl is optional
        Preconditions.checkNotNull(scaledCovers, "scaledCovers must be non-null");
        // minAge can be any value
        // fileSize can be any value
        // sortOrder can be any value
        // entries is optional

        this.identifier = identifier;
        this.seriesId = seriesId;
        this.sequence = sequence;
        this.isNew = isNew;
        this.version = version;
        this.issueNumber = issueNumber;
        this.volume = volume;
        this.year = year;
        this.publisherName = publisherName;
        this.releaseDate = releaseDate;
        this.lastUpdated = lastUpdated;
        this.fullTitle = fullTitle;
        this.baseTitle = baseTitle;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.previewUrl = previewUrl;
        this.synopsis = synopsis;
        // The lists are kept by reference as passed in, so any later change the caller makes to
        // them shows through here and alters the results of equals and hashCode.
        this.creators = creators;
        this.genres = genres;
        this.price = price;
        this.rank = rank;
        this.pageCount = pageCount;
        this.isFree = isFree;
        this.isLimited = isLimited;
        this.extras = extras;
        this.storeLink = storeLink;
        this.previewImageUrls = previewImageUrls;
        this.thumbCoverUrl = thumbCoverUrl;
        this.mediumCoverUrl = mediumCoverUrl;
        // Assigns the normalised local copy, not the raw parameter, so the empty-string
        // substitution takes effect.
        this.largeCoverUrl = largeCoverUrlLocal;
        this.scaledCovers = scaledCovers;
        this.minAge = minAge;
        this.fileSize = fileSize;
        this.sortOrder = sortOrder;
        this.entries = entries;
    }

    /**
     * Appends only the parts whose text is non-empty, always in the order volume, issue number,
     * subtitle. For example, title Saga with volume 2, issue 5 and an empty subtitle yields Saga
     * Vol. 2 #5, and subtitle Intro would give Saga Vol. 2 #5: Intro. subtitle, volume and
     * issueNum must be non-null because length() is called on each of them.
     */
    public static String formatTitle(String title, String subtitle, String volume, String issueNum) {
        if (volume.length() > 0) {
            title += " Vol. " + volume;
        }
        if (issueNum.length() > 0) {
            title += " #" + issueNum;
        }
        if (subtitle.length() > 0) {
            title += ": " + subtitle;
        }

        return title;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Not set by the constructor: it starts null and changes only through setUserRating.
     */
    private Integer userRating;

    /**
     * Accepts null, which clears the rating, or any value from 0 to 100 inclusive. A value such as
     * 101 or -1 throws IllegalArgumentException and keeps the old value. The rating takes part in
     * equals and hashCode, so setting it changes the instance's hash, and it should not be changed
     * while the instance is held in a hash-based collection.
     */
    public void setUserRating(Integer userRating) {
        if (userRating != null && (userRating < 0 || userRating > 100)) {
            throw new IllegalArgumentException("userRating must be in the range [0,100]");
        }
        this.userRating = userRating;
    }

    /**
     * Compares field by field and returns false at the first difference. Reference fields are
     * compared with their own equals, and two nulls count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires exactly the same class rather than using instanceof, so an instance of a
        // subclass never equals an IssueDetails.
        if (IssueDetails.class != obj.getClass()) {
            return false;
        }
        IssueDetails other = (IssueDetails) obj;
        if (rank != other.rank) {
            return false;
        }
        if (baseTitle == null) {
            if (other.baseTitle != null) {
                return false;
            }
        } else if (!baseTitle.equals(other.baseTitle)) {
            return false;
        }
        if (volume != other.volume) {
            return false;
        }
        if (issueNumber == null) {
            if (other.issueNumber != null) {
                return false;
            }
        } else if (!issueNumber.equals(other.issueNumber)) {
            return false;
        }

        if (creators == null) {
            if (other.creators != null) {
                return false;
            }
        } else if (!creators.equals(other.creators)) {
            return false;
        }

        if (minAge != other.minAge) {
            return false;
        }
        if (subtitle == null) {
            if (other.subtitle != null) {
                return false;
            }
        } else if (!subtitle.equals(other.subtitle)) {
            return false;
        }
        if (fullTitle == null) {
            if (other.fullTitle != null) {
                return false;
            }
        } else if (!fullTitle.equals(other.fullTitle)) {
            return false;
        }
        if (genres == null) {
            if (other.genres != null) {
                return false;
            }
        } else if (!genres.equals(other.genres)) {
            return false;
        }
        if (sortOrder != other.sortOrder) {
            return false;
        }
        if (isFree != other.isFree) {
            return false;
        }
        if (isLimited != other.isLimited) {
            return false;
        }
        if (identifier != other.identifier) {
            return false;
        }
        if (year != other.year) {
            return false;
        }
        if (previewUrl == null) {
            if (other.previewUrl != null) {
                return false;
            }
        } else if (!previewUrl.equals(other.previewUrl)) {
            return false;
        }
        if (largeCoverUrl == null) {
            if (other.largeCoverUrl != null) {
                return false;
            }
        } else if (!largeCoverUrl.equals(other.largeCoverUrl)) {
            return false;
        }
        if (mediumCoverUrl == null) {
            if (other.mediumCoverUrl != null) {
                return false;
            }
        } else if (!mediumCoverUrl.equals(other.mediumCoverUrl)) {
            return false;
        }
        if (storeLink == null) {
            if (other.storeLink != null) {
                return false;
            }
        } else if (!storeLink.equals(other.storeLink)) {
            return false;
        }
        if (pageCount != other.pageCount) {
            return false;
        }
        if (previewImageUrls == null) {
            if (other.previewImageUrls != null) {
                return false;
            }
        } else if (!previewImageUrls.equals(other.previewImageUrls)) {
            return false;
        }
        if (price != other.price) {
            return false;
        }
        if (releaseDate != other.releaseDate) {
            return false;
        }
        if (publisherName == null) {
            if (other.publisherName != null) {
                return false;
            }
        } else if (!publisherName.equals(other.publisherName)) {
            return false;
        }
        if (fileSize != other.fileSize) {
            return false;
        }
        if (extras == null) {
            if (other.extras != null) {
                return false;
            }
        } else if (!extras.equals(other.extras)) {
            return false;
        }
        if (lastUpdated != other.lastUpdated) {
            return false;
        }
        if (isNew != other.isNew) {
            return false;
        }
        if (scaledCovers == null) {
            if (other.scaledCovers != null) {
                return false;
            }
        } else if (!scaledCovers.equals(other.scaledCovers)) {
            return false;
        }
        if (sequence != other.sequence) {
            return false;
        }
        if (seriesId == null) {
            if (other.seriesId != null) {
                return false;
            }
        } else if (!seriesId.equals(other.seriesId)) {
            return false;
        }
        if (synopsis == null) {
            if (other.synopsis != null) {
                return false;
            }
        } else if (!synopsis.equals(other.synopsis)) {
            return false;
        }
        if (thumbCoverUrl == null) {
            if (other.thumbCoverUrl != null) {
                return false;
            }
        } else if (!thumbCoverUrl.equals(other.thumbCoverUrl)) {
            return false;
        }
        // The rating is compared too, so two otherwise identical issues are unequal if their
        // ratings differ or if only one of them has a rating.
        if (userRating == null) {
            if (other.userRating != null) {
                return false;
            }
        } else if (!userRating.equals(other.userRating)) {
            return false;
        }
        if (version == null) {
            if (other.version != null) {
                return false;
            }
        } else if (!version.equals(other.version)) {
            return false;
        }

        if (imageUrl == null) {
            if (other.imageUrl != null) {
                return false;
            }
        } else if (!imageUrl.equals(other.imageUrl)) {
            return false;
        }
        return true;
    }

    /**
     * Folds the same fields that equals compares into a running product based on 31, which keeps
     * equal instances on equal hashes. The order differs from equals, but that does not matter for
     * consistency. int overflow simply wraps around.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + rank;
        result = prime * result
                + ((baseTitle == null) ? 0 : baseTitle.hashCode());

        result = prime * result + volume;
        result = prime * result + ((issueNumber == null) ? 0 : issueNumber.hashCode());
        result = prime * result + ((creators == null) ? 0 : creators.hashCode());
        result = prime * result + minAge;
        result = prime * result + ((subtitle == null) ? 0 : subtitle.hashCode());
        result = prime * result + ((fullTitle == null) ? 0 : fullTitle.hashCode());
        result = prime * result + ((genres == null) ? 0 : genres.hashCode());
        result = prime * result + sortOrder;
        // Each boolean adds one of two distinct constants, so true and false move the result by
        // different amounts instead of one of them adding nothing.
        result = prime * result + (isFree ? 1031 : 1033);
        result = prime * result + (isLimited ? 1301 : 1303);
        result = prime * result + identifier;
        result = prime * result + year;
        result = prime * result + ((previewUrl == null) ? 0 : previewUrl.hashCode());
        result = prime * result + ((largeCoverUrl == null) ? 0 : largeCoverUrl.hashCode());
        result = prime * result + ((mediumCoverUrl == null) ? 0 : mediumCoverUrl.hashCode());
        result = prime * result + ((storeLink == null) ? 0 : storeLink.hashCode());
        result = prime * result + pageCount;
        result = prime * result + ((previewImageUrls == null) ? 0 : previewImageUrls.hashCode());
        result = prime * result + price;
        // A long is folded to an int by XOR-ing its high and low 32 bits. For example, 0x100000001
        // becomes 0x100000000, which casts to 0.
        result = prime * result + (int) (releaseDate ^ (releaseDate >>> 32));
        result = prime * result + ((publisherName == null) ? 0 : publisherName.hashCode());
        result = prime * result + fileSize;
        result = prime * result + ((extras == null) ? 0 : extras.hashCode());
        result = prime * result + (int) (lastUpdated ^ (lastUpdated >>> 32));
        result = prime * result + (isNew ? 1231 : 1237);
        result = prime * result + ((scaledCovers == null) ? 0 : scaledCovers.hashCode());
        result = prime * result + sequence;
        result = prime * result + ((seriesId == null) ? 0 : seriesId.hashCode());
        result = prime * result + ((synopsis == null) ? 0 : synopsis.hashCode());
        result = prime * result + ((thumbCoverUrl == null) ? 0 : thumbCoverUrl.hashCode());
        result = prime * result + ((userRating == null) ? 0 : userRating.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        result = prime * result + ((imageUrl == null) ? 0 : imageUrl.hashCode());
        return result;
    }
}
