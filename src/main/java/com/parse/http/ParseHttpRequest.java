/*
 * Describes one HTTP request, made of a URL, a method, headers and a body, filled in field by
 * field through chained builder calls and fixed by build(). A builder can also start from an
 * existing request to make a changed copy of it. The Method enum converts between the four
 * supported verbs and their upper-case names.
 */
package com.parse.http;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This is an immutable request, built through the nested Builder. Fields that were never set
 * stay null.
 */
public final class ParseHttpRequest {
    public static final class Builder {
        private String url;
        private Method method;
        private Map<String, String> headers;
        private ParseHttpBody body;

        public Builder() {
            headers = new HashMap<>();
        }

        /**
         * The headers are copied into a new map, so adding headers here leaves the original
         * request unchanged; the body is shared by reference.
         */
        public Builder(ParseHttpRequest original) {
            url = original.url;
            method = original.method;
            headers = new HashMap<>(original.headers);
            body = original.body;
        }

        public Builder setBody(ParseHttpBody value) {
            body = value;
            return this;
        }

        public Builder setMethod(Method value) {
            method = value;
            return this;
        }

        public Builder setUrl(String value) {
            url = value;
            return this;
        }

        /**
         * A repeated key replaces the earlier value, so each header name holds one value.
         */
        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        /**
         * Each call takes a snapshot of the builder's current state, so one builder can produce
         * several independent requests.
         */
        public ParseHttpRequest build() {
            return new ParseHttpRequest(this);
        }
    }

    public enum Method {
        GET,
        POST,
        PUT,
        DELETE;

        /**
         * Matching is exact and case-sensitive: "post" throws IllegalArgumentException, and a null
         * argument throws NullPointerException from the String switch.
         */
        public static Method fromString(String method) {
            Method httpMethod;
            switch (method) {
                case "GET":
                    httpMethod = GET;
                    break;
                case "POST":
                    httpMethod = POST;
                    break;
                case "PUT":
                    httpMethod = PUT;
                    break;
                case "DELETE":
                    httpMethod = DELETE;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid http method: <" + method + ">");
            }

            return httpMethod;
        }

        /**
         * Returns the same upper-case names that fromString accepts, so fromString(m.toString())
         * gives back m.
         */
        @Override
        public String toString() {
            String string;
            switch (this) {
                case GET:
                    string = "GET";
                    break;
                case POST:
                    string = "POST";
                    break;
                case PUT:
                    string = "PUT";
                    break;
                case DELETE:
                    string = "DELETE";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid http method: <" + this + ">");
            }

            return string;
        }
    }

    private final String url;
    private final Method method;
    private final Map<String, String> headers;
    private final ParseHttpBody body;

    private ParseHttpRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        // The map is copied and then wrapped. Later builder changes do not affect this request,
        // and callers cannot modify it through getAllHeaders().
        headers = Collections.unmodifiableMap(new HashMap<>(builder.headers));
        body = builder.body;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Looks up the exact key; a header that was never added gives null.
     */
    public String getHeader(String key) {
        return headers.get(key);
    }

    public Method getMethod() {
        return method;
    }

    public Map<String, String> getAllHeaders() {
        return headers;
    }

    public ParseHttpBody getBody() {
        return body;
    }
}
