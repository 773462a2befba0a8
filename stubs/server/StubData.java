/*
 * Stand-in for the app's server (see StubServer): the catalog, users and per-user state it serves,
 * read from stubs/server/data.json. Users start owning nothing, unsubscribed, with empty carts,
 * wish lists, ratings, archives and reading markers; what they change is kept here while the server runs.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class StubData {
  static class Named {
    String id;
    String name;
    String title;
    String site;
    String synopsis;

    String label() {
      return name != null ? name : title;
    }
  }

  static class SeriesData {
    String id;
    String title;
    String volume;
    String volumeTitle;
    String publisher;
    List<String> genres = new ArrayList<>();
    List<String> creators = new ArrayList<>();
  }

  static class IssueData {
    String id;
    String series;
    String number;
    int priceCents;
    boolean cu;
    int pages;
    List<String> storyArcs = new ArrayList<>();
    int rating;
    int ratingCount;
    long released;
    String language = "en";
  }

  static class Guide {
    int id;
    String type;
    String title;
    String target;
    List<Integer> items = new ArrayList<>();
  }

  static class Retailer {
    String id;
    String name;
    String street;
    String town;
    String province;
    String zip;
    String phone;
    String hours;
    double lat;
    double lon;
    boolean partner;
  }

  static class User {
    String username;
    String password;
    String email;
    String fullName;
    /** True for an account not merged with a store account: its user info names no store user. */
    boolean unmerged;
  }

  /** What one user (or one device account) has done on the server. */
  static class UserState {
    final Map<String, Long> owned = new LinkedHashMap<>();
    final Set<String> wishList = new LinkedHashSet<>();
    final Set<String> archived = new LinkedHashSet<>();
    final Set<String> borrowed = new LinkedHashSet<>();
    final Map<String, Integer> ratings = new LinkedHashMap<>();
    final List<Integer> cart = new ArrayList<>();
    final List<SavedMarker> markers = new ArrayList<>();
    boolean subscribed;
  }

  /** A reading marker a user's device sent: its JSON as sent, and when the server got it. */
  static class SavedMarker {
    final long received;
    final String json;

    SavedMarker(long received, String json) {
      this.received = received;
      this.json = json;
    }
  }

  List<Named> publishers;
  List<Named> creators;
  List<Named> genres;
  List<Named> storyArcs;
  List<SeriesData> series;
  List<IssueData> issues;
  List<Guide> guides;
  List<Retailer> retailers;
  List<User> users;
  Map<String, String> settings;
  Map<String, Map<String, String>> translations;
  Map<String, Object> config;

  transient Map<String, UserState> states;
  transient List<String> feedback;

  static StubData load(File file) throws IOException {
    try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
      StubData data = new Gson().fromJson(in, StubData.class);
      data.states = new LinkedHashMap<>();
      data.feedback = Collections.synchronizedList(new ArrayList<String>());
      return data;
    }
  }

  synchronized UserState state(String owner) {
    UserState state = states.get(owner);
    if (state == null) {
      state = new UserState();
      states.put(owner, state);
    }
    return state;
  }

  User user(String username) {
    for (User user : users) {
      if (user.username.equals(username)) {
        return user;
      }
    }
    return null;
  }

  IssueData issue(String id) {
    for (IssueData issue : issues) {
      if (issue.id.equals(id)) {
        return issue;
      }
    }
    return null;
  }

  IssueData issueBySku(String sku) {
    for (IssueData issue : issues) {
      if (sku(issue).equals(sku)) {
        return issue;
      }
    }
    return null;
  }

  SeriesData series(String id) {
    for (SeriesData s : series) {
      if (s.id.equals(id)) {
        return s;
      }
    }
    return null;
  }

  static Named find(List<Named> list, String id) {
    for (Named named : list) {
      if (named.id.equals(id)) {
        return named;
      }
    }
    return null;
  }

  List<IssueData> issuesOf(SeriesData s) {
    List<IssueData> out = new ArrayList<>();
    for (IssueData issue : issues) {
      if (issue.series.equals(s.id)) {
        out.add(issue);
      }
    }
    return out;
  }

  List<IssueData> issuesOfArc(String arcId) {
    List<IssueData> out = new ArrayList<>();
    for (IssueData issue : issues) {
      if (issue.storyArcs.contains(arcId)) {
        out.add(issue);
      }
    }
    return out;
  }

  /** An issue's star rating and its count, with the ratings users gave it here. */
  int[] rating(IssueData issue) {
    int sum = issue.rating * issue.ratingCount;
    int count = issue.ratingCount;
    for (UserState state : states.values()) {
      Integer given = state.ratings.get(issue.id);
      if (given != null) {
        sum += given;
        count++;
      }
    }
    return new int[] {count == 0 ? 0 : Math.round((float) sum / count), count};
  }

  /** How many of the issues Comics Unlimited members may borrow. */
  static int cuCount(List<IssueData> issues) {
    int n = 0;
    for (IssueData issue : issues) {
      n += issue.cu ? 1 : 0;
    }
    return n;
  }

  /** The store's product id of an issue, which the billing service's receipts name. */
  static String sku(IssueData issue) {
    return "issue_" + issue.id;
  }

  String title(IssueData issue) {
    return series(issue.series).title;
  }

  /** A price in cents as the store shows it, e.g. 199 gives "$1.99" and 0 gives "Free". */
  static String displayPrice(int cents) {
    return cents <= 0 ? "Free" : String.format(java.util.Locale.US, "$%d.%02d", cents / 100, cents % 100);
  }

  /** The first letter of a title, used by the letter ranges; a digit or sign sorts as '#'. */
  static char letter(String title) {
    char c = Character.toUpperCase(title.trim().charAt(0));
    return Character.isLetter(c) ? c : '#';
  }
}
