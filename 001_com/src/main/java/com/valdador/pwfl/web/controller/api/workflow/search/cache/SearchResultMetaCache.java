/*
 * Keeps, per search id, the set of result metadata entries produced by a search, in a cache built
 * through CacheFactory whose entries expire ten minutes after being written. Callers store a set
 * with cache, then later read it back whole, or reduced to its distinct process ids or activity
 * ids, and drop it with removeFromCache. Every read goes through the same null check, so a missing
 * or expired id raises SearchCriteriaNotCachedException instead of returning null.
 */
package com.valdador.pwfl.web.controller.api.workflow.search.cache;

import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.DefaultCacheConfig;
import com.valdador.pwfl.web.controller.api.workflow.search.cache.exception.SearchCriteriaNotCachedException;

import java.time.Duration;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class SearchResultMetaCache {

    private final PlusWorkflowCache<String, Set<SearchResultMeta>> searchResultMetaCache;

    @Autowired
    public SearchResultMetaCache(CacheFactory cacheFactory) {
        // Expiry counts from the last write, so reads do not extend an entry's life, and caching
        // the same id again restarts its ten minutes.
        DefaultCacheConfig<String, Set<SearchResultMeta>> cacheConfig = DefaultCacheConfig.<String, Set<SearchResultMeta>>builder()
                .expireAfterWrite(Duration.ofMinutes(10))
                .build();
        this.searchResultMetaCache = cacheFactory.<String, Set<SearchResultMeta>>createCache(SystemCacheId.SEARCH_RESULT_META_CACHE, cacheConfig);
    }

    public void cache(String searchId, Set<SearchResultMeta> searchResultMetas) {
        // A second put for the same search id replaces the earlier set rather than merging with
        // it.
        searchResultMetaCache.put(searchId, searchResultMetas);
    }

    public Set<String> getCachedProcesses(String searchId) throws SearchCriteriaNotCachedException {
        Set<SearchResultMeta> searchResultMetas = searchResultMetaCache.getIfPresent(searchId);
        validateSearchCriteriaCached(searchResultMetas, searchId);
        // Collecting into a set drops repeats, so three entries spread over two processes give two
        // ids.
        return searchResultMetas.stream()
                .map(SearchResultMeta::getProcessId)
                .collect(Collectors.toSet());
    }

    public Set<String> getCachedActivities(String searchId) throws SearchCriteriaNotCachedException {
        Set<SearchResultMeta> searchResultMetas = searchResultMetaCache.getIfPresent(searchId);
        validateSearchCriteriaCached(searchResultMetas, searchId);
        return searchResultMetas.stream()
                .map(SearchResultMeta::getActivityId)
                .collect(Collectors.toSet());
    }

    public Set<SearchResultMeta> getCachedSearchMeta(String searchId) throws SearchCriteriaNotCachedException {
        Set<SearchResultMeta> searchResultMetas = searchResultMetaCache.getIfPresent(searchId);
        validateSearchCriteriaCached(searchResultMetas, searchId);
        return searchResultMetas;
    }

    public void removeFromCache(String searchId) {
        searchResultMetaCache.invalidate(searchId);
    }

    private void validateSearchCriteriaCached(Set<SearchResultMeta> searchResultMetas, String searchId) {
        // Only null counts as not cached, so an empty set passes this check and yields an empty
        // result.
        if (searchResultMetas == null) {
            log.info("Nie znaleziono w cache wpisu dla searchId: " + searchId);
            throw new SearchCriteriaNotCachedException();
        }
    }
}
