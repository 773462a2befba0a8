/*
 * Stand-in for the app's own server, which can't be had (see the README, "Stand-ins"). A small
 * working replacement on the JDK's com.sun.net.httpserver, in-process on a loopback port (8089 is
 * the one the app's host settings in res/values name), speaking the protocols the app's clients
 * speak, on the data of stubs/server/data.json:
 * - the legacy API, <host>/[qa…|stage…/]<api id>/<version>/?action=NAME, GET or POST (form or
 *   protobuf body), answered with a ResponseProto: the message's bytes in `message`, or an
 *   ErrorProto {code, message} in `error` (ProtoApi);
 * - the REST JSON paths and the catalog batch fetch (RestApi), HTTP status codes for errors with a
 *   {"responseCode", "message"} body;
 * - the book files the downloader fetches: images/... (Books).
 * A list answer (the app's ResultSet) is a message holding 1: repeated bytes (each entry an
 * encoded message, or a reading marker's JSON), 2: int32 start index, 3: int32 total count,
 * 4: int32 result count.
 * Purchases are checked: a priced issue is owned only with a receipt signed with the billing key a
 * test hands in (setBillingPublicKey); without one the server refuses priced records.
 */
package stubserver;

import com.elnovel.protobuf.network.ErrorProto;
import com.elnovel.protobuf.network.MerchantAccountProto;
import com.elnovel.protobuf.network.ResponseProto;
import com.elnovel.protobuf.network.UserCredentialsProto;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoWriter;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okio.Buffer;
import okio.ByteString;

public final class StubServer {
  /** One request as the handlers see it: method, path below any prefix, parameters and body. */
  static final class Call {
    String method;
    String path;
    final Map<String, String> params = new LinkedHashMap<>();
    byte[] body = new byte[0];
    Headers headers;

    String param(String name) {
      return params.get(name);
    }

    int intParam(String name, int fallback) {
      try {
        return Integer.parseInt(params.get(name));
      } catch (NumberFormatException e) {
        return fallback;
      }
    }

    /** The values of name[0], name[1], ... in index order. */
    List<String> indexed(String name) {
      List<String> out = new ArrayList<>();
      for (int i = 0; params.containsKey(name + "[" + i + "]"); i++) {
        out.add(params.get(name + "[" + i + "]"));
      }
      return out;
    }
  }

  /** An answer: HTTP status, content type and body. */
  static final class Reply {
    final int status;
    final String contentType;
    final byte[] body;

    Reply(int status, String contentType, byte[] body) {
      this.status = status;
      this.contentType = contentType;
      this.body = body;
    }
  }

  private final HttpServer http;
  private final ExecutorService executor = Executors.newCachedThreadPool();
  final StubData data;
  final Books books;
  private final ProtoApi protoApi;
  private final RestApi restApi;
  private volatile PublicKey billingKey;
  private final java.util.Set<String> unlimitedPayments = java.util.concurrent.ConcurrentHashMap.newKeySet();

  private StubServer(int port, File dataFile) throws IOException {
    data = StubData.load(dataFile);
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    books = new Books(this);
    protoApi = new ProtoApi(this);
    restApi = new RestApi(this);
    http.createContext("/", this::handle);
    http.setExecutor(executor);
  }

  /** Starts a server on the loopback port with the data of stubs/server/data.json. */
  public static StubServer start(int port) throws IOException {
    return start(port, new File("stubs/server/data.json"));
  }

  public static StubServer start(int port, File dataFile) throws IOException {
    StubServer server = new StubServer(port, dataFile);
    server.http.start();
    return server;
  }

  public void stop() {
    http.stop(0);
    executor.shutdownNow();
  }

  public int getPort() {
    return http.getAddress().getPort();
  }

  /** The key that checks the billing service's receipts; null refuses every priced record. */
  public void setBillingPublicKey(PublicKey key) {
    billingKey = key;
  }

  PublicKey billingKey() {
    return billingKey;
  }

  /** A payment on the Unlimited payment page for the user; without one no subscription is made. */
  public void setUnlimitedPayment(String user) {
    unlimitedPayments.add(user);
  }

  boolean hasUnlimitedPayment(String user) {
    return unlimitedPayments.contains(user);
  }

  /** Makes the user an Unlimited member with these books borrowed, as a payment and borrows would. */
  public void setMember(String user, String... borrowed) {
    synchronized (data) {
      data.state(user).subscribed = true;
      data.state(user).borrowed.addAll(java.util.Arrays.asList(borrowed));
    }
  }

  String baseUrl() {
    return "http://127.0.0.1:" + getPort() + "/";
  }

  /** Runs the server until the process ends: java stubserver.StubServer [port] [data file]. */
  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
    File file = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
    start(port, file);
    System.out.println("Stub server on http://127.0.0.1:" + port + "/");
  }

  private void handle(HttpExchange exchange) throws IOException {
    Reply reply;
    try {
      Call call = read(exchange);
      if (call.params.containsKey("action")) {
        reply = new Reply(200, "application/x-protobuf", protoApi.handle(call));
      } else if (call.path.startsWith("images/")) {
        reply = books.image(call);
      } else {
        reply = restApi.handle(call);
      }
    } catch (RuntimeException e) {
      reply = RestApi.error(500, "INTERNAL_SERVER_ERROR", String.valueOf(e));
    }
    exchange.getResponseHeaders().set("Content-Type", reply.contentType);
    // One exchange per connection, so a client never reuses a connection to a stopped server.
    exchange.getResponseHeaders().set("Connection", "close");
    exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(reply.body);
    }
  }

  private static Call read(HttpExchange exchange) throws IOException {
    Call call = new Call();
    call.method = exchange.getRequestMethod();
    call.headers = exchange.getRequestHeaders();
    String path = exchange.getRequestURI().getRawPath();
    List<String> segments = new ArrayList<>();
    for (String segment : path.split("/")) {
      if (!segment.isEmpty()) {
        segments.add(URLDecoder.decode(segment, "UTF-8"));
      }
    }
    // The qa and stage host settings put a path prefix before the API's own path.
    if (!segments.isEmpty() && (segments.get(0).startsWith("qa") || segments.get(0).startsWith("stage"))) {
      segments.remove(0);
    }
    call.path = String.join("/", segments) + (path.endsWith("/") && !segments.isEmpty() ? "/" : "");
    parseForm(exchange.getRequestURI().getRawQuery(), call.params);
    try (InputStream in = exchange.getRequestBody()) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) > 0; ) {
        bytes.write(buffer, 0, n);
      }
      call.body = bytes.toByteArray();
    }
    String type = call.headers.getFirst("Content-Type");
    if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
      parseForm(new String(call.body, StandardCharsets.UTF_8), call.params);
    }
    return call;
  }

  private static void parseForm(String form, Map<String, String> out) throws IOException {
    if (form == null || form.isEmpty()) {
      return;
    }
    for (String pair : form.split("&")) {
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
      out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
  }

  // Accounts.

  /**
   * The user a sign-in token names: "maptoken-" + 32 hex digits + "-" + the account id, as the
   * sign-in stand-in issues them, for a known user.
   */
  String userOfMapToken(String token) {
    if (token == null || !token.matches("maptoken-[0-9a-f]{32}-.+")) {
      return null;
    }
    String account = token.substring("maptoken-".length() + 33);
    return data.user(account) != null ? account : null;
  }

  /** The user whose name and password (the plain credentials' token) these are. */
  String userOfPassword(String username, String password) {
    StubData.User user = data.user(username);
    return user != null && password != null && password.equals(user.password) ? username : null;
  }

  /** The user of the auth form parameters of a legacy request, or null. */
  String userOfParams(Call call) {
    if (call.param("amz_access_token") != null) {
      return userOfMapToken(call.param("amz_access_token"));
    }
    return userOfPassword(call.param("username"), call.param("auth_token"));
  }

  /** The user of a request message's credentials, or null. */
  String userOfCredentials(UserCredentialsProto credentials) {
    if (credentials == null) {
      return null;
    }
    if (credentials.amz_access_token != null) {
      return userOfMapToken(credentials.amz_access_token);
    }
    String name = credentials.account != null ? credentials.account.identifier : null;
    return userOfPassword(name, credentials.auth_token);
  }

  /** The user of a REST request's auth headers, or null. */
  String userOfHeaders(Headers headers) {
    if (headers.getFirst("x-amz-access-token") != null) {
      return userOfMapToken(headers.getFirst("x-amz-access-token"));
    }
    String username = headers.getFirst("x-username");
    try {
      username = username == null ? null : URLDecoder.decode(username, "UTF-8");
    } catch (IOException e) {
      return null;
    }
    return userOfPassword(username, headers.getFirst("x-user-token"));
  }

  /** The key under which a device (store) account's purchases are kept. */
  static String deviceOwner(MerchantAccountProto account) {
    return account == null || account.identifier == null ? null
        : "device:" + account.merchant_type + ":" + account.identifier;
  }

  // Wire helpers.

  static byte[] ok(Message<?, ?> message) {
    return new ResponseProto.Builder().message(ByteString.of(message.encode())).build().encode();
  }

  static byte[] error(ErrorProto.Code code, String message) {
    return new ResponseProto.Builder()
        .error(new ErrorProto.Builder().code(code).message(message).build())
        .build().encode();
  }

  /** A list answer: the page of entries from start (limit 0: all), with the paging counts. */
  static byte[] resultSet(List<? extends Message<?, ?>> all, int start, int limit) {
    List<ByteString> entries = new ArrayList<>();
    for (Message<?, ?> entry : all) {
      entries.add(ByteString.of(entry.encode()));
    }
    return entries(entries, start, limit);
  }

  /** A list answer of entries already encoded (an encoded message, or JSON text). */
  static byte[] entries(List<ByteString> all, int start, int limit) {
    int from = Math.min(Math.max(start, 0), all.size());
    int to = limit > 0 ? Math.min(all.size(), from + limit) : all.size();
    Buffer buffer = new Buffer();
    ProtoWriter writer = new ProtoWriter(buffer);
    try {
      for (ByteString entry : all.subList(from, to)) {
        ProtoAdapter.BYTES.encodeWithTag(writer, 1, entry);
      }
      ProtoAdapter.INT32.encodeWithTag(writer, 2, from);
      ProtoAdapter.INT32.encodeWithTag(writer, 3, all.size());
      ProtoAdapter.INT32.encodeWithTag(writer, 4, to - from);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return new ResponseProto.Builder().message(buffer.readByteString()).build().encode();
  }
}
