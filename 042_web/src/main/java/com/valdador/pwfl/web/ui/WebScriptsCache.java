/*
 * Implements the wro4j CacheStrategy on a shared in-memory cache, so processed web scripts survive
 * between requests, bounded by total content size rather than entry count. When DebugMode reports
 * debug, get always misses and put discards, so every request reprocesses its scripts. clear
 * empties the cache; destroy also calls cleanUp to run pending maintenance.
 */
package com.valdador.pwfl.web.ui;

import com.google.common.base.Charsets;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.InMemoryCacheConfig;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.Weigher;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ro.isdc.wro.cache.CacheKey;
import ro.isdc.wro.cache.CacheStrategy;
import ro.isdc.wro.cache.CacheValue;

@Component
class WebScriptsCache implements CacheStrategy<CacheKey, CacheValue> {

    /**
     * Limit on the summed weight, in bytes as measured by ScriptWeighter: 20971520 = 20 × 1024 ×
     * 1024.
     */
    private static final long MAX_SIZE = 20971520L;
    private final PlusWorkflowCache<CacheKey, CacheValue> cache;
    private final CacheFactory cacheFactory;

    @Autowired
    public WebScriptsCache(CacheFactory cacheFactory) {
        this.cacheFactory = cacheFactory;
        InMemoryCacheConfig<CacheKey, CacheValue> cacheConfig = InMemoryCacheConfig
                .<CacheKey, CacheValue>inMemoryBuilder()
                .maximumWeight(MAX_SIZE)
                .weigher(new ScriptWeighter())
                .build();
        this.cache = cacheFactory.createCache("web-scripts", cacheConfig);
    }

    public void invalidate(CacheKey key) {
        cache.invalidate(key);
    }

    @Override
    public CacheValue get(CacheKey key) {
        if (DebugMode.isDebug()) return null;
        return cache.getIfPresent(key);
    }

    @Override
    public void put(CacheKey key, CacheValue value) {
        if (DebugMode.isDebug()) return;
        cache.put(key, value);
    }

    public void clear() {
        cache.invalidateAll();
    }

    public void destroy() {
        cache.invalidateAll();
        cache.cleanUp();
    }

    private static class ScriptWeighter implements Weigher<CacheKey, CacheValue> {
        @Override
        public int weigh(CacheKey key, CacheValue value) {
            // Weight is the gzipped byte count plus the UTF-8 length of the raw content. For
            // example, 3,000 gzipped bytes and a 10,000-byte raw script weigh 13,000. Gzipped
            // content may be null, raw content may not.
            int size = 0;
            size += value.getGzippedContent() != null ? value.getGzippedContent().length : 0;
            size += value.getRawContent().getBytes(Charsets.UTF_8).length;
            return size;
        }
    }
}
