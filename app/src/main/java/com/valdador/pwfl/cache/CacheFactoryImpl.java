/*
 * Builds in-memory Guava caches for each kind of configuration and wraps them in GuavaCache, which
 * serves both the plain and the hybrid cache interfaces; temp file caches are TempFileCache
 * folders instead. Each create method copies the limits its configuration sets onto a fresh
 * CacheBuilder, and build() turns that builder into a LoadingCache when a load function is given,
 * or a plain Cache when not. That choice, together with the absentAsNull flag, decides how
 * GuavaCache.get(key) answers a missing key: it loads, returns null, or throws ExecutionException.
 * Only the SystemCacheId form of createCache passes absentAsNull as true.
 */
package com.valdador.pwfl.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.valdador.pwfl.cache.config.DefaultCacheConfig;
import com.valdador.pwfl.cache.config.HybridCacheConfig;
import com.valdador.pwfl.cache.config.InMemoryCacheConfig;
import com.valdador.pwfl.cache.config.TempFileCacheConfig;
import com.valdador.pwfl.cache.exception.PlusWorkflowCacheException;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.springframework.stereotype.Component;

/**
 * Creates the system caches. The program runs on one node, so every cache lives in this JVM's
 * memory (Guava caches); temp file caches keep their content in files of the temporary directory.
 */
@Component
public class CacheFactoryImpl implements CacheFactory {

    /**
     * Of the configuration, only its maximum size, write expiry and load function reach the
     * builder. The raw cast lets a loader typed for supertypes of K and V serve this cache's keys.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <K, V> PlusWorkflowCache<K, V> createCache(SystemCacheId cacheId, DefaultCacheConfig<? super K, ? super V> config) {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        if (config.getMaximumSize() != null) {
            builder.maximumSize(config.getMaximumSize());
        }
        expireAfterWrite(builder, config.getExpireAfterWrite());
        // a shared cache answers get(key) with null for a key it does not hold, as its callers read it
        return new GuavaCache<K, V>(build(builder, (CacheValueLoader) config.getLoadFunction()), true);
    }

    /** A cache by its name, configured by the older configuration classes (its size, expiry and load function). */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <K, V> PlusWorkflowCache<K, V> createCache(String cacheName,
            com.valdador.pwfl.cache.DefaultCacheConfig<? super K, ? super V> config) {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        if (config.getMaximumSize() != null) {
            builder.maximumSize(config.getMaximumSize());
        }
        expireAfterWrite(builder, config.getExpireAfterWrite());
        // The older configuration gives a java.util.function.Function, which load::apply adapts to
        // CacheValueLoader. A null function keeps the cache non-loading, and because absentAsNull
        // is false here, get(key) then throws for a key the cache does not hold.
        java.util.function.Function load = config.getLoadFunction();
        return new GuavaCache<K, V>(build(builder, load == null ? null : (CacheValueLoader) load::apply), false);
    }

    /**
     * Each limit is applied only when the configuration sets it (is non-null), so Guava's own
     * defaults stand for the rest.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <K, V> PlusWorkflowCache<K, V> createInMemoryCache(SystemCacheId cacheId, InMemoryCacheConfig<? super K, ? super V> config) {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        if (config.getMaximumSize() != null) {
            builder.maximumSize(config.getMaximumSize());
        }
        // Guava's CacheBuilder rejects maximumSize together with maximumWeight, and its strict
        // default requires a weigher exactly when maximumWeight is set. A configuration that
        // breaks either rule fails with IllegalStateException, here or when the cache is built.
        if (config.getMaximumWeight() != null) {
            builder.maximumWeight(config.getMaximumWeight());
        }
        if (config.getWeigher() != null) {
            Weigher weigher = config.getWeigher();
            // Adapts the system's Weigher to Guava's weigher interface; the raw cast lets it take
            // Object keys and values.
            builder.weigher((Object key, Object value) -> ((Weigher<Object, Object>) weigher).weigh(key, value));
        }
        if (config.getConcurrencyLevel() != null) {
            builder.concurrencyLevel(config.getConcurrencyLevel());
        }
        expireAfterWrite(builder, config.getExpireAfterWrite());
        // Guava's access expiry counts from the last read or write of an entry, so an entry that
        // is read often stays in the cache.
        if (config.getExpireAfterRead() != null) {
            builder.expireAfterAccess(config.getExpireAfterRead());
        }
        // Refresh is set only with a load function, because Guava reloads through the CacheLoader
        // and refuses refreshAfterWrite when building a cache that has no loader.
        if (config.getRefreshAfterWrite() != null && config.getLoadFunction() != null) {
            builder.refreshAfterWrite(config.getRefreshAfterWrite());
        }
        return new GuavaCache<K, V>(build(builder, (CacheValueLoader) config.getLoadFunction()), false);
    }

    /**
     * A hybrid cache here is a single in-memory Guava cache that expires after write and loads
     * through the configuration's function; neither cache id reaches it.
     */
    @Override
    public <K, V> PlusWorkflowHybridCache<K, V> createHybridCache(SystemCacheId hazelcastCacheId, SystemCacheId inMemoryCacheId,
            HybridCacheConfig<K, V> config) {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        expireAfterWrite(builder, config.getExpireAfterWrite());
        return new GuavaCache<>(build(builder, config.getLoadFunction()), false);
    }

    /**
     * Each call creates a new temporary folder from the id's name, so two calls with the same id
     * give two separate caches.
     */
    @Override
    public PlusWorkflowTempFileCache createTempFileCache(SystemCacheId cacheId, TempFileCacheConfig config) {
        return new TempFileCache(cacheId.name());
    }

    /**
     * A null duration leaves entries without write expiry.
     */
    private static void expireAfterWrite(CacheBuilder<Object, Object> builder, Duration duration) {
        if (duration != null) {
            builder.expireAfterWrite(duration);
        }
    }

    /**
     * GuavaCache.get(key) tells the two results apart with instanceof LoadingCache, so this choice
     * fixes how missing keys behave.
     */
    private static <K, V> Cache<K, V> build(CacheBuilder<Object, Object> builder, CacheValueLoader<? super K, ? extends V> loadFunction) {
        if (loadFunction == null) {
            return builder.build();
        }
        return builder.build(new CacheLoader<K, V>() {
            @Override
            public V load(K key) throws Exception {
                // If the function returns null, Guava's get throws InvalidCacheLoadException and
                // caches nothing. A checked exception from the function reaches callers of
                // get(key) wrapped in ExecutionException.
                return loadFunction.load(key);
            }
        });
    }

    /**
     * A Guava cache behind the system's cache interfaces. Without a load function, get(key)
     * fails for a missing key.
     */
    static class GuavaCache<K, V> implements PlusWorkflowCache<K, V>, PlusWorkflowHybridCache<K, V> {

        private final Cache<K, V> cache;
        /**
         * When true, get(key) on a non-loading cache returns null for a missing key instead of
         * throwing.
         */
        private final boolean absentAsNull;

        GuavaCache(Cache<K, V> cache, boolean absentAsNull) {
            this.cache = cache;
            this.absentAsNull = absentAsNull;
        }

        @Override
        public V get(K key) throws ExecutionException {
            // A loading cache answers every key, loading the missing ones through the load
            // function.
            if (cache instanceof LoadingCache) {
                return ((LoadingCache<K, V>) cache).get(key);
            }
            V value = cache.getIfPresent(key);
            // Example: a non-loading cache without absentAsNull, asked for a key it does not hold,
            // gets null from getIfPresent and so throws an ExecutionException whose cause is
            // IllegalStateException.
            if (value == null && !absentAsNull) {
                throw new ExecutionException(new IllegalStateException("No value and no load function for key " + key));
            }
            return value;
        }

        @Override
        public V get(K key, Callable<? extends V> loader) throws ExecutionException {
            // The callable loads the value even when the cache has its own load function, and
            // Guava runs at most one load per key at a time.
            return cache.get(key, loader);
        }

        @Override
        public V getIfPresent(K key) {
            return cache.getIfPresent(key);
        }

        @Override
        public void put(K key, V value) {
            cache.put(key, value);
        }

        @Override
        public void invalidate(K key) {
            cache.invalidate(key);
        }

        @Override
        public void invalidateAll() {
            cache.invalidateAll();
        }

        @Override
        public void invalidateAll(Iterable<? extends K> keys) {
            cache.invalidateAll(keys);
        }

        @Override
        public V getUnchecked(K key) {
            try {
                // Goes through get(key), so a missing key in a non-loading cache without
                // absentAsNull also ends as PlusWorkflowCacheException.
                return get(key);
            } catch (ExecutionException e) {
                // Keeps the loader's own exception as the cause. Unchecked exceptions that Guava
                // already raises pass through unchanged.
                throw new PlusWorkflowCacheException("Loading a cache value failed", e.getCause());
            }
        }

        @Override
        public V getUnchecked(K key, Callable<? extends V> loader) {
            try {
                return cache.get(key, loader);
            } catch (ExecutionException e) {
                throw new PlusWorkflowCacheException("Loading a cache value failed", e.getCause());
            }
        }

        @Override
        public void cleanUp() {
            // Runs Guava's pending maintenance, such as removing expired entries, which otherwise
            // happens during reads and writes.
            cache.cleanUp();
        }
    }
}
