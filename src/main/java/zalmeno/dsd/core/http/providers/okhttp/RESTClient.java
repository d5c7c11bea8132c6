/*
 * Adapts the provider interface to UrlClient. initialize() turns the proxy, timeout and
 * trust-store settings into a NetworkConfig and builds one UrlClient, which call() then reuses for
 * every request. call() needs initialize() to have run first, since client starts as null. Each
 * call copies the headers into request parameters and sends credentials only when both are given.
 * It sends a JSON body for every method except GET and turns the UrlReturn into an HTTPResponse
 * with a parsed JSON body.
 */
package zalmeno.dsd.core.http.providers.okhttp;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import zalmeno.dsd.core.Log;
import zalmeno.dsd.core.Utils;
import zalmeno.dsd.core.http.ProxyConfiguration;
import zalmeno.dsd.core.http.RESTClient.HTTPException;
import zalmeno.dsd.core.http.RESTClient.HTTPHeader;
import zalmeno.dsd.core.http.RESTClient.HTTPMethod;
import zalmeno.dsd.core.http.RESTClient.HTTPResponse;
import zalmeno.dsd.core.http.RESTClient.Timeouts;
import zalmeno.dsd.core.http.providers.HTTPUrl;
import zalmeno.dsd.core.http.providers.RESTClientProvider;

import it.actalis.ellips.capi.http.arubautils.NetworkConfig;
import it.actalis.ellips.capi.http.arubautils.Parameters;
import it.actalis.ellips.capi.http.arubautils.RequestData;
import it.actalis.ellips.capi.http.arubautils.URLCredentials;
import it.actalis.ellips.capi.http.arubautils.UrlClient;
import it.actalis.ellips.capi.http.arubautils.UrlReturn;

import java.net.MalformedURLException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.EnumMap;

/**
 * RESTClientProvider implementation backed by the ARUBA UrlClient.
 * 
 *
 */
public class RESTClient implements RESTClientProvider {

    private UrlClient client = null;

    @Override
    public void initialize(HTTPUrl baseURL, EnumMap<Timeouts, Long> timeouts, KeyStore truststore, ProxyConfiguration proxy) {
        NetworkConfig conf = new NetworkConfig(Log.logger(), false);
        // A proxy is set only when an address is given and the port is not negative. Proxy
        // credentials need both user and password to be non-empty, so a user alone is ignored.
        if (proxy != null && proxy.getAddr() != null && !proxy.getAddr().isEmpty() && proxy.getPort() > -1) {
            conf.setProxy(proxy.getAddr());
            conf.setProxyPort(String.valueOf(proxy.getPort()));
            if (proxy.getUser() != null && !proxy.getUser().isEmpty() && proxy.getPwd() != null && !proxy.getPwd().isEmpty()) {
                conf.setUserProxy(proxy.getUser());
                conf.setPasswordProxy(proxy.getPwd());
            }
        }
        // Timeouts are passed as decimal strings of the stored Long values, e.g. 30000 becomes
        // "30000". A missing key leaves that setting untouched.
        if (timeouts != null) {
            if (timeouts.containsKey(Timeouts.CONNECTION)) {
                conf.setConnectionTimeOut(String.valueOf(timeouts.get(Timeouts.CONNECTION)));
            }
            if (timeouts.containsKey(Timeouts.READ)) {
                conf.setReadTimeOut(String.valueOf(timeouts.get(Timeouts.READ)));
            }
        }
        // Each call to initialize() replaces the client, so requests made afterwards use the
        // latest settings.
        this.client = new UrlClient(conf, Log.logger());
        this.client.setTrustStore(truststore);
    }

    @Override
    public HTTPResponse call(HTTPMethod method, HTTPUrl url, HTTPHeader header, String username, String password, JsonElement body) throws HTTPException {
        RequestData requestData = new RequestData();
        ArrayList<Parameters> params = new ArrayList<Parameters>();
        if (header != null && !header.keyset().isEmpty()) {
            for (String k : header.keyset()) {
                params.add(new Parameters(k, header.get(k)));
            }
        }
        requestData.setParam(params);
        URLCredentials creds = null;

        // Credentials are built only when both values are non-null and non-empty. Otherwise null
        // is passed to urlRequest.
        if (username != null && password != null && !username.isEmpty() && !password.isEmpty()) {
            creds = new URLCredentials(username, password, null, null);
        }
        if (method != HTTPMethod.GET) {
            requestData.setPostdata(new Gson().toJson(body).getBytes());
            requestData.setContentType("application/json");
        }
        String urlString = "";
        try {
            urlString = url.toURL().toString();
        } catch (MalformedURLException ex) {
            Log.logger().error(ex.getMessage(), ex);
        }
        Log.logger().debug(urlString);
        // The method is sent by its enum constant name, e.g. HTTPMethod.POST gives "POST".
        UrlReturn response = this.client.urlRequest(urlString, method.name(), requestData, creds);
        // An empty JSON object is the body whenever the status is not "OK".
        JsonElement json = new JsonObject();
        // On "OK" the data bytes are decoded with the default charset, parsed as JSON and the code
        // set to 200. A body that is not valid JSON is raised as HTTPException with code 204.
        if (response.getStatus() != null && response.getStatus().equals("OK")) {
            try {
                json = Utils.Gson().fromJson(new String(response.getData()), JsonElement.class);
                response.setStatus_code(200);
            } catch (JsonSyntaxException e) {
                Log.logger().error("Error during okHttp response body parsing into json. ", e);
                e.printStackTrace();
                throw new HTTPException(204, e.getMessage(), e);
            }
        }

        // Code and message are taken from the UrlReturn, so on a non-OK status they are whatever
        // the client set.
        return new HTTPResponse.Builder().code(response.getStatus_code()).message(response.getStatusMessage()).body(json).build();
    }

}
