/*
 * Keeps, per search id, the set of result metadata a search produced, in a cache whose entries
 * expire ten minutes after they are written. Callers store a set with cache, then read it back
 * whole or reduced to process ids or activity ids. Each reader checks first for a missing entry
 * and throws SearchCriteriaNotCachedException, so an expired or never-stored id shows up as that
 * exception rather than as null. removeFromCache drops an entry before it expires.
 */
package com.valdador.pwfl.web.controller.api.workflow.search.cache;

import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.DefaultCacheConfig;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.web.controller.api.workflow.search.cache.exception.SearchCriteriaNotCachedException;

import java.time.Duration;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static java.util.Objects.nonNull;

@Component
public class SearchResultMetaCache {

    private static final Logger log = LoggerFactory.getLogger(SearchResultMetaCache.class);
    private final PlusWorkflowCache<String, Set<SearchResultMeta>> searchResultMetaCache;

    @Autowired
    public SearchResultMetaCache(CacheFactory cacheFactory) {
        // Expiry counts from the write, so reads do not extend an entry's life; caching again
        // under the same id restarts the ten minutes.
        DefaultCacheConfig<String, Set<SearchResultMeta>> cacheConfig =
                DefaultCacheConfig.<String, Set<SearchResultMeta>>builder()
                        .expireAfterWrite(Duration.ofMinutes(10))
                        .build();
        this.searchResultMetaCache = cacheFactory.createCache("search-result-meta", cacheConfig);
    }

    public void cache(String searchId, Set<SearchResultMeta> searchResultMetas) {
        searchResultMetaCache.put(searchId, searchResultMetas);
    }

    public Set<String> getCachedProcesses(String searchId) throws SearchCriteriaNotCachedException {
        Set<SearchResultMeta> searchResultMetas = searchResultMetaCache.getIfPresent(searchId);
        validateSearchCriteriaCached(searchResultMetas, searchId);
        // Collecting into a set merges duplicates, so two metas that share a process id give one
        // entry.
        return searchResultMetas.stream().map(SearchResultMeta::getProcessId).collect(Collectors.toSet());
    }

    public Set<String> getCachedActivities(String searchId) throws SearchCriteriaNotCachedException {
        Set<SearchResultMeta> searchResultMetas = searchResultMetaCache.getIfPresent(searchId);
        validateSearchCriteriaCached(searchResultMetas, searchId);
        return searchResultMetas.stream().map(SearchResultMeta::getActivityId).collect(Collectors.toSet());
    }

    public Set<SearchResultMeta> getCachedSearchMeta(String searchId) throws SearchCriteriaNotCachedException {
        Set<SearchResultMeta> searchResultMetas = searchResultMetaCache.getIfPresent(searchId);
        validateSearchCriteriaCached(searchResultMetas, searchId);
        return searchResultMetas;
    }

    public void removeFromCache(String searchId) {
        searchResultMetaCache.invalidate(searchId);
    }

    /**
     * Only null counts as not cached; an empty set passes, and the readers then return empty
     * results.
     */
    private void validateSearchCriteriaCached(Set<SearchResultMeta> searchResultMetas, String searchId) {
        if (nonNull(searchResultMetas)) {
            return;
        }
        log.info("Nie znaleziono w cache wpisu dla searchId: " + searchId);
        throw new SearchCriteriaNotCachedException();
    }
}
