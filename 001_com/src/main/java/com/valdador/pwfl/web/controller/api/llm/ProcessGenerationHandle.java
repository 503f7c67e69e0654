package com.valdador.pwfl.web.controller.api.llm;

import com.valdador.pwfl.impl.handler.CancellationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the state of a running LLM process-generation request: its cancellation handler and the
 * progress thread accumulated so far.
 */
final class ProcessGenerationHandle {

    /** The request's cancellation handler. */
    private CancellationHandler cancellationHandler;

    /** The progress thread accumulated so far. */
    private List<Map<String, Object>> thread = new ArrayList<>();

    CancellationHandler getCancellationHandler() { return cancellationHandler; }
    void setCancellationHandler(CancellationHandler cancellationHandler) { this.cancellationHandler = cancellationHandler; }
    /**
     * Returns the stored list itself, so a caller's changes alter this handle's thread.
     */
    List<Map<String, Object>> getThread() { return thread; }
    /**
     * A null argument is replaced with a new empty list, so getThread never returns null.
     */
    void setThread(List<Map<String, Object>> thread) { this.thread = (thread != null) ? thread : new ArrayList<>(); }
}
