/*
 * Helpers that run a lambda and turn a failure into one of four outcomes: a wrapped unchecked
 * exception, a logged false, a mapped exception, or a fallback value.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.support.WrappedCheckedException;

import java.util.concurrent.Callable;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class Exceptions {

    /**
     * Every Exception is wrapped, runtime exceptions included, so callers see only
     * WrappedCheckedException.
     */
    public static <T> T sneakyThrows(Callable<T> supplier) {
        try {
            return supplier.call();
        }
        catch (Exception e) {
            throw new WrappedCheckedException(e);
        }
    }

    /**
     * Only Exception is caught, so Errors still propagate.
     */
    public static boolean safe(Action action) {
        try {
            action.run();
            return true;
        }
        catch (Exception e) {
            log.warn("Safe execution of [{}] failed with", action, e);
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public static <E extends Throwable> void rethrow(Action action, Function<Throwable, E> mapper) throws E {
        try {
            action.run();
        }
        catch (Throwable t) {
            throw mapper.apply(t);
        }
    }

    public static <T> T silent(Callable<T> supplier, Callable<T> otherwise) {
        return safeOrSilent(supplier, otherwise, true);
    }

    public static <T> T safe(Callable<T> supplier, Callable<T> otherwise) {
        return safeOrSilent(supplier, otherwise, false);
    }

    private static <T> T safeOrSilent(Callable<T> supplier, Callable<T> otherwise, boolean silent) {
        try {
            return supplier.call();
        }
        catch (Exception e) {
            if (!silent) {
                log.warn("Safe execution of [{}] failed with", supplier, e);
            }
            // The fallback runs through sneakyThrows, so its own failure surfaces as
            // WrappedCheckedException. silent and safe differ only in whether the first failure is
            // logged.
            return sneakyThrows(otherwise);
        }
    }

    @FunctionalInterface
    public interface Action {
        void run() throws Exception;
    }
}
