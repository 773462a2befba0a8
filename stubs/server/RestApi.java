/*
 * Stand-in for the app's server (see StubServer): the REST JSON paths on the REST, identity and
 * lambda hosts, in the JSON shapes the app's Gson models read: search (search.model.Results),
 * translations (settings.model.Translations), Comics Unlimited recommendations
 * (unlimited.model.UserRecommendations), borrowing and subscription, the identity profile, the
 * deprecation configuration (deprecation.model.CMXConfiguration) and the catalog batch fetch
 * (catalog/v1/<kind>?ids=1,2 → {"items": [com.elnovel.catalog.model objects]}; no ids: all).
 * Errors are HTTP statuses with a {"responseCode", "message"} body.
 */
package stubserver;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class RestApi {
  private static final Gson GSON = new Gson();
  private static final List<String> CATEGORIES =
      Arrays.asList("series", "books", "creators", "storyarcs", "publishers", "genres");

  private final StubServer server;
  private final StubData data;

  RestApi(StubServer server) {
    this.server = server;
    this.data = server.data;
  }

  static StubServer.Reply json(int status, Object body) {
    return new StubServer.Reply(status, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
  }

  static StubServer.Reply error(int status, String code, String message) {
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("responseCode", code);
    body.put("message", message);
    return json(status, body);
  }

  StubServer.Reply handle(StubServer.Call call) {
    String path = call.path.replaceFirst("^v\\d+/", "");
    synchronized (data) {
      if (path.equals("search/v1/query")) {
        return search(call);
      } else if (path.startsWith("application/translations/")) {
        Map<String, String> translations = data.translations.get(path.substring("application/translations/".length()));
        return translations == null ? error(404, "NOT_FOUND", "No translations for " + path) : json(200, translations);
      } else if (path.equals("config")) {
        return json(200, data.config);
      } else if (path.startsWith("catalog/v1/")) {
        return catalog(path.substring("catalog/v1/".length()), call.param("ids"));
      } else if (path.equals("unlimited/payment")) {
        // The payment page: plain, it takes no payment (a test's setUnlimitedPayment stands for one).
        return new StubServer.Reply(200, "text/html", "<html><body>Payment</body></html>".getBytes(StandardCharsets.UTF_8));
      } else if (path.equals("user") || path.equals("account/merge")) {
        // The account and merge pages: plain, their link hands the app a merge result.
        String title = path.equals("user") ? "Your account" : "Merge your accounts";
        return new StubServer.Reply(200, "text/html", ("<html><body>" + title
            + " <a href=\"comics://merge-result\">Merge</a></body></html>").getBytes(StandardCharsets.UTF_8));
      } else if (path.matches("legal/\\w+/terms-of-use\\.html")) {
        return new StubServer.Reply(200, "text/plain", "Terms of Use".getBytes(StandardCharsets.UTF_8));
      }
      String user = server.userOfHeaders(call.headers);
      if (user == null) {
        return error(401, "UNAUTHORIZED", "Unknown user or token");
      }
      StubData.UserState state = data.state(user);
      if (path.equals("users/marvel/profile/mobile/") || path.equals("users/marvel/profile/mobile")) {
        StubData.User u = data.user(user);
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("email", u.email);
        profile.put("fullName", u.fullName);
        return json(200, profile);
      } else if (path.equals("user/recommendations/unlimited/books") && call.method.equals("POST")) {
        return recommendations(state);
      } else if (path.startsWith("user/unlimited/books")) {
        return borrowing(call, state, path.substring("user/unlimited/books".length()).replace("/", ""));
      } else if (path.startsWith("user/unlimited/subscription/") && call.method.equals("POST")) {
        if (server.hasUnlimitedPayment(user)) {
          state.subscribed = true;
          Map<String, Object> body = new LinkedHashMap<>();
          body.put("responseCode", "SUBSCRIBE_SUCCEEDED");
          body.put("message", "Welcome");
          return json(200, body);
        }
        return error(409, "PAYMENT_PROBLEM", "A subscription is bought on the account's web page");
      }
      return error(404, "NOT_FOUND", "No such path " + path);
    }
  }

  // Search.

  private StubServer.Reply search(StubServer.Call call) {
    String query = call.param("q");
    if (query == null || query.trim().isEmpty()) {
      return error(400, "BAD_REQUEST", "q is required");
    }
    String category = call.param("category");
    if (category != null && !CATEGORIES.contains(category)) {
      return error(400, "BAD_REQUEST", "Unknown category " + category);
    }
    String q = query.trim().toLowerCase(Locale.ROOT);
    boolean cuOnly = Boolean.parseBoolean(call.param("cu"));
    String language = call.param("language");
    int offset = call.intParam("offset", 0);
    int limit = call.intParam("limit", 10);
    List<String> facets = call.param("includeFacets") == null ? Collections.<String>emptyList()
        : Arrays.asList(call.param("includeFacets").split(","));
    List<Object> groups = new ArrayList<>();
    for (String name : CATEGORIES) {
      if (category != null && !category.equals(name)) {
        continue;
      }
      List<Map<String, Object>> ids = new ArrayList<>();
      Set<String> languages = new LinkedHashSet<>();
      // The facet lists true first when any match is in Comics Unlimited.
      Set<Boolean> cu = new TreeSet<>(Collections.reverseOrder());
      for (Object[] match : matches(name, q)) {
        List<StubData.IssueData> issues = issuesOf(name, (String) match[1]);
        boolean matchCu = false;
        boolean matchLanguage = language == null;
        for (StubData.IssueData issue : issues) {
          matchCu |= issue.cu;
          matchLanguage |= issue.language.equals(language);
        }
        if ((cuOnly && !matchCu) || !matchLanguage) {
          continue;
        }
        for (StubData.IssueData issue : issues) {
          languages.add(issue.language);
        }
        cu.add(matchCu);
        Map<String, Object> id = new LinkedHashMap<>();
        id.put("type", match[0]);
        id.put("id", match[1]);
        ids.add(id);
      }
      String sort = call.param("sort");
      if ("title".equals(sort)) {
        ids.sort((a, b) -> title(name, (String) a.get("id")).compareToIgnoreCase(title(name, (String) b.get("id"))));
      } else if (sort != null && sort.startsWith("release_date")) {
        // By the newest release among the match's issues; "release_date,desc" puts the newest first.
        Comparator<Map<String, Object>> byDate = Comparator.comparingLong(
            m -> issuesOf(name, (String) m.get("id")).stream().mapToLong(i -> i.released).max().orElse(0));
        ids.sort(sort.endsWith(",desc") ? byDate.reversed() : byDate);
      }
      Map<String, Object> group = new LinkedHashMap<>();
      group.put("title", "searchcategory." + name);
      group.put("category", name);
      group.put("count", ids.size());
      group.put("ids", ids.subList(Math.min(offset, ids.size()), Math.min(ids.size(), Math.max(offset, 0) + limit)));
      Map<String, Object> groupFacets = new LinkedHashMap<>();
      if (facets.contains("language")) {
        groupFacets.put("language", languages);
      }
      if (facets.contains("cu")) {
        groupFacets.put("cu", cu);
      }
      group.put("facets", groupFacets);
      groups.add(group);
    }
    return json(200, Collections.singletonMap("groups", groups));
  }

  /** The items of a category whose title or name holds the query, as {type, id} pairs. */
  private List<Object[]> matches(String category, String q) {
    List<Object[]> out = new ArrayList<>();
    switch (category) {
      case "series":
        for (StubData.SeriesData s : data.series) {
          if (s.title.toLowerCase(Locale.ROOT).contains(q)) {
            out.add(new Object[] {"SERIES", s.id});
          }
        }
        break;
      case "books":
        for (StubData.IssueData issue : data.issues) {
          if ((data.title(issue) + " #" + issue.number).toLowerCase(Locale.ROOT).contains(q)) {
            out.add(new Object[] {"BOOK", issue.id});
          }
        }
        break;
      default:
        String type = category.equals("creators") ? "CREATOR_" : category.equals("storyarcs") ? "STORY_ARC"
            : category.equals("publishers") ? "PUBLISHER" : "GENRE";
        for (StubData.Named named : named(category)) {
          if (named.label().toLowerCase(Locale.ROOT).contains(q)) {
            out.add(new Object[] {type, named.id});
          }
        }
    }
    return out;
  }

  private List<StubData.Named> named(String category) {
    switch (category) {
      case "creators":
        return data.creators;
      case "storyarcs":
        return data.storyArcs;
      case "publishers":
        return data.publishers;
      default:
        return data.genres;
    }
  }

  private String title(String category, String id) {
    if (category.equals("series")) {
      return data.series(id).title;
    } else if (category.equals("books")) {
      return data.title(data.issue(id)) + " #" + data.issue(id).number;
    }
    return StubData.find(named(category), id).label();
  }

  /** The issues an item of a category stands for, which its language and CU facets come from. */
  private List<StubData.IssueData> issuesOf(String category, String id) {
    List<StubData.IssueData> out = new ArrayList<>();
    if (category.equals("books")) {
      out.add(data.issue(id));
    } else if (category.equals("storyarcs")) {
      out.addAll(data.issuesOfArc(id));
    } else {
      for (StubData.SeriesData s : data.series) {
        boolean match = category.equals("series") ? s.id.equals(id)
            : category.equals("creators") ? s.creators.contains(id)
            : category.equals("publishers") ? s.publisher.equals(id) : s.genres.contains(id);
        if (match) {
          out.addAll(data.issuesOf(s));
        }
      }
    }
    return out;
  }

  // Catalog batch.

  private Map<String, Object> image(String path) {
    return Collections.singletonMap("url", server.baseUrl() + "images/" + path + ".png");
  }

  private StubServer.Reply catalog(String kind, String idList) {
    Set<String> ids = idList == null || idList.isEmpty() ? null : new LinkedHashSet<>(Arrays.asList(idList.split(",")));
    List<Object> items = new ArrayList<>();
    switch (kind) {
      case "books":
        for (StubData.IssueData issue : data.issues) {
          if (ids == null || ids.contains(issue.id)) {
            items.add(book(issue));
          }
        }
        break;
      case "series":
        for (StubData.SeriesData s : data.series) {
          if (ids == null || ids.contains(s.id)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", s.id);
            item.put("title", s.title);
            item.put("image", image("series/" + s.id));
            item.put("volumeNumber", s.volume);
            item.put("volumeTitle", s.volumeTitle);
            item.put("booksCount", data.issuesOf(s).size());
            item.put("subscriptionEligibleCount", StubData.cuCount(data.issuesOf(s)));
            items.add(item);
          }
        }
        break;
      case "storyarcs":
        for (StubData.Named arc : data.storyArcs) {
          if (ids == null || ids.contains(arc.id)) {
            Map<String, Object> item = named(arc, "title", "storyarc/");
            item.put("subscriptionEligibleCount", StubData.cuCount(data.issuesOfArc(arc.id)));
            items.add(item);
          }
        }
        break;
      case "creators":
      case "genres":
      case "publishers":
        String singular = kind.substring(0, kind.length() - 1);
        for (StubData.Named named : named(kind)) {
          // A publisher's catalog id names its imprint too: "<publisher>-<imprint>", 0 for none.
          String id = kind.equals("publishers") ? named.id + "-0" : named.id;
          if (ids == null || ids.contains(id)) {
            Map<String, Object> item = named(named, kind.equals("publishers") ? "title" : "name", singular + "/");
            item.put("id", id);
            items.add(item);
          }
        }
        break;
      default:
        return error(404, "NOT_FOUND", "No such catalog kind " + kind);
    }
    return json(200, Collections.singletonMap("items", items));
  }

  private Map<String, Object> named(StubData.Named named, String labelKey, String imagePath) {
    Map<String, Object> item = new LinkedHashMap<>();
    item.put("id", named.id);
    item.put(labelKey, named.label());
    item.put("image", image(imagePath + named.id));
    return item;
  }

  private Map<String, Object> book(StubData.IssueData issue) {
    StubData.SeriesData s = data.series(issue.series);
    int[] rating = data.rating(issue);
    Map<String, Object> status = new LinkedHashMap<>();
    // The catalog rates out of 100 (Status; BookCatalogItemView.toRating reads 80 as 4 stars).
    status.put("userRating", rating[0] * 20);
    status.put("userRatingCount", rating[1]);
    Map<String, Object> price = new LinkedHashMap<>();
    price.put("fullFormatted", StubData.displayPrice(issue.priceCents));
    price.put("discountFormatted", StubData.displayPrice(issue.priceCents));
    price.put("cuDiscountLocalFormatted", issue.cu ? StubData.displayPrice(0) : StubData.displayPrice(issue.priceCents));
    price.put("cuDiscountPercentSaved", issue.cu && issue.priceCents > 0 ? 100 : 0);
    price.put("discountInMicros", issue.priceCents * 10000);
    Map<String, Object> item = new LinkedHashMap<>();
    item.put("id", Integer.valueOf(issue.id));
    item.put("title", s.title);
    item.put("image", image("cover/" + issue.id));
    item.put("issueNumber", issue.number);
    item.put("volumeNumber", s.volume);
    item.put("volumeTitle", s.volumeTitle);
    item.put("status", status);
    item.put("unlimitedEligible", issue.cu);
    item.put("price", price);
    item.put("sku", StubData.sku(issue));
    return item;
  }

  // Comics Unlimited.

  private StubServer.Reply recommendations(StubData.UserState state) {
    List<Integer> ids = new ArrayList<>();
    for (StubData.IssueData issue : data.issues) {
      if (issue.cu && !state.owned.containsKey(issue.id) && !state.borrowed.contains(issue.id)) {
        ids.add(Integer.valueOf(issue.id));
      }
    }
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("type", "BOOK_ID");
    body.put("ids", ids);
    body.put("title", data.translations.get("en").get("unlimited.recommendations"));
    return json(200, body);
  }

  /** user/unlimited/books[/<id>]: GET a book's state or the borrowed list, POST borrows, DELETE returns. */
  private StubServer.Reply borrowing(StubServer.Call call, StubData.UserState state, String bookId) {
    switch (call.method) {
      case "GET":
        if (bookId.isEmpty()) {
          List<Object> books = new ArrayList<>();
          for (String id : state.borrowed) {
            books.add(Collections.singletonMap("bookId", id));
          }
          return json(200, Collections.singletonMap("borrowedBooks", books));
        }
        if (data.issue(bookId) == null) {
          return error(404, "NOT_FOUND", "No such book " + bookId);
        }
        return json(200, Collections.singletonMap("borrowed", state.borrowed.contains(bookId)));
      case "POST":
        StubData.IssueData issue = data.issue(bookId);
        if (issue == null || !issue.cu) {
          return error(404, "NOT_FOUND", "Book " + bookId + " is not in Comics Unlimited");
        }
        if (!state.subscribed) {
          return error(403, "NOT_SUBSCRIBED", "Borrowing needs a Comics Unlimited subscription");
        }
        state.borrowed.add(bookId);
        return json(200, Collections.singletonMap("borrowed", true));
      case "DELETE":
        String ids = call.param("ids");
        if (ids == null) {
          return error(400, "BAD_REQUEST", "ids is required");
        }
        List<Object> returned = new ArrayList<>();
        for (Object id : GSON.fromJson(ids, List.class)) {
          Map<String, Object> entry = new LinkedHashMap<>();
          entry.put("bookId", String.valueOf(id));
          entry.put("returnResponseCode", state.borrowed.remove(String.valueOf(id)) ? "RETURN_SUCCEEDED" : "BOOK_NOT_BORROWED");
          returned.add(entry);
        }
        return json(200, Collections.singletonMap("returnList", returned));
      default:
        return error(400, "BAD_REQUEST", "Unsupported method " + call.method);
    }
  }
}
