/*
 * Feeds hand-built OkHttp responses straight into JsonRequest.onResponse and records what its
 * callback receives. It checks that a 200 body is parsed into the TypeToken's map type, and that
 * an error status or a cut-off body goes to onError instead.
 */
package app.network2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {

    /**
     * Only the callback writes these fields; JUnit makes a new test instance for each test, so
     * both start null in every test.
     */
    private Map<String, Integer> result;
    private Exception error;

    /**
     * Builds a fresh request on each call, so the callback of an earlier delivery never sees this
     * one.
     */
    private void deliver(int code, String json) {
        JsonRequest<Map<String, Integer>> request = new JsonRequest<>(null,
                new TypeToken<Map<String, Integer>>() {},
                new JsonRequest.RequestCallback<Map<String, Integer>>() {
                    @Override
                    public void onSuccess(Map<String, Integer> r) {
                        result = r;
                    }

                    @Override
                    public void onError(Exception e) {
                        error = e;
                    }
                });
        request.onResponse(new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/config").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("m")
                .body(ResponseBody.create(MediaType.parse("application/json"), json))
                .build());
        // The answer reaches the callback on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bodyIsParsedIntoTheTokenType() {
        deliver(200, "{\"minimum\": 3, \"latest\": 5}");
        assertEquals(Integer.valueOf(5), result.get("latest"));
    }

    @Test
    public void failedStatusAndMalformedBodyReachOnError() {
        deliver(404, "{\"responseCode\": \"NOT_FOUND\"}");
        assertTrue(error instanceof IOException);
        // Cleared so that the next assertion reflects only the second delivery.
        error = null;
        deliver(200, "{\"latest\": ");
        // The body stops after a key, so parsing fails; result staying null shows that onSuccess
        // was never reached.
        assertTrue(error != null && result == null);
    }
}
