/*
 * Small static string helpers for masking, null-aware comparing, capitalizing and title sorting;
 * none keeps state, and the only shared value is a compiled, immutable Pattern.
 */
package app.util;

import android.support.annotation.Nullable;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers.
 */
public class StringUtils {

    /** A leading "a", "an" or "the" in any case, followed by white space. */
    private static final Pattern LEADING_ARTICLE = Pattern.compile("(?i)^(an?|the)\\s+(.+)$");

    /**
     * Masks a user name for logs: the first character of the local part stays and the rest of it
     * becomes "***", e.g. "jane.doe@example.com" gives "j***@example.com". A name without '@' is
     * masked the same way, e.g. "jane" gives "j***". Null and "" are returned as given.
     */
    @Nullable
    public static String maskEmail(@Nullable String email) {
        if (email == null || email.isEmpty()) {
            return email;
        }
        int at = email.indexOf('@');
        String local = at < 0 ? email : email.substring(0, at);
        String domain = at < 0 ? "" : email.substring(at);
        // Only the first '@' splits the name; "@example.com", whose local part is empty, gives
        // "***@example.com".
        return (local.isEmpty() ? "" : local.substring(0, 1)) + "***" + domain;
    }

    /**
     * Compares two strings where null comes before any string and equals only null.
     */
    public static int compareNullable(@Nullable String a, @Nullable String b) {
        if (a == null || b == null) {
            // For example, (null, "a") gives -1, ("a", null) gives 1, and (null, null) gives 0.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }

    /**
     * Upper-cases the first character, e.g. "français" gives "Français". Null and "" are returned
     * as given.
     */
    @Nullable
    public static String capitalize(@Nullable String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // The default locale decides the mapping, so the result can differ between devices for
        // letters such as 'i'.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * Moves a leading article to the end for sorting, e.g. "The Boys" gives "Boys, The". Other
     * titles, and null, are returned as given.
     */
    @Nullable
    public static String moveArticleToEnd(@Nullable String title) {
        if (title == null) {
            return null;
        }
        // Matching runs on the trimmed title, but a title that does not match is returned
        // untrimmed; "the boys" gives "boys, the", keeping the article's case.
        Matcher matcher = LEADING_ARTICLE.matcher(title.trim());
        return matcher.matches() ? matcher.group(2) + ", " + matcher.group(1) : title;
    }
}
