package com.parse.a;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This is an immutable request, built through the nested a_2 builder. Fields that were never set
 * stay null.
 */
public final class b_2 {
    public static final class a_2 {
        private String a;
        private b_3 b;
        private Map<String, String> c;
        private com.parse.a.a_2 d;

        public a_2() {
            c = new HashMap<>();
        }

        /**
         * The header map is copied so that later builder edits never reach the original request.
         * The other fields are shared.
         */
        public a_2(b_2 original) {
            a = original.a;
            b = original.b;
            c = new HashMap<>(original.c);
            d = original.d;
        }

        public a_2 a(com.parse.a.a_2 value) {
            d = value;
            return this;
        }

        public a_2 a(b_3 value) {
            b = value;
            return this;
        }

        public a_2 a(String value) {
            a = value;
            return this;
        }

        /**
         * Setting a key a second time replaces its earlier value.
         */
        public a_2 a(String key, String value) {
            c.put(key, value);
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }

    public enum b_3 {
        GET,
        POST,
        PUT,
        DELETE;

        /**
         * Matching is exact and case-sensitive, so "get" throws IllegalArgumentException. A null
         * method throws NullPointerException, because a switch on a null String does.
         */
        public static b_3 a(String method) {
            b_3 httpMethod;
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

    private final String a;
    private final b_3 b;
    private final Map<String, String> c;
    private final com.parse.a.a_2 d;

    private b_2(a_2 builder) {
        a = builder.a;
        b = builder.b;
        // The map is copied and then wrapped. Later builder changes do not affect this request,
        // and callers cannot modify it through c().
        c = Collections.unmodifiableMap(new HashMap<>(builder.c));
        d = builder.d;
    }

    public String a() {
        return a;
    }

    public String a(String key) {
        // This returns null for a key that was never set.
        return c.get(key);
    }

    public b_3 b() {
        return b;
    }

    public Map<String, String> c() {
        return c;
    }

    public com.parse.a.a_2 d() {
        return d;
    }
}
