/*
 * Extends the base cache settings with read expiry, a weight limit, a concurrency level and a
 * Weigher. Its nested builder is a separate class, not a subclass of the base builder, so it
 * repeats the three shared setters and keeps them in its own private fields. build() passes the
 * builder itself to the private constructor, which forwards the shared values to the superclass
 * and copies the rest. Nothing is validated, and unset values stay null.
 */
package com.valdador.pwfl.cache;

import java.time.Duration;
import java.util.function.Function;

public class InMemoryCacheConfig<K, V> extends DefaultCacheConfig<K, V> {

    private final Duration expireAfterRead;
    private final Long maximumWeight;
    private final Integer concurrencyLevel;
    private final Weigher<? super K, ? super V> weigher;

    /**
     * Reads the builder's fields only at construction time, so changing the builder afterwards
     * leaves this instance unchanged.
     */
    private InMemoryCacheConfig(Builder<K, V> builder) {
        super(builder.maximumSize, builder.expireAfterWrite, builder.loadFunction);
        this.expireAfterRead = builder.expireAfterRead;
        this.maximumWeight = builder.maximumWeight;
        this.concurrencyLevel = builder.concurrencyLevel;
        this.weigher = builder.weigher;
    }

    /**
     * Named differently from the inherited static builder(), which would return the base builder
     * and lose the four extra settings.
     */
    public static <K, V> Builder<K, V> inMemoryBuilder() {
        return new Builder<>();
    }

    public Duration getExpireAfterRead() {
        return expireAfterRead;
    }

    public Long getMaximumWeight() {
        return maximumWeight;
    }

    public Integer getConcurrencyLevel() {
        return concurrencyLevel;
    }

    public Weigher<? super K, ? super V> getWeigher() {
        return weigher;
    }

    public static class Builder<K, V> {

        private Long maximumSize;
        private Duration expireAfterWrite;
        private Function<? super K, ? extends V> loadFunction;
        private Duration expireAfterRead;
        private Long maximumWeight;
        private Integer concurrencyLevel;
        private Weigher<? super K, ? super V> weigher;

        public Builder<K, V> maximumSize(Long maximumSize) {
            this.maximumSize = maximumSize;
            return this;
        }

        public Builder<K, V> expireAfterWrite(Duration expireAfterWrite) {
            this.expireAfterWrite = expireAfterWrite;
            return this;
        }

        public Builder<K, V> loadFunction(Function<? super K, ? extends V> loadFunction) {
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
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several configs. maximumSize and maximumWeight are both kept as given, with no
         * check on how they combine.
         */
        public InMemoryCacheConfig<K, V> build() {
            return new InMemoryCacheConfig<>(this);
        }
    }

}
