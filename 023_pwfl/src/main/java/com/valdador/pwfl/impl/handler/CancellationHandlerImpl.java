/*
 * Coordinates cancellation between a requester and running work through two flags and one monitor.
 * cancel raises the cancelled flag, which the working side reads through isCancelled, then blocks
 * until notifyFinished is called, five minutes pass, or the waiting thread is interrupted. Neither
 * flag is ever cleared, so an instance serves a single run: after notifyFinished, every later
 * cancel returns at once.
 */
package com.valdador.pwfl.impl.handler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CancellationHandlerImpl implements CancellationHandler {

    private final static Logger log = LoggerFactory.getLogger(CancellationHandlerImpl.class);

    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final AtomicBoolean finished = new AtomicBoolean(false);
    private final Object finishedLock = new Object();

    private static final long MAX_FINISHED_AWAITING_MS = TimeUnit.MINUTES.toMillis(5);

    @Override
    public boolean isCancelled() {
        return cancelled.get();
    }

    @Override
    public void notifyFinished() {
        // Setting the flag and calling notifyAll under the same lock that cancel waits on means a
        // waiter cannot check the flag, miss the signal and then sleep out the full timeout.
        synchronized (finishedLock) {
            finished.set(true);
            finishedLock.notifyAll();
        }

    }

    @Override
    public void cancel() {
        cancelled.set(true);
        long remaining;
        long stopTime;
        long started = System.currentTimeMillis();

        synchronized (finishedLock) {
            // The flag is re-checked after each wake-up, so spurious or early wake-ups simply wait
            // again; if notifyFinished already ran, the loop is skipped and cancel returns
            // immediately.
            while (!finished.get()) {
                try {
                    stopTime = System.currentTimeMillis();
                    long elapsed = stopTime - started;
                    // Remaining time is measured from the original start, so the total wait stays
                    // capped: waking after 120000 ms leaves 300000 - 120000 = 180000 ms for the
                    // next wait.
                    remaining = MAX_FINISHED_AWAITING_MS - elapsed;

                    if (remaining > 0) {
                        finishedLock.wait(remaining);
                    } else {
                        log.warn("Waited for process generation cancelling over 5 minutes, skipping awaiting");
                        return;
                    }
                } catch (InterruptedException e) {
                    log.warn("Received interrupted exception during waiting for process generation cancelling");
                    // Restores the interrupt status cleared by catching InterruptedException, so
                    // callers further up can still see it.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
