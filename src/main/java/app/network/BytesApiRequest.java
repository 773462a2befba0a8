/*
 * Fetches a URL and returns the response bytes unparsed, together with cache headers derived from
 * the response. create wires in a fresh ResponseWaiter, so the caller reads the bytes from
 * getResultData after delivery.
 */
package app.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class BytesApiRequest extends ApiRequest<byte[]> {

  public static BytesApiRequest create(String url) {
    // Method 0 is Volley's GET, and the request carries no parameters.
    return new BytesApiRequest(0, url, new ResponseWaiter<byte[]>(url));
  }

  private BytesApiRequest(int method, String url, ResponseWaiter<byte[]> waiter) {
    super(method, url, null, waiter);
  }

  @Override
  protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
    return Response.success(
        response.data,
        HttpHeaderParser.parseCacheHeaders(response));
  }

  public BytesApiRequest withHeaders(Map<String, String> headers) {
    super.withHeaders(headers);
    return this;
  }
}
