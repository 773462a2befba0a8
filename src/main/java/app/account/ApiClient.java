/*
 * Wraps the RequestManager so the app can call the catalog, purchase, wish list, cart and
 * borrowed-book services with typed results. Most public methods build a String-keyed parameter
 * map with small helpers such as addParam, send it as a GET, an authenticated POST, a protobuf
 * POST or a JSON request, then decode the protobuf or JSON reply into app model objects. Paged
 * catalog lookups go through ProtoUtils.executeWithRetry into a ResultSet, decode each entry in
 * turn and wrap the list in a Page with the result set's total count and start index. Failures
 * either surface as ClientException, mostly with RESPONSE_INVALID for decode errors, or are logged
 * and turned into an empty list, false or null, depending on the method. Cart, order and purchase
 * calls read the tid from the shared user settings and write store param, currency and gift card
 * values back into them.
 */
package app.account;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.account.ClientException.ClientErrorCode;
import app.core.analytics.Analytics;
import app.core.analytics.AnalyticsEvent;
import app.auth.CredentialsManager;
import app.auth.MapCredentials;
import app.auth.TokenCredentials;
import app.network2.AppServices;
import app.security.UserSettings;
import app.util.AppLog;
import app.util.DeviceUtils;
import app.util.StringUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.base.Preconditions;

import com.elnovel.client.account.Account;
import com.elnovel.client.account.MerchantAccount;
import com.elnovel.client.cart.ShoppingCart;
import com.elnovel.client.catalog.CatalogChanges;
import com.elnovel.client.catalog.CreatorSummary;
import com.elnovel.client.catalog.Issue;
import com.elnovel.client.catalog.IssueFormats;
import com.elnovel.client.catalog.IssueSummary;
import com.elnovel.client.catalog.PostComicDetails;
import com.elnovel.client.catalog.Publisher;
import com.elnovel.client.catalog.SeriesSummary;
import com.elnovel.client.catalog.StorylineSummary;
import com.elnovel.client.comicsunlimited.Subscription;
import com.elnovel.client.guides.GuideSummary;
import com.elnovel.client.guides.GuideType;
import com.elnovel.client.image.ImageDescriptor;
import com.elnovel.client.purchases.AccountTransactionState;
import com.elnovel.client.purchases.Purchase;
import com.elnovel.client.purchases.PurchasedSeriesSummary;
import com.elnovel.client.purchases.RecordedTransaction;
import com.elnovel.client.retail.RetailLocation;
import com.elnovel.comics.app.ComicsApp;
import com.elnovel.featured.model.FeaturedPage;
import com.elnovel.protobuf.common.PriceDataProto;
import com.elnovel.protobuf.network.CartRequestProto;
import com.elnovel.protobuf.network.CartResponseProto;
import com.elnovel.protobuf.network.ComicFormatProto;
import com.elnovel.protobuf.network.CreatorSummaryProto;
import com.elnovel.protobuf.network.ErrorProto;
import com.elnovel.protobuf.network.FeaturedPageProto;
import com.elnovel.protobuf.network.GuideSummaryProto;
import com.elnovel.protobuf.network.IssueProto;
import com.elnovel.protobuf.network.IssueSummaryProto;
import com.elnovel.protobuf.network.ItemProto;
import com.elnovel.protobuf.network.MerchantAccountProto;
import com.elnovel.protobuf.network.ObjectSetProto;
import com.elnovel.protobuf.network.OrderRequestProto;
import com.elnovel.protobuf.network.OrderResponseProto;
import com.elnovel.protobuf.network.PostComicSummaryProto;
import com.elnovel.protobuf.network.PublisherProto;
import com.elnovel.protobuf.network.PurchaseTransactionProto;
import com.elnovel.protobuf.network.RecordPurchasesRequestProto;
import com.elnovel.protobuf.network.RecordPurchasesResponseProto;
import com.elnovel.protobuf.network.ResponseProto;
import com.elnovel.protobuf.network.RetailLocationProto;
import com.elnovel.protobuf.network.SectionedPageProto;
import com.elnovel.protobuf.network.SeriesOverviewProto;
import com.elnovel.protobuf.network.SeriesSummaryProto;
import com.elnovel.protobuf.network.StorylineSummaryProto;
import com.elnovel.protobuf.network.UpgradeStatusProto;
import com.elnovel.protobuf.network.UserCredentialsProto;
import com.elnovel.purchase.PurchaseTransaction;
import com.squareup.wire.Wire;

import lombok.SneakyThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is final and set once in the constructor, so one instance can serve many calls; what
 * changes between calls lives in the request manager, the user settings and the credentials behind
 * the managers, not here.
 */
public class ApiClient {
    /**
     * Carries all network traffic of this class: plain GETs, authenticated posts, protobuf posts
     * and JSON requests, as well as the paged calls that ProtoUtils.executeWithRetry makes on it.
     */
    private final RequestManager requester;
    /**
     * Read for the tid sent with protobuf posts and for the prefer-HD setting in
     * checkUpgradeStatus; written with the store param, user currency and gift card amounts that
     * validateCart and processOrder receive.
     */
    private final UserSettings userSettings;
    /**
     * Kept for device queries, namely the high-end check, device type and user agent, and for
     * looking up the credentials manager again inside processOrder.
     */
    private final Context context;
    /**
     * Receives the wish list add and remove events and the record-purchases failure event; nothing
     * is logged here unless the matching request path reaches those lines.
     */
    private final Analytics analytics;
    /**
     * Turns token credentials into the auth token that processOrder, recordPurchases and
     * validateCart embed in the protobuf user credentials they send.
     */
    private final CredentialsManager credentialsManager;
    
    /**
     * Result of checkUpgradeStatus: NONE when nothing newer applies, UPDATE when the server's
     * version string compares greater than the local one, UPGRADE when the provisional HD format
     * is offered on a first attempt.
     */
    public enum ItemUpdateState {
        NONE,
        UPDATE,
        UPGRADE
    }

    /**
     * Creates an {@link ApiClient} to allow API access backed by the given
     * {@link RequestManager}.
     *
     * @param context the context used to reach the application services
     * @param requestManager used to handle the HTTP requests to the service
     */
    public ApiClient(@NonNull Context context,
                     @NonNull RequestManager requestManager) {
        this.context = context;
        // The cast needs the application object to be a ComicsApp; any other application class
        // makes this constructor throw ClassCastException before any field is set.
        ComicsApp app = (ComicsApp) context.getApplicationContext();
        this.requester = requestManager;
        this.userSettings = app.getUserSettings();
        this.analytics = app.getAnalytics();
        // The credentials manager comes from AppServices rather than from the ComicsApp instance,
        // so both lookups must resolve for construction to succeed.
        this.credentialsManager = AppServices.getCredentialsManager(context);
    }

    /**
     * Generates a {@link Page} of matching {@link StorylineSummary}
     * items. The given {@code params} should be the desired query key-value pairs to use to fetch
     * the list of storylines with the getDigitalStoryLines method.
     * <p>
     * This method should be called on a background thread, as it will acquire a network 
     * connection to process the request.
     * </p> 
     * 
     * @param params
     * the query pairs to use for the client
     * @param start
     * the start index in the result set of items to return
     * @param max
     * the max number of items to return
     * @param timeout
     * the timeout to use for the network connection in milliseconds
     * @return the {@link Page} of {@link StorylineSummary} objects in
     * the result set of the request
     * @throws ClientException
     * if the request fails to retrieve the storylines
     */
    private Page<StorylineSummary> getStorylineSummaries(Map<String, String> params, int start, int max, long timeout)
            throws ClientException {
        // Passes no credentials and the same two false flags as the other anonymous catalog
        // lookups; start and max select the range of the result set to fetch.
        final ResultSet rs = ProtoUtils.executeWithRetry(requester, "getDigitalStoryLines", params, start,
                max, timeout, null, false, false);
        try {
            // Decoding is all or nothing: a single malformed entry discards the storylines already
            // decoded and turns the whole call into a ClientException.
            int length = rs.size();
            List<StorylineSummary> out = new ArrayList<>(length);
            for (int i = 0; i < length; ++i) {
                okio.ByteString e = rs.get(i);
                StorylineSummaryProto issue = StorylineSummaryProto.ADAPTER.decode(e);
                out.add(new StorylineSummary(issue));
            }

            // The total count and start index come from the response, not from the arguments, so
            // callers can compute the next range from what the server actually returned; the
            // fourth Page argument is always null here.
            return new Page<>(out, rs.getTotalCount(), rs.getStartIndex(), null);

        } catch (IOException | NullPointerException | IllegalStateException e) {
            // NullPointerException and IllegalStateException are caught with IOException so that
            // model constructors rejecting missing proto fields are reported the same way as
            // unreadable bytes, as RESPONSE_INVALID.
            throw new ClientException("Error parsing StorylineSummary",
                    ClientException.ClientErrorCode.RESPONSE_INVALID, rs.getRequestDescription(), e);
        }
    }

    /**
     * Always holds dataFormat; type is added only when non-empty. Example: ("list", "") gives
     * {dataFormat=list}, while ("page", "x") gives {dataFormat=page, type=x}.
     */
    private Map<String, String> dataFormatParams(String format, String type) {
        Map<String, String> params = addParam("dataFormat", format, null);
        if (!TextUtils.isEmpty(type)) {
            params = addParam("type", type, params);
        }
        return params;
    }

    // Letter range is in the format : startletter, endletter.
    private Map<String, String> letterRangeParams(Character min, Character max) {
        // Stays null when both bounds are null, so callers and addCuParam must accept a null map.
        // Example: ('A', null) gives {startletter=A}, (null, 'M') gives {endletter=M}, and ('A',
        // 'M') gives both keys in one map.
        Map<String, String> params = null;
        if (min != null) {
            params = addParam("startletter", String.valueOf(min), null);
        }
        if (max != null) {
            params = addParam("endletter", String.valueOf(max), params);
        }
        return params;
    }

    /**
     * Converts a merchant account proto into the model for recordPurchases. It returns null for a
     * null proto, for an empty identifier, and for any merchant type outside the four mapped
     * cases, and recordPurchases then skips that account state.
     */
    static private MerchantAccount toMerchantAccount(MerchantAccountProto account) {
        MerchantAccount result;
        MerchantAccount.MerchantType merchant;

        if (account == null) return null;

        if (TextUtils.isEmpty(account.identifier)) {
            return null;
        }

        switch (account.merchant_type) {
            case AMAZON:
                merchant = MerchantAccount.MerchantType.AMAZON;
                break;
            case COMIXOLOGY:
                merchant = MerchantAccount.MerchantType.COMIXOLOGY;
                break;
            case GOOGLE:
                merchant = MerchantAccount.MerchantType.GOOGLE;
                break;
            case PAYPAL:
                merchant = MerchantAccount.MerchantType.PAYPAL;
                break;
            // Unmapped types are only logged at verbose level; the null merchant below turns them
            // into a null result rather than an exception.
            default:
                merchant = null;
                AppLog.verbose("ApiClient", "Ignoring unsupported merchant type: " + account.merchant_type);
                break;
        }

        if (merchant != null) {
            result = new MerchantAccount(merchant, account.identifier);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * A null device account yields a null map, which getPurchasedSeries passes on unchanged;
     * otherwise the single key device_account_id holds the account's merchant identifier, so the
     * account must carry a merchant account.
     */
    private Map<String, String> deviceAccountParams(Account device) {
        return device != null ? addParam("device_account_id", device.getMerchantAccount().getIdentifier(), null) : null;
    }

    /**
     * item_id is always set; when HD is requested comic_format is added with the name of
     * IPAD_PROVISIONAL_HD. Calling put directly is possible because addParam with a null map
     * always returns a new mutable map.
     */
    private Map<String, String> itemParams(String itemId, boolean requestHighResVersion) {
        Map<String, String> params = addParam("item_id", itemId, null);
        if (requestHighResVersion) {
            params.put("comic_format", IssueFormats.IPAD_PROVISIONAL_HD.name());
        }
        return params;
    }

    /**
     * With a null map a new HashMap is created; otherwise the given map is changed in place and
     * returned, so reassigning the result keeps the same instance. A HashMap keeps no order, so
     * callers that send indexed keys build a LinkedHashMap instead.
     */
    private Map<String, String> addParam(String name, String value,
                                         @Nullable Map<String, String> params) {
        if (params == null) {
            params = Maps.newHashMap();
        }
        params.put(name, value);
        return params;
    }

    /**
     * company_id is always set, even when companyId is null; imprint_id is added only for a
     * non-empty imprint.
     */
    private Map<String, String> publisherParams(String companyId, String imprintId) {
        Map<String, String> params = addParam("company_id", companyId, null);
        if (!TextUtils.isEmpty(imprintId)) {
            params = addParam("imprint_id", imprintId, params);
        }

        return params;
    }

    /**
     * Never throws: a server error code, a request failure or an undecodable body all leave the
     * result null and are only logged at debug level, so the caller must handle null.
     */
    @Nullable
    private PostComicSummaryProto fetchPostComicSummary(String comicId, long timeout) {
        PostComicSummaryProto details = null;
        try {
            final Map<String, String> params = addParam("id", comicId, null);
            ServerResponse response = requester.get("getPostComicSummary", params, timeout);
            // A null error code marks success throughout this class; only then is the body
            // decoded.
            if (response.getCode() == null) {
                details = PostComicSummaryProto.ADAPTER.decode(response.getBody());
            }
        } catch (ClientException | IOException e) {
            AppLog.debugWithThrowable(
                    "ApiClient",
                    "Error for comicId: " + comicId + " while parsing " + "PostComicSummary", e
            );
        }
        return details;
    }

    /**
     * Used by getNearbyRetailers. The timeout is fixed at 60 seconds here rather than taken from
     * the caller, unlike the other paged lookups.
     */
    private Page<RetailLocation> fetchRetailLocations(Map<String, String> params,
                                                      int start, int count)
            throws ClientException {
        final long timeout = 60000L;
        final ResultSet rs = ProtoUtils.executeWithRetry(requester, "locateRetailers", params, start, count,
                timeout, null, false, false);
        try {
            int length = rs.size();
            List<RetailLocation> out = new ArrayList<>(length);
            for (int i = 0; i < length; ++i) {
                // Each result set entry is one encoded RetailLocationProto; as in the other paged
                // lookups, one bad entry fails the whole page.
                RetailLocationProto retailLocation = RetailLocationProto.ADAPTER.decode(rs.get(i));

                // Wire.get substitutes the proto's default distance and partner when those
                // optional fields are absent, so the RetailLocation constructor receives values
                // even for sparse entries; the string fields are passed as they are, possibly
                // null.
                out.add(new RetailLocation(
                        retailLocation.store_id,
                        retailLocation.name,
                        retailLocation.street_address1,
                        retailLocation.street_address2,
                        retailLocation.town,
                        retailLocation.province,
                        retailLocation.zipcode,
                        retailLocation.phone,
                        retailLocation.hours,
                        Wire.get(retailLocation.distance, RetailLocationProto.DEFAULT_DISTANCE),
                        Wire.get(retailLocation.partner, RetailLocationProto.DEFAULT_PARTNER)
                ));
            }

            return new Page<>(out, rs.getTotalCount(), rs.getStartIndex(), null);
        } catch (IOException | NullPointerException | IllegalStateException e) {
            throw new ClientException("Error parsing RetailLocation",
                    ClientException.ClientErrorCode.RESPONSE_INVALID, rs.getRequestDescription(), e);
        }
    }

    /**
     * Decodes every entry into out. A decode failure throws IOException midway and leaves the
     * entries already added in out. getWishListItems and removeFromWishlist catch it and return
     * that partial list.
     */
    private void parseIssueSummaries(ServerResponse response, List<IssueSummary> out)
            throws ClientException, IOException {
        // The ResultSet is built straight from the response rather than through
        // ProtoUtils.executeWithRetry, so no paging parameters are involved and the whole response
        // is read.
        ResultSet rs = new ResultSet(response);
        for (int i = 0; i < rs.size(); ++i) {
            IssueSummaryProto issue = IssueSummaryProto.ADAPTER.decode(rs.get(i));
            // Conversion goes through ProtoUtils.toIssueSummary, whereas getIssueSummaries calls
            // the IssueSummary constructor directly.
            out.add(ProtoUtils.toIssueSummary(issue));
        }
    }

    /**
     * Shared by getSeriesOverview and getStoryLineOverview, which differ only in the method name.
     * Any server error code becomes NOT_FOUND, whatever the server reported, and a decode failure
     * becomes RESPONSE_INVALID carrying the response message.
     */
    private SeriesOverviewProto fetchSeriesOverview(@NonNull String method,
                                                    @NonNull String itemId,
                                                    long timeout)
            throws ClientException {
        final Map<String, String> params = addParam("id", itemId, null);
        final ServerResponse response = requester.get(method, params, timeout);
        if (response.getCode() != null) {
            throw new ClientException("Failed to fetch series overview for item ID " + itemId,
                    ClientException.ClientErrorCode.NOT_FOUND, null);
        }

        SeriesOverviewProto pbSeries;
        try {
            pbSeries = SeriesOverviewProto.ADAPTER.decode(response.getBody());
        } catch (IOException e) {
            throw new ClientException(
                    "Error decoding series overview protobuf response.",
                    ClientException.ClientErrorCode.RESPONSE_INVALID,
                    response.getMessage(),
                    e
            );
        }
        return pbSeries;
    }

    /**
     * Adds cu=1 only when cu is true. With true and a null map a new map is created; with false
     * the given map comes back unchanged, possibly null.
     */
    private Map<String, String> addCuParam(boolean cu, Map<String, String> params) {
        if (cu) {
            return addParam("cu", "1", params);
        }
        return params;
    }

    /**
     * Shared by the creator, genre, publisher and letter lookups. The creator, genre and letter
     * callers pass 0 for start, count and timeout, and those zeros are handed to
     * ProtoUtils.executeWithRetry as they are.
     */
    private Page<SeriesSummary> fetchSeriesSummaries(Map<String, String> params, int start,
                                                     int count, long timeout) throws ClientException {
        final ResultSet rs = ProtoUtils.executeWithRetry(requester, "getDigitalSeries", params, start,
                count, timeout, null, false, false);
        try {
            int listSize = rs.size();
            List<SeriesSummary> seriesList = new ArrayList<>(listSize);
            for (int i = 0; i < listSize; ++i) {
                SeriesSummaryProto pbSeries = SeriesSummaryProto.ADAPTER.decode(rs.get(i));
                seriesList.add(new SeriesSummary(pbSeries));
            }

            return new Page<>(seriesList, rs.getTotalCount(), rs.getStartIndex(), null);

        } catch (IOException | NullPointerException | IllegalStateException e) {
            throw new ClientException("Error parsing SeriesSummary", ClientException.ClientErrorCode.RESPONSE_INVALID, rs.getRequestDescription(), e);
        }

    }

    /**
     * A null type returns an empty list without any request. A server error is only logged, and a
     * parse failure is logged after the guides decoded so far were added, so the list can be
     * partial; a ClientException from the request itself still propagates.
     */
    public List<GuideSummary> getFeaturedGuides(GuideType type)
            throws ClientException {
        final List<GuideSummary> result = Lists.newArrayList();
        if (type == null) return result;
        try {
            // Asks for the list format; getFeaturedGuidesPage asks the same action for the page
            // format and returns a proto instead.
            Map<String, String> params = dataFormatParams("list", type.getKey());
            final long timeout = 60000L;
            final ServerResponse response = requester.get("getFeaturedGuides", params, timeout);

            if (response.hasErrorDetails()) {
                AppLog.warn("ApiClient", "Failed to fetch featured guides list for " +
                        "type=" + type.getKey() + ", error=" + response.getCode());
            } else {
                ResultSet resultSet = new ResultSet(response);
                int num_guides = resultSet.size();
                for (int i = 0; i < num_guides; i++) {
                    okio.ByteString ext = resultSet.get(i);
                    GuideSummaryProto guide_proto = GuideSummaryProto.ADAPTER.decode(ext);

                    ImageDescriptor image = new ImageDescriptor(guide_proto.image);

                    // Wire.get fills in the proto defaults for a missing guide id or object count;
                    // the target URI and title are passed through and may be null.
                    GuideSummary guide = new GuideSummary(
                            Wire.get(guide_proto.guide_id, GuideSummaryProto.DEFAULT_GUIDE_ID),
                            guide_proto.target_uri,
                            guide_proto.title,
                            Wire.get(guide_proto.object_count, GuideSummaryProto.DEFAULT_OBJECT_COUNT),
                            image
                    );
                    result.add(guide);
                }
            }
        } catch (IOException | NullPointerException | IllegalStateException e) {
            AppLog.debugWithThrowable(
                    "ApiClient",
                    "Failed to parse featured guides list response.",
                    e
            );
        }
        return result;
    }

    public List<IssueSummary> getIssueSummaries(List<String> ids, long timeout)
            throws ClientException {

        List<List<String>> batches;
        // Requests are split into batches of at most BATCH_MAX ids.
        final int BATCH_MAX = 200;
        // Example: 450 ids are split by Lists.partition into views of 200, 200 and 50, giving
        // three requests; 200 or fewer ids go out as one batch holding the original list.
        if (ids.size() > BATCH_MAX) {
            batches = Lists.partition(ids, BATCH_MAX);
        } else {
            batches = Lists.newArrayList();
            batches.add(ids);
        }

        List<IssueSummary> issues = Lists.newArrayList();
        for (List<String> batch : batches) {
            // The LinkedHashMap keeps ids[0], ids[1] and so on in insertion order, and the counter
            // restarts at zero for every batch, so each request indexes its own ids from ids[0].
            Map<String, String> postParams = Maps.newLinkedHashMap();
            int i = 0;
            for (String id : batch) {
                postParams.put("ids[" + i++ + "]", id);
            }
            // Start and count are both 0 and no credentials are sent; the ids alone define the
            // request.
            final ResultSet rs = ProtoUtils.executeWithRetry(requester, "getIssueSummaries",
                    postParams, 0, 0, timeout, null, false, true);
            for (i = 0; i < rs.size(); i++) {

                // Unlike the paged lookups, a bad entry here is only logged and skipped, so the
                // result can hold fewer issues than ids were requested.
                try {
                    okio.ByteString e = rs.get(i);
                    IssueSummaryProto pb_issue = IssueSummaryProto.ADAPTER.decode(e);
                    issues.add(new IssueSummary(pb_issue));
                } catch (IOException | NullPointerException | IllegalStateException e) {
                    AppLog.debugWithThrowable("ApiClient", "Failed to " +
                            "parse issue summary at index=" + i + ", issue will not be included.", e);
                }
            }
        }

        if (batches.size() > 1) {
            // Restores the caller's order after several batches by each issue's position in ids.
            // Example: ids [7, 3] returned as 3 then 7 give indexes 1 and 0, so 7 sorts first. An
            // id missing from ids gets -1 and sorts ahead; with one batch the server's order is
            // kept.
            Collections.sort(issues, (lhs, rhs) -> Integer.compare(ids.indexOf(lhs.getId()), ids.indexOf(rhs.getId())));
        }
        return issues;
    }

    /**
     * Returns null instead of throwing. When fetchPostComicSummary returns null, reading
     * current_issue raises NullPointerException, which the catch below logs and turns into that
     * null return.
     */
    public PostComicDetails getPostComicDetails(String comicId, long timeout) {
        try {
            final PostComicSummaryProto proto_post_comic = fetchPostComicSummary(comicId, timeout);
            IssueSummary current = null;
            IssueSummary nextInSeries = null;
            String storylineTitle = null;
            IssueSummary nextInStoryline = null;

            // Current issue, next in series and next in storyline are each optional in the proto;
            // a missing one stays null in the PostComicDetails.
            if (proto_post_comic.current_issue != null) {
                current = new IssueSummary(proto_post_comic.current_issue);
            }
            if (proto_post_comic.next_in_series != null) {
                nextInSeries = new IssueSummary(proto_post_comic.next_in_series);
            }
            storylineTitle = proto_post_comic.storyline_title;
            if (proto_post_comic.next_in_storyline != null) {
                nextInStoryline = new IssueSummary(proto_post_comic.next_in_storyline);
            }
            // relatedSeries stays null rather than an empty list when the proto carries no related
            // series, so consumers must check for null.
            List<SeriesSummary> relatedSeries = null;
            final int related_count = proto_post_comic.related_series.size();
            if (related_count > 0) {
                relatedSeries = new ArrayList<>(related_count);
                for (int i = 0; i < proto_post_comic.related_series.size(); i++) {
                    SeriesSummaryProto pbSeries = proto_post_comic.related_series.get(i);
                    relatedSeries.add(new SeriesSummary(pbSeries));
                }
            }
            return new PostComicDetails(current, nextInSeries, storylineTitle,
                    nextInStoryline, relatedSeries);

        } catch (NullPointerException | IllegalStateException e) {
            AppLog.debugWithThrowable(
                    "ApiClient",
                    "Error for comicId: " + comicId + " while parsing " + "PostComicSummary: "
                            + ClientException.ClientErrorCode.RESPONSE_INVALID, e
            );
            return null;
        }
    }

    public Page<Purchase> getPurchaseTransactions(TokenCredentials apiCredentials, int startIndex,
                                                  int resultCount, Map<String, String> params)
            throws ClientException {
        // Null credentials fail here with NullPointerException before any request; the credentials
        // are needed both to authenticate and to tag each Purchase.
        Preconditions.checkNotNull(apiCredentials, "User credentials must not be null.");

        final long timeout = 60000L;
        // Unlike the catalog lookups, the credentials are passed and both flags are true;
        // startIndex and resultCount page through the user's transactions.
        final ResultSet rs = ProtoUtils.executeWithRetry(requester, "getPurchaseTransactions",
                params, startIndex, resultCount, timeout, apiCredentials, true, true);

        try {

            int len = rs.size();
            List<Purchase> out = Lists.newArrayListWithCapacity(len);

            for (int i = 0; i < len; i++) {
                okio.ByteString e = rs.get(i);
                PurchaseTransactionProto purchaseTransaction = PurchaseTransactionProto.ADAPTER.decode(e);

                // Every Purchase is tagged with the merchant account of the credentials used for
                // the request, not one read from the transaction proto.
                out.add(new Purchase(purchaseTransaction, apiCredentials.getMerchantAccount()));
            }

            return new Page<>(out, rs.getTotalCount(), rs.getStartIndex(), null);

        } catch (IOException | NullPointerException | IllegalStateException e) {
            throw new ClientException(
                    "Error parsing purchase transactions from response.",
                    ClientException.ClientErrorCode.RESPONSE_INVALID, rs.getRequestDescription(), e
            );
        }
    }

    public List<PurchasedSeriesSummary> getPurchasedSeries(Account deviceCredentials,
                                                           TokenCredentials apiCredentials)
            throws ClientException {
        List<PurchasedSeriesSummary> out = Lists.newArrayList();

        // With both arguments null the result is an empty list and no request is sent. With only a
        // device account the params carry its id and the credentials are null; with only user
        // credentials the params are null.
        if (deviceCredentials != null || apiCredentials != null) {

            Map<String, String> params = deviceAccountParams(deviceCredentials);
            final long timeout = 60000L;
            final ResultSet rs = ProtoUtils.executeWithRetry(requester, "getPurchasedSeries", params,
                    0, 0, timeout, apiCredentials, true, true);

            try {
                int len = rs.size();
                for (int i = 0; i < len; ++i) {
                    okio.ByteString e = rs.get(i);
                    SeriesSummaryProto seriesOverview = SeriesSummaryProto.ADAPTER.decode(e);

                    out.add(new PurchasedSeriesSummary(seriesOverview));
                }

            } catch (IOException | NullPointerException | IllegalStateException e) {
                throw new ClientException(
                        "Error parsing purchased series summary from response.",
                        ClientException.ClientErrorCode.RESPONSE_INVALID, rs.getRequestDescription(), e
                );
            }
        }

        return out;
    }

    /**
     * The response code is not examined first; the body is decoded whatever it holds, and only
     * decode or conversion failures become RESPONSE_INVALID with the response message.
     */
    public SeriesSummary getSeriesSummary(String series_id)
            throws ClientException {
        Map<String, String> params = addParam("series_id", series_id, null);
        final long timeout = 60000L;
        final ServerResponse response = requester.get("getSeriesSummary", params, timeout);
        try {
            okio.ByteString e = response.getBody();
            SeriesSummaryProto pbSeries = SeriesSummaryProto.ADAPTER.decode(e);
            return new SeriesSummary(pbSeries);

        } catch (IOException | NullPointerException | IllegalStateException e1) {
            throw new ClientException(
                    "Error parsing issue summary for getSeriesSummary.",
                    ClientException.ClientErrorCode.RESPONSE_INVALID, response.getMessage(), e1
            );
        }
    }

    public List<IssueSummary> getWishListItems(TokenCredentials apiCredentials) throws ClientException {
        List<IssueSummary> issues = Lists.newArrayList();
        // Null credentials give an empty list with no request. A server error is only logged; a
        // decode failure part way keeps the issues parsed so far, as parseIssueSummaries explains,
        // while a ClientException from the post propagates.
        if (apiCredentials != null) {
            try {
                final long timeout = 60000L;

                // The request asks for at most 500 wish list items; anything beyond that is not
                // fetched by this call.
                Map<String, String> params = addParam("limit", "500", null);

                ServerResponse response = requester.postWithAuth(apiCredentials,
                        "getWishListItemsForUser", params, true, timeout);

                if (response.hasErrorDetails()) {
                    AppLog.warn("ApiClient", "getWishListItemsForUser failed,  user="
                            + apiCredentials.toString() + ", errorCode="
                            + response.getCode());
                } else {
                    parseIssueSummaries(response, issues);
                }
            } catch (IOException | NullPointerException | IllegalStateException e) {
                AppLog.debugWithThrowable("ApiClient", "getWishListItemsForUser failed. [user="
                        + apiCredentials.toString() + "]", e);
            }
        }

        return issues;
    }

    public boolean isInWishList(String comicId, TokenCredentials apiCredentials) {
        // An empty comic id raises IllegalArgumentException and null credentials raise
        // NullPointerException, both before any request is made.
        Preconditions.checkArgument(!TextUtils.isEmpty(comicId),
                "Cannot use a null or empty comic ID with a wish list.");
        Preconditions.checkNotNull(apiCredentials,
                "Cannot manipulate a wish list for a null user.");

        boolean is_in_wish_list = false;
        try {
            final long timeout = 60000L;

            Map<String, String> params = itemParams(comicId, false);

            ServerResponse response = requester.postWithAuth(apiCredentials,
                    "getWishListStatusForItem", params, true,
                    timeout);
            if (response.hasErrorDetails()) {
                // The user identifier goes through StringUtils.maskEmail before logging here,
                // while the other wish list methods log apiCredentials.toString().
                AppLog.warn("ApiClient",
                        "getWishListStatusForItem failed, " +
                                "itemId=" + comicId +
                                " user=" + StringUtils.maskEmail(apiCredentials.getMerchantAccount().getIdentifier()) +
                                ", errorCode=" + response.getCode());
            } else {
                try {
                    ResponseProto responseInner = ResponseProto.ADAPTER.decode(response.getBody());
                    // Wire.get uses the proto's default status when the field is missing; only a
                    // status of exactly 1 counts as being on the wish list, and every other value,
                    // server error or parse failure yields false.
                    final int wish_list_status = Wire.get(responseInner.status, ResponseProto
                            .DEFAULT_STATUS);
                    is_in_wish_list = wish_list_status == 1;
                } catch (IOException | NullPointerException | IllegalStateException e) {
                    AppLog.warn(
                            "ApiClient",
                            "Failed to unwrap inner Response.proto, invalid response from " +
                                    "server."
                    );
                }
            }
        } catch (ClientException e) {
            AppLog.debugWithThrowable("ApiClient",
                    "getWishListStatusForItem failed, " + "itemId=" + comicId +
                            " user=" + StringUtils.maskEmail(apiCredentials.getMerchantAccount().getIdentifier()) +
                            ", errorCode=" + e.getErrorCode().toString(), e
            );
        }
        return is_in_wish_list;
    }

    /**
     * Returns the "borrowed" flag of the JSON reply. A null reply or one without that key throws
     * ClientException with a null error code, the reply text in the message and the request
     * described as a GET of the book path.
     */
    public boolean isBookBorrowed(TokenCredentials credentials, String bookId)
            throws ClientException {
        final boolean[] result = new boolean[1];

        Map<String, String> params = addParam("IdType", "BOOK_ID", null);
        final JSONObject jsonResult =
                requester.requestJson(0, "user/unlimited/books/" +
                        bookId, params, null, credentials);

        if (jsonResult != null && jsonResult.has("borrowed")) {
            result[0] = jsonResult.optBoolean("borrowed");
        } else {
            String str = jsonResult != null ? jsonResult.toString() : "null";
            throw new ClientException("server returned unexpected response of " + str,
                    null,
                    "GET " + "user/unlimited/books/" + bookId
            );
        }

        return result[0];
    }

    public ItemUpdateState checkUpgradeStatus(String itemId, String version, int attemptCount)
            throws ClientException {
        // HD is offered only when the device counts as high-end and the user prefers HD; the same
        // flag decides whether itemParams adds comic_format to the request.
        boolean allowHdUpgrade = DeviceUtils.isHighEndDevice(context) && userSettings
                .isPreferHdComics();
        Map<String, String> params = itemParams(itemId, allowHdUpgrade);

        final long timeout = 60000L;
        final ServerResponse response = requester.get("getDigitalItemVersion", params, timeout);
        try {
            UpgradeStatusProto check = UpgradeStatusProto.ADAPTER.decode(response.getBody());
            ItemUpdateState status = ItemUpdateState.NONE;
            // String.compareTo of the server version against the local one; a positive value means
            // the server's string sorts after the local string.
            int upgrade = check.version.compareTo(version);

            // Prefer the provisional HD version on the first attempt.
            if (allowHdUpgrade && attemptCount == 0
                    && check.format == ComicFormatProto.PROVISIONAL_IPAD_HD) {
                status = ItemUpdateState.UPGRADE;

                // Otherwise update when the server has a newer version.
            } else if (upgrade > 0) {
                status = ItemUpdateState.UPDATE;
            }

            return status;

        } catch (Exception e) {
            throw new ClientException("getDigitalItemVersion failed",
                    ClientException.ClientErrorCode.RESPONSE_INVALID, response.getMessage(), e);
        }
    }

    public Page<RetailLocation> getNearbyRetailers(Location location, int startIndex, int resultCount)
            throws ClientException {
        // The location must be non-null. lon and lat are the decimal strings of the location, and
        // dist is always 20 whatever the caller wants.
        Map<String, String> params = addParam("lon",
                String.valueOf(location.getLongitude()), null);
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("dist", "20");
        return fetchRetailLocations(params, startIndex, resultCount);
    }

    /** A GET of the given action through this client's {@link RequestManager}. */
    public ServerResponse get(String apiAction, Map<String, String> params, long timeout)
            throws ClientException {
        return requester.get(apiAction, params, timeout);
    }

    /** An authenticated POST of the given action through this client's {@link RequestManager}. */
    public ServerResponse post(Account account, String apiAction, Map<String, String> params)
            throws ClientException {
        return requester.post(account, apiAction, params);
    }

    @SneakyThrows
    public JSONObject getPartnerProfile(MapCredentials credentials) {
        return requester.requestJsonNoApiHeaders(0, "users/marvel/profile" +
                "/mobile/", null, null, credentials);
    }

    public OrderResponseProto processOrder(ShoppingCart cart)
            throws ClientException {
        // A null cart throws NullPointerException; a cart whose item set is null returns null
        // without any request, which callers must tell apart from a real response.
        Preconditions.checkNotNull(cart,
                "Cannot process an order for a null shopping cart.");

        Set<ShoppingCart.Item> proto_items = cart.items;
        if (proto_items != null) {
            OrderRequestProto.Builder builder = new OrderRequestProto.Builder();
            // Credentials are looked up again through AppServices on each call instead of using
            // the stored manager; the auth token then comes from the stored manager. A null result
            // fails on getAuthToken or buildUserCredentials.
            TokenCredentials apiCredentials = AppServices.getCredentialsManager(context).getCredentials();
            String postToken = credentialsManager.getAuthToken(apiCredentials);
            builder.user(apiCredentials.buildUserCredentials(postToken));
            // The item list is assigned straight to the builder field with room for every cart
            // item before the loop fills it.
            builder.item = new ArrayList<>(proto_items.size());

            if (!TextUtils.isEmpty(cart.discountCode)) {
                builder.discount_code(cart.discountCode);
            }

            for (ShoppingCart.Item item : proto_items) {
                builder.item.add(item.toProto());
            }

            final long timeout = 60000L;
            // Protobuf posts are identified by the tid from user settings rather than by
            // credentials, matching validateCart and recordPurchases.
            final ServerResponse response = requester.postProto("processOrder",
                    userSettings.getTid(), builder.build(), timeout);

            if (response.getCode() != null) {
                // Any server error code is raised as BAD_REQUEST built from the response, with the
                // code in the message.
                throw response.toException("Failed to process order, server error: "
                        + response.getCode(), ClientErrorCode.BAD_REQUEST);
            }
            try {
                OrderResponseProto proto_response = OrderResponseProto.ADAPTER.decode(response.getBody());
                CartResponseProto proto_cart = proto_response.cart;
                if (proto_cart != null) {
                    String store_param = proto_cart.store_param;

                    // The store param is saved with true here, while validateCart passes true only
                    // for signed-in users; the remaining gift card amount is stored as the string
                    // the server sent.
                    userSettings.setStoreParam(store_param, true);
                    String egiftcard_remaining = proto_cart.egiftcard_remaining;
                    userSettings.setEgiftRemainingAmount(egiftcard_remaining);

                    AppLog.debug("ApiClient", "processOrder API call successful with #" + proto_cart.item.size() +
                            " items and cart items=" + cart);
                } else {
                    AppLog.verbose("ApiClient", "processOrder API call errored with null cart " +
                            "items, current shopping cart=" + cart);
                }
                return proto_response;

            } catch (Exception e) {
                throw response.toException(
                        "Failed to parse order response protobuf.",
                        ClientErrorCode.RESPONSE_INVALID
                );
            }
        }
        return null;
    }

    /**
     * Records the completed purchases of one or more items with the
     * <tt>recordPurchasesRequest</tt> api for the device account and, if given, the user's account.
     * <p/>
     * If the {@code version} parameter is set, it is sent with the request.
     * </p>
     * This method must be called from a non-UI thread, as it will acquire a network connection to
     * process the request.
     *
     * @param transactions
     * the purchase transactions to record
     * @param deviceCredentials
     * the device account credentials
     * @param apiCredentials
     * the user credentials for which the transactions occurred, or null
     * @param version
     * the version to send, or empty to send none
     * @return the list of {@link RecordedTransaction} items contained in the
     * response
     * @throws ClientException
     * if the request fails to record the purchases
     */
    public List<RecordedTransaction> recordPurchases(List<PurchaseTransaction> transactions,
                                                                    Account deviceCredentials, TokenCredentials apiCredentials, String version)
            throws ClientException {

        // Device credentials are mandatory; null or empty transactions skip the request and return
        // an empty list after a verbose log.
        Preconditions.checkNotNull(deviceCredentials, "Device credentials must not be null.");
        List<RecordedTransaction> result = Lists.newArrayList();

        if (transactions != null && !transactions.isEmpty()) {
            RecordPurchasesRequestProto.Builder builder = new RecordPurchasesRequestProto.Builder();

            if (!TextUtils.isEmpty(version)) {
                builder.version(version);
            }

            MerchantAccountProto.MerchantType merchantType;
            try {
                // toProto signals an unsupported merchant type with IllegalStateException, which
                // is rethrown as IllegalArgumentException naming the type before any request is
                // sent.
                merchantType = deviceCredentials.getMerchantAccount().getMerchantType().toProto();
            } catch (IllegalStateException e) {
                throw new IllegalArgumentException("Unsupported device account merchant type: "
                        + deviceCredentials.getMerchantAccount().getMerchantType());
            }
            MerchantAccountProto.Builder deviceAccountBuilder = new MerchantAccountProto
                    .Builder();
            deviceAccountBuilder.merchant_type(merchantType);
            deviceAccountBuilder.identifier(deviceCredentials.getMerchantAccount().getIdentifier());
            UserCredentialsProto.Builder credentialsBuilder = new UserCredentialsProto
                    .Builder();
            credentialsBuilder.account(deviceAccountBuilder.build());
            builder.device_account_credentials(credentialsBuilder.build());

            if (apiCredentials != null) {
                // User credentials, when given, must carry the one merchant type the precondition
                // checks, or IllegalArgumentException is thrown before the token is fetched.
                Preconditions.checkArgument(apiCredentials.getMerchantAccount().getMerchantType() ==
                                MerchantAccount.MerchantType.COMIXOLOGY,
                        "Merchant type must be EXAMPLESTORE for Examplestore credentials");
                String postToken = credentialsManager.getAuthToken(apiCredentials);
                builder.comixology_account_credentials(apiCredentials.buildUserCredentials(postToken));
            }
            builder.device_class(DeviceUtils.getDeviceType(context));

            // The request can end up with fewer transactions than given, even none: unknown states
            // and transactions without a merchant proto are skipped, yet the request is still
            // sent.
            builder.transaction = new ArrayList<>(transactions.size());
            for (PurchaseTransaction transaction : transactions) {
                RecordPurchasesRequestProto.Transaction.Builder purchaseBuilder =
                        new RecordPurchasesRequestProto.Transaction.Builder();
                RecordPurchasesRequestProto.Transaction.State state;
                // CANCELLED is sent as REVOKED, so the server sees both cases alike; any other
                // unmapped state is dropped.
                switch (transaction.getState()) {
                    case PURCHASED:
                        state = RecordPurchasesRequestProto.Transaction.State.PURCHASED;
                        break;
                    case MULTIPLE_ITEMS:
                        state = RecordPurchasesRequestProto.Transaction.State.MULTIPLE_ITEMS;
                        break;
                    case REVOKED:
                    case CANCELLED:
                        state = RecordPurchasesRequestProto.Transaction.State.REVOKED;
                        break;
                    default:
                        AppLog.verbose(
                                "ApiClient",
                                "Ignoring unsupported transaction state: " +
                                        transaction.getState()
                        );
                        // This continue applies to the enclosing for loop, not the switch, so the
                        // transaction is skipped without being added.
                        continue;
                }

                purchaseBuilder.transaction_state(state);

                MerchantAccountProto merchantAccount = transaction.getMerchantAccount().toProto();

                if (merchantAccount == null) {
                    continue;
                }

                purchaseBuilder.merchant_account(merchantAccount);
                // Each optional field is set only when present; product id and sku are turned into
                // strings with String.valueOf.
                if (transaction.getProductId() != null) {
                    purchaseBuilder.comic_id(String.valueOf(transaction.getProductId()));
                }
                if (transaction.getSku() != null) {
                    purchaseBuilder.sku(String.valueOf(transaction.getSku()));
                }
                if (transaction.getData() != null) {
                    purchaseBuilder.data(transaction.getData());
                }
                if (transaction.getSignature() != null) {
                    purchaseBuilder.signature(transaction.getSignature());
                }
                if (transaction.getReceipt() != null) {
                    purchaseBuilder.receipt(transaction.getReceipt());
                }
                if (transaction.getItemVersion() != null) {
                    PurchaseTransaction.ItemVersion version_obj = transaction.getItemVersion();
                    // A missing price is sent as -1; a present one is multiplied by 10. Example:
                    // list price 199 and no sale price give list_price_in_micros 1990 and
                    // sale_price_in_micros -1.
                    int list_price_micros = -1;
                    if (version_obj.getListPrice() != null) {
                        list_price_micros = version_obj.getListPrice() * 10;
                    }
                    int sale_price_micros = -1;
                    if (version_obj.getSalePrice() != null) {
                        sale_price_micros = version_obj.getSalePrice() * 10;
                    }
                    String display_price = "N/A";
                    if (version_obj.getDisplayPrice() != null) {
                        display_price = version_obj.getDisplayPrice();
                    }

                    PriceDataProto.Builder price_data_builder = new PriceDataProto.Builder();
                    price_data_builder.list_price_in_micros(list_price_micros)
                            .sale_price_in_micros(sale_price_micros);
                    // The display price falls back to "N/A" when absent, while list_price and
                    // currency_code are always "N/A".
                    price_data_builder.display_price(display_price)
                            .list_price("N/A")
                            .currency_code("N/A");
                    PriceDataProto price_data = price_data_builder.build();
                    purchaseBuilder.price_data(price_data);
                }

                // The sandbox flag is set on every transaction, unlike the optional fields above.
                purchaseBuilder.sandbox(transaction.isSandbox());

                builder.transaction.add(purchaseBuilder.build());
            }
            final String userId = userSettings.getTid();
            ServerResponse response = requester.postProto("recordPurchasesRequest", userId, builder.build(), 60000L);

            final ErrorProto.Code errorCode = response.getCode();
            if (errorCode == null) {
                try {
                    RecordPurchasesResponseProto responseProto = RecordPurchasesResponseProto.ADAPTER.decode(response.getBody());

                    // Every response item yields one RecordedTransaction, even when all of its
                    // account states are dropped below and its state set is empty.
                    for (RecordPurchasesResponseProto.Item item : responseProto.item) {
                        String itemId = item.comic_id;
                        String sku = item.sku;
                        Set<AccountTransactionState> transactionStates =
                                new HashSet<>(item.account_state.size());
                        for (RecordPurchasesResponseProto.Item.AccountState transaction : item
                                .account_state) {
                            // An unknown state leaves transactionState null, and the check further
                            // down then skips that account state.
                            AccountTransactionState.State transactionState = null;
                            switch (transaction.state) {
                                case ASSOCIATED:
                                    transactionState = AccountTransactionState.State.ASSOCIATED;
                                    break;
                                case NOT_ASSOCIATED:
                                    transactionState = AccountTransactionState.State.NOT_ASSOCIATED;
                                    break;
                                case REVOKED:
                                    transactionState = AccountTransactionState.State.REVOKED;
                                    break;
                                case AUTHENTICATION_FAILED:
                                    transactionState = AccountTransactionState.State.AUTHENTICATION_FAILED;
                                    break;
                                default:
                                    AppLog.verbose(
                                            "ApiClient",
                                            "Ignoring unsupported account/transaction " +
                                                    "state: " + transaction.state
                                    );
                                    break;
                            }

                            MerchantAccount account = toMerchantAccount(transaction.account);

                            // Skips states whose account did not map through toMerchantAccount or
                            // whose state was unknown.
                            if (account == null || transactionState == null) {
                                continue;
                            }

                            AccountTransactionState accountState =
                                    null;

                            // The user credentials are checked first, so an account equal to both
                            // is attributed to them; an account matching neither is dropped.
                            if (apiCredentials != null && apiCredentials.getMerchantAccount().equals(account)) {
                                accountState = new AccountTransactionState(apiCredentials,
                                        transactionState);
                            } else if (deviceCredentials != null && deviceCredentials.getMerchantAccount()
                                    .equals(account)) {
                                accountState = new AccountTransactionState(deviceCredentials,
                                        transactionState);
                            }

                            if (accountState != null) {
                                transactionStates.add(accountState);
                            }
                        }

                        // Item id and sku come from the response item, not from the request.
                        result.add(new RecordedTransaction(itemId, transactionStates, sku));
                    }
                } catch (IOException | NullPointerException | IllegalStateException e) {
                    throw new ClientException("Error parsing record purchases response.",
                            ClientErrorCode.RESPONSE_INVALID, response.getMessage(), e);
                }

            } else {

                // Send analytics for any error code from service
                AnalyticsEvent.AnalyticsEventBuilder eventBuilder = new
                        AnalyticsEvent.AnalyticsEventBuilder(
                        "recordPurchasesRequest Failure"
                );
                // The server's error code name goes into the event attribute so failures can be
                // grouped by code.
                eventBuilder.addAttribute("errorCode", errorCode.name());
                AnalyticsEvent builtEvent = eventBuilder.build();
                analytics.logEvent(builtEvent);

                // The analytics event above is logged before this throws, so every server error is
                // counted. The client error code follows the server's code through
                // ClientErrorCode.fromProtoCode.
                throw response.toException(
                        "Server returned error code. [rawError=" +
                                errorCode.name() + "]",
                        ClientErrorCode.fromProtoCode(errorCode)
                );
            }
        } else {
            // The empty list returned here is the same kind of result the server path gives for a
            // response without items.
            AppLog.verbose("ApiClient", "Cannot record transactions for a null or " +
                    "empty transaction list, returning empty recorded transaction items list.");
        }

        return result;
    }

    public boolean addToWishlist(String comicId, TokenCredentials apiCredentials, String
            source) {
        // An empty comic id throws IllegalArgumentException and null credentials throw
        // NullPointerException before any request.
        Preconditions.checkArgument(!TextUtils.isEmpty(comicId),
                "Cannot use a null or empty comic ID with a wish list.");
        Preconditions.checkNotNull(apiCredentials,
                "Cannot manipulate a wish list for a null user.");

        boolean wasSuccessful = false;
        try {
            final long timeout = 60000L;

            Map<String, String> params = itemParams(comicId, false);

            final ServerResponse response = requester.postWithAuth(apiCredentials,
                    "addItemToWishList", params, true,
                    timeout);
            // Success means only that the response carries no error details; the body is not read.
            wasSuccessful = !response.hasErrorDetails();
            if (!wasSuccessful) {
                AppLog.warn("ApiClient",
                        "addItemToWishList failed, " +
                                "itemId=" + comicId +
                                " user=" + apiCredentials.toString() +
                                ", errorCode=" + response.getCode());
            }
        } catch (ClientException e) {
            AppLog.debugWithThrowable(
                    "ApiClient",
                    "addItemToWishList failed, " + "itemId=" + comicId +
                            " user=" + apiCredentials.toString() +
                            ", errorCode=" + e.getErrorCode().toString(), e);
        }

        // The analytics event is logged only after a successful add and only when a non-empty
        // source is given; a failed add never reaches analytics.
        if (wasSuccessful && !TextUtils.isEmpty(source)) {
            AnalyticsEvent.AnalyticsEventBuilder builder = new
                    AnalyticsEvent.AnalyticsEventBuilder("Did Add Wish List");
            builder.addAttribute("ID", comicId);
            builder.addAttribute("location", source);
            analytics.logEvent(builder.build());
        }

        return wasSuccessful;
    }

    public List<IssueSummary> removeFromWishlist(List<String> itemIds, TokenCredentials apiCredentials, String source) {
        // A null list fails the precondition; an empty list still posts a request with no item_id
        // keys.
        Preconditions.checkArgument(itemIds != null,
                "Cannot remove a null collection of items from a wish list.");
        Preconditions.checkNotNull(apiCredentials,
                "Cannot manipulate a wish list for a null user.");

        List<IssueSummary> updatedIssues = Lists.newArrayList();
        try {
            final long timeout = 60000L;

            // The LinkedHashMap sends item_id[0], item_id[1] and so on in the order of itemIds.
            Map<String, String> postParams = Maps.newLinkedHashMap();
            int i = 0;
            for (String itemId : itemIds) {
                postParams.put("item_id[" + i++ + "]", itemId);
            }

            ServerResponse response = requester.postWithAuth(apiCredentials,
                    "removeItemsFromWishList", postParams,
                    true, timeout);
            if (response.hasErrorDetails()) {
                AppLog.warn("ApiClient",
                        "removeItemsFromWishList failed, " +
                                "itemIds=" + itemIds.toString() +
                                " user=" + apiCredentials.toString() +
                                ", errorCode=" + response.getCode());
            } else {
                // If parseIssueSummaries throws part way, control jumps to the second catch, so
                // the removal events below are not logged and the partial list is returned.
                parseIssueSummaries(response, updatedIssues);

                // One analytics event is logged per requested id, not per issue in the response,
                // and only when a non-empty source is given.
                if (!TextUtils.isEmpty(source)) {
                    for (String id : itemIds) {
                        AnalyticsEvent.AnalyticsEventBuilder builder = new
                                AnalyticsEvent.AnalyticsEventBuilder("Did Remove Wish List");
                        builder.addAttribute("ID", id);
                        builder.addAttribute("location", source);
                        analytics.logEvent(builder.build());
                    }
                }
            }
        } catch (ClientException e) {
            // Request failures are logged with the error code, parse failures without it; both end
            // in returning whatever was collected.
            AppLog.debugWithThrowable(
                    "ApiClient",
                    "removeItemsFromWishList failed, " + "itemId=" +
                            itemIds.toString() + " user=" + apiCredentials
                            .toString() + ", errorCode=" + e.getErrorCode()
                            .toString(), e
            );
        } catch (IOException | NullPointerException | IllegalStateException e) {
            AppLog.debugWithThrowable(
                    "ApiClient",
                    "removeItemsFromWishList failed, " +
                            "itemId=" + itemIds.toString() +
                            " user=" + apiCredentials.toString(), e
            );
        }

        return updatedIssues;
    }

    /**
     * Returns the raw JSON reply; the first requestJson argument is 1 here, 0 in isBookBorrowed
     * and 3 in fetchBookStatuses, for the same book path.
     */
    @SneakyThrows
    public JSONObject fetchBorrowedBook(TokenCredentials credentials,
                                        String bookId) {
        Map<String, String> params = addParam("IdType", "BOOK_ID", null);
        return requester.requestJson(1, "user/unlimited/books/" +
                bookId, params, null, credentials);
    }

    /**
     * Returns (deletes) the borrowed book associated with the given user credentials.
     *
     * @param credentials
     * @param bookId
     * @return 0 if the return succeeded, 1 on a service dependency error, 2 if the book
     * was not borrowed
     * @throws ClientException
     */
    public int returnBook(TokenCredentials credentials,
                          String bookId) throws ClientException {
        // The status comes from fetchBookStatuses and its returnList. The first entry for this
        // book with a known code decides the result; an entry with an unknown code keeps the
        // search going, and no match throws ClientException with a null error code.
        final JSONObject result = fetchBookStatuses(credentials, bookId);
        final JSONArray returnList = result.optJSONArray("returnList");
        // success is a returnList contains details for returning the book.
        if (returnList != null && returnList.length() > 0) {
            for (int i = 0; i < returnList.length(); i++) {
                JSONObject entry = returnList.optJSONObject(i);
                // look through the array items for a matching book id
                if (bookId.equals(entry.optString("bookId", ""))) {
                    // return the right status code based on the response code
                    final String responseCode = entry.optString("returnResponseCode");
                    if ("RETURN_SUCCEEDED".equals(responseCode)) {
                        return 0;
                    } else if ("SERVICE_DEPENDENCY_EXCEPTION".equals(
                            responseCode)) {
                        return 1;
                    } else if ("BOOK_NOT_BORROWED".equals(responseCode)) {
                        return 2;
                    }
                }
            }
        }

        // if can't find a matching return status code then throw exception
        throw new ClientException(
                "server returned unexpected response of " + result.toString(),
                null,
                "DELETE " + "user/unlimited/books/" + bookId
        );
    }

    /**
     * Makes an attempt to archive the books with the given ids associated
     * with the given user credentials.
     *
     * @param credentials
     * @param bookIds
     * @return
     * {@code true} if there was no client exception when calling the service,
     * {@code false} otherwise
     */
    public boolean archiveBooks(TokenCredentials credentials, String... bookIds) {
        // Sends archived as "1"; unarchiveBooks sends "0" through the same helper.
        return changeBookArchiveStatus(credentials, "1", bookIds);
    }

    /** Takes the books with the given ids out of the archive, as archiveBooks puts them in. */
    public boolean unarchiveBooks(TokenCredentials credentials, String... bookIds) {
        return changeBookArchiveStatus(credentials, "0", bookIds);
    }

    /**
     * Returns false on any ClientException and never throws one; the credentials must be non-null
     * for the failure log to read their merchant identifier.
     */
    private boolean changeBookArchiveStatus(TokenCredentials credentials, String archived,
            String... bookIds) {
        boolean success = true;
        final Map<String, String> postParams = Maps.newLinkedHashMap();
        // archived goes in first, and the LinkedHashMap keeps it ahead of the ids. Three ids
        // follow as itemId[0], itemId[1] and itemId[2]. With no ids, only archived is sent.
        postParams.putAll(addParam("archived", archived, null));

        int i = 0;
        for (String id : bookIds) {
            postParams.put("itemId[" + i++ + "]", id);
        }

        try {
            // Uses a 30 second timeout, half the 60 seconds most other calls here use.
            final long timeout = 30000L; // 30 seconds
            final ServerResponse response =
                    requester.postWithAuth(credentials, "changeBookArchiveStatus", postParams, true, timeout);
            if (response.hasErrorDetails()) {
                // Thrown inside the try so that server errors share the logging and the false
                // result of the catch below.
                throw response.toException("error=[" + response.getCode() + "]\n",
                        ClientException.ClientErrorCode.BAD_REQUEST);
            }
        } catch (ClientException e) {
            AppLog.debugWithThrowable("ApiClient", "ClientException archiving for "
                    + "user=[" + credentials.getMerchantAccount().getIdentifier() + "]\n" + e.getMessage(), e);
            success = false;
        }

        return success;
    }

    /**
     * Sends a request for the books associated with the given user credentials and matching any of the
     * given book ids.
     *
     * @param credentials
     * @param bookIds
     * @return
     */
    @SneakyThrows
    public JSONObject fetchBookStatuses(TokenCredentials credentials, String
            ... bookIds) {
        // Sends the ids as one JSON array string. Example: ("7", "9") gives ids=["7","9"]; no ids
        // gives ids=[].
        Map<String, String> params = addParam("IdType", "BOOK_ID", null);

        JSONArray idArray = new JSONArray();
        for (String id : bookIds) {
            idArray.put(id);
        }

        params.put("ids", idArray.toString());

        // @SneakyThrows on this method lets a failure of this request escape as an undeclared
        // checked exception; returnBook calls it and then reads returnList.
        return requester.requestJson(3, "user/unlimited/books/", params, null, credentials);
    }

    public void sendFeedback(String messageStr, String deviceType)
            throws ClientException {
        // A null message is sent as an empty string, so m is always present.
        Map<String, String> params = addParam("m", messageStr == null ? "" : messageStr, null);
        // The deviceType key holds DeviceUtils.getUserAgent(); the caller's deviceType argument is
        // sent under f instead, and only when non-empty.
        params = addParam("deviceType", DeviceUtils.getUserAgent(), params);
        if (!TextUtils.isEmpty(deviceType)) {
            params = addParam("f", deviceType, params);
        }

        // Posts without credentials and with the flag false, using a 120 second timeout, the
        // longest in this class.
        ServerResponse response = requester.postWithAuth(null, "sendFeedback", params, false, 120000L);
        if (response.hasErrorDetails()) {
            // Throw an exception if an error response is received.
            throw response.toException("sendFeedback failed",
                    ClientException.ClientErrorCode.BAD_REQUEST);
        }
    }

    @SneakyThrows
    public SectionedPageProto fetchSectionedPage(@NonNull String method,
                                                 @Nullable Map<String, String> params,
                                                 long timeout) {
        ServerResponse r = requester.get(method, params, timeout);
        try {
            return SectionedPageProto.ADAPTER.decode(r.getBody());
        } catch (Exception e) {
            throw new ClientException(
                    "Error parsing sectioned page proto.",
                    ClientErrorCode.RESPONSE_INVALID,
                    r != null ? r.getMessage() : "",
                    e
            );
        }
    }

    public Subscription.Response subscribe(TokenCredentials credentials, Subscription.Plan product)
            throws ClientException {
        try {
            // The plan's label is appended to the subscription path; a missing message key throws
            // JSONException, handled by the last catch.
            JSONObject result = requester.requestJson(1, "user/unlimited/subscription/" + product.label, null, null, credentials);

            String message = result.getString("message");
            String codeStr = result.optString("responseCode");
            String subCodeStr = result.optString("subscribeResponseCode");
            // An empty responseCode falls back to subscribeResponseCode, and ResultCode.fromString
            // turns the chosen text into the result code.
            if (TextUtils.isEmpty(codeStr)) {
                codeStr = subCodeStr;
            }

            Subscription.Response response =
                    new Subscription.Response(Subscription.Response.ResultCode.fromString(codeStr), message);
            return response;
        } catch (ClientException ex) {
            // Only RESOURCE_CONFLICT gets a second reading: its JSON is parsed like a success
            // reply, but detailCode becomes the response message.
            if (ClientErrorCode.RESOURCE_CONFLICT.equals(ex.getErrorCode())) {
                // A conflict carries the response JSON in the exception.
                try {
                    JSONObject result = ex.getJson();
                    String message = result.getString("message");
                    String codeStr = result.optString("responseCode");
                    String subCodeStr = result.optString("subscribeResponseCode");
                    String detailCodeStr = result.optString("detailCode");

                    if (TextUtils.isEmpty(codeStr)) {
                        codeStr = subCodeStr;
                    }

                    Subscription.Response response =
                            new Subscription.Response(Subscription.Response.ResultCode.fromString(codeStr), detailCodeStr);
                    return response;
                } catch (JSONException e1) {
                    // A conflict whose JSON cannot be read is only logged and then falls through
                    // to the BAD_REQUEST path below.
                    AppLog.debugWithThrowable("ApiClient", e1.getMessage(), e1);
                }
            }

            // All other errors simply return a server fault.
            String msg = "Failed to subscribe user, " + ex.getMessage();
            AppLog.debugWithThrowable("ApiClient", msg, ex);
            // The new exception carries only the message text: no request description and no
            // cause.
            throw new ClientException(msg, ClientErrorCode.BAD_REQUEST, null);

        } catch (JSONException | IllegalArgumentException e) {
            // JSON errors and an IllegalArgumentException from the success path become
            // RESPONSE_INVALID with the original message.
            String msg = "Failed to subscribe user, " + e.getMessage();
            AppLog.debugWithThrowable("ApiClient", msg, e);
            throw new ClientException(msg, ClientErrorCode.RESPONSE_INVALID, null);
        }
    }

    /**
     * Gets the protobuf representation of a series page for the
     * series represented by the given id.
     *
     * @param seriesId Series item id.
     * @param timeout  Request timeout in milliseconds.
     * @return SeriesOverviewProto of the series.
     * @throws ClientException if the request fails or the response can't be decoded.
     */
    public SeriesOverviewProto getSeriesOverview(@NonNull String seriesId, long timeout)
            throws ClientException {
        // Goes through fetchSeriesOverview, so any server error code becomes NOT_FOUND.
        return fetchSeriesOverview("getDigitalSeriesOverview", seriesId, timeout);
    }

    public ShoppingCart validateCart(Set<IssueSummary> issues,
                                     TokenCredentials credentials, String discountCode)
            throws ClientException {
        Preconditions.checkNotNull(issues, "Cannot validate a null set of shopping cart items.");
        // Null credentials mean an anonymous cart: no user credentials are sent, the store param
        // is saved as anonymous and the gift card balance is left unchanged.
        boolean anonymous = credentials == null;

        CartRequestProto.Builder builder = new CartRequestProto.Builder();
        builder.item(new ArrayList<>(issues.size()));
        if (credentials != null) {
            String postToken = credentialsManager.getAuthToken(credentials);
            builder.user(credentials.buildUserCredentials(postToken));
        }
        if (!TextUtils.isEmpty(discountCode)) {
            builder.discount_code(discountCode);
        }

        Map<String, IssueSummary> requestedIssues = Maps.newHashMapWithExpectedSize(issues.size());
        for (IssueSummary item : issues) {
            ItemProto.Builder proto_builder = new ItemProto.Builder();
            // Issue ids must be numeric strings; Integer.parseInt throws NumberFormatException
            // otherwise, before any request is sent.
            proto_builder.item_id = Integer.parseInt(item.getId());
            proto_builder.price_data = item.getPrice().toProto();
            if (item.getSellerOfRecord() != null) {
                proto_builder.seller_of_record(item.getSellerOfRecord());
            }
            builder.item.add(proto_builder.build());
            requestedIssues.put(item.getId(), item);
        }

        final String userId = userSettings.getTid();
        ServerResponse response = requester.postProto("validateCart", userId, builder.build(), 60000L);

        // A server error code becomes BAD_REQUEST built from the response; decode failures below
        // become RESPONSE_INVALID.
        if (response.getCode() != null) {
            throw response.toException("Failed to validate cart, server error: "
                    + response.getCode(), ClientErrorCode.BAD_REQUEST);
        }
        try {
            CartResponseProto cartProto = CartResponseProto.ADAPTER.decode(response.getBody());

            String store_param = cartProto.store_param;
            // The second argument is true only for signed-in users; processOrder always passes
            // true.
            userSettings.setStoreParam(store_param, !anonymous);
            // The user currency is overwritten only when the server sends a non-empty one, so an
            // empty value keeps the previous currency.
            if (!TextUtils.isEmpty(cartProto.user_currency)) {
                userSettings.setUserCurrency(cartProto.user_currency);
            }
            if (!anonymous) {
                userSettings.setEgiftRemainingAmount(cartProto.egiftcard_balance);
            }

            // The cart is built from the server's reply together with the caller's issue set.
            return new ShoppingCart(cartProto, issues);
        } catch (IOException | NullPointerException | IllegalStateException e) {
            throw response.toException(
                    "Failed to parse cart response protobuf.",
                    ClientErrorCode.RESPONSE_INVALID
            );
        }
    }

    public Page<SeriesSummary> getSeriesByCreator(String creatorId, boolean cuOnly)
            throws ClientException {
        Map<String, String> params = addParam("creator_id", creatorId, null);
        // cuOnly adds cu=1; otherwise only creator_id is sent.
        params = addCuParam(cuOnly, params);
        return fetchSeriesSummaries(params, 0, 0, 0L);
    }

    public Page<SeriesSummary> getSeriesByGenre(String genreId, boolean cuOnly)
            throws ClientException {
        Map<String, String> params = addParam("genre_id", genreId, null);
        params = addCuParam(cuOnly, params);
        return fetchSeriesSummaries(params, 0, 0, 0L);
    }

    public Page<SeriesSummary> getSeriesByPublisher(String publisherId,
                                                    String imprintId,
                                                    int startIndex,
                                                    int resultCount,
                                                    long timeout) throws ClientException {
        // Unlike the other series lookups, paging and timeout come from the caller.
        return fetchSeriesSummaries(publisherParams(publisherId, imprintId), startIndex, resultCount, timeout);
    }

    /**
     * Gets the protobuf representation of a storyline series page for the
     * series represented by the given id.
     *
     * @param seriesId Storyline item id.
     * @param timeout  Request timeout in milliseconds.
     * @return SeriesOverviewProto of the storyline.
     * @throws ClientException if the request fails or the response can't be decoded.
     */
    public SeriesOverviewProto getStoryLineOverview(@NonNull String seriesId, long timeout)
            throws ClientException {
        // Same path as getSeriesOverview with a different method name, so error and decode
        // handling match.
        return fetchSeriesOverview("getDigitalStoryLineOverview", seriesId, timeout);
    }

    /**
     * Gets the borrowed books associated with the given user credentials.
     *
     * @param credentials
     * @return
     */
    @SneakyThrows
    public JSONArray getBorrowedBooks(TokenCredentials credentials) {
        final JSONObject result =
                requester.requestJson(0, "user/unlimited/books/", null, null, credentials);
        // optJSONArray yields null when borrowedBooks is missing or not an array, so callers must
        // handle a null result.
        final JSONArray books = result.optJSONArray("borrowedBooks");
        return books;
    }

    /**
     * Gets the {@link ObjectSetProto} representation of the latest version of catalog
     * objects that have changed in the API server since the client specified
     * {@code from} date.
     *
     * @param fromDate Earliest modified_time of the objects that will be returned.
     * @return The resulting {@link ObjectSetProto} in {@link CatalogChanges}.
     * @throws ClientException
     */
    public CatalogChanges fetchChangedObjects(long fromDate) throws
            ClientException {
        try {
            // fromDate is sent as its decimal string under sinceDate; whatever unit it uses is
            // passed through unchanged.
            final String version = Long.toString(fromDate);
            Map<String, String> params = addParam("sinceDate", version, null);

            final long timeout = 60000L;
            final ServerResponse response = requester.get("getChangedObjects", params, timeout);

            if (response.getCode() != null) {
                throw response.toException("getChangedObjects failed", ClientErrorCode.BAD_REQUEST);
            }

            return new CatalogChanges(ObjectSetProto.ADAPTER.decode(response.getBody()));
        } catch (Exception e) {
            throw new ClientException("Failed to parse object set results.", ClientErrorCode
                    .RESPONSE_INVALID, "", e);
        }
    }

    public FeaturedPageProto getCuFeatured() throws ClientException {
        Map<String, String> params = Maps.newHashMap();
        // The map holds only cu=1; addCuParam changes and returns this same map.
        params = addCuParam(true, params);

        final long timeout = 60000L;
        final ServerResponse response = requester.get("getCUFeatured", params, timeout);

        try {
            return FeaturedPageProto.ADAPTER.decode(response.getBody());
        } catch (IOException e) {
            throw new ClientException("Failed to decode CU featured page protobuf.",
                    ClientErrorCode.RESPONSE_INVALID, response.getMessage(), e
            );
        }
    }

    public SectionedPageProto getDigitalCollection(String collectionId, long timeout) {
        final Map<String, String> params = addParam("id", collectionId, null);
        // Has no throws clause, yet fetchSectionedPage can still raise ClientException through
        // @SneakyThrows.
        return fetchSectionedPage("getDigitalCollection", params, timeout);
    }

    /**
     * Get a list of digital content for a creator.
     *
     * @param creatorId The unique ID of the creator.
     * @param timeout   The timeout of the read operation in milliseconds.
     * @return SectionedPageProto A collection proto featuring content pertaining to the requested
     * creator.
     */
    public SectionedPageProto getCreatorItems(String creatorId, long timeout) throws ClientException {
        final Map<String, String> params = addParam("id", creatorId, null);
        return fetchSectionedPage("getDigitalCreatorItems", params, timeout);
    }

    public Page<CreatorSummary> getCreators(Character min, Character max, int startIndex,
                                            int resultCount, long timeout) throws ClientException {

        // Both bounds null give a null parameter map, which is passed on as is.
        final Map<String, String> params = letterRangeParams(min, max);
        // Returns a list of CreatorSummary matching params
        final ResultSet rs = ProtoUtils.executeWithRetry(requester, "getDigitalCreators", params,
                startIndex, resultCount, timeout, null, false, false);
        try {
            int length = rs.size();
            List<CreatorSummary> out = Lists.newArrayListWithCapacity(length);
            for (int i = 0; i < length; ++i) {
                okio.ByteString e = rs.get(i);
                CreatorSummaryProto creatorProto = CreatorSummaryProto.ADAPTER.decode(e);
                out.add(new CreatorSummary(creatorProto));
            }

            return new Page<>(out, rs.getTotalCount(), rs.getStartIndex(), null);
        } catch (IOException | NullPointerException | IllegalStateException e1) {
            throw new ClientException("Error parsing CreatorSummary",
                    ClientException.ClientErrorCode.RESPONSE_INVALID, rs.getRequestDescription(), e1);
        }
    }

    @SneakyThrows
    public FeaturedPageProto getFeaturedPage(@NonNull FeaturedPage.PageType pageType, long timeout) {
        final Map<String, String> params = Maps.newHashMap();
        // A page type outside the four cases leaves the map empty, so no type is sent; a null
        // pageType throws NullPointerException at the switch.
        switch (pageType) {
            case GENRES:
                params.put("type", "genre");
                break;
            case CREATORS:
                params.put("type", "creator");
                break;
            case SERIES:
                params.put("type", "series");
                break;
            case STORYLINES:
                params.put("type", "storyline");
                break;
        }

        ServerResponse r = requester.get("getDigitalFeatured", params, timeout);
        try {
            return FeaturedPageProto.ADAPTER.decode(r.getBody());
        } catch (Exception e) {
            throw new ClientException(
                    "Error parsing feautred page proto.",
                    ClientErrorCode.RESPONSE_INVALID,
                    r != null ? r.getMessage() : "",
                    e
            );
        }
    }

    /**
     * Fetches a single page of featured guides from the API server.
     *
     * @param type List type to fetch.
     * @return FeaturedPageProto
     * @throws ClientException based on the error code received from the
     *                         API server.
     */
    public FeaturedPageProto getFeaturedGuidesPage(
            @NonNull GuideType type,
            long timeout)
            throws ClientException {
        // Asks for the page format of the same action getFeaturedGuides reads as a list.
        final Map<String, String> params = dataFormatParams("page", type.getKey());
        final ServerResponse response = requester.get("getFeaturedGuides", params, timeout);
        try {
            if (response.hasErrorDetails()) {
                throw response.toException(
                        "getFeaturedGuidesPage Server Error for page=" + type.getKey(),
                        ClientErrorCode.RESPONSE_INVALID
                );
            } else {
                return FeaturedPageProto.ADAPTER.decode(response.getBody());
            }
        } catch (Exception e) {
            throw new ClientException(
                    "Failed to parse featured guides page response",
                    ClientErrorCode.BAD_REQUEST,
                    response.getMessage(),
                    e
            );
        }
    }

    public Publisher getPublisher(String companyId, String imprintId, long timeout) throws ClientException {
        final Map<String, String> params = publisherParams(companyId, imprintId);

        // The response code is not checked; only decode or conversion failures become
        // RESPONSE_INVALID.
        final ServerResponse response = requester.get("getDigitalPublisher", params, timeout);

        try {
            PublisherProto publisherProto = PublisherProto.ADAPTER.decode(response.getBody());
            return new Publisher(publisherProto);
        } catch (IOException | NullPointerException | IllegalStateException e) {
            throw new ClientException("Error parsing Publisher",
                    ClientException.ClientErrorCode.RESPONSE_INVALID, response.getMessage(), e);
        }
    }

    public SectionedPageProto getPublisherContent(String companyId, String imprintId, long timeout) {
        final Map<String, String> params = publisherParams(companyId, imprintId);
        return fetchSectionedPage("getDigitalPublisherContent", params, timeout);
    }

    public Page<Publisher> getPublishers(int startIndex, int resultCount, long timeout)
            throws ClientException {

        // Sends no parameters at all; startIndex and resultCount alone select the range.
        final ResultSet rs = ProtoUtils.executeWithRetry(requester, "getDigitalPublisherList", null,
                startIndex, resultCount, timeout, null, false, false);

        try {
            int listSize = rs.size();
            List<Publisher> publishers = new ArrayList<>(listSize);
            for (int i = 0; i < listSize; ++i) {
                okio.ByteString e = rs.get(i);
                PublisherProto publisherProto = PublisherProto.ADAPTER.decode(e);
                publishers.add(new Publisher(publisherProto));
            }

            return new Page<>(publishers, rs.getTotalCount(), rs.getStartIndex(), null);
        } catch (IOException | NullPointerException | IllegalStateException e) {
            throw new ClientException("Error parsing Publisher",
                    ClientException.ClientErrorCode.RESPONSE_INVALID, rs.getRequestDescription(), e);
        }
    }

    public Page<SeriesSummary> getSeriesByLetter(Character min, Character max, boolean cuOnly)
            throws ClientException {
        Map<String, String> params = letterRangeParams(min, max);
        // Null bounds and cuOnly false send no parameters at all; cuOnly true sends only cu=1.
        params = addCuParam(cuOnly, params);
        return fetchSeriesSummaries(params, 0, 0, 0L);
    }

    public Issue getIssue(String itemId, Account credentials,
                          long timeout) throws ClientException {
        final Map<String, String> params = addParam("id", itemId, null);

        // An anonymous GET comes first; only when it reports an error and the credentials are
        // token credentials is the same request repeated as an authenticated POST.
        ServerResponse response = requester.get("getDigitalSeriesItem", params, timeout);
        if (response.getCode() != null) {
            if (credentials instanceof TokenCredentials) {
                response = requester.postWithAuth(credentials, "getDigitalSeriesItem", params, true, timeout);
            }
        }
        // An error after both attempts, or after the single attempt for other account types,
        // becomes NOT_FOUND built from the response.
        if (response.getCode() != null) {
            throw response.toException(
                    "Server returned error code.", ClientException.ClientErrorCode.NOT_FOUND);
        }

        try {
            IssueProto issue = IssueProto.ADAPTER.decode(response.getBody());
            return new Issue(issue);

        } catch (IOException | NullPointerException | IllegalStateException e) {
            throw new ClientException("Error parsing Issue.",
                    ClientException.ClientErrorCode.RESPONSE_INVALID, response.getMessage(), e);
        }
    }

    public Page<StorylineSummary> getStorylines(Character min, Character max, boolean cuOnly)
            throws ClientException {
        Map<String, String> params = letterRangeParams(min, max);
        params = addCuParam(cuOnly, params);
        // Same letter and cu parameters as getSeriesByLetter, but the storyline action and types
        // are used, with zero start, count and timeout.
        return getStorylineSummaries(params, 0, 0, 0L);
    }
}
