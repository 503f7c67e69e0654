/*
 * Keeps each user's menu entries in an in-memory cache keyed by username, loading missing entries
 * through MenuTabFactory.getMenuItems. Initializing the class registers a listener with
 * Authorization so that right changes evict the affected users' entries. The clear method evicts
 * one user directly.
 */
package com.valdador.pwfl.util.menuitem;

import com.talrarex.util.Authorization;
import com.talrarex.util.MenuData;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.InMemoryCacheConfig;
import com.valdador.pwfl.util.SpringContext;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuTabCache {
    private static Logger log = LoggerFactory.getLogger(MenuTabCache.class);

    /**
     * Configured to refresh an entry one minute after it is written and to expire it one hour
     * after writing, so menus follow right changes even without an explicit eviction.
     */
    private static PlusWorkflowCache<String, List<MenuData>> menuDataCache = SpringContext.getBean(CacheFactory.class)
            .createInMemoryCache(
                    SystemCacheId.MENU_TAB_CACHE,
                    InMemoryCacheConfig
                            .<String, List<MenuData>>builder()
                            .refreshAfterWrite(Duration.ofMinutes(1))
                            .expireAfterWrite(Duration.ofHours(1))
                            .loadFunction(MenuTabFactory::getMenuItems)
                            .build());

    static {
        // Runs once, when the class is first initialized, so the listener is only registered after
        // some code touches MenuTabCache.
        Authorization.addListener(new MenuTabCacheListener());
    }

    public static List<MenuData> get(String username) {
        try {
            return menuDataCache.get(username);
        } catch (ExecutionException e) {
            log.error("Can't get menu items from cache for user: " + username, e);
            // Callers receive null, not an empty list, when loading the menu fails.
            return null;
        }
    }

    public static void clear(String username) {
        menuDataCache.invalidate(username);
    }

}
