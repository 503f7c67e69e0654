package com.valdador.pwfl.cache;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.InputStream;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Interface representing a file cache.
 *
 */
public interface PlusWorkflowTempFileCache {

    /**
     * Retrieves stream for given id, if id does not exist Optional.empty will be returned
     *
     * @param id access id
     * @param unpackContent <code>true</code> = data will be unpacked from base64
     * @return {@link TempFileStream stream}
     * @see TempFileStream
     * @see TempFileValue
     */
    Optional<TempFileStream> getStream(UUID id, boolean unpackContent);

    /**
     * Retrieves value and filename for given id, if id does not exist Optional.empty will be returned
     *
     * @param id access id
     * @return {@link TempFileValue value}
     * @see TempFileStream
     * @see TempFileValue
     */
    Optional<TempFileValue> getRaw(UUID id);

    /**
     * Retrieves dto for given id, if id does not exist Optional.empty will be returned
     *
     * @param id access id
     * @param type dto type
     * @return dto
     */
    <T> Optional<T> getDto(UUID id, Class<T> type);

    /**
     * Retrieves dto list for given id, if id does not exist Optional.empty will be returned
     *
     * @param id access id
     * @param type dto type
     * @return dto list
     */
    <T> Optional<List<T>> getDtoList(UUID id, Class<T> type);

    /**
     * Retrieves dto for given id, if id does not exist Optional.empty will be returned
     *
     * @param id access id
     * @param typeReference dto typeReference
     * @return dto
     */
    <T> Optional<T> getDto(UUID id, TypeReference<T> typeReference);

    /**
     * Puts a value the cache and generates a key for it.
     *
     * @param content Value for the key.
     * @return Key for newly cached value.
     */
    UUID put(InputStream content);

    /**
     * Puts a value the cache and generates a key for it.
     *
     * @param content Value for the key.
     * @return Key for newly cached value.
     */
    UUID put(String fileName, InputStream content);

    /**
     * Puts a key-value pair into the cache.
     *
     * @param key Key to use in cache.
     * @param content Value associated with the key.
     */
    void put(UUID key, InputStream content);

    /**
     * Puts a key-value pair into the cache.
     *
     * @param key Key to use in cache.
     * @param content Value associated with the key.
     */
    void put(UUID key, String fileName, InputStream content);

    /**
     * Puts a value the cache and generates a key for it.
     *
     * @param value Value for the key.
     * @return Key for newly cached value.
     */
    UUID putRaw(String value);

    /**
     * Puts a value the cache and generates a key for it.
     *
     * @param value Value for the key.
     * @return Key for newly cached value.
     */
    UUID putRaw(String value, String fileName);

    /**
     * Puts a key-value pair into the cache.
     *
     * @param key Key to use in cache.
     * @param value Value associated with the key.
     */
    void putRaw(UUID key, String value);

    /**
     * Puts a key-value pair into the cache.
     *
     * @param key Key to use in cache.
     * @param value Value associated with the key.
     */
    void putRaw(UUID key, String value, String fileName);

    /**
     * Puts a value the cache and generates a key for it.
     *
     * @param value Value for the key.
     * @return Key for newly cached value.
     */
    UUID putDto(Object value);

    /**
     * Puts a key-value pair into the cache.
     *
     * @param key Key to use in cache.
     * @param value Value associated with the key.
     */
    void putDto(UUID key, Object value);

    /**
     * Evicts the value for a key.
     *
     * @param key Key to evict.
     */
    void invalidate(UUID key);

    /**
     * Clears all entries from the cache.
     */
    void invalidateAll();

    /**
     * Evicts all entries with the provided keys.
     *
     * @param keys Keys to evict.
     */
    void invalidateAll(Iterable<UUID> keys);
}
