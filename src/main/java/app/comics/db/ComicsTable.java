/*
 * Defines the comics table, with one row per comic id holding publication data, titles, synopsis,
 * price, page count, ratings, cover URLs, sku and format flags. The single instance is built
 * lazily, supplies the CREATE statement and returns null for indexes and triggers. As a result,
 * the primary key on comic_id is the only constraint beyond column types. Links to other tables
 * are plain id columns: series_id, company_id with imprint_id, and next_comic_id.
 */
package app.comics.db;

import app.database.DatabaseTable;

/**
 * Database table holding the metadata of each comic, complete when written from the downloaded
 * book and incomplete when written from a summary.
 */
public class ComicsTable extends DatabaseTable {
    private static ComicsTable instance;

    private ComicsTable () {
        super("comics");
    }

    /**
     * Created on the first call and reused afterwards; the constructor is private, so every caller
     * shares this one instance and its table name.
     */
    public static ComicsTable instance () {
        if (instance == null) {
            instance = new ComicsTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        // One row per comic_id; db.replace swaps a whole row, so every other column may be null.
        final String tableName = "comics";

        // fields
        final String columnComicId = "comic_id";
        // The flag-like columns complete, restricted, force_guided, hd_format and manga_format are
        // all declared INTEGER, so any reader has to map them to and from booleans itself.
        final String columnComplete = "complete";
        final String columnSeriesId = "series_id";
        final String columnRestricted = "restricted";
        final String columnVersion = "version";
        final String columnCopyright = "copyright";
        // Together, company_id and imprint_id match the two-column primary key of the publishers
        // table.
        final String columnCompanyId = "company_id";
        final String columnImprintId = "imprint_id";
        final String columnPublisherName = "publisher_name";
        // The two dates are INTEGER columns, while volume_num and issue_num further down are TEXT,
        // so issue numbers are kept as written rather than as numbers.
        final String columnPublishDate = "publish_date";
        final String columnReleaseDate = "release_date";
        final String columnFullTitle = "full_title";
        final String columnSortTitle = "sort_title";
        final String columnBaseTitle = "base_title";
        final String columnExtraTitle = "extra_title";
        final String columnVolumeNum = "volume_num";
        final String columnIssueNum = "issue_num";
        final String columnSynopsis = "synopsis";
        // The price is held in whole cents as an INTEGER, so a price of 1.99 is stored as 199 and
        // the column never holds a fraction.
        final String columnPriceInCents = "price_in_cents";
        final String columnPageCount = "page_count";
        final String columnAgeRating = "age_rating";
        final String columnForceGuided = "force_guided";
        final String columnHdFormat = "hd_format";
        final String columnThumbCoverUrl = "thumb_cover_url";
        final String columnMediumCoverUrl = "medium_cover_url";
        final String columnLargeCoverUrl = "large_cover_url";
        final String columnDownloadCount = "download_count";
        final String columnRatingCount = "rating_count";
        final String columnUserRating = "user_rating";
        // This holds another comic's id from this same table; nothing in the schema checks that
        // such a row exists.
        final String columnNextComicId = "next_comic_id";
        final String columnSku = "sku";
        final String columnMangaFormat = "manga_format";

        // The column names live only as local strings, not shared constants, so renaming a column
        // means changing it in this method and in any SQL that spells it.
        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnComicId).append(" INTEGER NOT NULL PRIMARY KEY,")
				.append(columnComplete).append(" INTEGER,")
				.append(columnSeriesId).append(" INTEGER,")
				.append(columnRestricted).append(" INTEGER,")
				.append(columnVersion).append(" TEXT,")
				.append(columnCopyright).append(" TEXT,")
				.append(columnCompanyId).append(" INTEGER,")
				.append(columnImprintId).append(" INTEGER,")
				.append(columnPublisherName).append(" TEXT,")
				.append(columnPublishDate).append(" INTEGER,")
				.append(columnReleaseDate).append(" INTEGER,")
				.append(columnFullTitle).append(" TEXT,")
				.append(columnSortTitle).append(" TEXT,")
				.append(columnBaseTitle).append(" TEXT,")
				.append(columnExtraTitle).append(" TEXT,")
				.append(columnVolumeNum).append(" TEXT,")
				.append(columnIssueNum).append(" TEXT,")
				.append(columnSynopsis).append(" TEXT,")
				.append(columnPriceInCents).append(" INTEGER,")
				.append(columnPageCount).append(" INTEGER,")
				.append(columnAgeRating).append(" INTEGER,")
				.append(columnForceGuided).append(" INTEGER,")
				.append(columnHdFormat).append(" INTEGER,")
				.append(columnThumbCoverUrl).append(" TEXT,")
				.append(columnMediumCoverUrl).append(" TEXT,")
				.append(columnLargeCoverUrl).append(" TEXT,")
				.append(columnDownloadCount).append(" INTEGER,")
				.append(columnRatingCount).append(" INTEGER,")
				.append(columnUserRating).append(" INTEGER,")
				.append(columnNextComicId).append(" INTEGER,")
				.append(columnSku).append(" TEXT,")
				.append(columnMangaFormat).append(" INTEGER")
				.append(");");
			// @formatter:on

        return sb.toString();
    }

    @Override
    protected String[] getIndexSql () {
        return null;
    }

    @Override
    protected String[] getTriggerSql () {
        return null;
    }
}
