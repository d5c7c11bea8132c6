package zalmeno.dsd.core.http.providers;

import zalmeno.dsd.core.Log;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Url address for HTTP and REST requests.
 * Use {@link Builder} to build an instance of this class.
 * 
 *
 */
public class HTTPUrl {

    /**
     * URI library object
     */
    private URI uri;

    /**
     * Builder of an HTTPUrl object.
     * 
     *
     */
    public static class Builder {
        private String user = null;
        private String scheme = "http";
        private String hostName = "localhost";
        private String fragment = null;
        /**
         * -1 leaves the port out of the URI, so the scheme's default port applies.
         */
        private int portno = -1;
        private List<String> pathSegs = new LinkedList<>();
        /**
         * LinkedHashMap keeps keys in insertion order, and query() writes them in that same order.
         */
        private Map<String, List<String>> query = new LinkedHashMap<>();

        /**
         * Default VM: http://localhost/
         */
        public Builder() {
            this.scheme = "http";
            this.hostName = "localhost";
            this.fragment = null;
        }

        /**
         * Combined query string: "" for no query, otherwise "key=value&" for each value of
         * every key.
         * 
         * @return the combined query string
         */
        public String query() {
            StringBuilder sb = new StringBuilder();
            // A key whose value list is empty is written bare, e.g. keys a=[1, 2] and b=[] give
            // "a=1&a=2&b&".
            query.forEach((key, value) -> {
                if (value != null && !value.isEmpty()) {
                    value.forEach(item -> {
                        sb.append(key).append("=".concat(item)).append("&");
                    });
                } else {
                    sb.append(key).append("&");
                }
            });
            return sb.toString();
        }

        /**
         * Compined path segments: /path1/path2/...
         * 
         * @return the compined path segments.
         */
        public String path() {
            // The result always starts with "/": no segments give "/", and segments a and b give
            // "/a/b".
            return "/".concat(this.pathSegs.stream().collect(Collectors.joining("/")));
        }

        /**
         * Sets the scheme of the url.
         * 
         * @param protocol
         * @return this Builder.
         */
        public Builder scheme(String protocol) {
            this.scheme = protocol;
            return this;
        }

        /**
         * Sets the host of the url.
         * 
         * @param hn
         * @return this Builder.
         */
        public Builder host(String hn) {
            this.hostName = hn;
            return this;
        }

        /**
         * Sets the fragment (the after # character) of the url.
         * 
         * @param fg
         * @return this Builder.
         */
        public Builder fragment(String fg) {
            this.fragment = fg;
            return this;
        }

        /**
         * Adds all segments from a path divided by ( / character like "my/path/to").
         * 
         * @param paths
         * @return this Builder.
         */
        public Builder addPathSegments(String paths) {
            // Empty pieces from leading, trailing or doubled slashes are dropped, so "/a//b/" adds
            // a and b. A null argument throws NullPointerException.
            String[] split = paths.split("/");
            pathSegs.addAll(Stream.of(split)
                          .filter(s -> !"".equals(s))
                          .collect(Collectors.toList()));
            return this;
        }

        /**
         * Adds a new path segment in the url.
         * 
         * @param path
         * @return this Builder.
         */
        public Builder addPathSegment(String path) {
            if (path != null && !"".equals(path)) {
                pathSegs.add(path);
            }
            return this;
        }

        /**
         * Adds a new pair of query key=value in the url.
         * 
         * @param key
         * @param value
         * @return this Builder.
         */
        public Builder addQueryParameter(String key, String value) {
            // Only the first value for a key is filtered: a null or "" first value registers the
            // key with no value. Later values are appended as given.
            if (this.query.get(key) == null) {
                List<String> list = new LinkedList<>();
                if (value != null && !"".equals(value)) {
                    list.add(value);
                }
                this.query.put(key, list);
            } else {
                this.query.get(key).add(value);
            }
            return this;
        }

        /**
         * Adds a new query key at the url.
         * 
         * @param key
         * @return this Builder.
         */
        public Builder addQueryParameter(String key) {
            return addQueryParameter(key, "");
        }

        /**
         * Adds a complete query string to the url. String format is : k=v1&k2=v2&k=...
         * 
         * @param query
         * @return this Builder.
         */
        public Builder addQuery(String query) {
            String[] qParts = query.split("&");
            for (String part : qParts) {
                // Only the first "=" splits, so "k=a=b" gives key k with value "a=b". A part
                // without "=" becomes a bare key.
                int separator = part.indexOf("=");
                String key = separator == - 1 ? part : part.substring(0, separator);
                String value = separator == -1 ? "" : part.substring(separator + 1);
                this.addQueryParameter(key, value);
            }
            return this;
        }

        /**
         * Builds a new instance of HTTPUrl from Builder attributes and values.
         * 
         * @return a new HTTPUrl instance
         */
        public HTTPUrl build() {
            return new HTTPUrl(this);
        }

        /**
         * Sets the port of the url. Default value is -1 (default port of the scheme).
         *
         * @param port
         * @return this Builder.
         */
        public Builder port(int port) {
            this.portno = port;
            return this;
        }
    }

    protected HTTPUrl (Builder builder) {
        String path = builder.path();
        String query = builder.query();
        try {
            // The seven-argument URI constructor quotes characters that are illegal in each
            // component. An empty query is left out, so no bare "?" is written.
            uri = new URI(builder.scheme, builder.user, builder.hostName, builder.portno, path, query.isEmpty() ? null : query, builder.fragment);
        } catch (URISyntaxException e) {
            Log.logger().error("Error building HTTP Url: ".concat(e.getMessage()));
            e.printStackTrace();
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Creates an HTTPUrl builder initialized with this object parameters values.
     * 
     * @return HTTPUrl builder
     */
    public Builder newBuilder() {
        // Components are read back decoded, since build() quotes them again.
        Builder result = new Builder();
        result.scheme = uri.getScheme();
        result.user = uri.getUserInfo();
        result.hostName = uri.getHost();
        result.portno = uri.getPort();
        result.addPathSegments(uri.getPath());
        if (uri.getQuery() != null) {
            result.addQuery(uri.getQuery());
        }
        result.fragment = uri.getFragment();
        return result;
    }

    /**
     * URI.toURL throws IllegalArgumentException for a URI that is not absolute, and
     * MalformedURLException when no protocol handler exists for the scheme.
     */
    public URL toURL() throws MalformedURLException {
        return uri.toURL();
    }
}
