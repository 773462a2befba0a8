/*
 * Stand-in for the app's server (see StubServer): the legacy `?action=NAME` API. Each action reads
 * the parameters (or protobuf body) the app's clients send and answers with a ResponseProto-wrapped
 * Wire message built from the data, or with an ErrorProto: BAD_REQUEST for missing or bad
 * parameters, NOT_FOUND for unknown ids, AUTHENTICATION_FAILED for an unknown user or token.
 */
package stubserver;

import com.elnovel.protobuf.common.NameProto;
import com.elnovel.protobuf.common.PriceDataProto;
import com.elnovel.protobuf.common.TimestampProto;
import com.elnovel.protobuf.network.AccountInfoProto;
import com.elnovel.protobuf.network.BillingInformationResponseProto;
import com.elnovel.protobuf.network.CartRequestProto;
import com.elnovel.protobuf.network.CartResponseProto;
import com.elnovel.protobuf.network.ComicFormatProto;
import com.elnovel.protobuf.network.CreatorSummaryProto;
import com.elnovel.protobuf.network.ErrorProto;
import com.elnovel.protobuf.network.FeaturedPageProto;
import com.elnovel.protobuf.network.GenerateUUIDResponseProto;
import com.elnovel.protobuf.network.GuideSummaryProto;
import com.elnovel.protobuf.network.ImageRepresentationProto;
import com.elnovel.protobuf.network.ImageSetProto;
import com.elnovel.protobuf.network.IssueProto;
import com.elnovel.protobuf.network.IssueSummaryProto;
import com.elnovel.protobuf.network.ItemProto;
import com.elnovel.protobuf.network.LoginResultProto;
import com.elnovel.protobuf.network.MerchantAccountProto;
import com.elnovel.protobuf.network.ObjectSetProto;
import com.elnovel.protobuf.network.OrderRequestProto;
import com.elnovel.protobuf.network.OrderResponseProto;
import com.elnovel.protobuf.network.PostComicSummaryProto;
import com.elnovel.protobuf.network.PublisherProto;
import com.elnovel.protobuf.network.PurchaseTransactionProto;
import com.elnovel.protobuf.network.RecordPurchasesRequestProto;
import com.elnovel.protobuf.network.RecordPurchasesResponseProto;
import com.elnovel.protobuf.network.ResponseInformationProto;
import com.elnovel.protobuf.network.ResponseMessageProto;
import com.elnovel.protobuf.network.ResponseProto;
import com.elnovel.protobuf.network.RetailLocationProto;
import com.elnovel.protobuf.network.SectionedPageProto;
import com.elnovel.protobuf.network.SeriesOverviewProto;
import com.elnovel.protobuf.network.SeriesSummaryProto;
import com.elnovel.protobuf.network.SettingsProto;
import com.elnovel.protobuf.network.StorylineSummaryProto;
import com.elnovel.protobuf.network.UpgradeStatusProto;
import com.elnovel.protobuf.network.UserCredentialsProto;
import com.elnovel.protobuf.network.UserInfoResponseProto;
import com.elnovel.protobuf.network.UserListProto;
import com.elnovel.protobuf.network.UserListsProto;
import com.elnovel.protobuf.network.UserSubscriptionInfoProto;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okio.ByteString;

final class ProtoApi {
  private final StubServer server;
  private final StubData data;
  /** Order ids of receipts already recorded, with the store account that paid them. */
  private final Map<String, String> usedOrders = new HashMap<>();

  ProtoApi(StubServer server) {
    this.server = server;
    this.data = server.data;
  }

  byte[] handle(StubServer.Call call) {
    String action = call.param("action");
    try {
      synchronized (data) {
        return dispatch(action, call);
      }
    } catch (IOException | RuntimeException e) {
      return StubServer.error(ErrorProto.Code.BAD_REQUEST, "Bad request for " + action + ": " + e);
    }
  }

  private byte[] dispatch(String action, StubServer.Call call) throws IOException {
    switch (action) {
      case "login":
        return login(call);
      case "refreshTokens":
        return StubServer.error(ErrorProto.Code.INVALID_REFRESH_TOKEN, "Unknown refresh token");
      case "getUserInfo":
        return userInfo(call);
      case "getApplicationSettings":
        return settings();
      case "generateUUID":
        return StubServer.ok(new GenerateUUIDResponseProto.Builder().uuid(UUID.randomUUID().toString()).build());
      case "sendFeedback":
        return feedback(call);
      case "getDigitalSeries":
        return StubServer.resultSet(seriesList(call), call.intParam("start", 0), call.intParam("limit", 0));
      case "getSeriesSummary":
        StubData.SeriesData s = data.series(String.valueOf(call.param("series_id")));
        return s == null ? notFound("series") : StubServer.ok(seriesSummary(s));
      case "getDigitalStoryLines":
        return StubServer.resultSet(storylines(call), call.intParam("start", 0), call.intParam("limit", 0));
      case "getDigitalCreators":
        return StubServer.resultSet(creators(call), call.intParam("start", 0), call.intParam("limit", 0));
      case "getDigitalPublisherList":
        List<PublisherProto> publishers = new ArrayList<>();
        for (StubData.Named p : data.publishers) {
          publishers.add(publisher(p));
        }
        return StubServer.resultSet(publishers, call.intParam("start", 0), call.intParam("limit", 0));
      case "getDigitalPublisher":
        StubData.Named p = StubData.find(data.publishers, String.valueOf(call.param("company_id")));
        return p == null ? notFound("publisher") : StubServer.ok(publisher(p));
      case "getDigitalCreatorItems":
        return StubData.find(data.creators, String.valueOf(call.param("id"))) == null
            ? notFound("creator") : StubServer.ok(seriesPage("creator", String.valueOf(call.param("id"))));
      case "getDigitalPublisherContent":
        return StubData.find(data.publishers, String.valueOf(call.param("company_id"))) == null
            ? notFound("publisher") : StubServer.ok(seriesPage("publisher", String.valueOf(call.param("company_id"))));
      case "getDigitalCollection":
        StubData.Guide collection = guide(call.intParam("id", -1));
        return collection == null ? notFound("collection") : StubServer.ok(new SectionedPageProto(Collections.singletonList(
            new SectionedPageProto.Section(collection.title, Collections.<String>emptyList(), collection.items))));
      case "getDigitalSeriesOverview":
        StubData.SeriesData overview = data.series(String.valueOf(call.param("id")));
        return overview == null ? notFound("series") : StubServer.ok(new SeriesOverviewProto(ids(data.issuesOf(overview))));
      case "getDigitalStoryLineOverview":
        return StubData.find(data.storyArcs, String.valueOf(call.param("id"))) == null ? notFound("story line")
            : StubServer.ok(new SeriesOverviewProto(ids(data.issuesOfArc(String.valueOf(call.param("id"))))));
      case "getDigitalFeatured":
        return featured(call.param("type"));
      case "getCUFeatured":
        return cuFeatured();
      case "getFeaturedGuides":
        return guides(call);
      case "getDigitalSeriesItem":
        StubData.IssueData issue = data.issue(String.valueOf(call.param("id")));
        return issue == null ? notFound("issue") : StubServer.ok(new IssueProto.Builder().summary(issueSummary(issue)).build());
      case "getIssueSummaries":
        List<IssueSummaryProto> summaries = new ArrayList<>();
        for (String id : call.indexed("ids")) {
          if (data.issue(id) != null) {
            summaries.add(issueSummary(data.issue(id)));
          }
        }
        return StubServer.resultSet(summaries, 0, 0);
      case "getPostComicSummary":
        return postComicSummary(call.param("id"));
      case "getChangedObjects":
        Long.parseLong(call.param("sinceDate"));
        return StubServer.ok(new ObjectSetProto());
      case "getDigitalItemVersion":
        return data.issue(String.valueOf(call.param("item_id"))) == null ? notFound("issue")
            : StubServer.ok(new UpgradeStatusProto.Builder().version("1").format(ComicFormatProto.STANDARD).build());
      case "locateRetailers":
        return retailers(call);
      case "validateCart":
        return validateCart(CartRequestProto.ADAPTER.decode(call.body));
      case "processOrder":
        return processOrder(OrderRequestProto.ADAPTER.decode(call.body));
      case "recordPurchasesRequest":
        return recordPurchases(RecordPurchasesRequestProto.ADAPTER.decode(call.body));
      case "getUserPurchase":
        return userPurchase(call);
      default:
        return userAction(action, call);
    }
  }

  private static final List<String> USER_ACTIONS = Arrays.asList("updateDigitalItem",
      "getWishListItemsForUser", "getWishListStatusForItem", "addItemToWishList", "removeItemsFromWishList",
      "changeBookArchiveStatus", "getPurchaseTransactions", "getPurchasedSeries", "getLists", "getListItems",
      "setReadingPosition", "getReadingPosition");

  /** The actions that need a signed-in user. */
  private byte[] userAction(String action, StubServer.Call call) {
    if (!USER_ACTIONS.contains(action)) {
      return StubServer.error(ErrorProto.Code.BAD_REQUEST, "Unknown action " + action);
    }
    String user = server.userOfParams(call);
    String device = call.param("device_account_id");
    boolean deviceOnly = "getPurchasedSeries".equals(action) && device != null;
    if (user == null && !deviceOnly) {
      return StubServer.error(ErrorProto.Code.AUTHENTICATION_FAILED, "Unknown user or token");
    }
    StubData.UserState state = user != null ? data.state(user) : null;
    switch (action) {
      case "updateDigitalItem":
        return rate(state, call);
      case "getWishListItemsForUser":
        return StubServer.resultSet(summariesOf(state.wishList), 0, call.intParam("limit", 0));
      case "getWishListStatusForItem":
        int status = state.wishList.contains(call.param("item_id")) ? 1 : 0;
        return StubServer.ok(new ResponseProto.Builder().status(status).build());
      case "addItemToWishList":
        if (data.issue(String.valueOf(call.param("item_id"))) == null) {
          return notFound("issue");
        }
        state.wishList.add(call.param("item_id"));
        return StubServer.ok(new ResponseProto.Builder().status(1).build());
      case "removeItemsFromWishList":
        state.wishList.removeAll(call.indexed("item_id"));
        return StubServer.resultSet(summariesOf(state.wishList), 0, 0);
      case "changeBookArchiveStatus":
        return archive(state, call);
      case "getPurchaseTransactions":
        List<PurchaseTransactionProto> purchases = new ArrayList<>();
        for (Map.Entry<String, Long> owned : state.owned.entrySet()) {
          purchases.add(new PurchaseTransactionProto.Builder().comic_id(owned.getKey())
              .purchase_date(new TimestampProto.Builder().millis_since_epoch(owned.getValue()).build())
              .archived(state.archived.contains(owned.getKey())).build());
        }
        // A member's borrowed books are listed too, flagged.
        for (String borrowed : state.subscribed ? state.borrowed : Collections.<String>emptySet()) {
          purchases.add(new PurchaseTransactionProto.Builder().comic_id(borrowed).borrowed(true).build());
        }
        return purchases.isEmpty() ? notFound("purchases")
            : StubServer.resultSet(purchases, call.intParam("start", 0), call.intParam("limit", 0));
      case "getPurchasedSeries":
        return purchasedSeries(state, device);
      case "getLists":
        // The lists without an id are filled from the device (a member's borrowed books too);
        // the wish list is kept here.
        List<UserListProto> userLists = new ArrayList<>();
        for (int type = 3; type <= (state.subscribed ? 7 : 6); type++) {
          userLists.add(new UserListProto.Builder().type(type).build());
        }
        userLists.add(new UserListProto.Builder().id("wishlist").type(1).build());
        return StubServer.ok(new UserListsProto.Builder().user_list(userLists).build());
      case "getListItems":
        List<UserListProto> lists = new ArrayList<>();
        for (String id : call.indexed("id")) {
          if ("wishlist".equals(id)) {
            List<Integer> items = new ArrayList<>();
            for (String item : state.wishList) {
              items.add(Integer.valueOf(item));
            }
            lists.add(new UserListProto.Builder().id(id).type(1)
                .user_list(new UserListProto.Items.Builder().item(items).build()).build());
          }
        }
        return StubServer.ok(new UserListsProto.Builder().user_list(lists).build());
      case "setReadingPosition":
        return saveMarkers(state, call.param("markers"));
      case "getReadingPosition":
        long since = Long.parseLong(call.param("since"));
        List<ByteString> markers = new ArrayList<>();
        for (StubData.SavedMarker marker : state.markers) {
          if (marker.received >= since) {
            markers.add(ByteString.encodeUtf8(marker.json));
          }
        }
        return StubServer.entries(markers, 0, 0);
      default:
        throw new IllegalStateException(action);
    }
  }

  /** Keeps each marker of the JSON array (Marker objects, each naming its comicId) as sent. */
  private byte[] saveMarkers(StubData.UserState state, String json) {
    JsonArray markers = json == null ? null : new Gson().fromJson(json, JsonArray.class);
    if (markers == null) {
      return StubServer.error(ErrorProto.Code.BAD_REQUEST, "No markers");
    }
    for (JsonElement marker : markers) {
      if (!marker.isJsonObject() || !marker.getAsJsonObject().has("comicId")) {
        return StubServer.error(ErrorProto.Code.BAD_REQUEST, "A marker names no comic: " + marker);
      }
    }
    long now = System.currentTimeMillis();
    for (JsonElement marker : markers) {
      state.markers.add(new StubData.SavedMarker(now, marker.toString()));
    }
    return StubServer.ok(new ResponseProto.Builder().status(1).build());
  }

  private static byte[] notFound(String what) {
    return StubServer.error(ErrorProto.Code.NOT_FOUND, "No such " + what);
  }

  // Accounts.

  private byte[] login(StubServer.Call call) {
    String password = call.param("auth_token") != null ? call.param("auth_token") : call.param("password");
    String user = server.userOfPassword(call.param("username"), password);
    if (user == null) {
      return StubServer.error(ErrorProto.Code.AUTHENTICATION_FAILED, "Unknown user name or password");
    }
    StubData.User u = data.user(user);
    return StubServer.ok(new LoginResultProto.Builder()
        .account_info(new AccountInfoProto.Builder().email(u.email).user_id(u.username).build())
        .store_param(data.settings.get("country"))
        .user_currency(data.settings.get("user_currency"))
        .egift_card_balance(StubData.displayPrice(0))
        .build());
  }

  private byte[] userInfo(StubServer.Call call) {
    String user = server.userOfParams(call);
    if (user == null) {
      return StubServer.error(ErrorProto.Code.AUTHENTICATION_FAILED, "Unknown user or token");
    }
    StubData.User u = data.user(user);
    boolean subscribed = data.state(user).subscribed;
    UserSubscriptionInfoProto.Eligibility eligible =
        new UserSubscriptionInfoProto.Eligibility.Builder().eligible(!subscribed).build();
    return StubServer.ok(new UserInfoResponseProto.Builder()
        .store_param(data.settings.get("country"))
        .user_currency(data.settings.get("user_currency"))
        .egift_card_balance(StubData.displayPrice(0))
        .subscription_info(new UserSubscriptionInfoProto.Builder()
            .subscription_status(subscribed
                ? UserSubscriptionInfoProto.SubscriptionStatus.CUSTOMER_SUBSCRIBED
                : UserSubscriptionInfoProto.SubscriptionStatus.CUSTOMER_NOT_SUBSCRIBED)
            .is_auto_renewable(subscribed)
            .eligibility_map(new UserSubscriptionInfoProto.EligibilityMap.Builder()
                .free_trial_plan(eligible).paid_plan(eligible).build())
            .cu_payment_preference_url(server.baseUrl() + "unlimited/payment")
            .build())
        .email(u.email)
        .fullName(u.fullName)
        .cmxUsername(u.unmerged ? null : u.username)
        .build());
  }

  private byte[] settings() {
    List<SettingsProto.Setting> settings = new ArrayList<>();
    for (Map.Entry<String, String> entry : data.settings.entrySet()) {
      settings.add(new SettingsProto.Setting.Builder().name(entry.getKey())
          .data(ByteString.encodeUtf8(entry.getValue())).build());
    }
    return StubServer.ok(new SettingsProto.Builder().length_of_setting(settings.size()).setting(settings).build());
  }

  private byte[] feedback(StubServer.Call call) {
    String message = call.param("m");
    if (message == null || message.trim().isEmpty()) {
      return StubServer.error(ErrorProto.Code.BAD_REQUEST, "Empty feedback");
    }
    data.feedback.add(message);
    return StubServer.ok(new ResponseProto.Builder().status(1).build());
  }

  private byte[] rate(StubData.UserState state, StubServer.Call call) {
    String itemId = String.valueOf(call.param("item_id"));
    if (data.issue(itemId) == null) {
      return notFound("issue");
    }
    int rating = call.intParam("rating", -1);
    if (rating < 1 || rating > 5) {
      return StubServer.error(ErrorProto.Code.BAD_REQUEST, "A rating is 1 to 5");
    }
    state.ratings.put(itemId, rating);
    return StubServer.ok(new ResponseProto.Builder().status(1).build());
  }

  private byte[] archive(StubData.UserState state, StubServer.Call call) {
    List<String> ids = call.indexed("itemId");
    for (String id : ids) {
      if (!state.owned.containsKey(id)) {
        return notFound("owned issue " + id);
      }
    }
    if ("1".equals(call.param("archived"))) {
      state.archived.addAll(ids);
    } else {
      state.archived.removeAll(ids);
    }
    return StubServer.ok(new ResponseProto.Builder().status(1).build());
  }

  // Catalog.

  static boolean inRange(char letter, String start, String end) {
    return (start == null || start.isEmpty() || letter >= Character.toUpperCase(start.charAt(0)))
        && (end == null || end.isEmpty() || letter <= Character.toUpperCase(end.charAt(0)));
  }

  private boolean hasCu(List<StubData.IssueData> issues) {
    for (StubData.IssueData issue : issues) {
      if (issue.cu) {
        return true;
      }
    }
    return false;
  }

  private List<SeriesSummaryProto> seriesList(StubServer.Call call) {
    List<StubData.SeriesData> found = new ArrayList<>();
    for (StubData.SeriesData s : data.series) {
      boolean match = inRange(StubData.letter(s.title), call.param("startletter"), call.param("endletter"))
          && (call.param("creator_id") == null || s.creators.contains(call.param("creator_id")))
          && (call.param("genre_id") == null || s.genres.contains(call.param("genre_id")))
          && (call.param("company_id") == null || s.publisher.equals(call.param("company_id")))
          && (call.param("imprint_id") == null)
          && (!"1".equals(call.param("cu")) || hasCu(data.issuesOf(s)));
      if (match) {
        found.add(s);
      }
    }
    found.sort(Comparator.comparing(s -> s.title));
    List<SeriesSummaryProto> out = new ArrayList<>();
    for (StubData.SeriesData s : found) {
      out.add(seriesSummary(s));
    }
    return out;
  }

  private List<StorylineSummaryProto> storylines(StubServer.Call call) {
    List<StorylineSummaryProto> out = new ArrayList<>();
    for (StubData.Named arc : sorted(data.storyArcs)) {
      List<StubData.IssueData> issues = data.issuesOfArc(arc.id);
      if (inRange(StubData.letter(arc.title), call.param("startletter"), call.param("endletter"))
          && (!"1".equals(call.param("cu")) || hasCu(issues))) {
        out.add(new StorylineSummaryProto.Builder().storyline_id(arc.id).title(arc.title)
            .collation_letter(String.valueOf(StubData.letter(arc.title)))
            .total_comics(issues.size()).square_image(image("storyarc/" + arc.id))
            .total_borrowable_comics(StubData.cuCount(issues)).build());
      }
    }
    return out;
  }

  private List<CreatorSummaryProto> creators(StubServer.Call call) {
    List<CreatorSummaryProto> out = new ArrayList<>();
    for (StubData.Named creator : sorted(data.creators)) {
      if (inRange(StubData.letter(creator.name), call.param("startletter"), call.param("endletter"))) {
        out.add(creatorSummary(creator));
      }
    }
    return out;
  }

  static List<StubData.Named> sorted(List<StubData.Named> list) {
    List<StubData.Named> out = new ArrayList<>(list);
    out.sort(Comparator.comparing(StubData.Named::label));
    return out;
  }

  CreatorSummaryProto creatorSummary(StubData.Named creator) {
    return new CreatorSummaryProto.Builder().creator_id(creator.id)
        .name(new NameProto.Builder().display(creator.name).build()).build();
  }

  PublisherProto publisher(StubData.Named p) {
    int series = 0;
    boolean storylines = false;
    for (StubData.SeriesData s : data.series) {
      if (s.publisher.equals(p.id)) {
        series++;
        for (StubData.IssueData issue : data.issuesOf(s)) {
          storylines |= !issue.storyArcs.isEmpty();
        }
      }
    }
    return new PublisherProto.Builder().company_id(p.id).name(p.name).site_url(p.site)
        .small_logo(image("publisher/" + p.id)).has_storylines(storylines).total_series(series).build();
  }

  ImageSetProto image(String path) {
    ImageRepresentationProto representation = new ImageRepresentationProto.Builder()
        .url(server.baseUrl() + "images/" + path + ".png").width(Books.WIDTH).height(Books.HEIGHT).build();
    return new ImageSetProto.Builder().scalable_representation(representation)
        .prescaled_representation(Collections.singletonList(representation)).build();
  }

  static PriceDataProto price(int cents) {
    return new PriceDataProto.Builder().list_price_in_micros(cents * 10000).sale_price_in_micros(cents * 10000)
        .display_price(StubData.displayPrice(cents)).list_price(StubData.displayPrice(cents))
        .currency_code("USD").cu_member_display_price(StubData.displayPrice(cents))
        .cu_member_percent_saved(0).total_percent_saved(0).cu_member_total_percent_saved(0).build();
  }

  IssueSummaryProto issueSummary(StubData.IssueData issue) {
    StubData.SeriesData s = data.series(issue.series);
    int[] rating = data.rating(issue);
    return new IssueSummaryProto.Builder().comic_id(issue.id).series_id(s.id).title(s.title)
        .issue_num(issue.number).volume_num(s.volume).volume_title(s.volumeTitle)
        .collation_letter(String.valueOf(StubData.letter(s.title)))
        .star_rating(rating[0]).star_rating_count((long) rating[1]).sku(StubData.sku(issue))
        .usd_price_in_cents(issue.priceCents).cover_image(image("cover/" + issue.id))
        .age_rating(12).manga_format(0).force_guided(false)
        .available_format(Collections.singletonList(ComicFormatProto.STANDARD))
        .share_url(server.baseUrl() + "issues/" + issue.id).page_count(issue.pages)
        .language(issue.language).price_data(price(issue.priceCents))
        .issue_position(data.issuesOf(s).indexOf(issue) + 1).seller_of_record("Comics")
        .is_restricted(false).restriction_type(0).is_borrowable(issue.cu).build();
  }

  SeriesSummaryProto seriesSummary(StubData.SeriesData s) {
    List<StubData.IssueData> issues = data.issuesOf(s);
    int sum = 0;
    int count = 0;
    for (StubData.IssueData issue : issues) {
      int[] rating = data.rating(issue);
      sum += rating[0] * rating[1];
      count += rating[1];
    }
    return new SeriesSummaryProto.Builder().series_id(s.id).title(s.title).volume_num(s.volume)
        .volume_title(s.volumeTitle).collation_letter(String.valueOf(StubData.letter(s.title)))
        .total_comics(issues.size()).star_rating(count == 0 ? 0 : Math.round((float) sum / count))
        .star_rating_count(count).cover_image(Collections.singletonList(image("cover/" + issues.get(0).id)))
        .square_image(image("series/" + s.id)).total_borrowable_comics(StubData.cuCount(issues)).build();
  }

  private List<IssueSummaryProto> summariesOf(Iterable<String> ids) {
    List<IssueSummaryProto> out = new ArrayList<>();
    for (String id : ids) {
      out.add(issueSummary(data.issue(id)));
    }
    return out;
  }

  private static List<Integer> ids(List<StubData.IssueData> issues) {
    List<Integer> ids = new ArrayList<>();
    for (StubData.IssueData issue : issues) {
      ids.add(Integer.valueOf(issue.id));
    }
    return ids;
  }

  /** A creator's or a publisher's page: a section of its series, then one of their books. */
  private SectionedPageProto seriesPage(String by, String id) {
    List<String> series = new ArrayList<>();
    List<StubData.IssueData> books = new ArrayList<>();
    for (StubData.SeriesData s : data.series) {
      if ("creator".equals(by) ? s.creators.contains(id) : s.publisher.equals(id)) {
        series.add(s.id);
        books.addAll(data.issuesOf(s));
      }
    }
    return new SectionedPageProto(Arrays.asList(
        new SectionedPageProto.Section("Series", series, Collections.<Integer>emptyList()),
        new SectionedPageProto.Section("Books", Collections.<String>emptyList(), ids(books))));
  }

  private FeaturedPageProto.Gallery gallery(String title, List<StubData.IssueData> issues) {
    List<Integer> ids = ids(issues);
    return new FeaturedPageProto.Gallery.Builder().title(title).item_id(ids).total_count(ids.size()).build();
  }

  private byte[] featured(String type) {
    List<FeaturedPageProto.Gallery> galleries = new ArrayList<>();
    if (type == null || "series".equals(type)) {
      for (StubData.SeriesData s : data.series) {
        galleries.add(gallery(s.title, data.issuesOf(s)));
      }
    } else if ("storyline".equals(type)) {
      for (StubData.Named arc : data.storyArcs) {
        galleries.add(gallery(arc.title, data.issuesOfArc(arc.id)));
      }
    } else if ("genre".equals(type) || "creator".equals(type)) {
      for (StubData.Named named : "genre".equals(type) ? data.genres : data.creators) {
        List<StubData.IssueData> issues = new ArrayList<>();
        for (StubData.SeriesData s : data.series) {
          if (("genre".equals(type) ? s.genres : s.creators).contains(named.id)) {
            issues.addAll(data.issuesOf(s));
          }
        }
        if (!issues.isEmpty()) {
          galleries.add(gallery(named.name, issues));
        }
      }
    } else {
      return StubServer.error(ErrorProto.Code.BAD_REQUEST, "Unknown featured type " + type);
    }
    return StubServer.ok(new FeaturedPageProto.Builder().cover_gallery(galleries).build());
  }

  private byte[] cuFeatured() {
    List<FeaturedPageProto.Gallery> galleries = new ArrayList<>();
    for (StubData.SeriesData s : data.series) {
      List<StubData.IssueData> cu = new ArrayList<>();
      for (StubData.IssueData issue : data.issuesOf(s)) {
        if (issue.cu) {
          cu.add(issue);
        }
      }
      if (!cu.isEmpty()) {
        galleries.add(gallery(s.title, cu));
      }
    }
    return StubServer.ok(new FeaturedPageProto.Builder().cover_gallery(galleries).build());
  }

  private StubData.Guide guide(int id) {
    for (StubData.Guide guide : data.guides) {
      if (guide.id == id) {
        return guide;
      }
    }
    return null;
  }

  private byte[] guides(StubServer.Call call) {
    String type = call.param("type");
    List<GuideSummaryProto> list = new ArrayList<>();
    List<FeaturedPageProto.Gallery> galleries = new ArrayList<>();
    for (StubData.Guide guide : data.guides) {
      if (type != null && !type.equals(guide.type)) {
        continue;
      }
      list.add(new GuideSummaryProto.Builder().guide_id(String.valueOf(guide.id)).target_uri(guide.target)
          .title(guide.title).object_count(guide.items.size()).image(image("guide/" + guide.id)).build());
      List<StubData.IssueData> issues = new ArrayList<>();
      for (int item : guide.items) {
        issues.add(data.issue(String.valueOf(item)));
      }
      galleries.add(gallery(guide.title, issues));
    }
    if ("page".equals(call.param("dataFormat"))) {
      return StubServer.ok(new FeaturedPageProto.Builder().cover_gallery(galleries).build());
    } else if ("list".equals(call.param("dataFormat"))) {
      return StubServer.resultSet(list, call.intParam("start", 0), call.intParam("limit", 0));
    }
    return StubServer.error(ErrorProto.Code.BAD_REQUEST, "dataFormat is list or page");
  }

  private byte[] postComicSummary(String id) {
    StubData.IssueData issue = data.issue(String.valueOf(id));
    if (issue == null) {
      return notFound("issue");
    }
    StubData.SeriesData s = data.series(issue.series);
    List<StubData.IssueData> inSeries = data.issuesOf(s);
    int at = inSeries.indexOf(issue);
    PostComicSummaryProto.Builder builder = new PostComicSummaryProto.Builder().current_issue(issueSummary(issue));
    if (at + 1 < inSeries.size()) {
      builder.next_in_series(issueSummary(inSeries.get(at + 1)));
    }
    if (!issue.storyArcs.isEmpty()) {
      List<StubData.IssueData> inArc = data.issuesOfArc(issue.storyArcs.get(0));
      builder.storyline_title(StubData.find(data.storyArcs, issue.storyArcs.get(0)).title);
      int arcAt = inArc.indexOf(issue);
      if (arcAt + 1 < inArc.size()) {
        builder.next_in_storyline(issueSummary(inArc.get(arcAt + 1)));
      }
    }
    List<SeriesSummaryProto> related = new ArrayList<>();
    for (StubData.SeriesData other : data.series) {
      if (other != s && !Collections.disjoint(other.genres, s.genres)) {
        related.add(seriesSummary(other));
      }
    }
    return StubServer.ok(builder.related_series(related).build());
  }

  private byte[] retailers(StubServer.Call call) {
    double lat = Double.parseDouble(call.param("lat"));
    double lon = Double.parseDouble(call.param("lon"));
    double dist = Double.parseDouble(call.param("dist"));
    List<RetailLocationProto> out = new ArrayList<>();
    for (StubData.Retailer r : data.retailers) {
      double miles = distanceMiles(lat, lon, r.lat, r.lon);
      if (miles <= dist) {
        out.add(new RetailLocationProto.Builder().store_id(r.id).name(r.name).street_address1(r.street)
            .town(r.town).province(r.province).zipcode(r.zip).phone(r.phone).hours(r.hours)
            .distance((float) miles).latitude(r.lat).longitude(r.lon).partner(r.partner).build());
      }
    }
    out.sort(Comparator.comparing(r -> r.distance));
    return StubServer.resultSet(out, call.intParam("start", 0), call.intParam("limit", 0));
  }

  static double distanceMiles(double lat1, double lon1, double lat2, double lon2) {
    double dLat = Math.toRadians(lat2 - lat1);
    double dLon = Math.toRadians(lon2 - lon1);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
        * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
    return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }

  // Cart, orders and purchases.

  private CartResponseProto cart(List<Integer> items) {
    List<ItemProto> out = new ArrayList<>();
    for (int id : items) {
      StubData.IssueData issue = data.issue(String.valueOf(id));
      out.add(new ItemProto.Builder().item_id(id).price_data(price(issue.priceCents)).seller_of_record("Comics").build());
    }
    return new CartResponseProto.Builder().store_param(data.settings.get("country"))
        .user_currency(data.settings.get("user_currency")).egiftcard_balance(StubData.displayPrice(0))
        .egiftcard_remaining(StubData.displayPrice(0)).item(out).build();
  }

  private byte[] validateCart(CartRequestProto request) {
    String user = server.userOfCredentials(request.user);
    if (request.user != null && user == null) {
      return StubServer.error(ErrorProto.Code.AUTHENTICATION_FAILED, "Unknown user or token");
    }
    if (request.discount_code != null && !request.discount_code.isEmpty()) {
      return StubServer.error(ErrorProto.Code.BAD_REQUEST, "Unknown discount code " + request.discount_code);
    }
    List<Integer> items = new ArrayList<>();
    for (ItemProto item : request.item) {
      StubData.IssueData issue = item.item_id == null ? null : data.issue(String.valueOf(item.item_id));
      if (issue != null && !items.contains(item.item_id)
          && (user == null || !data.state(user).owned.containsKey(issue.id))) {
        items.add(item.item_id);
      }
    }
    if (user != null) {
      data.state(user).cart.clear();
      data.state(user).cart.addAll(items);
    }
    return StubServer.ok(cart(items));
  }

  /**
   * An order is paid from the account's payment method or gift balance; the users here have
   * neither, so only the free items of an order are bought.
   */
  private byte[] processOrder(OrderRequestProto request) {
    String user = server.userOfCredentials(request.user);
    if (user == null) {
      return StubServer.error(ErrorProto.Code.AUTHENTICATION_FAILED, "Unknown user or token");
    }
    StubData.UserState state = data.state(user);
    List<ResponseMessageProto> messages = new ArrayList<>();
    for (ItemProto item : request.item) {
      StubData.IssueData issue = item.item_id == null ? null : data.issue(String.valueOf(item.item_id));
      if (issue == null) {
        messages.add(new ResponseMessageProto.Builder().message("No such issue " + item.item_id).code(404).build());
      } else if (issue.priceCents > 0) {
        messages.add(new ResponseMessageProto.Builder().message("No payment method for " + issue.id).code(402).build());
      } else {
        state.owned.put(issue.id, System.currentTimeMillis());
        state.cart.remove(item.item_id);
      }
    }
    return StubServer.ok(new OrderResponseProto.Builder()
        .response(new ResponseInformationProto.Builder().status(messages.isEmpty() ? 1 : 0).message(messages).build())
        .billing(new BillingInformationResponseProto())
        .cart(cart(state.cart)).build());
  }

  private byte[] recordPurchases(RecordPurchasesRequestProto request) {
    MerchantAccountProto device = request.device_account_credentials != null
        ? request.device_account_credentials.account : null;
    if (StubServer.deviceOwner(device) == null) {
      return StubServer.error(ErrorProto.Code.BAD_REQUEST, "No device account");
    }
    UserCredentialsProto credentials = request.comixology_account_credentials;
    String user = server.userOfCredentials(credentials);
    List<RecordPurchasesResponseProto.Item> items = new ArrayList<>();
    for (RecordPurchasesRequestProto.Transaction tx : request.transaction) {
      StubData.IssueData issue = tx.comic_id != null ? data.issue(tx.comic_id) : null;
      if (issue == null && tx.sku != null) {
        issue = data.issueBySku(tx.sku);
      }
      boolean paid = issue != null && (issue.priceCents <= 0 || paid(issue, tx, StubServer.deviceOwner(device)));
      List<RecordPurchasesResponseProto.Item.AccountState> states = new ArrayList<>();
      states.add(record(issue, tx, paid, StubServer.deviceOwner(device), device));
      if (credentials != null) {
        states.add(user == null
            ? accountState(RecordPurchasesResponseProto.Item.AccountState.State.AUTHENTICATION_FAILED, credentials.account)
            : record(issue, tx, paid, user, credentials.account));
      }
      items.add(new RecordPurchasesResponseProto.Item.Builder().comic_id(issue != null ? issue.id : tx.comic_id)
          .sku(issue != null ? StubData.sku(issue) : tx.sku).account_state(states).build());
    }
    return StubServer.ok(new RecordPurchasesResponseProto.Builder().item(items).build());
  }

  private static RecordPurchasesResponseProto.Item.AccountState accountState(
      RecordPurchasesResponseProto.Item.AccountState.State state, MerchantAccountProto account) {
    return new RecordPurchasesResponseProto.Item.AccountState.Builder().state(state).account(account).build();
  }

  private RecordPurchasesResponseProto.Item.AccountState record(StubData.IssueData issue,
      RecordPurchasesRequestProto.Transaction tx, boolean paid, String owner, MerchantAccountProto account) {
    StubData.UserState state = data.state(owner);
    if (issue == null) {
      return accountState(RecordPurchasesResponseProto.Item.AccountState.State.NOT_ASSOCIATED, account);
    }
    if (tx.transaction_state == RecordPurchasesRequestProto.Transaction.State.REVOKED) {
      state.owned.remove(issue.id);
      return accountState(RecordPurchasesResponseProto.Item.AccountState.State.REVOKED, account);
    }
    if (!paid) {
      return accountState(RecordPurchasesResponseProto.Item.AccountState.State.NOT_ASSOCIATED, account);
    }
    if (!state.owned.containsKey(issue.id)) {
      state.owned.put(issue.id, System.currentTimeMillis());
    }
    state.cart.remove(Integer.valueOf(issue.id));
    return accountState(RecordPurchasesResponseProto.Item.AccountState.State.ASSOCIATED, account);
  }

  /**
   * True when the transaction carries the billing service's receipt for this issue: the order JSON
   * (in data, or in receipt) signed SHA1withRSA (signature, Base64) with the test's key, naming the
   * issue's product id, purchased, and with an order id not recorded for another store account.
   */
  private boolean paid(StubData.IssueData issue, RecordPurchasesRequestProto.Transaction tx, String device) {
    PublicKey key = server.billingKey();
    String json = tx.data != null ? tx.data : tx.receipt;
    if (key == null || json == null || tx.signature == null) {
      return false;
    }
    try {
      Signature verifier = Signature.getInstance("SHA1withRSA");
      verifier.initVerify(key);
      verifier.update(json.getBytes(StandardCharsets.UTF_8));
      if (!verifier.verify(Base64.getDecoder().decode(tx.signature.trim()))) {
        return false;
      }
      JsonObject order = new Gson().fromJson(json, JsonObject.class);
      String orderId = order.get("orderId").getAsString();
      boolean match = StubData.sku(issue).equals(order.get("productId").getAsString())
          && order.get("purchaseState").getAsInt() == 0
          && device.equals(usedOrders.getOrDefault(orderId, device));
      if (match) {
        usedOrders.put(orderId, device);
      }
      return match;
    } catch (GeneralSecurityException | IllegalArgumentException | JsonParseException
        | NullPointerException | UnsupportedOperationException e) {
      return false;
    }
  }

  private byte[] purchasedSeries(StubData.UserState state, String deviceAccountId) {
    List<String> owned = new ArrayList<>();
    if (state != null) {
      owned.addAll(state.owned.keySet());
      // A member's borrowed books are in the library too.
      owned.addAll(state.subscribed ? state.borrowed : Collections.<String>emptySet());
    }
    if (deviceAccountId != null) {
      for (Map.Entry<String, StubData.UserState> entry : data.states.entrySet()) {
        if (entry.getKey().startsWith("device:") && entry.getKey().endsWith(":" + deviceAccountId)) {
          owned.addAll(entry.getValue().owned.keySet());
        }
      }
    }
    List<SeriesSummaryProto> out = new ArrayList<>();
    for (StubData.SeriesData s : data.series) {
      for (StubData.IssueData issue : data.issuesOf(s)) {
        if (owned.contains(issue.id)) {
          out.add(seriesSummary(s));
          break;
        }
      }
    }
    return StubServer.resultSet(out, 0, 0);
  }

  /**
   * The book file of an issue that the signed-in user owns or has borrowed, or that the store
   * account named by device_account_id (the app's device account) owns.
   */
  private byte[] userPurchase(StubServer.Call call) {
    String user = server.userOfParams(call);
    String device = call.param("device_account_id");
    if (user == null && device == null) {
      return StubServer.error(ErrorProto.Code.AUTHENTICATION_FAILED, "Unknown user or token");
    }
    StubData.IssueData issue = data.issue(String.valueOf(call.param("item_id")));
    if (issue == null) {
      return notFound("issue");
    }
    StubData.UserState state = user != null ? data.state(user) : new StubData.UserState();
    boolean owned = state.owned.containsKey(issue.id) || state.borrowed.contains(issue.id);
    for (Map.Entry<String, StubData.UserState> entry : data.states.entrySet()) {
      owned |= device != null && entry.getKey().startsWith("device:") && entry.getKey().endsWith(":" + device)
          && entry.getValue().owned.containsKey(issue.id);
    }
    if (!owned) {
      return StubServer.error(ErrorProto.Code.NOT_FOUND, "Issue " + issue.id + " is not owned by this account");
    }
    return StubServer.ok(server.books.bookInfo(issue));
  }
}
