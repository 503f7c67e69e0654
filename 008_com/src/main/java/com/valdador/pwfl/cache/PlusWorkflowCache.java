package com.valdador.pwfl.cache;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Interface representing a cache.
 *  
 */
public interface PlusWorkflowCache<K, V> {

    /**
     * Attempts to retrieve the value for a key from the cache.
     * If the value does not exist, the exception will be thrown.
     *
     * @param key Key to search for.
     * @return Value for the key.
     */
    V get(K key) throws ExecutionException;

    /**
     * Attempts to retrieve the value for a key from the cache.
     * If the value does not exist, it will be loaded using the provided loader
     * and put in the cache.
     *
     * @param key Key to search for.
     * @param loader A loader to load the value if not present in the cache.
     * @return Value for the key.
     */
    V get(K key, Callable<? extends V> loader) throws ExecutionException;

    /**
     * Attempts to obtain the value for a key from the cache.
     *
     * @param key Key to search for.
     * @return The value associated with the key if present in the cache, null otherwise.
     */
    V getIfPresent(K key);

    /**
     * Puts a key-value pair into cache calculated from the provided value.
     *
     * @param key Key to use in cache.
     * @param value Value associated with the key.
     */
    void put(K key, V value);

    /**
     * Evicts the value for a key.
     *
     * @param key Key to evict.
     */
    void invalidate(K key);

    /**
     * Clears all entries from the cache.
     */
    void invalidateAll();

    /**
     * Evicts all entries with the provided keys.
     *
     * @param keys Keys to evict.
     */
    void invalidateAll(Iterable<? extends K> keys);

    /**
     * Attempts to retrieve the value for a key from the cache.
     * If the value does not exist, the exception will be thrown.
     *
     * @param key Key to search for.
     * @return Value for the key.
     */
    V getUnchecked(K key);

    /**
     * Attempts to retrieve the value for a key from the cache.
     * If the value does not exist, it will be loaded using the provided loader
     * and put in the cache.
     *
     * @param key Key to search for.
     * @param loader A loader to load the value if not present in the cache.
     * @return Value for the key.
     */
    V getUnchecked(K key, Callable<? extends V> loader);

    /**
     * Removes expired and ready for garbage collection entries from the cache.
     * Keep in mind that some cache implementations will automatically execute cleanUp,
     * possibly making calling this method redundant.
     * Refer to specific cache implementation documentation for more details.
     */
    void cleanUp();
}
