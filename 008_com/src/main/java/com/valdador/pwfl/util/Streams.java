/*
 * Stream helpers: asStream wraps an Iterator in a sequential, ordered stream of unknown size, and
 * the unsupported operators are BinaryOperators that throw UnsupportedOperationException when
 * applied.
 */
package com.valdador.pwfl.util;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.BinaryOperator;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Streams {

    public static <T> Stream<T> asStream(Iterator<T> iterator) {
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED), false);
    }

    /**
     * Suited as a reduce combiner: a single element never invokes it, so reduce yields that
     * element, while a second element throws.
     */
    public static <T> BinaryOperator<T> noMoreThanOne() {
        return unsupported("More than single element found in stream");
    }

    public static <T> BinaryOperator<T> unsupported() {
        return unsupported("Not supported");
    }

    public static <T> BinaryOperator<T> unsupported(String message) {
        return (left, right) -> {
            throw new UnsupportedOperationException(message);
        };
    }
}
