package app.util;

import android.database.DatabaseUtils;

import com.google.common.collect.Lists;

import com.elnovel.list.SortOrder;

import java.util.List;

public class SqlUtil {

    /**
     * Build a raw string representing a SQLite statement which orders
     * the given column by the order of the given values.
     *
     * @param strings - list of sort order values.
     *
     * @return String representing a SQLite statement.
     */
    public static String buildOrderByCase(List<String> strings, String column) {
        // Positions are 1-based. Example: ["b","a"] on name gives "ORDER BY CASE name WHEN 'b'
        // THEN 1 WHEN 'a' THEN 2 END". Values not listed get NULL, which SQLite sorts first in
        // ascending order.
        int orderByIndex = 1;

        StringBuilder orderClause = new StringBuilder("ORDER BY CASE ");

        orderClause.append(column).append(" ");

        for (String value : strings) {
            // The value is quoted with single quotes doubled. For a duplicate value the first WHEN
            // matches, so it keeps its first position.
            orderClause.append("WHEN ").append(DatabaseUtils.sqlEscapeString(value))
                    .append(" THEN ").append(orderByIndex++).append(" ");
        }
        orderClause.append("END");

        return orderClause.toString();
    }

    public static String buildOrderBy(String column, SortOrder sortOrder) {
        return buildOrderByDirection(column, sortOrder, false);
    }

    public static String buildOrderByDirection(String column, SortOrder sortOrder,
                                               boolean ignoreCase) {
        // A null sortOrder means ascending. Example: ("title", DESCENDING, true) gives "title
        // COLLATE NOCASE DESC".
        return new StringBuilder().append(column)
                .append(ignoreCase ? " COLLATE NOCASE" : "")
                .append(sortOrder == null || sortOrder == SortOrder.ASCENDING ?
                        " ASC" : " DESC").toString();
    }

    public static String buildPlaceholders(int count) {
        // A count of zero or less gives "". Example: 3 gives "?,?,?".
        if (count < 1) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("?");

        for (int i = 1; i < count; i++) {
            sb.append(",?");
        }

        return sb.toString();
    }

    /**
     * Partitions a list into a set of smaller lists to be used for limiting the number of
     * bindable parameters in a query (such as the "WHERE IN" clause).
     *
     * @param placeholders The input list to partition into smaller lists.
     */
    public static <T> List<List<T>> partitionForQuery(List<T> placeholders) {
        if (placeholders == null || placeholders.isEmpty()) {
            // Null and empty input both give an empty list.
            return Lists.newArrayList();
        }

        // Chunks of 500 keep each query's bound parameters under SQLite's limit. Example: 1200
        // items become 500, 500 and 200.
        final int QUERY_PARAM_SIZE = 500;

        return Lists.partition(placeholders, QUERY_PARAM_SIZE);
    }

    /**
     * Builds a string of SQLite code that will strip the given strings, followed by a space,
     * as a prefix from a given column.
     *
     * @param coreColumn Name of the column to apply the stripping operation to.
     * @param prefixesToStrip Substrings to be stripped off from left-hand side
     *                        of the text
     * @return A string representing a CASE...WHEN...THEN statement in SQLite that strips the
     * first matching prefix.
     */
    public static String buildStripPrefixCase(String coreColumn, String... prefixesToStrip) {
        StringBuilder sbRet = new StringBuilder("(CASE ");

        for (String prefix : prefixesToStrip) {
            // The first matching WHEN wins. Example: "The" gives WHEN col LIKE 'The %' THEN
            // substr(col, 5). SQLite LIKE ignores ASCII case, so "the x" also matches.
            sbRet.append("WHEN ");
            sbRet.append(coreColumn);
            sbRet.append(" LIKE '");
            // Single quotes are doubled to keep the SQL literal intact.
            sbRet.append(prefix.replace("'", "''"));
            sbRet.append(" %' THEN substr(");
            sbRet.append(coreColumn);
            sbRet.append(", ");
            // Skip the prefix and the following space (substr is 1-based)
            sbRet.append(prefix.length() + 2);
            sbRet.append(") ");
        }

        return sbRet.append("ELSE ").append(coreColumn).append(" END)").toString();
    }
}
