/*
 * Constructor takes an issue's id, title parts, page count, image URL and rating.
 */
package app.catalog.model;

public class IssueSummary2 {

	public IssueSummary2(int id, String baseTitle, String extraTitle, String volumeNum, String issueNum, int pageCount, String imageUrl, int rating) {
	}
}
