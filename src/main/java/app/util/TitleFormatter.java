package app.util;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.resources.StringResources2;

/**
 * Helper class for formatting Object titles in the app that involve
 * volume number/title and issue number information.
 */
public class TitleFormatter {
    /**
     * Strings are read once in the constructor, so this formatter keeps the labels of the
     * configuration it was built with.
     */
    private final ResourceLabels labels;

    /**
     * @param resources A {@link android.content.res.Resources} instance for loading label strings.
     */
    public TitleFormatter(@NonNull Resources resources) {
        labels = new ResourceLabels(resources);
    }

    /**
     * Reads in and stores all the string resources used by a {@link TitleFormatter} instance.
     */
    static class ResourceLabels {
        final String completeLabel;
        final String issueLabel;
        final String withIssueLabel;
        final String volumeNumberLabel;
        final String withVolumeTitleLabel;

        ResourceLabels(@NonNull Resources resources) {
            // Template with two arguments: the object title first, then the volume/issue suffix.
            completeLabel = resources.getString(StringResources2.title_complete_label);

            issueLabel = resources.getString(StringResources2.title_issue_label);
            withIssueLabel = resources.getString(StringResources2.title_with_issue_label);
            // Loaded but not used in label construction
            resources.getString(StringResources2.title_issue_number);

            // Used in formatVolumeIssue for the volume number, unlike the issue templates, which
            // are passed in as arguments.
            volumeNumberLabel = resources.getString(StringResources2.title_volume_number);
            // Loaded but not used in label construction
            resources.getString(StringResources2.title_with_issue_number);
            withVolumeTitleLabel = resources.getString(StringResources2.title_with_volume_title);
        }
    }

    /**
     * Takes all the information from the title of an Object and builds a human-readable
     * title including all that information.
     *
     * @param objectTitle The base title of the Object whose information is being formatted.
     * @param issueNumber The issue number label to include in the formatted title.
     * @param volumeNumber The volume number label to include in the formatted title.
     * @param volumeTitle The volume title label to include in the formatted title.
     * @return A formatted title string that includes all of the given information.
     */
    @NonNull public String formatFullTitle(@NonNull String objectTitle,
            @Nullable String issueNumber, @Nullable String volumeNumber,
            @Nullable String volumeTitle) {
        // Null when no issue number, volume number or volume title is non-empty.
        String titleSuffix = buildTitleLabel(issueNumber, volumeNumber, volumeTitle);
        // With no suffix the base title is returned exactly as given and completeLabel is not
        // applied.
        if (!TextUtils.isEmpty(titleSuffix)) {
            objectTitle = String.format(labels.completeLabel, objectTitle, titleSuffix);
        }
        return objectTitle;
    }

    /**
     * Assembles the string resources in order to display
     * the volume and issue information of a title.
     *
     * @param issueNumber The issue number of the Object being labeled.
     * @param volumeNumber The volume number of the Object being labeled.
     * @param volumeTitle The volume title of the Object being labeled.
     * @return A label combining the volume title with the volume and issue numbers, or null if
     * none of them were given.
     */
    @Nullable
    public String buildTitleLabel(@Nullable String issueNumber, @Nullable String volumeNumber,
            @Nullable String volumeTitle) {
        // The volume/issue part is built first and then combined with the volume title. The title
        // is the first format argument and the volume/issue part is the second.
        return joinTitleParts(volumeTitle,
                formatVolumeIssue(issueNumber, volumeNumber, labels.issueLabel,
                        labels.withIssueLabel),
                labels.withVolumeTitleLabel);
    }

    /**
     * If "issue" and "volume" information exists, build a "volume + issue" string.
     * @param issueNumber The issue number of an Object.
     * @param volumeNumber The volume number of an Object.
     * @param volumeIssue String label template used to format the issue number.
     * @param volumeWithIssue String label template to use when an object has both a volume and issue
     *                        number.
     * @return Either a label showing only the issue number, a label showing only the volume
     * number, a label showing both issue and volume number, or null in the case that neither were
     * given.
     */
    @Nullable private String formatVolumeIssue(@Nullable String issueNumber,
            @Nullable String volumeNumber, @NonNull String volumeIssue,
            @NonNull String volumeWithIssue) {
        // Null and empty inputs are both treated as absent, so "" never produces a label such as
        // an empty issue number.
        String formattedIssueNumber = !TextUtils.isEmpty(issueNumber)
                ? String.format(volumeIssue, issueNumber) : null;
        String formattedVolumeNumber = !TextUtils.isEmpty(volumeNumber)
                ? String.format(labels.volumeNumberLabel, volumeNumber) : null;

        // Assemble based on the presence of volume number and issue number.
        boolean hasIssue = !TextUtils.isEmpty(formattedIssueNumber);
        boolean hasVolume = !TextUtils.isEmpty(formattedVolumeNumber);

        if (hasIssue && hasVolume) {
            // Argument order is volume first, then issue, to match withIssueLabel, which labels
            // the issue number itself.
            return String.format(volumeWithIssue,
                    formattedVolumeNumber,
                    issueNumber);
        } else if (hasIssue) {
            return formattedIssueNumber;
        } else if (hasVolume) {
            return formattedVolumeNumber;
        } else {
            // Null rather than "" lets joinTitleParts and formatFullTitle skip the suffix
            // entirely.
            return null;
        }
    }

    /**
     * Creates a label string by combining the volume title string and issue/volume information
     * strings according to the given format.
     * @param volumeTitle Title of a comics volume.
     * @param volumeIssue Formatted information about the volume number and issue number of the title.
     * @param withFormat A formatting string that indicates how to string together the volume title
     *                   and the volume/issue number label.
     * @return A string that could result in either 'VOLUME_TITLE: VOLUME_ISSUE', 'VOLUME_TITLE',
     * 'VOLUME_ISSUE', or null.
     */
    @Nullable private String joinTitleParts(@Nullable String volumeTitle,
            @Nullable String volumeIssue, @NonNull String withFormat) {
        String titleSuffix = null;

        // Example: volumeTitle "Origins" with volumeIssue null returns "Origins" unformatted. Both
        // null returns null.
        boolean hasTitle = !TextUtils.isEmpty(volumeTitle);
        boolean hasIssueVolumeNum = !TextUtils.isEmpty(volumeIssue);

        if (hasTitle && hasIssueVolumeNum) {
            titleSuffix = String.format(withFormat, volumeTitle, volumeIssue);
        } else if (hasTitle)  {
            titleSuffix = volumeTitle;
        } else if (hasIssueVolumeNum) {
            titleSuffix = volumeIssue;
        }

        return titleSuffix;
    }
}
