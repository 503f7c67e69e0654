package com.valdador.pwfl.cache.config;

import com.valdador.pwfl.cache.CacheValueLoader;

import java.time.Duration;

import lombok.Getter;

/**
 * Configuration for {@link com.valdador.pwfl.cache.PlusWorkflowHybridCache}.
 *
 * @param <K> Cache key type.
 * @param <V> Cache value type.
 */
@Getter
public class HybridCacheConfig<K, V> {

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
     * Both values are stored as given. Either may be null when its setter was not called.
     */
    protected HybridCacheConfig(Duration expireAfterWrite, CacheValueLoader<? super K, ? extends V> loadFunction) {
        this.expireAfterWrite = expireAfterWrite;
        this.loadFunction = loadFunction;
    }

    public static <K, V> Builder<K, V> builder() {
        return new Builder<>();
    }

    /**
     * Unlike DefaultCacheConfig, there is no maximum size here; only expiry and the loader can be
     * set.
     */
    public static class Builder<K, V> {
        protected Duration expireAfterWrite;
        protected CacheValueLoader<? super K, ? extends V> loadFunction;

        public Builder<K, V> expireAfterWrite(Duration duration) {
            this.expireAfterWrite = duration;
            return this;
        }

        public Builder<K, V> loadFunction(CacheValueLoader<? super K, ? extends V> loadFunction) {
            this.loadFunction = loadFunction;
            return this;
        }

        public HybridCacheConfig<K, V> build() {
            return new HybridCacheConfig<>(expireAfterWrite, loadFunction);
        }
    }
}
