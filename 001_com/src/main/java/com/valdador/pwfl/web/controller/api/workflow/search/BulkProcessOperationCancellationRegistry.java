/*
 * Tracks the cancellation handlers of running bulk operations by search id, so a cancel request
 * can reach every operation started for that search. register creates a handler and appends it to
 * the id's list; unregister removes it and drops the entry once the list is empty. All list
 * changes and cancellations synchronize on the cache object. The cache is created in the
 * @PostConstruct init, which must run before any other method.
 */
package com.valdador.pwfl.web.controller.api.workflow.search;

import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.InMemoryCacheConfig;

import javax.annotation.PostConstruct;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BulkProcessOperationCancellationRegistry {

    private final CacheFactory cacheFactory;

    /**
     * Each cache value is a mutable list shared under the cache's lock. Entries expire ten hours
     * after their last put, even if unregister was never called.
     */
    private PlusWorkflowCache<String, List<BulkProcessOperationCancellationHandler>> runningBulkOperationCache;

    @Autowired
    public BulkProcessOperationCancellationRegistry(CacheFactory cacheFactory) {
        this.cacheFactory = cacheFactory;
    }

    @PostConstruct
    private void init() {
        runningBulkOperationCache = cacheFactory.createInMemoryCache(
                SystemCacheId.BULK_PROCESS_OPERATION_RUNNING_CACHE,
                InMemoryCacheConfig.<String, List<BulkProcessOperationCancellationHandler>>builder()
                        .expireAfterWrite(Duration.ofHours(10))
                        .build());
    }

    /**
     * A null search id gets no handler and null comes back, so callers must allow for that;
     * duplicate ids simply add another handler to the list.
     */
    public BulkProcessOperationCancellationHandler register(String searchId) {
        if (searchId == null) {
            return null;
        }

        BulkProcessOperationCancellationHandler handler =
                new BulkProcessOperationCancellationHandler(searchId);

        synchronized (runningBulkOperationCache) {
            List<BulkProcessOperationCancellationHandler> handlers =
                    runningBulkOperationCache.getUnchecked(searchId, () -> new ArrayList<>(1));
            handlers.add(handler);
            // The list is put back after adding, which refreshes the write-based expiry for the
            // whole entry.
            runningBulkOperationCache.put(searchId, handlers);
        }

        return handler;
    }

    public void unregister(String searchId, BulkProcessOperationCancellationHandler handler) {
        if (searchId == null || handler == null) {
            return;
        }

        synchronized (runningBulkOperationCache) {
            // An unknown or expired id yields an empty list, so the remove does nothing and the
            // invalidate below is harmless.
            List<BulkProcessOperationCancellationHandler> handlers =
                    Optional.ofNullable(runningBulkOperationCache.getIfPresent(searchId))
                            .orElseGet(() -> new ArrayList<>(0));

            handlers.remove(handler);
            if (!handlers.isEmpty()) {
                runningBulkOperationCache.put(searchId, handlers);
            } else {
                // Removing the last handler drops the key, so later cancels for that id find
                // nothing.
                runningBulkOperationCache.invalidate(searchId);
            }
        }
    }

    /**
     * Sets the flag on every handler registered for the id; an unknown id does nothing.
     */
    public void cancelBySearchId(String searchId) {
        synchronized (runningBulkOperationCache) {
            Optional.ofNullable(runningBulkOperationCache.getIfPresent(searchId))
                    .orElse(Collections.emptyList())
                    .forEach(BulkProcessOperationCancellationHandler::cancel);
        }
    }

}
