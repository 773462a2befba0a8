/*
 * Sends a JSON string body and parses the reply into a JSONObject, which is delivered through the
 * waiter that create sets up. parseNetworkResponse decodes the body with the response charset,
 * defaulting to UTF-8. An empty body yields an empty object, and a body whose responseCode is
 * BAD_REQUEST becomes an error even when the HTTP status was a success. getBody and
 * getBodyContentType supply the UTF-8 request bytes and the JSON content type.
 */
package app.network;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.util.AppLog;

import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonApiRequest extends ApiRequest<JSONObject> {
  /**
   * Encoded as UTF-8 by getBody; null means the request has no body.
   */
  private final String requestBody;

  public static JsonApiRequest create(
      int method,
      String url,
      String requestBody) {

    return new JsonApiRequest(
        method,
        url,
        requestBody,
        new ResponseWaiter<JSONObject>(url));
  }

  private JsonApiRequest(
      int method,
      String url,
      String requestBody,
      ResponseWaiter<JSONObject> waiter) {
    super(method, url, null, waiter);
    this.requestBody = requestBody;
  }

  /**
   * Puts the exception text, or "Request Failed", first, then the status, method code and URL,
   * then the JSON. For example, a null e with status 200 and POST gives "Request
   * FailedstatusCode=200, method=1, url=…, data={…}".
   */
  private VolleyError buildError(int statusCode, JSONObject networkResponse, Throwable e) {
    StringBuilder eb = new StringBuilder();
    StringBuilder logMessage = new StringBuilder();
    logMessage.append("statusCode=")
        .append(statusCode)
        .append(", method=")
        .append(getMethod())
        .append(", url=")
        .append(getUrl());
    if (e != null) {
      eb.append(e.toString());
    } else {
      eb.append("Request Failed");
    }
    eb.append(logMessage);

    if (networkResponse != null) {
      eb.append(", data=");
      eb.append(networkResponse.toString());
    }

    return new VolleyError(eb.toString(), e);
  }

  @Override
  public byte[] getPostBody() {
    // Both forward to getBody() and getBodyContentType(), so both pairs yield the same body
    // bytes and content type.
    return getBody();
  }

  @Override
  public String getPostBodyContentType() {
    return getBodyContentType();
  }

  @Override
  protected VolleyError parseNetworkError(VolleyError error) {
    // The error is passed back exactly as Volley built it.
    super.parseNetworkError(error);
    return error;
  }

  @Override
  protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    try {
      String data = new String(
          response.data,
          HttpHeaderParser.parseCharset(response.headers, "UTF-8"));

      // An empty body counts as success with an empty object, so a 2xx reply with no content never
      // delivers null data.
      if (TextUtils.isEmpty(data)) {
        return Response.success(
            new JSONObject(),
            HttpHeaderParser.parseCacheHeaders(response));
      } else {
        JSONObject jsonObject = new JSONObject(data);
        String responseCode = jsonObject.optString("responseCode", null);
        // A server-level failure inside an HTTP success goes down the error path, so the waiter
        // records a ClientException instead of data.
        if ("BAD_REQUEST".equals(responseCode)) {
          return Response.error(buildError(response.statusCode, jsonObject, null));
        } else {
          return Response.success(
              jsonObject,
              HttpHeaderParser.parseCacheHeaders(response));
        }
      }
    } catch (UnsupportedEncodingException e) {
      // Both charset and JSON failures become a ParseError, which reaches deliverError and then
      // the waiter's error handler.
      return Response.error(new ParseError(e));
    } catch (JSONException je) {
      return Response.error(new ParseError(je));
    }
  }

  public JsonApiRequest withHeaders(Map<String, String> headers) {
    super.withHeaders(headers);
    return this;
  }

  @Override
  public byte[] getBody() {
    try {
      // The request string is encoded as UTF-8 on every call; null yields no body.
      return requestBody == null ? null : requestBody.getBytes("UTF-8");
    } catch (UnsupportedEncodingException uee) {
      AppLog.warn("ApiJsonRequest", "Unsupported Encoding for "
          + requestBody);
      return null;
    }
  }

  @Override
  public String getBodyContentType() {
    return "application/json; charset=utf-8";
  }
}
