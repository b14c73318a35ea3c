package com.parse.a;

public interface d {
    /**
     * Receives the chain for one request and returns its c_2 result.
     */
    c_2 a(a_2 chain);

    interface a_2 {
        b_2 getRequest();

        c_2 proceed(b_2 httpRequest);
    }
}
