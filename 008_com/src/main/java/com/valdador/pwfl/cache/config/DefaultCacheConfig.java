package com.valdador.pwfl.cache.config;

import com.valdador.pwfl.cache.CacheValueLoader;

import java.time.Duration;

import lombok.Getter;

/**
 * Configuration for {@link com.valdador.pwfl.cache.PlusWorkflowCache}.
 *
 * @param <K> Cache key type.
 * @param <V> Cache value type.
 */
@Getter
public class DefaultCacheConfig<K, V> {

    /**
     * Maximum cache size. If the cache reaches this value,
     * it will remove least recent entries. Left unset by default.
     */
    private final Long maximumSize;

    /**
     * Determines the duration from cache entry creation after which the
     * cache entry will be removed.
     */
    private final Duration expireAfterWrite;

    /**
     * Function used to calculate the cache value for a key
     * in case the value for it is absent.
     */
    private final CacheValueLoader<? super K, ? extends V> loadFunction;

    /**
     * Protected so subclasses can call it. Any of the three values may be null, since neither this
     * constructor nor the builder checks them.
     */
    protected DefaultCacheConfig(Long maximumSize, Duration expireAfterWrite, CacheValueLoader<? super K, ? extends V> loadFunction) {
        this.maximumSize = maximumSize;
        this.expireAfterWrite = expireAfterWrite;
        this.loadFunction = loadFunction;
    }

    public static <K, V> Builder<K, V> builder() {
        return new Builder<>();
    }

    /**
     * The fields are protected so a subclass builder can read them. Fields that are never set stay
     * null and reach the config as null.
     */
    public static class Builder<K, V> {
        protected Long maximumSize;
        protected Duration expireAfterWrite;
        protected CacheValueLoader<? super K, ? extends V> loadFunction;

        public Builder<K, V> maximumSize(Long maximumSize) {
            this.maximumSize = maximumSize;
            return this;
        }

        public Builder<K, V> expireAfterWrite(Duration duration) {
            this.expireAfterWrite = duration;
            return this;
        }

        public Builder<K, V> loadFunction(CacheValueLoader<? super K, ? extends V> loadFunction) {
            this.loadFunction = loadFunction;
            return this;
        }

        /**
         * Each call makes a new config from the current values, so later setter calls leave
         * configs that were already built unchanged.
         */
        public DefaultCacheConfig<K, V> build() {
            return new DefaultCacheConfig<>(maximumSize, expireAfterWrite, loadFunction);
        }
    }
}
