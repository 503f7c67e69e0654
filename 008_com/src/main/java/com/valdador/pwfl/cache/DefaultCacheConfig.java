/*
 * Holds three cache settings (a maximum size, a write-expiry duration and a key-to-value load
 * function) in final fields read through getters. The nested fluent builder gathers the values and
 * passes them to the constructor on build(). Nothing is checked, so any setting left unset stays
 * null.
 */
package com.valdador.pwfl.cache;

import java.time.Duration;
import java.util.function.Function;

public class DefaultCacheConfig<K, V> {

    private final Long maximumSize;
    private final Duration expireAfterWrite;
    private final Function<? super K, ? extends V> loadFunction;

    /**
     * Protected so a subclass can pass the shared settings up, as InMemoryCacheConfig does with
     * its own builder's values.
     */
    protected DefaultCacheConfig(Long maximumSize, Duration expireAfterWrite, Function<? super K, ? extends V> loadFunction) {
        this.maximumSize = maximumSize;
        this.expireAfterWrite = expireAfterWrite;
        this.loadFunction = loadFunction;
    }

    /**
     * Static, so calling it through a subclass name still returns this base builder, whose build()
     * yields a plain DefaultCacheConfig.
     */
    public static <K, V> Builder<K, V> builder() {
        return new Builder<>();
    }

    public Long getMaximumSize() {
        return maximumSize;
    }

    public Duration getExpireAfterWrite() {
        return expireAfterWrite;
    }

    public Function<? super K, ? extends V> getLoadFunction() {
        return loadFunction;
    }

    public static class Builder<K, V> {

        protected Long maximumSize;
        protected Duration expireAfterWrite;
        protected Function<? super K, ? extends V> loadFunction;

        public Builder<K, V> maximumSize(Long maximumSize) {
            this.maximumSize = maximumSize;
            return this;
        }

        public Builder<K, V> expireAfterWrite(Duration duration) {
            this.expireAfterWrite = duration;
            return this;
        }

        public Builder<K, V> loadFunction(Function<? super K, ? extends V> loadFunction) {
            this.loadFunction = loadFunction;
            return this;
        }

        public DefaultCacheConfig<K, V> build() {
            return new DefaultCacheConfig<K, V>(maximumSize, expireAfterWrite, loadFunction);
        }
    }

}
