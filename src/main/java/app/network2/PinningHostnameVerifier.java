package app.network2;

import android.annotation.TargetApi;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.account.ClientConfig;
import app.util.AppLog;
import app.util.VersionUtils;
import okio.ByteString;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Wraps another hostname verifier and, for a fixed list of hosts, also requires at least one
 * certificate in the peer chain to match a pinned key. Hosts not in the list get only the wrapped
 * verifier's check.
 */
public class PinningHostnameVerifier implements HostnameVerifier {
    private static final String LOG_TAG = "PinningHostnameVerifier";

    private final List<String> pinnedHashes;
    private final List<String> pinnedHosts;
    private final HostnameVerifier delegate;
    private final ClientConfig config;

    PinningHostnameVerifier(@NonNull HostnameVerifier delegate, @NonNull ClientConfig config) {
        this.delegate = delegate;
        this.config = config;

        // Compared case-insensitively against PinMatcher.pinOf output. If any entry matches any
        // certificate in the chain, that is enough, so several entries can be valid at the same
        // time.
        this.pinnedHashes = Arrays.asList(
                "c/2HVsJoTCHUD5u+zO+IvFtpgMjoQD6IEHPeCw3aoAI=",
                "S0mHTmqv2QhJEfy5vyPVERSnyMEliJzdC8RXduOjhAs=",
                "r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=",
                "8ZHs13Bf0cPeDevMLEu+lw2P2XAZ6S8bZITP4eudPuQ=",
                "N/MXmMkBWdFHD9TK/DxB2fqJW/KeZ6yBBTqNF07gNsQ=",
                "DXI62t+xeXQ+SjGJmFRti0eApVIaRMTOWprw4vMn714=",
                "QLmu9IHIklZ1d4nv+lVrUGcACK4kBcQZVZ3fj3c4Hl0=",
                "JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=",
                "++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
                "KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=");

        // Matched exactly, ignoring case. Subdomains of these hosts and other hosts are not
        // pinned.
        this.pinnedHosts = Arrays.asList(
                "api.reader-service.example",
                "digital.reader-service.example",
                "secure.reader-service.example",
                "gestalt-api.reader-service.example",
                "cmx-secure.reader-service.example",
                "dc-secure.reader-service.example",
                "image-secure.reader-service.example");
    }

    /**
     * A new matcher is built for each pinned verification. On API 17 and later the platform trust
     * manager is tried first. If that is unavailable, or setting it up throws, the plain
     * PinMatcher is used. It compares pins on the chain exactly as the server sent it.
     */
    private PinMatcher createCertVerifier() {
        PinMatcher certVerifier = null;
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            try {
                certVerifier = new TrustManagerPinMatcher();
            } catch (KeyStoreException | NoSuchAlgorithmException e) {
                AppLog.error(LOG_TAG, "Failed to create cert chain verifier.", e);
            }
        }

        if (certVerifier == null) {
            certVerifier = new PinMatcher();
        }

        return certVerifier;
    }

    /**
     * Determines if a given hostname is in the list of host names we've configured to check with
     * the {@link PinningHostnameVerifier}.
     *
     * @param hostName     A host name.
     * @param clientConfig {@link ClientConfig}
     * @return If the given {@code hostName} is one of the hosts we require host name verification
     * for. {@code true}.
     */
    private boolean isPinnedHost(@NonNull String hostName, @NonNull ClientConfig clientConfig) {
        // Dev, gamma and custom environments always return false, so pinning is skipped there
        // whatever the host name.
        boolean isPinnedHost = false;

        //Let's not deal with custom/dev/gamma environments
        if (!(clientConfig.isDevoEnvironment() || clientConfig.isGammaEnvironment()
                || clientConfig.isCustomEnvironment())) {
            for (String host : pinnedHosts) {
                if (hostName.equalsIgnoreCase(host)) {
                    isPinnedHost = true;
                    break;
                }
            }
        }

        return isPinnedHost;
    }

    /**
     * The wrapped verifier always runs first, and a false from it fails the session without any
     * pin check. Pins decide the result only when that check passes and the host is pinned. An
     * SSLException from reading or checking the chain counts as a failure and is not propagated.
     */
    @Override
    public boolean verify(String hostName, SSLSession sslSession) {
        boolean verifiesCert = false;

        if (delegate.verify(hostName, sslSession)) {
            verifiesCert = true;
            if (isPinnedHost(hostName, config)) {
                try {
                    verifiesCert = createCertVerifier().matchesPin(hostName,
                            Arrays.asList(sslSession.getPeerCertificates()),
                            pinnedHashes);
                } catch (SSLException e) {
                    AppLog.debugWithThrowable(LOG_TAG,
                            "Failed to verify SSL/TLS certificates against known keys, verification" +
                                    " failed. [host=" + hostName + ", sslSession=" + sslSession + "]",
                            e);
                    verifiesCert = false;
                }
            }
        } else {
            AppLog.warn(LOG_TAG, "Couldn't verify host," + hostName);
        }

        return verifiesCert;
    }

    /**
     * Matches the given SSL/TLS certificate chain against the hashes of known, pinned, certificate
     * keys.
     */
    static class PinMatcher {

        /**
         * @param cert The certificate to create the key for.
         * @return Base 64 encoded SHA-256 hash of the given SSL/TLS certificate's public key.
         */
        String pinOf(Certificate cert) {
            // The pin is derived from the encoded public key rather than the whole certificate. A
            // reissued certificate that keeps the same key therefore still matches.
            final String sha256Checksum = ByteString.of(cert.getPublicKey().getEncoded()).sha256().base64();
            return sha256Checksum;
        }

        /**
         * Checks whether the public key of any certificate in the given {@code result} matches
         * one of the entries in the given {@code pinnedHashes} collection.
         *
         * @param result       list of X509 certificates
         * @param pinnedHashes list of certificate public key hashes we're checking
         * @return {@code true} if a match was found, {@code false} otherwise.
         * @throws SSLException if the certificate chain can't be checked
         */
        boolean matchesPin(@NonNull final String hostName, @NonNull final List<Certificate> result,
                           @NonNull final List<String> pinnedHashes) throws SSLException {
            // Returns false for an empty chain or an empty pin list. Certificate order does not
            // matter, and the first match ends both loops.
            boolean matchesPin = false;

            for (Certificate cert : result) {
                String pin = pinOf(cert);
                for (String pinnedHash : pinnedHashes) {
                    if (pinnedHash.equalsIgnoreCase(pin)) {
                        matchesPin = true;
                        break;
                    }
                }
                if (matchesPin) {
                    // found a match, so break out of the outer loop
                    break;
                }
            }

            return matchesPin;
        }
    }

    /**
     * Uses the device's default {@link X509TrustManager} to check the server certificate chain
     * before matching it against the pinned keys.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static class TrustManagerPinMatcher extends PinMatcher {
        /**
         * Null when the default factory offers no X509TrustManager. matchesPin then falls back to
         * checking pins on the raw chain.
         */
        @Nullable
        private final X509TrustManagerExtensions trustExtensions;

        TrustManagerPinMatcher() throws KeyStoreException, NoSuchAlgorithmException {
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore initialises the factory with the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagerArray = trustManagerFactory.getTrustManagers();
            X509TrustManager x509Tm = null;
            // Only the first X509TrustManager found is used.
            for (TrustManager tm : trustManagerArray) {
                if (tm instanceof X509TrustManager) {
                    x509Tm = (X509TrustManager) tm;
                    break;
                }
            }

            this.trustExtensions = (x509Tm != null) ? new X509TrustManagerExtensions(x509Tm) : null;
        }

        /**
         * Gives the Android {@link java.security.cert.X509TrustManager} a run at checking the
         * server's certificate chain.
         *
         * @param trustExtensions {@link X509TrustManagerExtensions}
         * @param host            The host name of the server we're checking.
         * @param certs           Certificates to verify.
         * @return The verified certificate chain.
         * @throws SSLException if the certificates couldn't be trusted.
         */
        private List<X509Certificate> checkChain(@NonNull final X509TrustManagerExtensions trustExtensions,
                                                 @NonNull String host,
                                                 @NonNull List<Certificate> certs)
                throws SSLException {
            final List<X509Certificate> x509Certs = new ArrayList<>();
            for (Certificate cert : certs) {
                // checkServerTrusted needs an X509Certificate array, so every entry is cast.
                x509Certs.add((X509Certificate) cert);
            }

            List<X509Certificate> result;
            try {
                final X509Certificate[] certArray = x509Certs.toArray(new X509Certificate[x509Certs.size()]);
                final X509TrustManagerExtensions trustManager = trustExtensions;
                // The host-aware overload returns the chain the platform actually built and
                // verified, which can differ from the presented one. Pins are then matched against
                // that built chain, which can include a trusted root the server did not send.
                result = trustManager.checkServerTrusted(certArray, "RSA", host);
            } catch (CertificateException ce) {
                // Rewrapped so callers handle a single SSLException type, which verify treats as a
                // failed check.
                throw new SSLException(ce);
            }

            return result;
        }

        @Override
        boolean matchesPin(@NonNull String hostName, @NonNull List<Certificate> result,
                           @NonNull List<String> pinnedHashes) throws SSLException {
            boolean matchesPin;
            if (trustExtensions != null) {
                List<X509Certificate> trustedChain = checkChain(trustExtensions, hostName, result);
                // Copied because List<X509Certificate> is not assignable to the List<Certificate>
                // parameter.
                matchesPin = super.matchesPin(hostName, new ArrayList<>(trustedChain), pinnedHashes);
            } else {
                matchesPin = super.matchesPin(hostName, result, pinnedHashes);
            }

            return matchesPin;
        }
    }

}
