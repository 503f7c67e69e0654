/*
 * Computes the value for a missing key and may throw checked exceptions.
 */
package com.valdador.pwfl.cache;

@FunctionalInterface
public interface CacheValueLoader<K, V> {

    V load(K key) throws Exception;
}
