/*
 * Exchanges protobuf ResponseProto replies and turns them into ServerResponse objects delivered
 * through a ResponseWaiter. The three factories differ only in the request body: an encoded Wire
 * message with protobuf headers, a parameter map handed to ApiRequest's getParams, or nothing for
 * a GET. A server error inside the proto is still delivered as a successful Volley response that
 * carries the error code and message. Decode failures, and HTTP errors that come with a response,
 * become VolleyErrors whose text includes the status, URL and response body.
 */
package app.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.util.AppLog;
import app.account.ServerResponse;

import com.android.volley.toolbox.HttpHeaderParser;
import com.elnovel.protobuf.network.ResponseProto;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.Map;

/**
 * A request which accepts either a protobuf message or parameters as the request body.
 *
 * Factory methods create either variant, the protobuf variant sending a protobuf request body
 * and the parameterized variant passing the parameters on as regular request parameters.
 */
public class ProtoApiRequest extends ApiRequest<ServerResponse> {
  /**
   * Stays null for the params and GET variants. With no message, the body, content type and
   * headers fall back to ApiRequest behaviour.
   */
  private final Message<?, ?> message;

  /**
   * The message is encoded on each getBody call, not here.
   */
  public static ProtoApiRequest createWithMessage(
      int method,
      String url,
      Message<?, ?> message) {

    return new ProtoApiRequest(
        method,
        url,
        message,
        new ResponseWaiter<ServerResponse>(url));
  }

  public static ProtoApiRequest createWithParams(
      int method,
      String url,
      Map<String, String> params) {

    return new ProtoApiRequest(
        method,
        url,
        params,
        new ResponseWaiter<ServerResponse>(url));
  }

  /**
   * Method 0 is Volley's GET; no body and no protobuf headers are added.
   */
  public static ProtoApiRequest createGet(String url) {
    return new ProtoApiRequest(
        0,
        url,
        new ResponseWaiter<ServerResponse>(url));
  }

  private ProtoApiRequest(
      int method,
      String url,
      ResponseWaiter<ServerResponse> waiter) {
    super(method, url, null, waiter);
    this.message = null;
  }

  private ProtoApiRequest(
      int method,
      String url,
      Map<String, String> parameters,
      ResponseWaiter<ServerResponse> waiter) {
    // The map becomes ApiRequest's extraHeaders, which getParams returns as the request
    // parameters.
    super(method, url, parameters, waiter);
    this.message = null;
  }

  private ProtoApiRequest(
      int method,
      String url,
      Message<?, ?> message,
      ResponseWaiter<ServerResponse> waiter) {
    super(method, url, null, waiter);
    this.message = message;
  }

  /**
   * networkResponse must be non-null, since its status is read unconditionally.
   * parseNetworkError only calls this after a null check.
   */
  private VolleyError buildError(NetworkResponse networkResponse, String reqUrl, Throwable e) {
    int statusCode = networkResponse.statusCode;
    StringBuilder eb = new StringBuilder();
    StringBuilder logMessage = new StringBuilder();
    logMessage.append("statusCode=")
        .append(statusCode)
        .append(", ")
        .append(" url=")
        .append(reqUrl);
    if (e != null) {
      eb.append(e.toString());
    } else {
      eb.append("Request Failed");
    }
    eb.append(logMessage);

    // The body bytes, decoded with the platform default charset, are appended so that logs show
    // the server's reply.
    if (networkResponse.data != null) {
      eb.append(", data=");
      eb.append(new String(networkResponse.data));
    }

    return new VolleyError(eb.toString(), e);
  }

  @Override
  protected VolleyError parseNetworkError(VolleyError error) {
    NetworkResponse networkResponse = error.networkResponse;
    if (networkResponse != null) {
      // Only the cause is kept, and it may be null, in which case the message starts with "Request
      // Failed".
      return buildError(networkResponse, getUrl(), error.getCause());
    } else {
      return error;
    }
  }

  @Override
  protected Response<ServerResponse> parseNetworkResponse(NetworkResponse response) {
    try {
      // Throws IOException on malformed bytes; that and the runtime exceptions caught below become
      // an error response.
      ResponseProto proto = ResponseProto.ADAPTER.decode(response.data);
      boolean isError = proto.error != null;

      // A proto-level error is still delivered as success, so the waiter stores a ServerResponse
      // carrying the error code, message and status, and getResult stays null.
      if (isError) {
        String stackTrace = "Error = " + proto.error.message;
        // Wire.get substitutes the default when the field is unset.
        stackTrace += "\nResponse = " + Wire.get(proto.message,
            ResponseProto.DEFAULT_MESSAGE).utf8();
        return Response.success(
            new ServerResponse(
                getUrl(),
                proto.error.code,
                proto.error.message,
                stackTrace,
                Wire.get(proto.status, ResponseProto.DEFAULT_STATUS)),
            HttpHeaderParser.parseCacheHeaders(response));
      }

      return Response.success(
          new ServerResponse(
              getUrl(),
              proto.message,
              Wire.get(proto.status, ResponseProto.DEFAULT_STATUS)),
          HttpHeaderParser.parseCacheHeaders(response));

    } catch (IOException | NullPointerException | IllegalStateException e) {
      AppLog.error("CXRequest", e.getMessage(), e);
      // The failure is reported with the same response that was being parsed, so its status and
      // body appear in the error text.
      return Response.error(buildError(response, getUrl(), e));
    }
  }

  public ProtoApiRequest withHeaders(Map<String, String> headers) {
    super.withHeaders(headers);
    return this;
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    // Without a message the parent body is used, which for the params variant comes from
    // getParams.
    return message != null
        ? message.encode()
        : super.getBody();
  }

  @Override
  public String getBodyContentType() {
    return message != null
        ? "application/x-protobuf"
        : super.getBodyContentType();
  }

  @Override
  public Map<String, String> getHeaders() {
    // super.getHeaders() returns a fresh map on every call, so these puts never alter the headers
    // stored by withHeaders.
    Map<String, String> headers = super.getHeaders();
    // These headers are added only for the message variant; params and GET requests send just the
    // withHeaders entries.
    if(message != null) {
      headers.put("Charset", "UTF-8");
      headers.put("Content-Type", "application/x-protobuf");
      headers.put("Accept", "application/x-protobuf");
    }
    return headers;
  }
}
