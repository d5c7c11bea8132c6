package zalmeno.dsd.core.http.providers;

import com.google.gson.JsonElement;

import zalmeno.dsd.core.http.ProxyConfiguration;
import zalmeno.dsd.core.http.RESTClient;

import java.security.KeyStore;
import java.util.EnumMap;

/**
 * RESTClient provider interface
 * 
 *
 */
public interface RESTClientProvider {

    /**
     * Initialize resources for performing REST calls.
     * 
     * @param baseURL the base url address of all requests
     * @param timeouts request timeout timeouts.
     * @param truststore trust store used for the connections
     * @param proxy proxy configuration
     */
    void initialize(HTTPUrl baseURL, EnumMap<RESTClient.Timeouts, Long> timeouts, KeyStore truststore, ProxyConfiguration proxy);

    /**
     * Execute REST call.
     * 
     * @param method HTTP method used for operation
     * @param url rest Url
     * @param header HTTP headers
     * @param username
     * @param password
     * @param body HTTP body
     * @return the HTTP response
     * @throws HTTPException
     */
    RESTClient.HTTPResponse call(RESTClient.HTTPMethod method, HTTPUrl url, RESTClient.HTTPHeader header, String username, String password, JsonElement body) throws RESTClient.HTTPException;

    /**
     * RESTClient factory handling the default provider.
     * 
     *
     */
    public static class Factory {

        private static RESTClientProvider instance;

        /**
         * The instance is created lazily on the first call and shared by every caller, so
         * initialize() on it affects all users. The fully qualified name keeps it apart from the
         * imported zalmeno.dsd.core.http.RESTClient.
         */
        public static synchronized RESTClientProvider getDefault() {
            if (instance == null) {
                instance = new zalmeno.dsd.core.http.providers.okhttp.RESTClient();
            }
            return instance;
        }
    }
}
