/*
 * Two static helpers for the account package's network code. executeWithRetry adds paging
 * parameters and chooses how to call RequestManager: a plain get, an authenticated post or a form
 * post. It then turns the ServerResponse, or its error code, into a ResultSet or a
 * ClientException. toIssueSummary copies an IssueSummaryProto field by field into an IssueSummary,
 * using the proto's default constants for optional flags. The two methods share no state.
 */
package app.account;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.auth.TokenCredentials;
import app.util.AppLog;
import com.google.common.collect.Maps;

import com.elnovel.client.catalog.IssueFormats;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.catalog.PriceData;
import com.elnovel.client.image.ImageDescriptor;
import com.elnovel.model.IntRange;
import com.elnovel.protobuf.network.ErrorProto;
import com.elnovel.protobuf.network.ImageSetProto;
import com.elnovel.protobuf.network.IssueSummaryProto;
import com.squareup.wire.Wire;

import java.util.List;
import java.util.Map;

/**
 * Helper classes and methods to make protobuf tasks easier.
 */
public class ProtoUtils {
    /**
     * Executes a network request and wraps the server response in a result set.
     */
    static ResultSet executeWithRetry(
            final @NonNull RequestManager requestManager,
            final @Nullable String path,
            final @Nullable Map<String, String> queryParams,
            final int start,
            final int limit,
            final long modifiedSince,
            final @Nullable TokenCredentials credentials,
            final boolean isGetRequest,
            final boolean isIdsOnly) throws ClientException {
        // A null map is replaced with a new one; otherwise the caller's own map receives the
        // paging entries put below.
        Map<String, String> paramMap = queryParams;
        if (paramMap == null) {
            paramMap = Maps.newHashMap();
        }

        // Paging keys are added only when start or limit is positive, and limit only when limit
        // itself is positive. For example, start 0 and limit 20 send start=0 and limit=20; start
        // 40 and limit 0 send only start=40; both 0 send neither.
        if (start > 0 || limit > 0) {
            paramMap.put("start", String.valueOf(start));
            if (limit > 0) {
                paramMap.put("limit", String.valueOf(limit));
            }
        }

        // For this path only, a server NOT_FOUND means there are no results, so an empty ResultSet
        // is returned instead of an error.
        boolean isPurchase = "getPurchaseTransactions".equals(path);

        for (int i = 1; i < 2; i++) {
            try {
                final ServerResponse response;
                // With neither flag set, a plain get is made, and its response skips the null and
                // error checks below. With isGetRequest set, an authenticated post is made, which
                // takes precedence over isIdsOnly. With only isIdsOnly set, a form post is made.
                if (!isGetRequest && !isIdsOnly) {
                    response = requestManager.get(path, paramMap, modifiedSince);
                } else {
                    // Any non-null credentials mark the call as using a migrated user ID.
                    boolean migratedUserId = (credentials != null);
                    if (isGetRequest) {
                        response = requestManager
                                .postWithAuth(credentials, path, paramMap, migratedUserId, modifiedSince);
                    } else {
                        response = requestManager.postForm(path, paramMap, modifiedSince);
                    }
                    // Only the two post branches check for a null response; in that case the
                    // result is empty rather than an exception.
                    if (null == response) {
                        AppLog.verbose(
                                "ClientProtoUtil",
                                "Server returned null for " + path);
                        return new ResultSet();
                    }

                    if (response.hasErrorDetails()) {
                        ErrorProto.Code code = response.getCode();
                        if (code == ErrorProto.Code.NOT_FOUND && isPurchase) {
                            return new ResultSet();
                        }

                        // Only UNKNOWN keeps its own code; every other server code, apart from the
                        // NOT_FOUND purchase case, becomes BAD_REQUEST. The server message is
                        // passed in as the action text of the exception.
                        ClientException.ClientErrorCode clientError =
                                ClientException.ClientErrorCode.BAD_REQUEST;
                        if (code == ErrorProto.Code.UNKNOWN) {
                            clientError = ClientException.ClientErrorCode.UNKNOWN;
                        }
                        throw new ClientException(
                                "Server response contains an error code, request failed error=" + code,
                                clientError, response.getMessage());
                    }
                }
                // A get response reaches this line directly, even if it is null or carries error
                // details.
                return new ResultSet(response);
            } catch (ClientException e) {
                final ClientException.ClientErrorCode clientError = e.getErrorCode();
                // This also catches the exception thrown just above. A server error whose code is
                // UNKNOWN therefore ends in an empty ResultSet, while BAD_REQUEST propagates to
                // the caller.
                boolean authenticationError =
                        clientError == ClientException.ClientErrorCode.GATEWAY_TIMEOUT_ERROR
                                || clientError == ClientException.ClientErrorCode.UNKNOWN;
                // Only one attempt is made; timeouts and unknown errors end in an empty result.
                if (!authenticationError) {
                    throw e;
                }
            }
        }
        // Reached only when a GATEWAY_TIMEOUT_ERROR or UNKNOWN exception was swallowed in the
        // loop.
        return new ResultSet();
    }

    /** Converts a {@link IssueSummaryProto} to an {@link IssueSummary} instance. */
    public static IssueSummary toIssueSummary(final @Nullable IssueSummaryProto proto) {
        // A missing proto gives a null summary rather than an exception.
        if (proto == null) {
            return null;
        }

        ImageSetProto cover = proto.cover_image;
        // The cover image set is passed as is, even when the proto has none.
        ImageDescriptor coverImage = new ImageDescriptor(cover);

        Integer usdPrice = proto.usd_price_in_cents;
        // A zero or negative price is treated as absent. For example, 0 becomes null, while 199
        // stays 199.
        if (usdPrice != null && usdPrice <= 0) {
            usdPrice = null;
        }

        // Wire.get returns the default constant when the field is unset. Manga reading is on only
        // when the format value is exactly 1.
        Integer manga = Wire.get(
                proto.manga_format, IssueSummaryProto.DEFAULT_MANGA_FORMAT);
        boolean isMangaRight = (manga == 1);

        List<IssueFormats> availableFormats = IssueFormats.fromProtoValues(proto.available_format);

        String comicId = proto.comic_id;
        String seriesId = proto.series_id;
        String title = proto.title;
        String issueNum = proto.issue_num;
        if (issueNum == null) {
            issueNum = null;
        }
        String volumeNum = proto.volume_num;
        if (volumeNum == null) {
            volumeNum = null;
        }
        String volumeTitle = proto.volume_title;
        if (volumeTitle == null) {
            volumeTitle = null;
        }
        String collationLetter = proto.collation_letter;
        if (collationLetter == null) {
            collationLetter = null;
        }
        Integer starRating = proto.star_rating;
        // A missing rating count becomes 0, while a missing star rating stays null.
        long starRatingCount = (proto.star_rating_count == null) ? 0l : proto.star_rating_count;
        String sku = proto.sku;
        if (sku == null) {
            sku = null;
        }
        Integer ageRating = proto.age_rating;

        // Using the proto default keeps the unboxing on the next line from meeting an unset field;
        // the same pattern is used for the restriction and borrowable fields below.
        Boolean forceGuidedValue = Wire.get(
                proto.force_guided, IssueSummaryProto.DEFAULT_FORCE_GUIDED);
        boolean forceGuided = forceGuidedValue;
        String shareUrl = proto.share_url;
        if (shareUrl == null) {
            shareUrl = null;
        }
        Integer pageCount = proto.page_count;
        String language = proto.language;
        // Price data is wrapped even when the proto field is unset, whereas collected issues below
        // are wrapped only when present.
        PriceData priceData = new PriceData(proto.price_data);
        Integer issuePosition = proto.issue_position;
        String sellerOfRecord = proto.seller_of_record;
        if (sellerOfRecord == null) {
            sellerOfRecord = null;
        }
        IntRange collectedIssues;
        if (proto.collected_issues != null) {
            collectedIssues = new IntRange(proto.collected_issues);
        } else {
            collectedIssues = null;
        }

        Boolean isRestricted = Wire.get(
                proto.is_restricted, IssueSummaryProto.DEFAULT_IS_RESTRICTED);
        boolean isRestrictedRight = isRestricted;

        Integer restrictedType = Wire.get(
                proto.restriction_type, IssueSummaryProto.DEFAULT_RESTRICTION_TYPE);
        int restrictedTypeRight = restrictedType;

        Boolean isBorrowable = Wire.get(
                proto.is_borrowable, IssueSummaryProto.DEFAULT_IS_BORROWABLE);
        boolean isBorrowableRight = isBorrowable;

        // Arguments are passed by position, and many neighbours share a type (String, Integer,
        // boolean). A reordering that compiles can still put values into the wrong fields, so this
        // order must match the IssueSummary constructor.
        return new IssueSummary(
                comicId,
                seriesId,
                title,
                issueNum,
                volumeNum,
                volumeTitle,
                collationLetter,
                starRating,
                starRatingCount,
                sku,
                usdPrice,
                coverImage,
                ageRating,
                forceGuided,
                availableFormats,
                shareUrl,
                pageCount,
                isMangaRight,
                language,
                priceData,
                issuePosition,
                sellerOfRecord,
                collectedIssues,
                isRestrictedRight,
                restrictedTypeRight,
                isBorrowableRight);
    }
}
