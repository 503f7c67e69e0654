/*
 * Keeps parsed XPDL Package objects in an in-memory cache keyed by UUID, so a package stored once
 * can be fetched again by that id. Spring runs init after injecting the factory, and both cache
 * and get rely on the cache that init creates.
 */
package com.valdador.pwfl.xpdl;

import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.InMemoryCacheConfig;

import java.time.Duration;
import java.util.UUID;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PackageCacheServiceImpl implements PackageCacheService {

    @Autowired
    private CacheFactory cacheFactory;

    private PlusWorkflowCache<UUID, org.enhydra.shark.xpdl.elements.Package> packageCache;

    @PostConstruct
    private void init() {
        // Entries are configured to expire five minutes after writing, and at most ten are kept,
        // so get can miss a package that was cached earlier.
        InMemoryCacheConfig<UUID, org.enhydra.shark.xpdl.elements.Package> cacheConfig = InMemoryCacheConfig.<UUID, org.enhydra.shark.xpdl.elements.Package>builder()
                .expireAfterWrite(Duration.ofMinutes(5))
                .maximumSize(10L)
                .build();
        packageCache = cacheFactory.createInMemoryCache(SystemCacheId.PACKAGE_CACHE, cacheConfig);
    }

    @Override
    public void cache(UUID uuid, org.enhydra.shark.xpdl.elements.Package cache) {
        packageCache.put(uuid, cache);
    }

    @Override
    public org.enhydra.shark.xpdl.elements.Package get(UUID uuid){
        return packageCache.getIfPresent(uuid);
    }
}
