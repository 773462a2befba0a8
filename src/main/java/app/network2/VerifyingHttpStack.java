/*
 * Adds key pinning to Volley's HurlStack connections. Each HTTPS connection keeps its default
 * hostname verifier, wrapped in a PinningHostnameVerifier that runs the default check first. Then,
 * for listed hosts outside the dev, gamma and custom environments, it also matches the public-key
 * hashes of the certificates.
 */
package app.network2;

import android.support.annotation.NonNull;

import app.account.ClientConfig;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class VerifyingHttpStack extends HurlStack {

    private final ClientConfig config;

    public VerifyingHttpStack(@NonNull ClientConfig config) {
        this.config = config;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        // Plain HTTP connections have no hostname verifier and are returned unchanged.
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            HostnameVerifier defaultVerifier = httpsConnection.getHostnameVerifier();
            httpsConnection.setHostnameVerifier(new PinningHostnameVerifier(defaultVerifier,
                    config));
        }

        return connection;
    }
}
