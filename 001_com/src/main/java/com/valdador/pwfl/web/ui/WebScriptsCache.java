/*
 * Gives wro4j a size-bounded in-memory store for processed script groups, created through
 * CacheFactory under the web scripts cache id. Entries are weighed by their byte size, so the
 * total stays within about 20 MB. In debug mode reads always return null and writes are dropped,
 * so wro4j never gets a cached value. invalidate evicts one group's entry, while clear and destroy
 * evict everything.
 */
package com.valdador.pwfl.web.ui;

import com.google.common.base.Charsets;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.Weigher;
import com.valdador.pwfl.cache.config.InMemoryCacheConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ro.isdc.wro.cache.CacheKey;
import ro.isdc.wro.cache.CacheStrategy;
import ro.isdc.wro.cache.CacheValue;

@Component
class WebScriptsCache implements CacheStrategy<CacheKey, CacheValue> {

    /**
     * 20 * 1024 * 1024 bytes, compared against the summed weights returned by ScriptWeighter.
     */
    private static final long MAX_SIZE = 20971520; // 20MB

    private final PlusWorkflowCache<CacheKey, CacheValue> cache;
    private final CacheFactory cacheFactory;

    @Autowired
    public WebScriptsCache(CacheFactory cacheFactory) {
        this.cacheFactory = cacheFactory;
        final InMemoryCacheConfig<CacheKey, CacheValue> cacheConfig = InMemoryCacheConfig.<CacheKey, CacheValue>builder()
                .maximumWeight(MAX_SIZE)
                .weigher(new ScriptWeighter())
                .build();
        this.cache = cacheFactory.createInMemoryCache(SystemCacheId.WEB_SCRIPTS_CACHE, cacheConfig);
    }

    public void invalidate(CacheKey key) {
        cache.invalidate(key);
    }

    @Override
    public CacheValue get(CacheKey key) {
        // Debug is checked on every call, so toggling it needs no cache rebuild. Entries stored
        // earlier are served again once debug is off.
        if(DebugMode.isDebug()) {
            return null;
        }
        return cache.getIfPresent(key);
    }

    @Override
    public void put(CacheKey key, CacheValue value) {
        if(!DebugMode.isDebug()) {
            cache.put(key, value);
        }
    }

    public void clear() {
        cache.invalidateAll();
    }

    public void destroy() {
        // Unlike clear, this also calls cleanUp after evicting all entries.
        cache.invalidateAll();
        cache.cleanUp();
    }

    private static class ScriptWeighter implements Weigher<CacheKey, CacheValue> {
        @Override
        public int weigh(CacheKey key, CacheValue value) {
            int size = 0;
            size += value.getGzippedContent() != null ? value.getGzippedContent().length : 0;
            // Weight is the gzipped byte count plus the UTF-8 length of the raw text. For example,
            // 300 gzipped bytes and 1000 ASCII characters of raw text weigh 1300. Raw content is
            // read without a null check, so it must be present.
            size += value.getRawContent().getBytes(Charsets.UTF_8).length;
            return size;
        }
    }

}
