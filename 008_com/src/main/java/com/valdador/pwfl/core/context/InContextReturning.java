/*
 * Callback run with an active context that produces a result of type R.
 */
package com.valdador.pwfl.core.context;

public interface InContextReturning<T extends Context, R> {
    R doInContext(T context);
}
