package com.valdador.pwfl.cache;

/**
 * Interface representing weight evaluator used in caches.
 *
 */
@FunctionalInterface
public interface Weigher<K, V> {

    /**
     * Evaluates a weight for the provided key value pair.
     *
     * @param key Cache key.
     * @param value Associated cache value.
     * @return Weight of the key value pair.
     */
    int weigh(K key, V value);
}
