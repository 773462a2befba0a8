package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.account.ClientException;
import app.account.ServerResponse;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.elnovel.protobuf.network.ErrorProto;
import com.elnovel.protobuf.network.ResponseProto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class ProtoApiRequestTest {

    private static Response<ServerResponse> parse(ResponseProto proto) {
        return ProtoApiRequest.createGet("http://127.0.0.1/comics/v1/?action=getIssue")
                .parseNetworkResponse(new NetworkResponse(proto.encode()));
    }

    @Test
    public void errorBlockBecomesTheClientExceptionCode() {
        ServerResponse response = parse(new ResponseProto.Builder()
                .error(new ErrorProto(ErrorProto.Code.NOT_FOUND, "gone")).build()).result;

        assertTrue(response.hasErrorDetails());
        ClientException e = response.toException("getIssue failed",
                ClientException.ClientErrorCode.fromProtoCode(response.getCode()));
        assertEquals(ClientException.ClientErrorCode.NOT_FOUND, e.getErrorCode());
        assertEquals("gone", e.details);
    }

    @Test
    public void messageBytesAreTheBody() {
        ServerResponse response = parse(new ResponseProto.Builder()
                .message(ByteString.encodeUtf8("payload")).build()).result;

        assertFalse(response.hasErrorDetails());
        assertEquals("payload", response.getBody().utf8());
    }

    @Test
    public void undecodableBodyIsAnError() {
        Response<ServerResponse> result = ProtoApiRequest.createGet("http://127.0.0.1/")
                .parseNetworkResponse(new NetworkResponse(new byte[] {0x0A, 0x05}));
        assertFalse(result.isSuccess());
    }
}
