package com.valdador.pwfl.search;

/**
 * Cancels the query a search under that id runs (for a Hibernate session, its cancelQuery).
 */
public class SearchCancellationHandler {

    private final String searchId;
    private final Runnable cancel;
    private volatile boolean cancelled;

    public SearchCancellationHandler(String searchId, Runnable cancel) {
        this.searchId = searchId;
        this.cancel = cancel;
    }

    public String getSearchId() {
        return searchId;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancelQuery() {
        cancelled = true;
        cancel.run();
    }
}
