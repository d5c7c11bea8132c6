/*
 * Stand-in for the HTTP client library it.actalis.ellips.capi.http.arubautils, which no registry
 * serves: only what zalmeno.dsd.core.http.providers.okhttp.RESTClient calls (see README.md).
 */
package it.actalis.ellips.capi.http.arubautils;

import org.slf4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Sends HTTP and HTTPS requests over java.net.HttpURLConnection.
 */
public class UrlClient {

    private final NetworkConfig config;
    private final Logger logger;
    private KeyStore trustStore;

    public UrlClient(NetworkConfig config, Logger logger) {
        this.config = config;
        this.logger = logger;
    }

    /**
     * @param trustStore the certificates that https connections trust; null for the JVM's own
     */
    public void setTrustStore(KeyStore trustStore) {
        this.trustStore = trustStore;
    }

    /**
     * Never throws: a failure to connect or to read comes back as a UrlReturn.
     */
    public UrlReturn urlRequest(String url, String method, RequestData data, URLCredentials credentials) {
        try {
            Proxy proxy = config.getProxy();
            URL target = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) (proxy == null ? target.openConnection() : target.openConnection(proxy));
            conn.setConnectTimeout(config.getConnectionTimeOutMillis());
            conn.setReadTimeout(config.getReadTimeOutMillis());
            conn.setRequestMethod(method);
            if (conn instanceof HttpsURLConnection && trustStore != null) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trustStore);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, tmf.getTrustManagers(), null);
                ((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
            }
            for (Parameters p : data.getParam()) {
                conn.setRequestProperty(p.getName(), p.getValue());
            }
            if (credentials != null) {
                conn.setRequestProperty("Authorization", basic(credentials.getUsername(), credentials.getPassword()));
            }
            if (config.getUserProxy() != null && config.getPasswordProxy() != null) {
                conn.setRequestProperty("Proxy-Authorization", basic(config.getUserProxy(), config.getPasswordProxy()));
            }
            if (data.getPostdata() != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", data.getContentType());
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data.getPostdata());
                }
            }
            int code = conn.getResponseCode();
            logger.debug(method + " " + url + " -> " + code);
            if (code >= 200 && code < 300) {
                try (InputStream in = conn.getInputStream()) {
                    return new UrlReturn("OK", code, conn.getResponseMessage(), in.readAllBytes());
                }
            }
            return new UrlReturn("KO", code, conn.getResponseMessage(), new byte[0]);
        } catch (SocketTimeoutException e) {
            logger.error(method + " " + url + " timed out", e);
            return new UrlReturn("TIMEOUT", 408, e.toString(), new byte[0]);
        } catch (IOException | GeneralSecurityException e) {
            logger.error(method + " " + url + " failed", e);
            return new UrlReturn("ERROR", -1, e.toString(), new byte[0]);
        }
    }

    private static String basic(String user, String password) {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }
}
