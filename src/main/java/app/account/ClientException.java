package app.account;

import android.support.annotation.NonNull;

import com.elnovel.protobuf.network.ErrorProto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A client exception contains details of potential errors that happened during
 * network requests.
 */
public class ClientException extends Exception {
    public enum ClientErrorCode {
        /** The error is unknown. */
        UNKNOWN,
        /** The server response is invalid. */
        RESPONSE_INVALID,
        /** Authentication is required on the client. */
        AUTHENTICATION_REQUIRED,
        /** The client failed to authenticate. */
        AUTHENTICATION_FAILED,
        /** The client failed to authenticate, with a descriptive message. */
        AUTHENTICATION_FAILED_WITH_MESSAGE,
        /** The specified username is invalid. */
        INVALID_USERNAME,
        /** The specified password is invalid. */
        INVALID_PASSWORD,
        /** The specified email address is invalid. */
        INVALID_EMAIL,
        /** The user name is already in use. */
        USER_NAME_UNAVAILABLE,
        /** The email address is already in use. */
        EMAIL_ADDRESS_IN_USE,
        /** The email address is not in use. */
        EMAIL_ADDRESS_NOT_IN_USE,
        /** The account is disabled. */
        ACCOUNT_DISABLED,
        /** The client does not have permission to perform the requested operation. */
        PERMISSION_DENIED,
        /** The server determined the client's request to be invalid. */
        BAD_REQUEST,
        /** The requested resource could not be found. */
        NOT_FOUND,
        /** The network timed out. */
        GATEWAY_TIMEOUT_ERROR,
        /** The network is not available. */
        NETWORK_ERROR,
        /** The conflict with the current state of the resource. */
        RESOURCE_CONFLICT,
        /** The auth token has expired. */
        AUTH_TOKEN_EXPIRED,
        /** The provided refresh token is invalid. */
        INVALID_REFRESH_TOKEN,
        /** Internal server error. */
        INTERNAL_SERVER_ERROR;

        /** Converts an {@link ErrorProto.Code} to a {@link ClientErrorCode}. */
        public static ClientErrorCode fromProtoCode(final @NonNull ErrorProto.Code code) {
            // Several sign-in failures, including the merged-user and LWA codes, collapse to
            // AUTHENTICATION_FAILED, so callers cannot tell them apart. Any proto code not listed,
            // including ones added later, becomes UNKNOWN.
            switch (code) {
                case BAD_REQUEST:
                    return BAD_REQUEST;
                case AUTHENTICATION_FAILED:
                case LWA_NO_AUTHENTICATION:
                case LWA_COMMUNICATION_ERROR:
                case COMIXOLOGY_USER_MERGED:
                case MARVEL_USER_MERGED:
                case MARVEL_AUTHENTICATION_FAILED:
                    return AUTHENTICATION_FAILED;
                case ACCOUNT_DISABLED:
                    return ACCOUNT_DISABLED;
                case NOT_FOUND:
                    return NOT_FOUND;
                case RESOURCE_CONFLICT:
                    return RESOURCE_CONFLICT;
                case USER_NAME_UNAVAILABLE:
                    return USER_NAME_UNAVAILABLE;
                case EMAIL_ADDRESS_IN_USE:
                    return EMAIL_ADDRESS_IN_USE;
                case EMAIL_ADDRESS_NOT_IN_USE:
                    return EMAIL_ADDRESS_NOT_IN_USE;
                case INTERNAL_SERVER_ERROR:
                    return INTERNAL_SERVER_ERROR;
                case INVALID_USERNAME:
                    return INVALID_USERNAME;
                case INVALID_PASSWORD:
                    return INVALID_PASSWORD;
                case INVALID_EMAIL:
                    return INVALID_EMAIL;
                case INVALID_REFRESH_TOKEN:
                    return INVALID_REFRESH_TOKEN;
                // The names differ here: LWA_AUTH_TOKEN_EXPIRED maps to AUTH_TOKEN_EXPIRED.
                case LWA_AUTH_TOKEN_EXPIRED:
                    return AUTH_TOKEN_EXPIRED;
                case AUTHENTICATION_FAILED_WITH_MESSAGE:
                    return AUTHENTICATION_FAILED_WITH_MESSAGE;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * details and jsonBody are each set by only one constructor and are null from the others.
     */
    public final String details;
    public final String jsonBody;
    private final ClientErrorCode errorCode;

    public ClientException(
            final String messageFormat,
            final ClientErrorCode errorCode,
            final String action) {
        // All constructors build the message the same way. For example, ("Request failed",
        // NOT_FOUND, "getIssue") gives "Request failed for getIssue (errorCode=NOT_FOUND)".
        super(messageFormat + " for " + action + " (errorCode=" + errorCode + ")");
        this.errorCode = errorCode;
        this.details = null;
        this.jsonBody = null;
    }

    /** Gets the error code for this exception. */
    public ClientErrorCode getErrorCode() {
        return errorCode;
    }

    /** Gets the JSON body from this call. */
    public JSONObject getJson() throws JSONException {
        // jsonBody is non-null only when the five-argument constructor was used. The body is
        // parsed again on each call, and a malformed body throws JSONException.
        return new JSONObject(jsonBody);
    }

    public ClientException(
            final String messageFormat,
            final ClientErrorCode errorCode,
            final String action,
            final Throwable throwable) {
        super(messageFormat + " for " + action + " (errorCode=" + errorCode + ")");
        this.errorCode = errorCode;
        this.details = null;
        this.jsonBody = null;
        // super(String) leaves the cause unset, so this single initCause call succeeds. A second
        // call would throw IllegalStateException.
        initCause(throwable);
    }

    public ClientException(
            final String messageFormat,
            final ClientErrorCode errorCode,
            final String action,
            final String details) {
        super(messageFormat + " for " + action + " (errorCode=" + errorCode + ")");
        this.errorCode = errorCode;
        this.jsonBody = null;
        this.details = details;
    }

    /**
     * Constructs a new {@link ClientException} for JSON results, `jsonBody`.
     */
    public ClientException(
            final String messageFormat,
            final ClientErrorCode errorCode,
            final String action,
            final Throwable throwable,
            final String jsonBody) {
        super(messageFormat + " for " + action + " (errorCode=" + errorCode + ")");
        this.jsonBody = jsonBody;
        this.errorCode = errorCode;
        this.details = null;
        initCause(throwable);
    }
}
