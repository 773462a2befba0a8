/*
 * Checks how a ServerResponse carrying a server error code becomes a ClientException, and how
 * ErrorProto codes map to client codes. A response built from a code and a message counts as
 * having error details even when the message is empty. A response built from a body does not.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnovel.protobuf.network.ErrorProto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class ServerResponseTest {

    private static ServerResponse error(ErrorProto.Code code, String message) {
        // Status 200 in both constructors means hasErrorDetails cannot rely on the HTTP status.
        return new ServerResponse("http://host/?action=x", code, message, "trace", 200);
    }

    @Test
    public void serverErrorCodeReachesTheCallerAsItsClientCode() {
        ServerResponse response = error(ErrorProto.Code.NOT_FOUND, "no such item");

        assertTrue(response.hasErrorDetails());
        ClientException e = response.toException("getIssue failed",
                ClientException.ClientErrorCode.fromProtoCode(response.getCode()));
        assertEquals(ClientException.ClientErrorCode.NOT_FOUND, e.getErrorCode());
        // The server's message travels in the exception's details field, and the code also appears
        // in its message.
        assertEquals("no such item", e.details);
        assertTrue(e.getMessage().contains("serverCode=NOT_FOUND"));
    }

    @Test
    public void codedErrorWithoutMessageIsStillAnError() {
        assertTrue(error(ErrorProto.Code.BAD_REQUEST, "").hasErrorDetails());
        assertFalse(new ServerResponse("u", ByteString.encodeUtf8("body"), 200).hasErrorDetails());
    }

    @Test
    public void signInCodesCollapseAndUnlistedCodesAreUnknown() {
        // Sign-in error codes fold into the client's authentication codes, so callers handle them
        // like other authentication failures.
        assertEquals(ClientException.ClientErrorCode.AUTHENTICATION_FAILED,
                ClientException.ClientErrorCode.fromProtoCode(ErrorProto.Code.MARVEL_USER_MERGED));
        assertEquals(ClientException.ClientErrorCode.AUTH_TOKEN_EXPIRED,
                ClientException.ClientErrorCode.fromProtoCode(ErrorProto.Code.LWA_AUTH_TOKEN_EXPIRED));
        assertEquals(ClientException.ClientErrorCode.UNKNOWN,
                ClientException.ClientErrorCode.fromProtoCode(ErrorProto.Code.UNKNOWN));
    }
}
