/*
 * A per-operation cancellation flag that a bulk operation polls and another thread can set through
 * cancel().
 */
package com.valdador.pwfl.web.controller.api.workflow.search;

import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class BulkProcessOperationCancellationHandler {

    @Getter
    private final String searchId;

    /**
     * The AtomicBoolean makes the flag visible across threads; once set it is never reset.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    public void cancel() {
        cancelled.set(true);
        log.info("Signaling bulk process operation cancellation for searchId [{}]", searchId);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }
}
