package com.parse;

import java.util.List;

import bolts.Task;

/**
 * A {@link AbstractQueryController} that runs queries for which {@code isFromLocalDatastore()}
 * holds through the local store {@code offlineStore}, and hands all other queries to the
 * controller {@code networkController}.
 */
/** package */ class OfflineQueryController extends AbstractQueryController {

    private final OfflineStore offlineStore;
    private final ParseQueryController networkController;

    /**
     * Neither controller is checked for null here; a null one fails only once a query reaches it.
     */
    public OfflineQueryController(OfflineStore localController,
                                           ParseQueryController remoteController) {
        this.offlineStore = localController;
        this.networkController = remoteController;
    }

    @Override
    public <T extends ParseObject> Task<List<T>> findAsync(
            ParseQuery.State<T> query, final ParseUser user, Task<Void> ct) {
        // Queries for which isFromLocalDatastore() holds go to the local store with
        // query.pinName(). The ct task is passed on only for remote queries.
        if (query.isFromLocalDatastore()) {
            return offlineStore.findFromPinAsync(query.pinName(), query, user);
        }
        // Every query not marked local goes to the network controller unchanged, with the same
        // user and ct.
        return networkController.findAsync(query, user, ct);
    }
}
