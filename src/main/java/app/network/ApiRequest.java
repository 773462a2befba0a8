package app.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import c.a.b.j;
import c.a.b.k;
import c.a.b.n;
import c.a.b.o;
import c.a.b.p;
import c.a.b.t;
import c.a.b.u;
import c.a.b.a_2;
import c.a.b.f_2;
import app.util.AppLog;
import com.google.common.collect.Maps;
import app.network2.VerifyingHttpStack;
import app.account.ClientConfig;
import app.account.ClientException;
import app.account.ClientException.ClientErrorCode;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Each request may carry a ResponseWaiter. This is a one-count latch, released on success or on
 * error, so a caller can block until the result or error is stored.
 */
public abstract class ApiRequest<T>
    extends n<T>
{

  private final p.b_2<T> responseListener;
  private final Map<String, String> extraHeaders;
  private Map<String, String> headers;
  private n.c_2 retryPolicy;
  private ResponseWaiter<T> waiter;
  private String overrideUrl;

  public static o createQueue(
      @NonNull Context context,
      @NonNull ClientConfig config,
      boolean inBlockingMode,
      int concurrencyLevel) {

    File cache = new File(context.getCacheDir(), "volleyReqMan");
    VerifyingHttpStack verifyingHttpStack = new VerifyingHttpStack(config);
    BasicNetwork basicNetwork = new BasicNetwork(verifyingHttpStack);
    o queue;
    // In blocking mode, the executor lambda runs each command on the calling thread. The
    // overridden a() then waits on the request's latch, so adding a request returns only after it
    // completes. Every request added to such a queue must be an ApiRequest, or the cast throws
    // ClassCastException.
    if (!inBlockingMode) {
      queue = new o(new DiskBasedCache(cache),
          basicNetwork, concurrencyLevel);

    } else {
      queue = new o(new DiskBasedCache(cache),
          basicNetwork, concurrencyLevel,
          new f_2((command -> command.run()))) {
        @Override
        public <T> n<T> a(n<T> request) {
          super.a(request);
          ((ApiRequest) request).awaitResponse();
          return request;
        }
      };
    }
    queue.d();
    return queue;
  }

  /**
   * If the thread is interrupted, the wait ends early and the interrupt flag is restored.
   * getResult() and getResultData() may then still be null.
   */
  private void awaitResponse() {
    if(hasWaiter()) {
      try {
        waiter.await();
      } catch (InterruptedException e) {
        // Swallow this exception.
        Thread.currentThread().interrupt();
      }
    }
  }

  private void init() {
    X(false);
    V(new DefaultRetryPolicy());
  }

  private boolean hasWaiter() {
    return waiter != null;
  }

  ApiRequest(int method,
             String url,
             Map<String, String> extraHeaders,
             ResponseWaiter<T> waiter) {
    // waiter must be non-null, because its listeners are read before this.waiter is set. init()
    // runs twice on this path and re-applies the same settings.
    this(method,
        url,
        extraHeaders,
        waiter.errorListener,
        waiter.responseListener);
    this.waiter = waiter;
    init();
  }

  private ApiRequest(int method,
                     String url,
                     Map<String, String> extraHeaders,
                     p.a_2 listener,
                     p.b_2<T> responseListener) {
    super(method, url, listener);
    this.responseListener = responseListener;
    this.extraHeaders = extraHeaders;
    init();
  }

  @Override
  protected Map<String, String> A() {
    // A null or empty extraHeaders map defers to super.A().
    return this.extraHeaders != null && !this.extraHeaders.isEmpty()
        ? extraHeaders
        : super.A();
  }

  @Override
  public n.c_2 G() {
    return retryPolicy != null
        ? retryPolicy
        : super.G();
  }

  @Override
  public String K() {
    return overrideUrl == null
        ? super.K()
        : overrideUrl;
  }

  /**
   * Merges into the stored map, with later keys overwriting earlier ones. A null or empty argument
   * adds nothing but still creates the map.
   */
  public ApiRequest<T> withHeaders(Map<String, String> headers) {
    if (this.headers == null) {
      this.headers = Maps.newHashMap();
    }

    if(headers != null && !headers.isEmpty()) {
      this.headers.putAll(headers);
    }

    return this;
  }

  public void logCurl(String tag) {

    // Nothing is built when logging is disabled.
    if (!AppLog.isLoggingEnabled()) {
      return;
    }

    StringBuilder builder = new StringBuilder();

    builder.append("curl -X ")
        .append(toMethodName(z()))
        .append(" '")
        .append(K())
        .append("'");

    try {
      for (String headerName : y().keySet()) {
        builder.append(" -H '")
            .append(headerName)
            .append(": ")
            .append(y().get(headerName))
            .append("'");
      }

      if (t() != null) {
        builder.append(" --data ");
        // The body is decoded with the platform default charset, and each double quote gets a
        // backslash before it.
        String body = new String(t()).replaceAll("\"", "\\\"");
        builder.append("'").append(body).append("'");
      }
      AppLog.debug(tag, builder.toString());
    } catch (a_2 ae) {
      AppLog.debug(tag, "Unable to get body of response or headers for curl logging");
    }
  }

  static class ResponseWaiter<T> extends CountDownLatch {
    ClientException result;
    T data;

    ResponseWaiter(String url) {
      super(1);
      // Assigned in the constructor because the listener captures url. responseListener is a field
      // initializer, so it already exists here.
      errorListener = error -> handleError(url, error);
    }

    /**
     * Maps the status to an error code and a short message. 403 and 419 both count as
     * AUTHENTICATION_FAILED, and any other non-200 status gives RESPONSE_INVALID. Errors of type t
     * or j get NETWORK_ERROR whatever their status. The final assignment always sets result.
     */
    private void handleError(String url, u error) {
      String msg = "Error exec url :" + url + " ";

      ClientErrorCode clientError = ClientErrorCode.UNKNOWN;
      if (!TextUtils.isEmpty(error.getMessage())) {
        msg += error.getMessage();
      }
      k response = error.a;
      String responseData = null;
      if (response != null && response.b != null) {
        responseData = new String(response.b);
      }
      if (response != null
          && response.a != 200) {
        if (504 == response.a) {
          clientError = ClientErrorCode.GATEWAY_TIMEOUT_ERROR;
          msg = "504: Gateway timeout";
        } else if (400 == response.a) {
          clientError = ClientErrorCode.BAD_REQUEST;
          msg = "400: Bad Request";
        } else if (404 == response.a) {
          clientError = ClientErrorCode.NOT_FOUND;
          msg = "404: Not Found";
        } else if (403 == response.a) {
          clientError = ClientErrorCode.AUTHENTICATION_FAILED;
          msg = "403: Forbidden";
        } else if (419 == response.a) {
          clientError = ClientErrorCode.AUTHENTICATION_FAILED;
          msg = "419: Authentication Timeout";
        } else if (409 == response.a) {
          clientError = ClientErrorCode.RESOURCE_CONFLICT;
          msg = "409: Conflict";
        } else {
          clientError = ClientErrorCode.RESPONSE_INVALID;
          msg = "HTTP response status code - " + response.a;
        }
      } else if (response != null) {
        result = new ClientException(msg,
            clientError,
            url,
            error,
            responseData);
      }

      if (error instanceof t
          || error instanceof j) {
        clientError = ClientErrorCode.NETWORK_ERROR;
      }

      Throwable ex;
      // Prefers the underlying cause over the wrapping error.
      ex = error.getCause() != null
          ? error.getCause()
          : error;

      result = new ClientException(
          msg,
          clientError,
          url,
          ex,
          responseData);
    }

    final p.b_2<T> responseListener = new p.b_2<T>() {
      @Override
      public void a(T t) {
        // Only stores the value. o() counts the latch down afterwards, so a released waiter sees
        // data already set.
        data = t;
      }
    };

    final p.a_2 errorListener;
  }

  /**
   * Null when there is no waiter, or when the request has not failed.
   */
  public ClientException getResult() {
    return hasWaiter()
        ? waiter.result
        : null;
  }

  /**
   * Ignores overrideUrl, unlike K().
   */
  String getRawUrl() {
    return super.K();
  }

  String getOverrideUrl() {
    return overrideUrl;
  }

  public T getResultData() {
    return hasWaiter()
        ? waiter.data
        : null;
  }

  @Override public void m(u error) {
    // Counts down only after super.m returns, matching the order o() keeps for success.
    super.m(error);
    if (hasWaiter()) {
      waiter.countDown();
    }
  }

  public void applyRetryPolicy(n.c_2 policy) {
    retryPolicy = policy;
  }

  void setOverrideUrl(String overrideUrl) {
    this.overrideUrl = overrideUrl;
  }

  @Override
  protected void o(T t) {
    // The listener stores data before the latch opens, so getResultData() after the wait sees it.
    if (responseListener != null) {
      responseListener.a(t);
    }

    if (hasWaiter()) {
      waiter.countDown();
    }
  }

  @Override
  public Map<String, String> y() {
    // Returns a new copy on each call, so callers may add entries without touching the headers set
    // through withHeaders.
    Map<String, String> headers = Maps.newHashMap();

    if (this.headers != null && !this.headers.isEmpty()) {
      headers.putAll(this.headers);
    }

    return headers;
  }

  /**
   * Codes outside 0–7 return "DEPRECATED_GET_OR_POST".
   */
  public static String toMethodName(int code) {
    String m = "DEPRECATED_GET_OR_POST";
    switch (code) {
      case 0:
        m = "GET";
        break;
      case 1:
        m = "POST";
        break;
      case 2:
        m = "PUT";
        break;
      case 3:
        m = "DELETE";
        break;
      case 4:
        m = "HEAD";
        break;
      case 5:
        m = "OPTIONS";
        break;
      case 6:
        m = "TRACE";
        break;
      case 7:
        m = "PATCH";
        break;
    }
    return m;
  }
}
