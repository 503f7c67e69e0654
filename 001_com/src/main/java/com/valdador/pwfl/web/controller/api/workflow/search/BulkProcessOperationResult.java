/*
 * Summary of a bulk run: planned and successful counts, whether it was cancelled, and the
 * attempted process ids.
 */
package com.valdador.pwfl.web.controller.api.workflow.search;

import java.util.List;

public record BulkProcessOperationResult(
        int plannedCount,
        long successfulCount,
        boolean cancelled,
        List<String> attemptedProcessIds) {

    public BulkProcessOperationResult {
        // List.copyOf stores an unmodifiable copy and rejects a null list or null ids.
        attemptedProcessIds = List.copyOf(attemptedProcessIds);
    }
}
