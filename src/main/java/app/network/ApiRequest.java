/*
 * Builds Volley requests that report their outcome through a per-request latch, plus a queue
 * factory that can make adding a request block until that request finishes. A subclass passes a
 * ResponseWaiter to the package-private constructor, and the waiter supplies both Volley
 * listeners. deliverResponse or deliverError stores the outcome and then counts the latch down,
 * and awaitResponse waits on that latch. Once the latch is released, getResultData holds a
 * successful body and getResult holds the ClientException built from a failure.
 */
package app.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import app.util.AppLog;
import com.google.common.collect.Maps;
import app.network2.VerifyingHttpStack;
import app.account.ClientConfig;
import app.account.ClientException;
import app.account.ClientException.ClientErrorCode;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public abstract class ApiRequest<T>
    extends Request<T>
{

  /**
   * Optional listener called first in deliverResponse; requests built through a waiter put the
   * waiter's data-storing listener here.
   */
  private final Response.Listener<T> responseListener;
  /**
   * Returned by getParams when non-empty, so these entries go out as request parameters rather
   * than as HTTP headers.
   */
  private final Map<String, String> extraHeaders;
  /**
   * Created lazily by withHeaders and copied by getHeaders; it stays null until the first
   * withHeaders call.
   */
  private Map<String, String> headers;
  /**
   * Holds the Priority set by applyRetryPolicy; null makes getPriority fall back to Volley's
   * default.
   */
  private Request.Priority retryPolicy;
  /**
   * Every method that reads this checks hasWaiter first, so a request without a waiter simply
   * reports null results.
   */
  private ResponseWaiter<T> waiter;
  /**
   * When set through setOverrideUrl, replaces the constructor URL in getUrl, and so also in
   * logCurl output and error text built from getUrl.
   */
  private String overrideUrl;

  public static RequestQueue createQueue(
      @NonNull Context context,
      @NonNull ClientConfig config,
      boolean inBlockingMode,
      int concurrencyLevel) {

    // The disk cache lives in a fixed subdirectory of the app cache dir, and every queue made here
    // shares it.
    File cache = new File(context.getCacheDir(), "volleyReqMan");
    VerifyingHttpStack verifyingHttpStack = new VerifyingHttpStack(config);
    // Every request on this queue goes through a VerifyingHttpStack built from the given config.
    BasicNetwork basicNetwork = new BasicNetwork(verifyingHttpStack);
    RequestQueue queue;
    // In blocking mode, the executor lambda runs each command on the calling thread. The
    // overridden add() then waits on the request's latch, so adding a request returns only after it
    // completes. Every request added to such a queue must be an ApiRequest, or the cast throws
    // ClassCastException.
    if (!inBlockingMode) {
      queue = new RequestQueue(new DiskBasedCache(cache),
          basicNetwork, concurrencyLevel);

    } else {
      queue = new RequestQueue(new DiskBasedCache(cache),
          basicNetwork, concurrencyLevel,
          new ExecutorDelivery((command -> command.run()))) {
        @Override
        public <T> Request<T> add(Request<T> request) {
          super.add(request);
          ((ApiRequest) request).awaitResponse();
          return request;
        }
      };
    }
    // Starting is required before requests run; in blocking mode an unstarted queue would leave
    // add() waiting on a latch that no delivery counts down.
    queue.start();
    return queue;
  }

  /**
   * Returns at once for a request without a waiter. On interruption it restores the interrupt flag
   * and returns before delivery, so getResult and getResultData may still be null.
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
    // Every constructor path runs this, so caching is off and the default retry policy is
    // installed for every request.
    setShouldCache(false);
    setRetryPolicy(new DefaultRetryPolicy());
  }

  private boolean hasWaiter() {
    return waiter != null;
  }

  /**
   * The waiter must be non-null, because its two listeners are read before this constructor's body
   * runs.
   */
  ApiRequest(int method,
             String url,
             Map<String, String> extraHeaders,
             ResponseWaiter<T> waiter) {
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
                     Response.ErrorListener listener,
                     Response.Listener<T> responseListener) {
    super(method, url, listener);
    this.responseListener = responseListener;
    this.extraHeaders = extraHeaders;
    init();
  }

  @Override
  protected Map<String, String> getParams() throws AuthFailureError {
    // A null or empty extraHeaders map defers to super.getParams().
    return this.extraHeaders != null && !this.extraHeaders.isEmpty()
        ? extraHeaders
        : super.getParams();
  }

  @Override
  public Request.Priority getPriority() {
    return retryPolicy != null
        ? retryPolicy
        : super.getPriority();
  }

  @Override
  public String getUrl() {
    return overrideUrl == null
        ? super.getUrl()
        : overrideUrl;
  }

  /**
   * Merges into the stored map, and later values replace earlier ones for the same key. A null or
   * empty argument still creates the empty map. Returns this so subclasses can chain and narrow
   * the type.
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

  /**
   * Does nothing when AppLog logging is off. Otherwise it produces one line such as curl -X POST
   * 'url' -H 'name: value' --data 'body', with the method name taken from toMethodName.
   */
  public void logCurl(String tag) {

    if (!AppLog.isLoggingEnabled()) {
      return;
    }

    StringBuilder builder = new StringBuilder();

    builder.append("curl -X ")
        .append(toMethodName(getMethod()))
        .append(" '")
        .append(getUrl())
        .append("'");

    try {
      for (String headerName : getHeaders().keySet()) {
        builder.append(" -H '")
            .append(headerName)
            .append(": ")
            .append(getHeaders().get(headerName))
            .append("'");
      }

      // The body bytes are decoded with the platform default charset; a null body adds no --data
      // flag.
      if (getBody() != null) {
        builder.append(" --data ");
        String body = new String(getBody()).replaceAll("\"", "\\\"");
        builder.append("'").append(body).append("'");
      }
      AppLog.debug(tag, builder.toString());
    } catch (AuthFailureError ae) {
      // An AuthFailureError from getHeaders or getBody drops the partial command, and only this
      // notice is logged.
      AppLog.debug(tag, "Unable to get body of response or headers for curl logging");
    }
  }

  /**
   * A latch with a count of one, released once by deliverResponse or deliverError; result and data
   * are plain fields that are read after await returns.
   */
  static class ResponseWaiter<T> extends CountDownLatch {
    ClientException result;
    T data;

    ResponseWaiter(String url) {
      super(1);
      // Assigned here rather than as a field initializer because it captures the request url for
      // the error message.
      errorListener = error -> handleError(url, error);
    }

    /**
     * Maps the status to an error code and a short message. 403 and 419 both count as
     * AUTHENTICATION_FAILED, and any other non-200 status gives RESPONSE_INVALID. A TimeoutError
     * or NetworkError gets NETWORK_ERROR whatever its status. The final assignment always sets result.
     */
    private void handleError(String url, VolleyError error) {
      // Starts with the url. A recognised status below replaces the whole text; otherwise the
      // Volley message is appended when it is non-empty.
      String msg = "Error exec url :" + url + " ";

      ClientErrorCode clientError = ClientErrorCode.UNKNOWN;
      if (!TextUtils.isEmpty(error.getMessage())) {
        msg += error.getMessage();
      }
      NetworkResponse response = error.networkResponse;
      String responseData = null;
      // The raw response body, decoded with the platform default charset, is carried into the
      // ClientException.
      if (response != null && response.data != null) {
        responseData = new String(response.data);
      }
      if (response != null
          && response.statusCode != 200) {
        if (504 == response.statusCode) {
          clientError = ClientErrorCode.GATEWAY_TIMEOUT_ERROR;
          msg = "504: Gateway timeout";
        } else if (400 == response.statusCode) {
          clientError = ClientErrorCode.BAD_REQUEST;
          msg = "400: Bad Request";
        } else if (404 == response.statusCode) {
          clientError = ClientErrorCode.NOT_FOUND;
          msg = "404: Not Found";
        } else if (403 == response.statusCode) {
          clientError = ClientErrorCode.AUTHENTICATION_FAILED;
          msg = "403: Forbidden";
        } else if (419 == response.statusCode) {
          clientError = ClientErrorCode.AUTHENTICATION_FAILED;
          msg = "419: Authentication Timeout";
        } else if (409 == response.statusCode) {
          clientError = ClientErrorCode.RESOURCE_CONFLICT;
          msg = "409: Conflict";
        } else {
          clientError = ClientErrorCode.RESPONSE_INVALID;
          msg = "HTTP response status code - " + response.statusCode;
        }
      } else if (response != null) {
        result = new ClientException(msg,
            clientError,
            url,
            error,
            responseData);
      }

      // Checked after the status mapping, so a timeout or network failure overrides the error code
      // but keeps the message chosen above.
      if (error instanceof TimeoutError
          || error instanceof NetworkError) {
        clientError = ClientErrorCode.NETWORK_ERROR;
      }

      Throwable ex;
      // The underlying cause is preferred so the exception points at the root failure; with no
      // cause the VolleyError itself is used.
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

    /**
     * Kept as a field so the ApiRequest constructor can hand it to Volley before the waiter itself
     * is stored.
     */
    final Response.Listener<T> responseListener = new Response.Listener<T>() {
      @Override
      public void onResponse(T t) {
        // Only stores the value. deliverResponse() counts the latch down afterwards, so a released
        // waiter sees data already set.
        data = t;
      }
    };

    final Response.ErrorListener errorListener;
  }

  /**
   * Null when there is no waiter or when no error was delivered; it is only meaningful after the
   * latch is released.
   */
  public ClientException getResult() {
    return hasWaiter()
        ? waiter.result
        : null;
  }

  /**
   * Ignores overrideUrl, unlike getUrl().
   */
  String getRawUrl() {
    return super.getUrl();
  }

  String getOverrideUrl() {
    return overrideUrl;
  }

  /**
   * Null when there is no waiter or when no successful response was delivered.
   */
  public T getResultData() {
    return hasWaiter()
        ? waiter.data
        : null;
  }

  @Override public void deliverError(VolleyError error) {
    // Counts down only after super.deliverError returns, the order deliverResponse() keeps.
    super.deliverError(error);
    if (hasWaiter()) {
      waiter.countDown();
    }
  }

  /**
   * Sets the value that getPriority returns; passing null restores Volley's default priority.
   */
  public void applyRetryPolicy(Request.Priority policy) {
    retryPolicy = policy;
  }

  void setOverrideUrl(String overrideUrl) {
    this.overrideUrl = overrideUrl;
  }

  @Override
  protected void deliverResponse(T t) {
    if (responseListener != null) {
      responseListener.onResponse(t);
    }

    if (hasWaiter()) {
      waiter.countDown();
    }
  }

  /**
   * Returns a new map on every call, so callers can add entries without changing what withHeaders
   * stored. With no headers set, the map is empty.
   */
  @Override
  public Map<String, String> getHeaders() {
    Map<String, String> headers = Maps.newHashMap();

    if (this.headers != null && !this.headers.isEmpty()) {
      headers.putAll(this.headers);
    }

    return headers;
  }

  /**
   * Maps Volley's Request.Method codes 0 to 7 to their names; any other code, such as -1, yields
   * DEPRECATED_GET_OR_POST.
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
