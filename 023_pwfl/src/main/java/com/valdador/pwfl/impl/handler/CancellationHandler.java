/*
 * Contract for requesting cancellation, checking for it, and signalling that work has finished.
 */
package com.valdador.pwfl.impl.handler;

public interface CancellationHandler {

    boolean isCancelled();

    void notifyFinished();

    void cancel();
}
