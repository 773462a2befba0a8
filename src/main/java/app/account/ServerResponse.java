/*
 * Carries one server reply in one of two forms: a success form with the raw body bytes, or an
 * error form with a server error code, error details and a server message. toException turns
 * either form into a ClientException, and adds the code and server message to the text only when a
 * code is present.
 */
package app.account;

import android.text.TextUtils;

import com.elnovel.protobuf.network.ErrorProto;

import okio.ByteString;

/**
 * Encapsulates the response from the server.
 */
public class ServerResponse {

  final String errorDetails;
  private final ByteString body;
  private final ErrorProto.Code code;
  private final String message;
  private final String serverMessage;

  /**
   * In the success form, code, errorDetails and serverMessage are all null, so hasErrorDetails
   * returns false.
   */
  public ServerResponse(String message, ByteString body, Integer statusCode) {
    this.message = message;
    this.body = body;
    this.code = null;
    this.errorDetails = null;
    this.serverMessage = null;
  }

  /**
   * In the error form, body is null, so getBody returns null.
   */
  public ServerResponse(String message, ErrorProto.Code code, String errorDetails, String serverMessage, int statusCode) {
    this.message = message;
    this.body = null;
    this.code = code;
    this.errorDetails = errorDetails;
    this.serverMessage = serverMessage;
  }

  public ClientException toException(String prefix, ClientException.ClientErrorCode clientErrorCode) {
    if (getCode() != null) {
      // For example, prefix "Fetch" with code C gives "Fetch: serverCode=C,
      // serverMessage=<serverMessage>".
      return new ClientException(prefix + ": serverCode=" + getCode()
          + ", serverMessage=" + serverMessage, clientErrorCode, getMessage(), errorDetails);
    } else {
      return new ClientException(prefix, clientErrorCode, getMessage(), errorDetails);
    }
  }

  public ErrorProto.Code getCode() {
    return code;
  }

  public ByteString getBody() {
    return body;
  }

  public String getMessage() {
    return message;
  }

  /**
   * True for an error response: one with a server error code, or with a non-empty error message.
   */
  public boolean hasErrorDetails() {
    return code != null || !TextUtils.isEmpty(errorDetails);
  }

}
