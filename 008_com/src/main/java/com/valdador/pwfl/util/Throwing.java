/*
 * Lets lambdas that throw checked exceptions stand in for Runnable or Function: each interface's
 * default method calls the throwing method and rethrows whatever was thrown, the same object,
 * unwrapped.
 */
package com.valdador.pwfl.util;

import java.util.function.Function;

import lombok.SneakyThrows;
import lombok.experimental.UtilityClass;

/**
 * Utility class that wraps method references into a {@link Runnable} or {@link Function}
 * and converts a checked exception to an unchecked exception.
 */
@UtilityClass
public class Throwing {


    @FunctionalInterface
    public static interface ThrowingRunnable extends Runnable {

        void throwingRun() throws Exception;

        @Override
        default void run() {
            try {
                throwingRun();
            } catch (Throwable exception) {
                // rethrow never returns normally; its RuntimeException return type lets this be
                // written as a throw statement that the compiler accepts.
                throw rethrow(exception);
            }
        }

        @SneakyThrows
        private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            // The cast to T is erased at run time, so the original throwable propagates unchanged
            // while @SneakyThrows spares any throws declaration.
            throw (T) throwable;
        }
    }

    @FunctionalInterface
    public static interface ThrowingFn<T, R> extends Function<T, R> {

        R throwingApply(T t) throws Exception;

        @Override
        default R apply(T t) {
            try {
                return throwingApply(t);
            } catch (Throwable exception) {
                throw rethrow(exception);
            }
        }

        @SneakyThrows
        private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Returns the delegate itself; the method only gives a lambda or method reference the throwing
     * target type.
     */
    public static Runnable throwing(ThrowingRunnable delegate) {
        return delegate;
    }

    public static <T, R> Function<T, R> throwing(ThrowingFn<T, R> delegate) {
        return delegate;
    }
}
