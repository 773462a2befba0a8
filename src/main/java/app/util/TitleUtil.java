package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import app.resources.StringResources2;

import java.text.DateFormatSymbols;
import java.util.Locale;

@Deprecated
public class TitleUtil {
    /**
     * Formats a purchase date; returns the given string unchanged if it cannot be formatted.
     * @param context Used for locating the information for doing language-specific formatting.
     * @param purchaseDate The date string, of format "{YEAR} {MONTH_NUM}"
     *
     * @return A formatted purchase date of format "{MONTH}, {YEAR}".
     */
    public static String formatPurchaseDate(Context context, String purchaseDate) {
        // Any failure, such as a month index outside the month-name array, is logged and the input
        // is returned unchanged.
        try {
            if (!TextUtils.isEmpty(purchaseDate)) {

                // Exactly one space must separate the parts. "2015  3" splits into three parts and
                // is left as is.
                String[] dateComponents = purchaseDate.split(" ");
                if (dateComponents.length == 2 &&
                        TextUtils.isDigitsOnly(dateComponents[0]) &&
                        TextUtils.isDigitsOnly(dateComponents[1])) {

                    Locale currentLocale;
                    if (context != null) {
                        Configuration config = context.getResources().getConfiguration();
                        // Month names follow the locale of the given context, falling back to the
                        // JVM default when there is no context.
                        currentLocale = config.locale;
                    } else {
                        currentLocale = Locale.getDefault();
                    }

                    DateFormatSymbols symbols =
                            new DateFormatSymbols(currentLocale);

                    // The month number is used directly as a zero-based index into getMonths().
                    // Example: "2015 0" gives "January, 2015" in an English locale.
                    final String month = symbols.getMonths()[Integer.parseInt(dateComponents[1])];
                    final String year = dateComponents[0];
                    purchaseDate = String.format("%s, %s", month, year);
                }
            }
        } catch (Exception err) {
            AppLog.warnWithThrowable("TitleUtil", "Failed to format purchase date label.", err);
        }
        return purchaseDate;
    }

    /**
     * Takes an Object name with a volume number and volume title and adds them on as a
     * string suffix.
     *
     * @param res - the Resources object to use
     * @param baseTitle - the title of the Object
     * @param volumeNumber - the number of the volume Object
     * @param volumeTitle - the title of the volume Object
     * @return The formatted title
     */
    public static String formatTitleWithVolume(Resources res, String baseTitle,
            String volumeNumber, String volumeTitle) {
        String resultTitle;

        if (res != null) {
            // Don't add on volume number if the title already includes some form of it.
            if (!TextUtils.isEmpty(volumeNumber) && !baseTitle.toLowerCase().contains("vol")) {
                resultTitle = res.getString(
                        StringResources2.title_with_volume_number, baseTitle, volumeNumber);
            } else {
                resultTitle = baseTitle;
            }

            // The volume title is appended even when the volume number was skipped because the
            // title already mentions a volume.
            if (!TextUtils.isEmpty(volumeTitle)) {
                resultTitle = res.getString(
                        StringResources2.title_with_volume_title, resultTitle, volumeTitle);
            }

        } else {
            // Without Resources the title cannot be formatted, so it is returned as given.
            resultTitle = baseTitle;

            AppLog.verbose("TitleUtil", "Given null Resources, cannot format given title information. " +
                    "[baseTitle="+baseTitle+"]");
        }

        return resultTitle;
    }

    /**
     * Takes an Object name and formats it as an issue with volume attached.
     *
     * @param res - the resources file for label building
     * @param baseTitle - the base Object title
     * @param volNum - the volume number
     * @param volName - the volume name
     * @param issNum - the issue number
     * @return The formatted title
     */
    public static String formatTitleWithIssue(Resources res, String baseTitle, String volNum,
            String volName, String issNum) {
        // Returns "" when nothing is given, so baseTitle is then returned without a trailing
        // space.
        String volStr = formatVolumeIssueNumber(res, volNum, volName, issNum);
        String resultTitle;
        if (!TextUtils.isEmpty(volStr)) {
            // Joined with a plain space, not through a resource template.
            resultTitle = baseTitle + " " + volStr;
        } else {
            resultTitle = baseTitle;
        }
        return resultTitle;
    }

    /**
     * Same assembly as formatVolumeIssueNumber, but uses the issue *label* templates. res must not
     * be null. Returns "" rather than null when nothing is given.
     */
    public static String formatVolumeIssueLabel(Resources res, String volNum,
            String volName, String issNum) {
        String resultTitle = "";
        if (!TextUtils.isEmpty(volNum)) {
            resultTitle = res.getString(StringResources2.title_volume_number, volNum);
        }
        if (!TextUtils.isEmpty(issNum)) {
            if (!TextUtils.isEmpty(resultTitle)) {
                resultTitle = res.getString(StringResources2.title_with_issue_label,
                        resultTitle, issNum);
            } else {
                resultTitle = res.getString(StringResources2.title_issue_label, issNum);
            }
        }
        if (!TextUtils.isEmpty(volName)) {
            if (!TextUtils.isEmpty(resultTitle)) {
                // The volume title wraps the already-combined volume/issue text, so it always
                // comes last in the argument order.
                resultTitle = res.getString(StringResources2.title_with_volume_title, resultTitle, volName);
            } else {
                resultTitle = volName;
            }
        }
        return resultTitle;
    }

    /**
     * Takes the parts of a volume string and returns a label combining the volume number,
     * the issue number and the volume name, using whichever of them are given.
     * @param res - needed for label assembly
     * @param volNum - the number of the volume
     * @param volName - the name of the volume
     * @param issNum - the number of the issue
     * @return the appropriately formatted label for a volume with name and issue number
     */
    public static String formatVolumeIssueNumber(Resources res, String volNum,
            String volName, String issNum) {

        // Order matters. The volume number is formatted first, the issue template wraps it, and
        // the volume title wraps the result.
        String resultTitle = "";
        if (!TextUtils.isEmpty(volNum)) {
            resultTitle = res.getString(StringResources2.title_volume_number, volNum);
        }
        if (!TextUtils.isEmpty(issNum)) {
            if (!TextUtils.isEmpty(resultTitle)) {
                // Uses the issue *number* templates, which is the only difference from
                // formatVolumeIssueLabel.
                resultTitle = res.getString(StringResources2.title_with_issue_number,
                        resultTitle, issNum);
            } else {
                resultTitle = res.getString(StringResources2.title_issue_number, issNum);
            }
        }
        if (!TextUtils.isEmpty(volName)) {
            if (!TextUtils.isEmpty(resultTitle)) {
                resultTitle = res.getString(StringResources2.title_with_volume_title, resultTitle, volName);
            } else {
                resultTitle = volName;
            }
        }

        return resultTitle;
    }
}
