/*
 * Stand-in for the HTTP client library it.actalis.ellips.capi.http.arubautils, which no registry
 * serves: only what zalmeno.dsd.core.http.providers.okhttp.RESTClient calls (see README.md).
 */
package it.actalis.ellips.capi.http.arubautils;

/**
 * User and password sent as Basic authorization. This stand-in sends no other scheme, so it
 * takes domain and host but does not use them.
 */
public class URLCredentials {

    private final String username;
    private final String password;

    public URLCredentials(String username, String password, String domain, String host) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
