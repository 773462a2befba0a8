/*
 * Checks the URL RequestManager builds for a legacy action call. The call is allowed to fail for
 * lack of a server, and the URL is read back from the exception message. The test expects the
 * action, device type, store and given parameters in the query.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import app.network2.AppServices;

import com.elnovel.comics.app.ComicsApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = ComicsApp.class)
public class RequestManagerTest {

    /** With nothing listening on the configured host, the failure names the URL that was sent. */
    @Test
    public void legacyGetCarriesActionDeviceTypeStoreAndParams() {
        ComicsApp app = (ComicsApp) RuntimeEnvironment.getApplication();
        // Sets the store parameter to ca before the request; it must come out as the store query
        // parameter.
        AppServices.getUserSettings(app).setStoreParam("ca", true);
        RequestManager requests = app.getSessionManager().getRequestManager();
        try {
            requests.get("getDigitalSeries", Collections.singletonMap("genre_id", "7"), 2000L);
            fail();
        } catch (ClientException e) {
            assertEquals(ClientException.ClientErrorCode.NETWORK_ERROR, e.getErrorCode());
            // The message must contain "for <url> (errorCode". The group captures the URL as the
            // run of non-space characters between those two parts.
            Matcher m = Pattern.compile("for (\\S+) \\(errorCode").matcher(e.getMessage());
            // Passing the message makes a failed match print it.
            assertTrue(e.getMessage(), m.find());
            Uri url = Uri.parse(m.group(1));
            assertEquals("/comics/v1/", url.getPath());
            assertEquals("getDigitalSeries", url.getQueryParameter("action"));
            assertEquals("phone", url.getQueryParameter("deviceType"));
            assertEquals("ca", url.getQueryParameter("store"));
            assertEquals("7", url.getQueryParameter("genre_id"));
            // No lang parameter is expected in this setup.
            assertEquals(null, url.getQueryParameter("lang"));
        }
    }
}
