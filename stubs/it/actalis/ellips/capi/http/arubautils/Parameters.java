/*
 * Stand-in for the HTTP client library it.actalis.ellips.capi.http.arubautils, which no registry
 * serves: only what zalmeno.dsd.core.http.providers.okhttp.RESTClient calls (see README.md).
 */
package it.actalis.ellips.capi.http.arubautils;

/**
 * A request header: name and value.
 */
public class Parameters {

    private final String name;
    private final String value;

    public Parameters(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
