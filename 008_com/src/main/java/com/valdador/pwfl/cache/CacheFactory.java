/*
 * Declares a factory that builds caches from a cache id or name plus a config object: plain,
 * in-memory, hybrid over two ids, or temp-file.
 */
package com.valdador.pwfl.cache;

import com.valdador.pwfl.cache.config.DefaultCacheConfig;
import com.valdador.pwfl.cache.config.HybridCacheConfig;
import com.valdador.pwfl.cache.config.InMemoryCacheConfig;
import com.valdador.pwfl.cache.config.TempFileCacheConfig;

/**
 * Most config parameters use ? super K and ? super V, so a config typed for wider key or value
 * types can serve a narrower cache.
 */
public interface CacheFactory {

    <K, V> PlusWorkflowCache<K, V> createCache(SystemCacheId cacheId, DefaultCacheConfig<? super K, ? super V> config);

    <K, V> PlusWorkflowCache<K, V> createCache(String cacheName, com.valdador.pwfl.cache.DefaultCacheConfig<? super K, ? super V> config);

    <K, V> PlusWorkflowCache<K, V> createInMemoryCache(SystemCacheId cacheId, InMemoryCacheConfig<? super K, ? super V> config);

    <K, V> PlusWorkflowHybridCache<K, V> createHybridCache(SystemCacheId hazelcastCacheId, SystemCacheId inMemoryCacheId, HybridCacheConfig<K, V> config);

    /**
     * Unlike the other methods, this returns a non-generic cache keyed by UUID.
     */
    PlusWorkflowTempFileCache createTempFileCache(SystemCacheId cacheId, TempFileCacheConfig config);
}
