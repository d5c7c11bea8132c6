/*
 * Stand-in for the HTTP client library it.actalis.ellips.capi.http.arubautils, which no registry
 * serves: only what zalmeno.dsd.core.http.providers.okhttp.RESTClient calls (see README.md).
 */
package it.actalis.ellips.capi.http.arubautils;

import org.slf4j.Logger;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * Proxy and timeouts of a UrlClient. Numbers arrive as decimal strings, timeouts in seconds.
 */
public class NetworkConfig {

    private final Logger logger;
    private final boolean systemProxy;
    private String proxy;
    private String proxyPort;
    private String userProxy;
    private String passwordProxy;
    private int connectionTimeOut = 60;
    private int readTimeOut = 60;

    /**
     * @param systemProxy without a proxy set here, true uses the JVM's proxy settings and false
     *                    connects directly
     */
    public NetworkConfig(Logger logger, boolean systemProxy) {
        this.logger = logger;
        this.systemProxy = systemProxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setUserProxy(String userProxy) {
        this.userProxy = userProxy;
    }

    public void setPasswordProxy(String passwordProxy) {
        this.passwordProxy = passwordProxy;
    }

    public void setConnectionTimeOut(String seconds) {
        this.connectionTimeOut = Integer.parseInt(seconds);
    }

    public void setReadTimeOut(String seconds) {
        this.readTimeOut = Integer.parseInt(seconds);
    }

    /**
     * @return the HTTP proxy, Proxy.NO_PROXY, or null for the JVM's proxy settings
     */
    Proxy getProxy() {
        if (proxy == null) {
            return systemProxy ? null : Proxy.NO_PROXY;
        }
        logger.debug("Through proxy " + proxy + ":" + proxyPort);
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy, Integer.parseInt(proxyPort)));
    }

    String getUserProxy() {
        return userProxy;
    }

    String getPasswordProxy() {
        return passwordProxy;
    }

    int getConnectionTimeOutMillis() {
        return connectionTimeOut * 1000;
    }

    int getReadTimeOutMillis() {
        return readTimeOut * 1000;
    }
}
