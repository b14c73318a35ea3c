package com.parse;

import java.util.List;

/**
 * A {@link a_2} that runs queries for which {@code l()} holds through the local store {@code a},
 * and hands all other queries to the controller {@code b}.
 */
/** package */ class z extends a_2 {

    private final ac a;
    private final cn_2 b;

    public z(ac localController,
                                           cn_2 remoteController) {
        this.a = localController;
        this.b = remoteController;
    }

    @Override
    public <T extends ca> a.i<List<T>> a(
            cm.e<T> query, final dk state, a.i<Void> ct) {
        // Queries for which l() holds go to the local store with query.m(). The ct task is passed
        // on only for remote queries.
        if (query.l()) {
            return a.a(query.m(), query, state);
        }
        return b.a(query, state, ct);
    }
}
