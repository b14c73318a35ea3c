package com.parse.http;

public interface ParseNetworkInterceptor {
    /**
     * Receives the chain for one request and returns its ParseHttpResponse result.
     */
    ParseHttpResponse intercept(Chain chain);

    /**
     * The request being intercepted, and the call that passes a request onward.
     */
    interface Chain {
        ParseHttpRequest getRequest();

        ParseHttpResponse proceed(ParseHttpRequest httpRequest);
    }
}
