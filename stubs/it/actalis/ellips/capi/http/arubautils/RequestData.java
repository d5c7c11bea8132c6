/*
 * Stand-in for the HTTP client library it.actalis.ellips.capi.http.arubautils, which no registry
 * serves: only what zalmeno.dsd.core.http.providers.okhttp.RESTClient calls (see README.md).
 */
package it.actalis.ellips.capi.http.arubautils;

import java.util.ArrayList;
import java.util.List;

/**
 * What a request sends: its headers, and the post data with its content type (none when null).
 */
public class RequestData {

    private List<Parameters> param = new ArrayList<>();
    private byte[] postdata;
    private String contentType;

    public List<Parameters> getParam() {
        return param;
    }

    public void setParam(List<Parameters> param) {
        this.param = param;
    }

    public byte[] getPostdata() {
        return postdata;
    }

    public void setPostdata(byte[] postdata) {
        this.postdata = postdata;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
