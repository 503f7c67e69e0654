package com.valdador.pwfl.cache.config;

import com.valdador.pwfl.cache.CacheValueLoader;
import com.valdador.pwfl.cache.Weigher;

import java.time.Duration;

import lombok.Getter;

/**
 * Configuration for {@link com.valdador.pwfl.cache.PlusWorkflowCache}.
 *
 * @param <K> Cache key type.
 * @param <V> Cache value type.
 */
@Getter
public class InMemoryCacheConfig<K, V> {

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
     * Determines the duration from cache entry creation after which the
     * cache entry will be recalculated on read
     */
    private final Duration refreshAfterWrite;

    /**
     * Function used to calculate the cache value for a key
     * in case the value for it is absent.
     */
    private final CacheValueLoader<? super K, ? extends V> loadFunction;

    /**
     * Determines the duration from cache entry read after which the
     * cache entry will be removed.
     */
    private final Duration expireAfterRead;

    /**
     * Maximum total weight of the cache values (each cache value should return before
     * put an integer representing its weight).
     */
    private final Long maximumWeight;

    /**
     * Cache concurrency level (maximum cache segments).
     */
    private final Integer concurrencyLevel;

    /**
     * Function used to calculate each cache value weight.
     */
    private final Weigher<? super K, ? super V> weigher;

    /**
     * This is a boxed Boolean, so it stays null when ignoreRefreshWarns was never called, which is
     * not the same as false.
     */
    private final Boolean ignoreRefreshWarns;

    /**
     * Every builder field is copied when the config is built, so later changes to the builder do
     * not affect this config.
     */
    private InMemoryCacheConfig(Builder<K, V> builder) {
        this.maximumSize = builder.maximumSize;
        this.expireAfterWrite = builder.expireAfterWrite;
        this.refreshAfterWrite = builder.refreshAfterWrite;
        this.loadFunction = builder.loadFunction;
        this.expireAfterRead = builder.expireAfterRead;
        this.maximumWeight = builder.maximumWeight;
        this.concurrencyLevel = builder.concurrencyLevel;
        this.weigher = builder.weigher;
        this.ignoreRefreshWarns = builder.ignoreRefreshWarns;
    }

    public static <K, V> Builder<K, V> builder() {
        return new Builder<>();
    }

    /**
     * The fields are private, so a subclass builder can set them only through these setters.
     */
    public static class Builder<K, V> {

        private Long maximumSize;
        private Duration expireAfterWrite;
        private Duration refreshAfterWrite;
        /**
         * With ? super K and ? extends V, a loader that accepts wider keys or returns narrower
         * values can still be used.
         */
        private CacheValueLoader<? super K, ? extends V> loadFunction;
        private Duration expireAfterRead;
        private Long maximumWeight;
        private Integer concurrencyLevel;
        /**
         * With ? super K and ? super V, one weigher written for general types can serve caches
         * with narrower key and value types.
         */
        private Weigher<? super K, ? super V> weigher;
        private Boolean ignoreRefreshWarns;

        public Builder<K, V> maximumSize(Long maximumSize) {
            this.maximumSize = maximumSize;
            return this;
        }

        public Builder<K, V> expireAfterWrite(Duration expireAfterWrite) {
            this.expireAfterWrite = expireAfterWrite;
            return this;
        }

        public Builder<K, V> refreshAfterWrite(Duration refreshAfterWrite) {
            this.refreshAfterWrite = refreshAfterWrite;
            return this;
        }

        public Builder<K, V> loadFunction(CacheValueLoader<? super K, ? extends V> loadFunction) {
            this.loadFunction = loadFunction;
            return this;
        }

        public Builder<K, V> expireAfterRead(Duration expireAfterRead) {
            this.expireAfterRead = expireAfterRead;
            return this;
        }

        public Builder<K, V> maximumWeight(Long maximumWeight) {
            this.maximumWeight = maximumWeight;
            return this;
        }

        public Builder<K, V> concurrencyLevel(Integer concurrencyLevel) {
            this.concurrencyLevel = concurrencyLevel;
            return this;
        }

        public Builder<K, V> weigher(Weigher<? super K, ? super V> weigher) {
            this.weigher = weigher;
            return this;
        }

        /**
         * Nothing checks how the options combine. For example, a weigher without a maximumWeight,
         * or a maximumSize together with a maximumWeight, is passed through unchanged.
         */
        public InMemoryCacheConfig<K, V> build() {
            return new InMemoryCacheConfig<>(this);
        }

        /**
         * This takes a primitive boolean, so once it has been called the field is never null.
         */
        public Builder<K, V> ignoreRefreshWarns(boolean ignoreRefreshWarns) {
            this.ignoreRefreshWarns = ignoreRefreshWarns;
            return this;
        }
    }
}
