/*
 * Wraps a Hibernate ScrollableResults as a one-pass Iterable whose items are the first column of
 * each row. Callers must close it to release the cursor.
 */
package com.valdador.pwfl.support;

import java.io.Closeable;
import java.util.Iterator;

import lombok.RequiredArgsConstructor;

import org.hibernate.ScrollableResults;

@RequiredArgsConstructor
public class EntityScroll<T> implements AutoCloseable, Closeable, Iterable<T> {

    private final ScrollableResults scroll;
    private boolean alreadyStarted;

    @Override
    public Iterator<T> iterator() {
        // A second iterator() call throws, because the cursor only moves forward and cannot be
        // restarted.
        if (alreadyStarted) {
            throw new IllegalStateException("This scroll has already been used.");
        }
        alreadyStarted = true;
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                // hasNext advances the cursor itself, so each hasNext call must be paired with
                // exactly one next call; calling hasNext twice moves past a row.
                return scroll.next();
            }

            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public T next() {
                return (T) scroll.get(0);
            }
        };
    }

    @Override
    public void close() {
        scroll.close();
    }
}
