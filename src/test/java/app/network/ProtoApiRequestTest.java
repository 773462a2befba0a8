/*
 * Checks that the GET request ProtoApiRequest builds rejects a body it cannot read: its parse step
 * is given a two-byte body directly, with no network, and must return a response that is not a
 * success.
 */
package app.network;

import static org.junit.Assert.assertFalse;

import app.account.ServerResponse;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtoApiRequestTest {

    /** A server error block and a body reach callers through RequestManager (NetworkFamiliesTest). */
    @Test
    public void undecodableBodyIsAnError() {
        Response<ServerResponse> result = ProtoApiRequest.createGet("http://127.0.0.1/")
                .parseNetworkResponse(new NetworkResponse(new byte[] {0x0A, 0x05}));
        assertFalse(result.isSuccess());
    }
}
