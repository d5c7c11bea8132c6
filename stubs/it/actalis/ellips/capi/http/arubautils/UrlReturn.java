/*
 * Stand-in for the HTTP client library it.actalis.ellips.capi.http.arubautils, which no registry
 * serves: only what zalmeno.dsd.core.http.providers.okhttp.RESTClient calls (see README.md).
 */
package it.actalis.ellips.capi.http.arubautils;

/**
 * The outcome of a request: status "OK" for a 2xx reply, with the body as data; "KO" for any
 * other reply, "TIMEOUT" (code 408) or "ERROR" (code -1) when no reply came. The message is the
 * reason phrase or the failure, never null.
 */
public class UrlReturn {

    private final String status;
    private int status_code;
    private final String statusMessage;
    private final byte[] data;

    public UrlReturn(String status, int status_code, String statusMessage, byte[] data) {
        this.status = status;
        this.status_code = status_code;
        this.statusMessage = statusMessage == null ? "" : statusMessage;
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public byte[] getData() {
        return data;
    }
}
